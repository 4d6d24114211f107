package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.iqiyi.vr.assistant.util.LogUtils;

/**
 * LinearLayoutManager for lists whose data is changed and announced in quick steps (an item
 * notification followed by a whole-list change): a layout pass that meets a position already gone
 * is dropped instead of crashing; the next pass lays out the new data.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = WrapLinearLayoutManager.class.getSimpleName();

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logE(TAG, "layout skipped: " + e.getMessage());
        }
    }
}
