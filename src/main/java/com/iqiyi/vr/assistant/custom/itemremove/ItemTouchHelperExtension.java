package com.iqiyi.vr.assistant.custom.itemremove;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe-to-reveal for RecyclerView rows: dragging a row to the left slides its content aside and
 * uncovers the action view behind it (up to the action's width). Released past half that width the
 * row stays open, so the action can be tapped; otherwise it closes. Touching another row, or
 * scrolling the list, closes the open one. The Callback names, per row, what slides and how far.
 */
public class ItemTouchHelperExtension implements RecyclerView.OnItemTouchListener {
    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private int mTouchSlop;
    private RecyclerView.ViewHolder mSelected;
    private RecyclerView.ViewHolder mOpened;
    private boolean mSwiping;
    private float mDownX, mDownY, mStartTranslation;

    public ItemTouchHelperExtension(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    close();
                }
            }
        });
    }

    private void close() {
        if (mOpened != null) {
            View content = mCallback.getSwipeView(mOpened);
            if (content != null) {
                content.setTranslationX(0);
            }
            mOpened = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = e.getX();
                mDownY = e.getY();
                mSwiping = false;
                View child = rv.findChildViewUnder(mDownX, mDownY);
                mSelected = child == null ? null : rv.getChildViewHolder(child);
                if (mOpened != mSelected) {
                    close();
                }
                View content = mSelected == null ? null : mCallback.getSwipeView(mSelected);
                if (content == null || mCallback.getSwipeWidth(mSelected) <= 0) {
                    mSelected = null;
                } else {
                    mStartTranslation = content.getTranslationX();
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getX() - mDownX;
                float dy = e.getY() - mDownY;
                if (mSelected != null && !mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mSwiping;
            }
            default:
                return mSwiping;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelected == null) {
            return;
        }
        View content = mCallback.getSwipeView(mSelected);
        int width = mCallback.getSwipeWidth(mSelected);
        float x = Math.max(-width, Math.min(0, mStartTranslation + e.getX() - mDownX));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = e.getActionMasked() == MotionEvent.ACTION_UP && x < -width / 2f;
                content.setTranslationX(open ? -width : 0);
                mOpened = open ? mSelected : null;
                mSelected = null;
                mSwiping = false;
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract static class Callback {
        /** The view of this row that slides aside, or null when the row cannot be swiped. */
        public abstract View getSwipeView(RecyclerView.ViewHolder viewHolder);

        /** How far, in pixels, the row's content may slide: the width of what it uncovers. */
        public abstract int getSwipeWidth(RecyclerView.ViewHolder viewHolder);
    }
}
