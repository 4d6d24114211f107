package com.iqiyi.loginui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.iqiyi.loginui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the sign-in screens need nothing of the app's own
public class AuthCodeActivityTest {

    @Test
    public void showsTheNumberItWasGiven() {
        // the extras LoginActivity.jumpToAuthCode puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthCodeActivity.class)
                .putExtra("areaCode", "86")
                .putExtra("phoneNum", "13812345678")
                .putExtra("newUser", false);
        AuthCodeActivity activity = Robolectric.buildActivity(AuthCodeActivity.class, intent).setup().get();

        assertEquals("13812345678", ((TextView) activity.findViewById(R.id.tv_send_phone)).getText().toString());
        // the countdown started at once (its seconds depend on the frames run so far)
        String wait = ((TextView) activity.findViewById(R.id.tv_resend_wait)).getText().toString();
        assertTrue(wait, wait.matches("Resend in \\d+ s"));
    }
}
