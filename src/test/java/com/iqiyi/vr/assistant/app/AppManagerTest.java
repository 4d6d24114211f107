/*
 * Robolectric tests of AppManagerActivity's three tabs (update, uninstall and downloading) and of
 * its unpaired state, run against StandIns.WEB and StandIns.HEADSET. Most tests call open, which
 * signs in with its own uid and device id, records three installed apps, binds the services,
 * builds the activity and waits until the uninstall list has three rows and the update list has
 * one. The tests then click row buttons, confirm dialogs, wait on list counts or on the StandIns
 * output, and check badges, rows and the service's app list. Each open call replaces the service,
 * controller, manager and list fields.
 */
package com.iqiyi.vr.assistant.app;

import static com.iqiyi.vr.assistant.app.Stores.confirm;
import static com.iqiyi.vr.assistant.app.Stores.count;
import static com.iqiyi.vr.assistant.app.Stores.row;
import static com.iqiyi.vr.assistant.app.Stores.shown;
import static com.iqiyi.vr.assistant.app.Stores.text;
import static com.iqiyi.vr.assistant.app.Stores.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.receiver.WifiReceiver;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.appmanager.AppManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIns;

/** The app manager's update, uninstall and downloading tabs, and its pair button. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started once for the whole class, so all tests share them and their output builds up
        // across tests; this is why checks search for content or compare counts taken before the
        // action.
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
    }

    private AppManagerService service;
    private ActivityController<AppManagerActivity> controller;
    private AppManagerActivity manager;
    private RecyclerView update, uninstall, download;

    /** Opens the app manager on a headset holding Sky Racer 5 (7 in the store), Deep Sea Dive and Museum Tour. */
    private void open(String uid, String deviceId, String ip) throws Exception {
        Application app = Stores.signIn(uid, deviceId, ip);
        Stores.installed(app, 2002, 5);
        Stores.installed(app, 2001, 12);
        Stores.installed(app, 2004, 5);
        service = Stores.bindServices(app);
        controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        manager = controller.get();
        // Stores.list receives the pager, a page index and a list id: page 0 is the update tab,
        // page 1 the uninstall tab, and page 2 the download tab with its own list id.
        update = Stores.list(manager, R.id.vp_appmanager, 0, R.id.recommend_list);
        uninstall = Stores.list(manager, R.id.vp_appmanager, 1, R.id.recommend_list);
        download = Stores.list(manager, R.id.vp_appmanager, 2, R.id.rv_download);
        // The lists fill asynchronously; all three installed apps can be uninstalled, and only the
        // one with a newer store version can be updated.
        waitUntil(() -> count(uninstall) == 3 && count(update) == 1);
        Stores.settle();
    }

    private String num(int id) {
        // A hidden badge reads as an empty string, so "1 3 " means the downloading badge is
        // hidden.
        return shown(manager.getWindow().getDecorView(), id) ? text(manager.getWindow().getDecorView(), id) : "";
    }

    @Test
    public void updateUninstallAndDownloadingTabs() throws Exception {
        open("3201", "headset-manager", "127.0.0.1");
        assertEquals("1 3 ", num(R.id.tv_update_num) + " " + num(R.id.tv_uninstall_num) + " " + num(R.id.tv_downloading_num));
        assertEquals("Update", text(row(update, "Sky Racer"), R.id.btn_appState));
        assertEquals("Uninstall", text(row(uninstall, "Deep Sea Dive"), R.id.btn_appState));

        // Starting the update creates a download task at once: the downloading badge shows 1 even
        // before the download tab is opened.
        row(update, "Sky Racer").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        assertEquals("1", num(R.id.tv_downloading_num));
        manager.findViewById(R.id.tv_downloading).performClick();
        // Waits until the download row exists and shows progress above zero, so the cancel below
        // hits a running download.
        waitUntil(() -> row(download, "Sky Racer") != null && Stores.progress(row(download, "Sky Racer")) > 0);
        row(download, "Sky Racer").findViewById(R.id.btn_cancel).performClick();
        // Cancelling clears the badge, the row and the service's app list without any wait.
        assertEquals("", num(R.id.tv_downloading_num));
        assertEquals(0, count(download));
        assertTrue(service.getAppList().isEmpty());
        // The headset is told to cancel, with an appcancel message that names the package.
        waitUntil(() -> StandIns.output(StandIns.HEADSET).contains("{\"sign\":\"appcancel\",\"package\":\"com.example.vr.skyracer\"}"));
        // The cancelled install never finishes.
        Thread.sleep(2500);
        // Pending main-looper work is run after the sleep, so any late install result would
        // already be handled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(row(update, "Sky Racer"), R.id.ll_ready));

        row(uninstall, "Deep Sea Dive").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        // The uninstall sends the headset a message with the package and state 3; the badge drops
        // to 2 once the answer is handled.
        waitUntil(() -> num(R.id.tv_uninstall_num).equals("2"));
        assertEquals(2, count(uninstall));
        assertTrue(StandIns.output(StandIns.HEADSET).contains("\"package\":\"com.example.vr.deepsea\",\"state\":3"));
        Stores.settle();
        // The store was told: a fresh uninstall list has the other two.
        AppManagerActivity again = Robolectric.setupActivity(AppManagerActivity.class);
        RecyclerView next = Stores.list(again, R.id.vp_appmanager, 1, R.id.recommend_list);
        // The new activity fetches its lists again, so 2 rows here come from the updated store
        // side and not from the first activity's state.
        waitUntil(() -> count(next) == 2);
        Stores.settle();
        assertEquals(2, count(next));
        assertNull(row(next, "Deep Sea Dive"));
    }

    /** An install started before the manager opened is listed there until it ends. */
    @Test
    public void installStartedBeforeOpeningIsListed() throws Exception {
        open("3207", "headset-store", "127.0.0.1");
        row(update, "Sky Racer").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        RecyclerView list = Stores.list(Robolectric.setupActivity(AppManagerActivity.class), R.id.vp_appmanager, 2, R.id.rv_download);
        waitUntil(() -> row(list, "Sky Racer") != null && Stores.progress(row(list, "Sky Racer")) > 0);
        // The install then finishes: the row disappears and the service's app list empties.
        waitUntil(() -> count(list) == 0 && service.getAppList().isEmpty());
    }

    @Test
    public void twoQuickUninstallsRemoveTheirOwnRows() throws Exception {
        open("3204", "headset-two", "127.0.0.1");
        // Names are taken before any uninstall, so the test can check that the third app's row is
        // the one left.
        String[] names = {text(uninstall.getChildAt(0), R.id.tv_name), text(uninstall.getChildAt(1), R.id.tv_name),
                text(uninstall.getChildAt(2), R.id.tv_name)};
        // Both are confirmed before the headset's first answer is handled.
        for (int i = 0; i < 2; i++) {
            uninstall.getChildAt(i).findViewById(R.id.btn_appState).performClick();
            confirm(false);
            int sent = i + 1;
            // Polls up to 100 × 20 ms = 2 s. Split gives one more piece than there are "state":3
            // matches while text follows the last match, so length <= sent means the answer for
            // this click has not appeared yet.
            for (int t = 0; t < 100 && StandIns.output(StandIns.HEADSET).split("\"state\":3").length <= sent; t++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
        }
        waitUntil(() -> count(uninstall) == 1);
        // The row that is left moved up to position 0 and is the third app, so each uninstall
        // removed its own row.
        assertEquals(names[2], text(uninstall.getChildAt(0), R.id.tv_name));
        assertEquals("1", num(R.id.tv_uninstall_num));
    }

    /** Paused and resumed twice, then recreated as after a rotation. */
    @Test
    public void resumesAndRecreationKeepOneReceiverAndTheLists() throws Exception {
        open("3205", "headset-again", "127.0.0.1");
        // Two pause and resume cycles must not add another WifiReceiver each time; exactly one
        // stays registered.
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wifiReceivers());
        // recreate replaces the activity instance; afterwards the service's callbackList must hold
        // only the new instance, not the old one.
        manager = controller.recreate().get();
        RecyclerView again = Stores.list(manager, R.id.vp_appmanager, 1, R.id.recommend_list);
        waitUntil(() -> count(again) == 3);
        assertEquals(1, wifiReceivers());
        List<?> told = ReflectionHelpers.getField(service, "callbackList");
        assertEquals(Collections.singletonList(manager), told);
    }

    private static long wifiReceivers() {
        // Counts the application's registered receivers whose instance is a WifiReceiver.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof WifiReceiver).count();
    }

    /** A headset with nothing on it: both lists still end. */
    @Test
    public void noInstalledAppsStillEndsTheUpdateAndUninstallRequests() throws Exception {
        // Stores.installed is never called, so the headset reports no apps; each request must
        // still call back, with an empty list.
        Application app = Stores.signIn("3206", "headset-empty", "127.0.0.1");
        List<RequestType> ended = new ArrayList<>();
        IAppViewer.IAppViewerCallback callback = new AppViewResponse() {
            @Override
            public void onRequestAppListFinish(RequestType type, List<AppInfo> result) {
                assertTrue(result.isEmpty());
                ended.add(type);
            }
        };
        AppDataCenter.getInstance(app).requestAppList(RequestType.UPDATE, callback);
        AppDataCenter.getInstance(app).requestAppList(RequestType.UNINSTALL, callback);
        // Both callbacks must arrive, one for each RequestType.
        waitUntil(() -> ended.size() == 2);
    }

    @Test
    public void failedUninstallLeavesTheRow() throws Exception {
        open("3202", "headset-down", "127.0.0.2");
        // The delete.action count is taken from the shared WEB output before the click; an equal
        // count afterwards shows no delete report was sent.
        int reports = StandIns.output(StandIns.WEB).split("delete.action").length;
        row(uninstall, "Deep Sea Dive").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        // A fixed wait for the failure, then pending main-looper work is run so its handling shows
        // before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count(uninstall));
        assertNotNull(row(uninstall, "Deep Sea Dive"));
        assertEquals("3", num(R.id.tv_uninstall_num));
        assertEquals(reports, StandIns.output(StandIns.WEB).split("delete.action").length);

        // An install the headset never takes ends too: the task goes and the button comes back.
        row(update, "Sky Racer").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        // The task leaves the service, the download list empties and the row's state button is
        // shown again.
        waitUntil(() -> service.getAppList().isEmpty() && count(download) == 0
                && shown(row(update, "Sky Racer"), R.id.btn_appState));
        assertEquals("", num(R.id.tv_downloading_num));
        // The progress bar is hidden again once the failed install has ended.
        assertFalse(shown(row(update, "Sky Racer"), R.id.progressBar));
    }

    @Test
    public void unpairedShowsThePairButtonWhichReturns89() {
        // Signed in with no device id and no ip, so the manager shows the no-pair layout instead
        // of the lists.
        Stores.bindServices(Stores.signIn("3203", null, null));
        manager = Robolectric.setupActivity(AppManagerActivity.class);
        assertTrue(shown(manager.getWindow().getDecorView(), R.id.rl_no_pair));
        assertFalse(shown(manager.getWindow().getDecorView(), R.id.rl_pair));
        // Pressing pair finishes the activity with result code 89.
        manager.findViewById(R.id.btn_pair).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(89, shadowOf(manager).getResultCode());
    }
}
