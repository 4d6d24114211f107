/*
 * Turns each URL in the adapter's list into a cell built from item_capture and loads the image
 * into it through ImageLoader, with a cache key that getCacheKey derives from the URL.
 * onCreateViewHolder makes a CaptureHolder, and onBindViewHolder hands it the click listener and
 * the URL for its position, so a recycled holder gets new content on every reuse.
 */
package com.iqiyi.vr.assistant.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.base.BaseAdapter;
import com.iqiyi.vr.assistant.adapter.base.BaseViewHolder;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.image.ImageLoader;

/**
 * Screenshots of an app, by URL. A tap reports the screenshot's position to onItemClick.
 */
public class CaptureAdapter extends BaseAdapter<String> {

    public CaptureAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaptureHolder(parent, R.layout.item_capture);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CaptureHolder captureHolder = (CaptureHolder) holder;
        captureHolder.setItemClickListener(itemClickListener);
        captureHolder.setData(list.get(position));
    }

    class CaptureHolder extends BaseViewHolder<String> {
        private CustomImageView iv_capture;

        CaptureHolder(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId);
            // Looked up once per holder, because the same view is reused across binds.
            iv_capture = getView(R.id.iv_capture);
        }

        @Override
        public void setData(String url) {
            ImageLoader.loadImage(iv_capture, url, getCacheKey(url));
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read at tap time, so it reflects inserts and removals made after
                // binding, and it is RecyclerView.NO_POSITION (-1) while a data change is still
                // pending.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
