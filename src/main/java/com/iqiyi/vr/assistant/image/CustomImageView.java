/*
 * Adds nothing to SimpleDraweeView except the three standard view constructors, so it can be
 * created in code, as the preview pager does, or inflated from layouts.
 */
package com.iqiyi.vr.assistant.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco SimpleDraweeView filled through ImageLoader.
 */
public class CustomImageView extends SimpleDraweeView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
