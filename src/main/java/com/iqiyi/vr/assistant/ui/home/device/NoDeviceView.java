package com.iqiyi.vr.assistant.ui.home.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.vr.assistant.R;

/**
 * Shown while no headset has been paired: tells the user to pick one from the list below.
 */
public class NoDeviceView extends RelativeLayout {

    public NoDeviceView(Context context) {
        super(context);
        View.inflate(context, R.layout.view_no_device, this);
    }

    public NoDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_no_device, this);
    }
}
