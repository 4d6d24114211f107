package com.iqiyi.vr.assistant.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.http.OkHttpHelper;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.update.DownloadManagerService;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the store tests share: a signed-in user whose headset is paired as the device tab records
 * it, the app's services handed to bindService callers as the system would, and the waits.
 */
final class Stores {

    private Stores() {
    }

    /** Signs in as uid and pairs the headset deviceId at ip, or leaves it unpaired (ip null). */
    static Application signIn(String uid, String deviceId, String ip) {
        // The data center keeps the first context it was given: the one of an earlier test's app.
        ReflectionHelpers.setStaticField(AppDataCenter.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.saveIsLogin(app, true);
        PrefUtils.saveAuthCookie(app, "cookie-" + uid);
        PrefUtils.saveUid(app, uid);
        if (ip != null) {
            PrefUtils.saveDeviceName(app, "Headset " + deviceId);
            PrefUtils.saveDeviceWifi(app, "wifi");
            PrefUtils.saveDeviceIp(app, ip);
            PrefUtils.saveDeviceId(app, deviceId);
            PrefUtils.saveMac(app, "00:11:22:33:44:55");
            PrefUtils.saveDevicePair(app, true);
        }
        return app;
    }

    static AppManagerService bindServices(Application app) {
        AppManagerService apps = Robolectric.setupService(AppManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AppManagerService.class),
                new ComponentName(app, AppManagerService.class), apps.onBind(null));
        DownloadManagerService update = Robolectric.setupService(DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadManagerService.class),
                new ComponentName(app, DownloadManagerService.class), update.onBind(null));
        return apps;
    }

    /** The headset already holds this version of the app, as the store was told by an install. */
    static void installed(Application app, long id, int version) throws Exception {
        AppInfo info = new AppInfo();
        info.setQipu_id(id);
        info.setLatest_version(version);
        AppDataCenter.getInstance(app).installResponse(info);
        settle();
    }

    /** Until no request is under way. */
    static void settle() throws Exception {
        waitUntil(() -> OkHttpHelper.getClient().dispatcher().runningCallsCount() == 0);
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /**
     * The list of a pager page (FragmentPagerAdapter tags its fragments by pager and page), in the
     * activity's manager or in that of one of its fragments.
     */
    static RecyclerView list(FragmentActivity activity, int pager, int page, int list) {
        String tag = "android:switcher:" + pager + ":" + page;
        Fragment found = activity.getSupportFragmentManager().findFragmentByTag(tag);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            found = found != null ? found : fragment.getChildFragmentManager().findFragmentByTag(tag);
        }
        return found.getView().findViewById(list);
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The laid-out row showing the app, or null. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int progress(View root) {
        return ReflectionHelpers.getField(root.findViewById(R.id.progressBar), "progress");
    }

    /** Taps the open dialog's confirm button, first ticking "don't ask again" if asked. */
    static Dialog confirm(boolean noMorePrompt) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (noMorePrompt) {
            dialog.findViewById(R.id.cb_no_prompt).performClick();
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 70, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 600, 0));
    }
}
