package com.iqiyi.vr.assistant.custom.itemremove;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.vr.assistant.R;

/**
 * Swipe rule of app rows: the row's content (ll_content) slides aside to uncover its cancel button
 * (btn_cancel), whose click the adapter reports as onCancelClick.
 */
public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public View getSwipeView(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.ll_content);
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder viewHolder) {
        View cancel = viewHolder.itemView.findViewById(R.id.btn_cancel);
        return cancel == null ? 0 : cancel.getWidth();
    }
}
