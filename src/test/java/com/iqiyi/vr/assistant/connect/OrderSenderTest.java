package com.iqiyi.vr.assistant.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.vr.assistant.listener.SenderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OrderSenderTest {

    private static final String PAIR = "{\"sign\":\"pair\",\"deviceId\":\"d1\"}";

    /** A pair order fails where no headset answers and is answered OK by the headset. */
    @Test
    public void pairFailsWithoutHeadsetAndSucceedsWithIt() throws Exception {
        assertEquals("failure", send("127.0.0.2", PAIR));
        StandIns.start(StandIns.HEADSET);
        assertEquals("success", send("127.0.0.1", PAIR));
    }

    private static String send(String ip, String order) throws InterruptedException {
        final String[] answer = new String[1];
        new OrderSender(RuntimeEnvironment.getApplication(), ip, order, new SenderListener() {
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
