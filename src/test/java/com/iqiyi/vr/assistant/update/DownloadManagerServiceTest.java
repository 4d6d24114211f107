/*
 * Tests DownloadManagerService's self-update against the WEB process, which answers the update
 * check and serves the package. Before each test, the service is bound, asked about this package,
 * and the DownloadInfo array it reports through its callback is kept in found. The tests then
 * check a download end to end (install intent, size, MD5, database record, removal after a
 * package-added broadcast), an answer missing its md5, and a digest mismatch. idle sleeps and then
 * idles the main looper, so both background downloads and main-thread posts move forward.
 */
package com.iqiyi.vr.assistant.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.iqiyi.vr.assistant.update.db.DBManager;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;
import com.iqiyi.vr.assistant.update.net.MD5checksum;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;

import standin.StandIns;

/** Self-update below the home screen: update check, ranged download, MD5 check, install, clean-up. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {

    /**
     * Used both for the update request and as the package expected in every answer.
     */
    private static final String PKG = "com.iqiyi.vr.assistant";

    private DownloadManagerService service;
    private DownloadInfo[] found;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIns.start(StandIns.WEB);
    }

    /** Binds the service as HomeActivity does and asks about this app; the stand-in has build 2. */
    @Before
    public void askForUpdate() throws Exception {
        // setupService creates the service and runs its lifecycle; onBind's binder then exposes
        // the instance.
        service = ((DownloadManagerService.DownloadManagerServiceBinder) Robolectric
                .setupService(DownloadManagerService.class).onBind(new Intent())).getService();
        service.setCallback(new DownloadManagerService.Callback() {
            @Override
            public void update(DownloadInfo[] info) {
                found = info;
            }
        });
        service.requestUpdate(PKG);
        // About 10 s of 25 ms rounds waiting for the callback to fill found.
        for (int i = 0; i < 400 && found == null; i++) {
            idle();
        }
        assertEquals(PKG, found[0].getPkgName());
        assertEquals(1, found[0].getCurrentVersion());
        assertEquals(2, found[0].getTargetVersion());
    }

    @Test
    public void updateIsDownloadedCheckedInstalledAndCleanedUp() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        service.downloadApk(found);
        Intent install = null;
        // Up to 800 rounds, about 20 s, for the download, the check and the install intent.
        for (int i = 0; i < 800 && install == null; i++) {
            idle();
            install = app.getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // A complete ranged download has exactly the total size that was announced.
        assertEquals(found[0].getTotalSize(), apk.length());
        assertTrue(MD5checksum.checkMD5(found[0].getMd5(), apk.getPath()));
        // The DBManager singleton is pointed at this test's application before it is read.
        DBManager.getInstance().initDBManager(RuntimeEnvironment.getApplication());
        assertEquals(apk.getPath(), DBManager.getInstance().getDownloadInforFromDB(PKG).getDownloadPath());
        // The service's own install call opens the installer too.
        DownloadManagerService.installApk(apk.getPath());
        assertEquals(install.getData(), app.getNextStartedActivity().getData());

        // Robolectric registers manifest receivers without their data scheme, so the receiver the
        // manifest names for the broadcast is found through the package manager and handed it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG));
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(added, 0);
        // Exactly one manifest receiver must handle package-added for this package.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(RuntimeEnvironment.getApplication(), added);
        idle();
        // After the broadcast, both the package file and its record are gone.
        assertFalse(apk.exists());
        assertNull(DBManager.getInstance().getDownloadInforFromDB(PKG));
    }

    /** An answer whose entry lacks its md5 offers no update. */
    @Test
    public void answerMissingAFieldOffersNothing() throws Exception {
        // Clears what @Before stored, so only a callback from this answer could set it again.
        found = null;
        // Message 1 on the service's handler, carrying "updateinfo" JSON shaped like a server
        // answer.
        Message answer = Message.obtain(DownloadManagerService.getMyHandler(), 1);
        answer.getData().putString("updateinfo", "{\"code\":\"A00000\",\"msg\":\"success\",\"data\":[{"
                + "\"app_package_name\":\"" + PKG + "\",\"qipu_id\":1,\"app_download_url\":\"https://update.example/apk/a.apk\","
                + "\"app_package_size\":10,\"latest_version\":2,\"app_ver_name\":\"2\"}]}");
        answer.sendToTarget();
        idle();
        assertNull(found);
    }

    @Test
    public void badMd5DeletesTheFileAndItsRecordAndInstallsNothing() throws Exception {
        // A digest that the downloaded file does not match, so the check must fail.
        found[0].setMd5("00000000000000000000000000000000");
        service.downloadApk(found);
        // Waits until DownloadTaskManager's queue has emptied.
        for (int i = 0; i < 800 && !DownloadTaskManager.getInstance().getmDownloadsQueue().isEmpty(); i++) {
            idle();
        }
        // One more round, so clean-up posted after the queue emptied can run.
        idle();
        DBManager.getInstance().initDBManager(RuntimeEnvironment.getApplication());
        assertFalse(new File(found[0].getDownloadPath()).exists());
        assertNull(DBManager.getInstance().getDownloadInforFromDB(PKG));
        // A failed check starts no installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
