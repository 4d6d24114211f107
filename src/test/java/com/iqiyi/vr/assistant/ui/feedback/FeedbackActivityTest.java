/*
 * Submits feedback from FeedbackActivity to the StandIns web server, which prints a "FEEDBACK "
 * line with the posted fields for each post it accepts. The server is shared by all tests in the
 * class, so posts are counted as a difference from a count taken before. Results show as dialogs,
 * which waitForDialog polls for while idling the main looper, keeping only dialogs that belong to
 * this test's activity. Each test builds a fresh activity in setUp.
 */
package com.iqiyi.vr.assistant.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.http.OkHttpHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Feedback: ticket, then post; success and failure dialogs; an empty message sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity activity;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIns.start(StandIns.WEB);
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FeedbackActivity.class);
    }

    @Test
    public void emptyMessageSendsNothingAndOneWithContactIsPosted() throws Exception {
        // The count is a baseline, since earlier tests may already have posted.
        int posts = count("FEEDBACK ");
        activity.findViewById(R.id.btn_commit).performClick();
        // Nothing sends an answer back here, so the test waits a fixed 300 ms and then checks that
        // no dialog appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());

        send("Screen goes dark", "me@example.com");
        assertEquals(activity.getString(R.string.feedback_commit_success_title), title(waitForDialog()));
        // After a success, both fields are cleared.
        assertEquals("", text(R.id.et_message));
        assertEquals("", text(R.id.et_connection));
        String log = StandIns.output(StandIns.WEB);
        assertEquals(posts + 1, count("FEEDBACK "));
        assertTrue(log.substring(log.lastIndexOf("FEEDBACK ")).contains("\"email\":\"me@example.com\""));
        assertTrue(log.substring(log.lastIndexOf("FEEDBACK ")).contains("\"content\":\"Screen goes dark\""));
    }

    /** With no way to the feedback host (a proxy nothing listens at) the ticket fails. */
    @Test
    public void ticketHostUnreachableShowsFailureDialog() throws Exception {
        // Pooled connections are dropped so the next request opens a new one and goes through the
        // proxy properties.
        OkHttpHelper.getClient().connectionPool().evictAll();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            send("Screen goes dark", "13800000001");
            assertEquals(activity.getString(R.string.feedback_commit_fail_title), title(waitForDialog()));
            // After a failure, the message stays in place for another try.
            assertEquals("Screen goes dark", text(R.id.et_message));
        } finally {
            // The properties are cleared even on failure, so later tests reach the server
            // directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The message erased before the ticket came back: the store refuses the empty post. */
    @Test
    public void refusedPostShowsFailureDialog() throws Exception {
        send("Screen goes dark", "");
        ((TextView) activity.findViewById(R.id.et_message)).setText("");
        assertEquals(activity.getString(R.string.feedback_commit_fail_title), title(waitForDialog()));
    }

    private void send(String message, String contact) {
        ((TextView) activity.findViewById(R.id.et_message)).setText(message);
        ((TextView) activity.findViewById(R.id.et_connection)).setText(contact);
        activity.findViewById(R.id.btn_commit).performClick();
    }

    private Dialog waitForDialog() throws InterruptedException {
        // The loop is bounded at 400 rounds of 25 ms. It returns null if no dialog came, and
        // title() then throws.
        for (int i = 0; i < 400 && dialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog();
    }

    /** This screen's dialog (a home screen of an earlier test may still get its update answer). */
    private Dialog dialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are matched by their base context being this activity, so dialogs from other
            // activities are ignored.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                return dialog;
            }
        }
        return null;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(String what) throws Exception {
        // The -1 limit keeps trailing empty strings, so the piece count is always one more than
        // the number of matches. For example, "aFEEDBACK bFEEDBACK " gives ["a", "b", ""], and 3 -
        // 1 = 2.
        return StandIns.output(StandIns.WEB).split(what, -1).length - 1;
    }
}
