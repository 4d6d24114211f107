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
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.appmanager.AppManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** J5: the app manager's update, uninstall and downloading tabs, and its pair button. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
    }

    private AppManagerService service;
    private AppManagerActivity manager;
    private RecyclerView update, uninstall, download;

    /** Opens the app manager on a headset holding Sky Racer 5 (7 in the store), Deep Sea Dive and Museum Tour. */
    private void open(String uid, String deviceId, String ip) throws Exception {
        Application app = Stores.signIn(uid, deviceId, ip);
        Stores.installed(app, 2002, 5);
        Stores.installed(app, 2001, 12);
        Stores.installed(app, 2004, 5);
        service = Stores.bindServices(app);
        manager = Robolectric.setupActivity(AppManagerActivity.class);
        update = Stores.list(manager, R.id.vp_appmanager, 0, R.id.recommend_list);
        uninstall = Stores.list(manager, R.id.vp_appmanager, 1, R.id.recommend_list);
        download = Stores.list(manager, R.id.vp_appmanager, 2, R.id.rv_download);
        waitUntil(() -> count(uninstall) == 3 && count(update) == 1);
        Stores.settle();
    }

    private String num(int id) {
        return shown(manager.getWindow().getDecorView(), id) ? text(manager.getWindow().getDecorView(), id) : "";
    }

    @Test
    public void updateUninstallAndDownloadingTabs() throws Exception {
        open("3201", "headset-manager", "127.0.0.1");
        assertEquals("1 3 ", num(R.id.tv_update_num) + " " + num(R.id.tv_uninstall_num) + " " + num(R.id.tv_downloading_num));
        assertEquals("Update", text(row(update, "Sky Racer"), R.id.btn_appState));
        assertEquals("Uninstall", text(row(uninstall, "Deep Sea Dive"), R.id.btn_appState));

        row(update, "Sky Racer").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        assertEquals("1", num(R.id.tv_downloading_num));
        manager.findViewById(R.id.tv_downloading).performClick();
        waitUntil(() -> row(download, "Sky Racer") != null && Stores.progress(row(download, "Sky Racer")) > 0);
        row(download, "Sky Racer").findViewById(R.id.btn_cancel).performClick();
        assertEquals("", num(R.id.tv_downloading_num));
        assertEquals(0, count(download));
        assertTrue(service.getAppList().isEmpty());
        waitUntil(() -> StandIns.output(StandIns.HEADSET).contains("{\"sign\":\"appcancel\",\"package\":\"com.example.vr.skyracer\"}"));
        // The cancelled install never finishes.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(row(update, "Sky Racer"), R.id.ll_ready));

        row(uninstall, "Deep Sea Dive").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        waitUntil(() -> num(R.id.tv_uninstall_num).equals("2"));
        assertEquals(2, count(uninstall));
        assertTrue(StandIns.output(StandIns.HEADSET).contains("\"package\":\"com.example.vr.deepsea\",\"state\":3"));
        Stores.settle();
        // The store was told: a fresh uninstall list has the other two.
        AppManagerActivity again = Robolectric.setupActivity(AppManagerActivity.class);
        RecyclerView next = Stores.list(again, R.id.vp_appmanager, 1, R.id.recommend_list);
        waitUntil(() -> count(next) == 2);
        Stores.settle();
        assertEquals(2, count(next));
        assertNull(row(next, "Deep Sea Dive"));
    }

    @Test
    public void failedUninstallLeavesTheRow() throws Exception {
        open("3202", "headset-down", "127.0.0.2");
        int reports = StandIns.output(StandIns.WEB).split("delete.action").length;
        row(uninstall, "Deep Sea Dive").findViewById(R.id.btn_appState).performClick();
        confirm(false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count(uninstall));
        assertNotNull(row(uninstall, "Deep Sea Dive"));
        assertEquals("3", num(R.id.tv_uninstall_num));
        assertEquals(reports, StandIns.output(StandIns.WEB).split("delete.action").length);
    }

    @Test
    public void unpairedShowsThePairButtonWhichReturns89() {
        Stores.bindServices(Stores.signIn("3203", null, null));
        manager = Robolectric.setupActivity(AppManagerActivity.class);
        assertTrue(shown(manager.getWindow().getDecorView(), R.id.rl_no_pair));
        assertFalse(shown(manager.getWindow().getDecorView(), R.id.rl_pair));
        manager.findViewById(R.id.btn_pair).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(89, shadowOf(manager).getResultCode());
    }
}
