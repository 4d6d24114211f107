/*
 * Checks start-up routing and the home screen under Robolectric. The launcher starts LoginActivity
 * or HomeActivity depending on the stored login flag. The home screen's three tabs each select
 * their own pager page and highlight their label. Several other activities build and show content.
 * StartApp.host(app) is called before every test with the current application.
 */
package com.iqiyi.vr.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.loginui.ui.LoginActivity;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.StartApp;
import com.iqiyi.vr.assistant.ui.appmanager.AppManagerActivity;
import com.iqiyi.vr.assistant.ui.controller.ControllerActivity;
import com.iqiyi.vr.assistant.ui.detail.DetailPageActivity;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;
import com.iqiyi.vr.assistant.ui.feedback.FeedbackActivity;
import com.iqiyi.vr.assistant.ui.filetransfer.FileTransferActivity;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;
import com.iqiyi.vr.assistant.ui.home.appstore.AppStoreFragment;
import com.iqiyi.vr.assistant.ui.home.device.DeviceFragment;
import com.iqiyi.vr.assistant.ui.home.manager.ManagerFragment;
import com.iqiyi.vr.assistant.ui.vip.VipWayActivity;
import com.iqiyi.vr.assistant.util.LoginUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartApp.host(app);
    }

    @Test
    public void launcherOpensLoginWhenSignedOut() throws Exception {
        // With nothing saved, the login flag reads as signed out.
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void launcherOpensHomeWhenSignedIn() throws Exception {
        PrefUtils.saveIsLogin(app, true);
        assertEquals(HomeActivity.class.getName(), launch());
    }

    private String launch() throws Exception {
        // Clearing the singleton makes LauncherActivity see this test's application and
        // preferences, not those of an earlier test.
        Field instance = LoginUtils.class.getDeclaredField("instance"); // it keeps the first caller, an earlier test's
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupActivity(LauncherActivity.class);
        // This is the first activity the launcher asked to start. The test fails with a
        // NullPointerException if the launcher started none.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsThreeTabsAndATapSelectsItsPage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // These label texts come from the default resources that Robolectric loads.
        assertEquals("Device", text(home, R.id.home_tv_device));
        assertEquals("App store", text(home, R.id.home_tv_appstore));
        assertEquals("Me", text(home, R.id.home_tv_manager));
        ViewPager pager = home.findViewById(R.id.home_vp_list);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The three arrays match by index, so each tab click is paired with its label and its
        // expected fragment class. Taps go app store, then manager, then device, so every tap
        // changes the current page.
        int[] tabs = {R.id.home_ll_appstore, R.id.home_ll_manager, R.id.home_ll_device};
        int[] labels = {R.id.home_tv_appstore, R.id.home_tv_manager, R.id.home_tv_device};
        Class<?>[] fragments = {AppStoreFragment.class, ManagerFragment.class, DeviceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The pager's page change and the fragment's view are only applied once the main
            // looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment comes from the adapter at the pager's current item, so the test checks
            // both the page selected and the fragment class placed there.
            Fragment page = pages.getItem(pager.getCurrentItem());
            assertEquals(fragments[i], page.getClass());
            assertTrue(page.getView().isShown());
            // The label of the tab just tapped must be drawn in the selected color.
            assertEquals(app.getResources().getColor(R.color.home_select),
                    ((TextView) home.findViewById(labels[i])).getCurrentTextColor());
        }
    }

    @Test
    public void otherScreensOpen() {
        // DetailPageActivity needs these extras to build. The other screens get a null intent.
        Intent detail = new Intent(app, DetailPageActivity.class)
                .putExtra("app_id", 1L).putExtra("app_state", 0)
                .putExtra("app_package_name", "com.example.app").putExtra("app_ver", 1);
        Class<?>[] screens = {DetailPageActivity.class, AppManagerActivity.class, FileTransferActivity.class,
                FeedbackActivity.class, FaqActivity.class, VipWayActivity.class, ControllerActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    screen == DetailPageActivity.class ? detail : null).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A shown first child of the content frame means the layout inflated and is visible.
            // The screen's simple name tells which screen failed.
            assertTrue(screen.getSimpleName(), content.getChildAt(0).isShown());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
