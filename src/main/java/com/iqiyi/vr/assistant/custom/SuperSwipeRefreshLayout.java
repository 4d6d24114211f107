/*
 * Places a header container just above the top padding and one target child that fills the padded
 * area, then moves both with translationY instead of laying them out again. A downward drag beyond
 * the touch slop is intercepted when the target cannot scroll up, turned into an offset at half
 * the finger distance, and reported through OnPullRefreshListener. Releasing at or past the
 * trigger calls setRefreshing(true) and then onRefresh; otherwise the offset returns to 0.
 * mOffset, mRefreshing and the drag flags are shared between the touch methods and setRefreshing,
 * and while a refresh runs canPull is false, so drags are ignored.
 */
package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container for one target child. Pulling the target down while it is scrolled to
 * its top brings the header in from above; releasing past the header's height starts a refresh,
 * which stays until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
    /**
     * Finger travel is halved: a 200 px drag moves the header 100 px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Lower bound for the trigger, so a short or empty header still needs a 64 dp pull.
     */
    private static final int DEFAULT_TRIGGER_DP = 64;

    private final FrameLayout mHeadViewContainer;
    private final int mTouchSlop;
    private final int mDefaultTrigger;
    /**
     * The first child that is not the header, found lazily and then cached; it is never looked up
     * again.
     */
    private View mTarget;
    private OnPullRefreshListener mListener;
    private boolean mTargetScrollWithLayout = true;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /**
     * The last value sent to onPullEnable, so the listener hears only changes.
     */
    private boolean mPullEnable;
    private float mDownY;
    /**
     * Current translation of the header in pixels; 0 means hidden.
     */
    private int mOffset;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density);
        mHeadViewContainer = new FrameLayout(context);
        mHeadViewContainer.setVisibility(INVISIBLE);
        // Added as a child, so getTarget has to skip it by identity.
        addView(mHeadViewContainer);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drawn last, so the header covers the target when the target stays put.
        bringChildToFront(mHeadViewContainer);
    }

    public void setHeaderView(View child) {
        // Replaces any previous header; the container stays in place and keeps its translation.
        mHeadViewContainer.removeAllViews();
        mHeadViewContainer.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderViewBackgroundColor(int color) {
        mHeadViewContainer.setBackgroundColor(color);
    }

    /** Whether the target moves down with the header (true) or the header covers it (false). */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        mTargetScrollWithLayout = targetScrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mBeingDragged = false;
        // Refreshing parks the header at the trigger height; false hides it and moves the target
        // back.
        moveTo(refreshing ? getTrigger() : 0);
    }

    private int getTrigger() {
        // Measured height is 0 before the first measure, so the default applies then; a 100 px
        // header at density 2 still triggers at 128 px.
        return Math.max(mHeadViewContainer.getMeasuredHeight(), mDefaultTrigger);
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeadViewContainer) {
                    mTarget = getChildAt(i);
                    break;
                }
            }
        }
        return mTarget;
    }

    private void moveTo(int offset) {
        mOffset = offset;
        mHeadViewContainer.setTranslationY(offset);
        // Hidden whenever the offset is 0, shown for any positive pull.
        mHeadViewContainer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        View target = getTarget();
        if (target != null) {
            // When the target does not follow the header, its translation is forced to 0 so a mode
            // switch leaves no offset behind.
            target.setTranslationY(mTargetScrollWithLayout ? offset : 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size; the children are measured by hand below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The header gets the padded width and whatever height it wants, and that height feeds
        // getTrigger.
        mHeadViewContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View target = getTarget();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int headerHeight = mHeadViewContainer.getMeasuredHeight();
        // The header rests just above the top edge; moveTo slides it in.
        mHeadViewContainer.layout(left, top - headerHeight, left + mHeadViewContainer.getMeasuredWidth(), top);
        View target = getTarget();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
    }

    private boolean canPull() {
        View target = getTarget();
        // canScrollVertically(-1) is false only when the target is at its top, the one state in
        // which a pull may start.
        return isEnabled() && !mRefreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop counts; upward moves stay with the target.
                if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the target and sends it to
        // onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claims the gesture when no child took the down event.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Upward drags clamp to 0; 300 px down gives an offset of 150, which is also
                // capped at the layout's height.
                int distance = (int) Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
                mBeingDragged = true;
                moveTo(Math.min(distance, getHeight()));
                boolean enable = mOffset >= getTrigger();
                if (mListener != null) {
                    mListener.onPullDistance(mOffset);
                    // Fires only when the offset crosses the trigger, once on the way past it and
                    // once more if it drops back below.
                    if (enable != mPullEnable) {
                        mListener.onPullEnable(enable);
                    }
                }
                mPullEnable = enable;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mPullEnable = false;
                // A cancel never starts a refresh, even past the trigger.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= getTrigger()) {
                    // The state is set before onRefresh so that a listener calling
                    // setRefreshing(false) at once is not overridden afterwards.
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
        }
        // Other actions, such as extra pointers, are consumed and change nothing.
        return true;
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        /** distance is how far, in pixels, the header has been pulled in. */
        void onPullDistance(int distance);

        /** Tells whether releasing now would start a refresh. */
        void onPullEnable(boolean enable);
    }
}
