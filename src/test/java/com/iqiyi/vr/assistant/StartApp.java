/*
 * Launches the app from LauncherActivity under Robolectric and records where it ends up. host sets
 * up the phone-side environment, start follows the first activity the launcher started and builds
 * that screen, and texts walks the screen's view tree. The output holds the screen's class name
 * and then each non-empty visible text, indented by two spaces, in depth-first view order. host is
 * public and static, so it can be called without a test instance.
 */
package com.iqiyi.vr.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.service.TransferService;
import com.iqiyi.vr.assistant.ui.LauncherActivity;
import com.iqiyi.vr.assistant.update.DownloadManagerService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command's runner (scripts/start.sh; kept out of `mvn test`): launches the app from its
 * launcher activity under Robolectric and writes the screen it reached and its visible text to
 * target/start.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The phone's part as the host gives it: the phone-state permission, an IMEI, the app's services bound. */
    @SuppressWarnings("unchecked")
    public static void host(Application app) {
        // The phone-state permission and a fixed device id are both set before any activity
        // starts, so screens that read the device id find them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // Each service is created and the binder from its onBind is registered for an explicit
        // intent to that service, so a bindService with such an intent connects to this instance.
        for (Class<?> cls : new Class<?>[]{AppManagerService.class, DownloadManagerService.class, TransferService.class}) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.setupService((Class<Service>) cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // the login screen animates without end
        Application app = RuntimeEnvironment.getApplication();
        host(app);
        Robolectric.setupActivity(LauncherActivity.class);
        // Robolectric records the activities the launcher starts instead of launching them, so the
        // first recorded intent names the screen that was reached; if none was started, next is
        // null and the test fails here.
        Intent next = shadowOf(app).getNextStartedActivity();
        // The recorded intent is passed on, so the screen gets the same extras the launcher gave
        // it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        Files.write(Paths.get("target", "start.txt"), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view cuts off its whole subtree, because isShown is also false for every view
        // under a hidden ancestor.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses are included; views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
