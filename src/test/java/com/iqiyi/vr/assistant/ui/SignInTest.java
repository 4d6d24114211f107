/*
 * Walks the sign-in screens against the StandIns web server, which is started once for the whole
 * class and whose printed output carries the SMS codes, captchas and request paths. Robolectric
 * records activity starts without running them, so awaitStarted drains the started intents and the
 * test builds the wanted activity from the matching intent. Answers arrive on other threads, so
 * every wait goes through await, which pumps the main looper for up to 15 seconds. setUp must run
 * before each test: it pauses frames, grants phone-state permission, gives a new device id and
 * clears the LoginUtils singleton.
 */
package com.iqiyi.vr.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.loginui.ui.AuthCodeActivity;
import com.iqiyi.loginui.ui.LoginActivity;
import com.iqiyi.passportsdk.constants.PPApis;
import com.iqiyi.passportsdk.http.HttpResult;
import com.iqiyi.passportsdk.http.volley.PPRequest;
import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.service.AppManagerService;
import com.iqiyi.vr.assistant.ui.home.HomeActivity;
import com.iqiyi.vr.assistant.update.DownloadManagerService;
import com.iqiyi.vr.assistant.util.LoginUtils;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

/** Through the screens with the passport stand-in: sign-in (SMS code, captcha, new user), logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start(StandIns.WEB);
    }

    @Before
    public void setUp() throws Exception {
        // the login screen animates for ever; frames then run only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // nanoTime makes the device id different in each test. The server prints this id with each
        // captcha it issues.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-" + System.nanoTime());
        // the process-wide LoginUtils keeps the first context it was given: the last test's
        Field instance = LoginUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next LoginUtils use start over with this
        // test's application.
        instance.set(null, null);
    }

    @Test
    public void signsInWithTheSmsCodeThenLogsOutFromTheManagerTab() throws Exception {
        // The server's test path sets up 912345678 under area code 886 with level 3. The level
        // comes back as "3" in the preferences after sign-in.
        HttpURLConnection vip = (HttpURLConnection) new URL("http://passport.example/test/vip?area_code=886&phone=912345678&level=3").openConnection();
        assertEquals(200, vip.getResponseCode());
        LoginActivity login = launchToLogin();
        // Opening the region popup and tapping its second entry selects area code 886, which the
        // SMS line matched below confirms as "+886".
        login.findViewById(R.id.tv_region).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_layout)).getChildAt(1).performClick();
        enterNumber(login, "912345678");
        AuthCodeActivity code = codeScreen();
        ((EditText) code.findViewById(R.id.et_authcode)).setText(lastPrinted("SMS to \\+886 912345678: (\\d+)"));
        awaitStarted(HomeActivity.class);

        assertTrue(PrefUtils.getIsLogin(app));
        assertEquals("Ahua", PrefUtils.getNickName(app));
        assertEquals("1000003", PrefUtils.getUid(app));
        assertEquals("912345678", PrefUtils.getPhone(app));
        assertEquals("3", PrefUtils.getLevel(app));
        assertEquals("http://passport.example/img/avatar-1000003.png", PrefUtils.getIcon(app));
        assertFalse(PrefUtils.getAuthCookie(app).isEmpty());
        // After sign-in, both the code screen and the login screen finish themselves.
        assertTrue(code.isFinishing() && login.isFinishing());
        // signed in, the launcher goes straight home
        assertTrue(Robolectric.setupActivity(LauncherActivity.class).isFinishing());
        Intent home = awaitStarted(HomeActivity.class);

        // HomeActivity binds both services, so they are registered with the shadow application
        // before the activity is built.
        bind(AppManagerService.class);
        bind(DownloadManagerService.class);
        final HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        homeActivity.findViewById(R.id.home_ll_manager).performClick();
        // The manager tab's view appears only after the main looper has run, so the test waits for
        // the exit row.
        await(() -> homeActivity.findViewById(R.id.rl_exit) != null);
        assertEquals("Ahua", ((TextView) homeActivity.findViewById(R.id.tv_host_id)).getText().toString());
        homeActivity.findViewById(R.id.rl_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        awaitStarted(LoginActivity.class);
        // Logout must reach the server's logout path and also clear the stored flag, cookie and
        // nickname.
        assertTrue(StandIns.output(StandIns.WEB).contains("user/logout.action"));
        assertFalse(PrefUtils.getIsLogin(app));
        assertEquals("", PrefUtils.getAuthCookie(app));
        assertEquals("", PrefUtils.getNickName(app));
    }

    @Test
    public void numberMarkedForCaptchaGetsTheCodeOnceTheCaptchaIsSolved() throws Exception {
        // On this number, the server asks for a captcha before it sends an SMS.
        enterNumber(launchToLogin(), "13800000002");
        // The dialog alone is not enough; the test waits until the captcha image has loaded into
        // it.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_captcha_iv_code)).getDrawable() != null);
        EditText captcha = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_captcha_et_hide);
        // Typing the captcha submits it. Only after that does the code screen open and the SMS
        // line appear.
        captcha.setText(lastPrinted("CAPTCHA for device \\S+: (\\w+)"));
        codeScreen();
        lastPrinted("SMS to \\+86 13800000002: (\\d+)");
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        enterNumber(launchToLogin(), "13800000001");
        AuthCodeActivity code = codeScreen();
        String sent = lastPrinted("SMS to \\+86 13800000001: (\\d+)");
        ((EditText) code.findViewById(R.id.et_authcode)).setText(sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog shows the server's own error text unchanged, and the user stays signed out.
        assertEquals("验证码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv_message)).getText().toString());
        assertFalse(PrefUtils.getIsLogin(app));
    }

    @Test
    public void newNumberIsAskedToRegisterThenSignedInAndBackGoesHome() throws Exception {
        enterNumber(launchToLogin(), "13900000009");
        // An unknown number gets a register prompt and no SMS until the positive button is
        // clicked.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+86 13900000009", ((TextView) dialog.findViewById(R.id.tv_new_phone)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_btn_positive).performClick();
        final AuthCodeActivity code = codeScreen();
        ((EditText) code.findViewById(R.id.et_authcode)).setText(lastPrinted("SMS to \\+86 13900000009: (\\d+)"));
        // A new user sees the success view on the code screen instead of being taken home at once.
        // Back then leads home.
        await(() -> code.findViewById(R.id.rl_auth_success).getVisibility() == View.VISIBLE);
        code.findViewById(R.id.iv_back).performClick();
        awaitStarted(HomeActivity.class);
        assertTrue(PrefUtils.getIsLogin(app));
        // The nickname comes from the server's new account, since the test never sets one.
        assertEquals("user0009", PrefUtils.getNickName(app));
        assertEquals("13900000009", PrefUtils.getPhone(app));
    }

    @Test
    public void aPostWithBodyParamsReachesTheServerWithThem() throws Exception {
        final HttpResult[] result = new HttpResult[1];
        // The server can only answer "true" for 13800000001 if the encrypted body's fields reached
        // it.
        PPRequest.postWithEncrypt(app, PPApis.GET_CHECK_ACCOUNT, "{\"account\":\"13800000001\",\"area_code\":\"86\"}",
                "post", r -> result[0] = r);
        await(() -> result[0] != null);
        assertEquals("true", result[0].getData());
    }

    /** Robolectric hands bindService callers only the binders it is given. */
    private void bind(Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        // The binder comes from a service that Robolectric set up, so a later bindService for this
        // intent gets that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(service).onBind(intent));
    }

    private LoginActivity launchToLogin() throws Exception {
        // When signed out, the launcher finishes at once and starts LoginActivity.
        assertTrue(Robolectric.setupActivity(LauncherActivity.class).isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
    }

    private static void enterNumber(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        // A click on the SMS button sends the number. What follows, whether a captcha, a register
        // prompt or the code screen, depends on the server's answer.
        login.findViewById(R.id.btn_obtain_sms).performClick();
    }

    private AuthCodeActivity codeScreen() throws Exception {
        return Robolectric.buildActivity(AuthCodeActivity.class, awaitStarted(AuthCodeActivity.class)).setup().get();
    }

    /** The last match of what the web stand-in printed (SMS codes, captchas). */
    private static String lastPrinted(String regex) throws Exception {
        // The server's output grows across all tests in the class, so the last match is taken.
        // Earlier codes for the same number are passed over.
        Matcher m = Pattern.compile(regex).matcher(StandIns.output(StandIns.WEB));
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        // Null here means nothing matched, so the test fails with the pattern in the message.
        assertNotNull("not printed: " + regex, last);
        return last;
    }

    private Intent awaitStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            // Each call drains every intent started so far and keeps the last one aimed at the
            // wanted class. Intents for other classes are dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers come on Volley's threads; the main looper (and a frame now and then) is run until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The loop is bounded at 15 s. Each round sleeps 10 ms so other threads can post their
        // answers.
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the clock by 20 ms, which also runs the frames left paused in
            // setUp.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
