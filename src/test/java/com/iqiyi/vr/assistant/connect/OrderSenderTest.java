package com.iqiyi.vr.assistant.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.vr.assistant.listener.SenderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class OrderSenderTest {

    private static final String PAIR = "{\"sign\":\"pair\",\"deviceId\":\"d1\"}";

    /** A pair order fails while the headset is down and is answered OK once it is up. */
    @Test
    public void pairFailsWhileHeadsetDownThenSucceeds() throws Exception {
        assertEquals("failure", send(PAIR));
        Process headset = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/classes", "standin.HeadsetStandIn", "target/headset-files").start();
        try {
            new BufferedReader(new InputStreamReader(headset.getInputStream())).readLine();
            assertEquals("success", send(PAIR));
        } finally {
            headset.destroy();
        }
    }

    private static String send(String order) throws InterruptedException {
        final String[] answer = new String[1];
        new OrderSender(RuntimeEnvironment.getApplication(), "127.0.0.1", order, new SenderListener() {
            @Override
            public void onSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onFailure() {
                answer[0] = "failure";
            }
        }).start();
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }
}
