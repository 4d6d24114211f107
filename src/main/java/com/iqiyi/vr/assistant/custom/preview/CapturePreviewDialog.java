/*
 * The pager is built in the constructor: the adapter makes one image view per URI as pages are
 * needed, loads each through ImageLoader with the URI also as its cache key, and routes each tap
 * to this dialog. Page selection keeps the index text in step. vp_preview is protected so a
 * subclass can read the current page.
 */
package com.iqiyi.vr.assistant.custom.preview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;

import java.util.List;

/**
 * Full-screen pager over images given by URI, opened at one of them, with an "n/total" index. A
 * tap on an image closes it.
 */
public class CapturePreviewDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected ViewPager vp_preview;
    private TextView tv_index;
    private List<String> uris;

    public CapturePreviewDialog(Context context, List<String> uris, int position) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.uris = uris;
        setContentView(R.layout.dialog_preview);
        vp_preview = (ViewPager) findViewById(R.id.vp_preview);
        tv_index = (TextView) findViewById(R.id.tv_index);
        // setCurrentItem does nothing while the pager has no adapter, so the adapter is set first.
        vp_preview.setAdapter(new PreviewAdapter());
        vp_preview.setCurrentItem(position);
        vp_preview.addOnPageChangeListener(this);
        // The page listener is added after the jump, so no callback reports the first position and
        // its index is written here directly.
        showIndex(position);
    }

    private void showIndex(int position) {
        // The index is one-based: position 2 of 5 URIs reads "3/5".
        tv_index.setText((position + 1) + "/" + uris.size());
    }

    @Override
    public void onPageSelected(int position) {
        showIndex(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CustomImageView image = new CustomImageView(container.getContext());
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            ImageLoader.loadImage(image, uris.get(position), uris.get(position));
            image.setOnClickListener(CapturePreviewDialog.this);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view made in instantiateItem, so pages the pager drops do not pile up in
            // the container.
            container.removeView((View) object);
        }
    }
}
