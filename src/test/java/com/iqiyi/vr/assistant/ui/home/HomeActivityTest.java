package com.iqiyi.vr.assistant.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.StartApp;
import com.iqiyi.vr.assistant.image.CustomImageView;
import com.iqiyi.vr.assistant.model.AppInfo;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;
import com.iqiyi.vr.assistant.ui.vip.VipWayActivity;
import com.iqiyi.vr.assistant.update.db.DBManager;
import com.iqiyi.vr.assistant.update.db.DownloadInfo;
import com.iqiyi.vr.assistant.update.net.MD5checksum;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

/** Profile, VIP, the update dialog and exit on the home screen, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The masked form shown on the profile keeps the first three and last four digits:
     * 139****0088.
     */
    private static final String PHONE = "13900000088"; // a number of these tests only
    private static final String PASSPORT = "http://passport.example/apis/";
    /**
     * Matched as text inside WEB's output, leading space included.
     */
    private static final String STORE = " appstore.example/";
    private static final String VIP = "POST passport.example/apis/user/info.action";
    /**
     * user and cookie are set once in signIn and read by every test's setUp.
     */
    private static JSONObject user;
    private static String cookie;

    private Application app;
    private HomeActivity home;

    /** Signs in once through the passport stand-in with the SMS code it prints. */
    @BeforeClass
    public static void signIn() throws Exception {
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
        get(PASSPORT + "user/check_account.action?area_code=86&account=" + PHONE);
        String number = "area_code=86&cellphoneNumber=" + PHONE;
        get(PASSPORT + "phone/secure_send_cellphone_authcode.action?" + number);
        // The login code is read from the SMS line that WEB writes to its output.
        Matcher sms = Pattern.compile("SMS to \\+86 " + PHONE + ": (\\d+)").matcher(StandIns.output(StandIns.WEB));
        assertTrue(sms.find());
        cookie = get(PASSPORT + "reglogin/cellphone_authcode_login.action?" + number + "&authCode=" + sms.group(1))
                .getJSONObject("data").getString("authcookie");
        // setUp copies the nickname, icon, uid and phone from this record into prefs.
        user = get(PASSPORT + "user/info.action?authcookie=" + cookie).getJSONObject("data").getJSONObject("userinfo");
    }

    /** Signed in and paired as the code records it; the services bound as the system would. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefUtils.saveIsLogin(app, true);
        PrefUtils.saveAuthCookie(app, cookie);
        PrefUtils.saveLevel(app, "2");
        PrefUtils.saveNickName(app, user.optString("nickname"));
        PrefUtils.saveIcon(app, user.optString("icon"));
        PrefUtils.saveUid(app, user.optString("uid"));
        PrefUtils.savePhone(app, user.optString("phone"));
        PrefUtils.saveDeviceIp(app, "127.0.0.1");
        PrefUtils.saveDevicePair(app, true);
        // The app is hosted before the activity is built.
        StartApp.host(app);
        home = Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void managerTabShowsProfileAndRefreshesVipAfterVipWay() throws Exception {
        home.findViewById(R.id.home_ll_manager).performClick();
        idle();
        assertEquals(user.optString("nickname"), text(R.id.tv_host_id));
        assertEquals("139****0088", text(R.id.tv_host_tele));
        assertTrue(((CustomImageView) home.findViewById(R.id.iv_head_portrait)).getController().toString()
                .contains(user.optString("icon")));
        // The level "2" saved in setUp is expected to pick vip_two.
        assertEquals(R.mipmap.vip_two, vipIcon());

        // unpaid: the refresh changes nothing
        home.findViewById(R.id.rl_vip_way).performClick();
        returnFromVipWay();
        // With no payment recorded the refresh must leave level "2" and its icon unchanged.
        assertEquals("2", PrefUtils.getLevel(app));
        assertEquals(R.mipmap.vip_two, vipIcon());

        // paid (the stand-in's test switch): icon, saved level and the headset told
        get("http://passport.example/test/vip?area_code=86&phone=" + PHONE + "&level=5");
        home.findViewById(R.id.rl_vip_way).performClick();
        returnFromVipWay();
        // Polls up to 200 idles until the headset's output mentions userinfo.
        for (int i = 0; i < 200 && !StandIns.output(StandIns.HEADSET).contains("\"userinfo\""); i++) {
            idle();
        }
        assertEquals("5", PrefUtils.getLevel(app));
        assertEquals(R.mipmap.vip_five, vipIcon());
        // Spaces are stripped so that only the message's content is compared, not its formatting.
        assertTrue(StandIns.output(StandIns.HEADSET).replace(" ", "").contains("{\"sign\":\"userinfo\",\"level\":\"5\"}"));
    }

    @Test
    public void backAsksAndLeavesOnlyOnConfirm() {
        // The first back press should only open the exit dialog; cancelling must leave home
        // running.
        home.onBackPressed();
        assertEquals(app.getString(R.string.dialog_exit_title), title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerBuildShowsUpdateDialogAndConfirmInstallsIt() throws Exception {
        Dialog dialog = null;
        // The update dialog appears with no tap, so the loop polls up to 400 idles for it.
        for (int i = 0; i < 400 && dialog == null; i++) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(app.getString(R.string.dialog_update_title), title(dialog));
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent install = null;
        // Downloading takes longer, so the loop allows up to 800 idles for the install intent.
        for (int i = 0; i < 800 && install == null; i++) {
            idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        String apk = install.getData().getPath();
        DBManager.getInstance().initDBManager(app);
        // The download record for this package must point at the installed file, with its size and
        // MD5 checksum matching.
        DownloadInfo record = DBManager.getInstance().getDownloadInforFromDB(app.getPackageName());
        assertEquals(apk, record.getDownloadPath());
        assertEquals(record.getTotalSize(), new File(apk).length());
        assertTrue(MD5checksum.checkMD5(record.getMd5(), apk));
    }

    @Test
    public void deviceTabAddsNoWifiReceiverOrSearchRoundTheTabs() throws Exception {
        Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The baseline counts are taken after setUp, so only registrations added by tab changes
        // are caught.
        int receivers = shadowOf(app).getReceiversForIntent(wifi).size();
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        int searches = nsd.getDiscoveryListeners("_http._tcp.").size();
        // page by page, as a smooth scroll here never ends: the pager then drops the device page at once
        for (int tab : new int[] {R.id.home_ll_appstore, R.id.home_ll_manager, R.id.home_ll_appstore, R.id.home_ll_device}) {
            home.findViewById(tab).performClick();
            idle();
        }
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(wifi).size());
        assertEquals(searches, nsd.getDiscoveryListeners("_http._tcp.").size());
    }

    /** Back from other apps home keeps its one receiver; a task tapped with the app service gone is dropped. */
    @Test
    public void resumesKeepOneReceiverAndATaskWithTheServiceGoneIsNoCrash() {
        Intent wifi = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        int receivers = shadowOf(app).getReceiversForIntent(wifi).size();
        // Two pause and resume rounds must not leave more Wi-Fi receivers than before.
        for (int i = 0; i < 2; i++) {
            getInstrumentation().callActivityOnPause(home);
            getInstrumentation().callActivityOnResume(home);
        }
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(wifi).size());
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            // Every bound connection is told its service is gone; onAddTask must then return
            // without throwing.
            c.onServiceDisconnected(null);
        }
        home.onAddTask(new AppInfo());
    }

    @Test
    public void faqOpensFromDeviceTabAndCloses() throws Exception {
        home.findViewById(R.id.btn_explain).performClick();
        // back() returns the FAQ screen's title, read before it is closed.
        assertEquals(app.getString(R.string.title_activity_faq), back(FaqActivity.class, R.id.tv_title, R.id.iv_back));
    }

    /** VIP way returns 90 when left; on it home asks the store and the passport stand-in again. */
    private void returnFromVipWay() throws Exception {
        // Counts before leaving, so that only the requests made after returning are measured.
        int store = count(STORE);
        int vip = count(VIP);
        back(VipWayActivity.class, R.id.btn_back, R.id.btn_back);
        // Idles until both the store request and the user-info request have been seen again.
        for (int i = 0; i < 200 && (count(STORE) == store || count(VIP) == vip); i++) {
            idle();
        }
        assertTrue(count(STORE) > store);
        // The user info must be asked for exactly once per return; the store may be asked more
        // than once.
        assertEquals(vip + 1, count(VIP));
        // Extra idles let the responses reach the views and prefs before the caller checks them.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    /** Opens the screen home started for a result, leaves it by its back button and hands home its
     *  result; answers the text of the given view as the screen showed it. */
    private String back(Class<? extends Activity> screen, int textId, int backId) throws Exception {
        // Takes the newest activity home started for a result and checks that it is the expected
        // screen.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        String text = ((TextView) opened.findViewById(textId)).getText().toString();
        opened.findViewById(backId).performClick();
        assertTrue(opened.isFinishing());
        // Home gets the code the closed screen set, with no data intent.
        shadowOf(home).receiveResult(started, shadowOf(opened).getResultCode(), null);
        return text;
    }

    private static int count(String what) throws Exception {
        // A limit of -1 keeps trailing empty pieces, so the count is pieces minus one: "x a x"
        // split on "x" gives three pieces, and so 2.
        return StandIns.output(StandIns.WEB).split(what, -1).length - 1;
    }

    private int vipIcon() {
        // Gives the resource id the shown drawable was created from, for comparison with mipmap
        // ids.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_vip_logo)).getDrawable()).getCreatedFromResId();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static JSONObject get(String url) throws Exception {
        // The "\\A" delimiter makes next() return the whole response body, which is then parsed as
        // one JSON object.
        try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }

    private static void idle() throws InterruptedException {
        // A real sleep first gives background threads time to post their results, then the main
        // looper runs everything queued.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
