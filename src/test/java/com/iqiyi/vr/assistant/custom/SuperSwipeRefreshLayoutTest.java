/*
 * Checks SuperSwipeRefreshLayout's pull to refresh with real touch events on a layout measured at
 * 480 by 800 with a 120 px header. A short pull refreshes nothing; a long pull calls onRefresh
 * once, shows the header and moves the target down by the header's height; a further pull during
 * the refresh is ignored; setRefreshing(false) hides the header and puts the target back.
 */
package com.iqiyi.vr.assistant.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperSwipeRefreshLayoutTest {
    /**
     * Counts onRefresh calls; JUnit builds a new instance for each test, so it starts at zero.
     */
    private int refreshes;

    /**
     * Down at y 50, a small move to 70, a move to toY, then up at toY, with timestamps 10 ms
     * apart.
     */
    private static void pull(View view, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullPastHeaderRefreshesUntilSetRefreshingFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(activity);
        View target = new View(activity);
        target.setClickable(true);
        layout.addView(target);
        View header = new View(activity);
        header.setMinimumHeight(120);
        layout.setHeaderView(header);
        // With this set, the test expects the target to move down together with the header.
        layout.setTargetScrollWithLayout(true);
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        activity.setContentView(layout);
        // Measured and laid out by hand, so the views have sizes before any gesture is dispatched.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // Half the finger's travel is pulled: 100 px is short of the 120 px header.
        pull(layout, 250);
        assertEquals(0, refreshes);
        assertFalse(header.isShown());
        assertEquals(0f, target.getTranslationY(), 0f);

        // From y 50 to 500 the finger travels 450 px, which pulls 225 px, past the 120 px header,
        // so one refresh starts.
        pull(layout, 500);
        assertEquals(1, refreshes);
        assertTrue(header.isShown());
        // While refreshing, the target stays lowered by exactly the header's 120 px.
        assertEquals(120f, target.getTranslationY(), 0f);
        // No second refresh while one runs.
        pull(layout, 500);
        assertEquals(1, refreshes);

        // Ending the refresh hides the header and brings the target back to 0.
        layout.setRefreshing(false);
        assertFalse(header.isShown());
        assertEquals(0f, target.getTranslationY(), 0f);
    }
}
