/*
 * Checks swipe-to-reveal on AppAdapter rows under ItemTouchHelperExtension, using
 * ItemTouchHelperCallback. A RecyclerView is filled with two rows and tapped at the spot where the
 * cancel button sits. Before a swipe the tap reaches onItemClick; after a leftward swipe it
 * reaches onCancelClick. The clicks field logs each callback with its position, so the order of
 * events can be checked as a single string.
 */
package com.iqiyi.vr.assistant.custom.itemremove;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.AppAdapter;
import com.iqiyi.vr.assistant.listener.OnItemClickListener;
import com.iqiyi.vr.assistant.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemTouchHelperExtensionTest {
    /**
     * Each callback appends its kind and position, followed by a space.
     */
    private String clicks = "";

    /**
     * Sends down at fromX, then, if toX differs, moves to the midpoint and to toX, then up at toX.
     * It then idles the main looper so that posted clicks and settle animations run before the
     * checks.
     */
    private static void touch(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        if (toX != fromX) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeRevealsCancelWhoseTapReachesOnCancelClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        AppAdapter adapter = new AppAdapter(activity, false);
        rv.setAdapter(adapter);
        new ItemTouchHelperExtension(new ItemTouchHelperCallback()).attachToRecyclerView(rv);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicks += "item" + position + " ";
            }

            @Override
            public void onCancelClick(View view, int position) {
                clicks += "cancel" + position + " ";
            }
        });
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AppInfo info = new AppInfo();
            info.setApp_name("app" + i);
            info.setApp_logo("asset://com.iqiyi.vr.assistant/app_loading.gif");
            info.setApp_state(4);
            apps.add(info);
        }
        // Uses the adapter's own overload that takes the new list.
        adapter.notifyDataSetChanged(apps);
        activity.setContentView(rv);
        // Idling lets the RecyclerView lay out its two rows before their positions and sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The second row is used, so the expected position in the log is 1.
        View row = rv.getChildAt(1);
        View content = row.findViewById(R.id.ll_content);
        int cancelWidth = row.findViewById(R.id.btn_cancel).getWidth();
        float y = row.getTop() + row.getHeight() / 2f;
        // The horizontal centre of a button of cancelWidth placed at the list's right edge.
        float cancelX = rv.getWidth() - cancelWidth / 2f;

        // Unswiped, the row's content covers its cancel button.
        touch(rv, cancelX, cancelX, y);
        // The unswiped content covers the button, so the tap counts as an item click.
        assertEquals("item1 ", clicks);

        // Drags left by twice the button's width, yet the content stops at -cancelWidth: with a
        // 100 px button, a 200 px drag leaves the translation at -100.
        touch(rv, cancelX, cancelX - 2 * cancelWidth, y);
        assertEquals(-cancelWidth, content.getTranslationX(), 0f);
        // The same tap now lands on the revealed button, so it logs cancel1 after item1.
        touch(rv, cancelX, cancelX, y);
        assertEquals("item1 cancel1 ", clicks);
    }
}
