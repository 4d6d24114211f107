/*
 * Robolectric tests that drive HomeActivity's device screen with Wi-Fi broadcasts, NSD discovery
 * callbacks fed through ShadowNsdManager, and taps on the device list. Pairing is checked against
 * the HEADSET process that StandIns starts, and sign-in against the WEB process. Each helper that
 * injects an event idles the main looper afterwards, so the fragment has reacted before anything
 * is asserted. Work done in other threads or processes is polled with waitFor. Log checks first
 * record the log's length and then read only the text printed after that point.
 */
package com.iqiyi.vr.assistant.ui.home.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iqiyi.loginui.bean.LoginInfo;
import com.iqiyi.loginui.handler.HttpActionHandler;
import com.iqiyi.loginui.utils.UIUtils;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.custom.dialog.PairFailDialog;
import com.iqiyi.vr.assistant.custom.dialog.PairSuccessDialog;
import com.iqiyi.vr.assistant.StartApp;
import com.iqiyi.vr.assistant.ui.faq.FaqActivity;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    /**
     * Must be the type the app discovers, because headsetFound finds the app's discovery listener
     * by this type.
     */
    private static final String HTTP = "_http._tcp.";

    private Application app;
    private HomeActivity home;

    /**
     * Runs once for the class; StandIns.start skips any process whose ports already answer.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start(StandIns.WEB, StandIns.HEADSET);
    }

    @Before
    public void setUp() {
        // Robolectric makes a fresh Application for each test, so the field is reset every time.
        app = RuntimeEnvironment.getApplication();
        StartApp.host(app);
    }

    /** Wi-Fi off, open it; two headsets listed (a name without "&&" is not); pair, opt key;
     *  a lost connection unpairs; the explain link opens the FAQ. */
    @Test
    public void pairsAHeadsetFoundOverNsdAndSendsItTheOptKey() throws Exception {
        // Stores a login flag and auth cookie in PrefUtils before the activity is created.
        signIn();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Turning Wi-Fi off on the shadowed WifiManager makes the first state the screen shows
        // "closed".
        wifi.setWifiEnabled(false);
        home = Robolectric.setupActivity(HomeActivity.class);
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertShown(R.id.wifi_close);

        home.findViewById(R.id.btn_open_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        // The enabled-state broadcast is sent by hand before wifi_open is checked.
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertShown(R.id.wifi_open);

        headsetFound("Headset A&&aa:01&&dev1", "127.0.0.1");
        headsetFound("Plain printer", "127.0.0.1");
        headsetFound("Headset B&&aa:02&&dev2", "127.0.0.1");
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Offset into HEADSET's log, so the orders checked below are only those sent after this
        // tap.
        int logged = StandIns.output(StandIns.HEADSET).length();
        // Row 1 is the second listed headset, and the expected id shows it: "Headset
        // B&&aa:02&&dev2" is split on "&&", and its last part, dev2, becomes the device id.
        tapDevice(list, 1);
        waitFor(() -> PrefUtils.getDevicePair(app));
        assertEquals(1, shown(PairSuccessDialog.class));
        assertEquals("dev2", PrefUtils.getDeviceId(app));
        assertShown(R.id.device_pair);
        // Polled because the opt order reaches HEADSET's log some time after pairing is flagged.
        waitFor(() -> StandIns.output(StandIns.HEADSET).substring(logged).contains("\"sign\":\"opt\""));
        String orders = StandIns.output(StandIns.HEADSET).substring(logged);
        assertTrue(orders, orders.contains("{\"sign\":\"pair\","));
        // (?s) lets .* run across line breaks in the log; optkey must be one or more lowercase hex
        // digits.
        assertTrue(orders, orders.matches("(?s).*\"optkey\":\"[0-9a-f]+\".*"));

        // With no active network, the CONNECTIVITY_ACTION broadcast makes the app clear its pair
        // flag.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(PrefUtils.getDevicePair(app));

        home.findViewById(R.id.btn_explain).performClick();
        // Robolectric records started activities instead of launching them, so the FAQ intent is
        // read back from the shadow.
        assertEquals(FaqActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A headset that does not answer shows the failure dialog; retry tries it again when it is
     *  next reported, at the same address too, and pairs once it answers. */
    @Test
    public void failedPairShowsDialogAndRetryPairs() throws Exception {
        // No sign-in here; pairing failure and retry are checked without a saved login.
        home = Robolectric.setupActivity(HomeActivity.class);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        headsetFound("Headset&&aa:09&&dev9", "127.0.0.2"); // nothing listens there
        tapDevice(home.findViewById(R.id.rv_device_list), 0);
        // Polled because the failed attempt takes time before the dialog appears.
        waitFor(() -> shown(PairFailDialog.class) == 1);
        assertFalse(PrefUtils.getDevicePair(app));
        assertShown(R.id.device_no_pair);

        home.findViewById(R.id.btn_retry_connect).performClick();
        headsetFound("Headset&&aa:09&&dev9", "127.0.0.2");
        // shown counts every dialog shown so far, so a second failure at the same address brings
        // the count from 1 to 2.
        waitFor(() -> shown(PairFailDialog.class) == 2);

        home.findViewById(R.id.btn_retry_connect).performClick();
        headsetFound("Headset&&aa:09&&dev9", "127.0.0.1");
        waitFor(() -> PrefUtils.getDevicePair(app));
        assertEquals(1, shown(PairSuccessDialog.class));
        assertShown(R.id.device_pair);
    }

    /** Signs in through the passport stand-in as the code screen does, and keeps the login as
     *  LoginUtils does. */
    private void signIn() throws Exception {
        // Log offset, so an SMS code printed by an earlier sign-in is not matched.
        int printed = StandIns.output(StandIns.WEB).length();
        HttpActionHandler.getMobileAuthCode(app, "13800000001", "86", null);
        // Matches the line WEB prints for this number and captures its six-digit code.
        Pattern sms = Pattern.compile("SMS to \\+86 13800000001: (\\d{6})");
        waitFor(() -> sms.matcher(StandIns.output(StandIns.WEB).substring(printed)).find());
        // A new matcher is needed because the one inside the lambda is discarded, and find() must
        // succeed before group(1) can be read.
        Matcher code = sms.matcher(StandIns.output(StandIns.WEB).substring(printed));
        code.find();
        // A one-element array lets the anonymous callback hand the cookie back to this method.
        final String[] cookie = new String[1];
        HttpActionHandler.loginWithMobileAuthCode(app, "13800000001", "86", code.group(1),
                new UIUtils.UIResponseCallback2<LoginInfo>() {
                    public void uiCallback(Context context, LoginInfo info) {
                        cookie[0] = info.getAuthcookie();
                    }

                    public void uiCallbackError(Context context, String c, String msg) {
                        throw new AssertionError(c + " " + msg);
                    }
                });
        // The callback arrives asynchronously, so the cookie is polled until it is set.
        waitFor(() -> cookie[0] != null);
        PrefUtils.saveIsLogin(app, true);
        PrefUtils.saveAuthCookie(app, cookie[0]);
    }

    /** The system's broadcast of the Wi-Fi state (a sticky one, but Robolectric would hand it to
     *  the receiver inside registerReceiver, before the fragment has its views). */
    private void wifiState(int state) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        // Delivers the broadcast queued on the paused main looper.
        idle();
    }

    /** NsdManager finds the service, and resolves it to ip. */
    private void headsetFound(String name, String ip) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(HTTP);
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        // Acts as NsdManager reporting a found service to the first discovery listener the app
        // registered for HTTP.
        nsd.getDiscoveryListeners(HTTP).get(0).onServiceFound(info);
        // The resolve listeners the app registered for this service in response to onServiceFound.
        List<NsdManager.ResolveListener> resolving = nsd.getResolveListeners(info);
        info.setHost(InetAddress.getByName(ip));
        // Resolving right after each find keeps the helper's one-at-a-time resolve queue empty, as
        // NsdHelperTest shows, so the next reported service is resolved at once.
        resolving.get(resolving.size() - 1).onServiceResolved(info);
        idle();
    }

    private void tapDevice(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out; measure spec 0 is
        // UNSPECIFIED. While the list is unscrolled, child index equals adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).performClick();
    }

    private void assertShown(int id) {
        assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
    }

    /** How many dialogs of the type were shown (the store may offer an update meanwhile). */
    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        // ShadowDialog keeps every dialog shown during the test, including dismissed ones, so the
        // count only grows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(dialog) ? 1 : 0;
        }
        return n;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric keeps paused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of 25 ms, about 10 s, idling the looper each round; the final assert
        // fails the test if the condition never holds.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }
}
