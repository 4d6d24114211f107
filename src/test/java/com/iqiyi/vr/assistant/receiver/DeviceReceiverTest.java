/*
 * Sends UDP datagrams over loopback to port 9898 and checks what DeviceReceiver hands to its
 * DeviceDataCallback. A payload of five fields joined by "&&&" becomes one DeviceInfo, delivered
 * on the main looper, and a device id that repeats is reported only once. The receiver runs either
 * through start() or as a Runnable on a test thread. Robolectric's main looper does not run by
 * itself, so each test sleeps and idles it until the callback fires, for at most 200 rounds of 25
 * ms. Both tests close the receiver, and the second test then binds the port itself.
 */
package com.iqiyi.vr.assistant.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.vr.assistant.listener.DeviceDataCallback;
import com.iqiyi.vr.assistant.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceReceiverTest {

    @Test
    public void datagramReachesListenerOnMainThread() throws Exception {
        final List<DeviceInfo> found = new ArrayList<>();
        DeviceReceiver receiver = new DeviceReceiver(new DeviceDataCallback() {
            @Override
            public void onDeviceDataChange(DeviceInfo deviceInfo) {
                // The assertion sits inside the callback, so a delivery made straight from the
                // receiving thread fails the test.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                found.add(deviceInfo);
            }
        });
        receiver.start();
        // Fields in order are device name, wifi name, ip, mac and device id, which is the order
        // the assertion below reads them back.
        byte[] data = "Headset&&&HomeWifi&&&127.0.0.1&&&aa:bb&&&dev1".getBytes("UTF-8");
        try (DatagramSocket sender = new DatagramSocket()) {
            sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9898));
        }
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing has arrived after about five seconds, get(0) throws and the test fails.
        DeviceInfo d = found.get(0);
        assertEquals("Headset HomeWifi 127.0.0.1 aa:bb dev1",
                d.getDeviceName() + " " + d.getWifiName() + " " + d.getIp() + " " + d.getMac() + " " + d.getDeviceId());
        receiver.close();
    }

    /** A device's repeats are reported once; close ends the loop, as does a port taken by another. */
    @Test
    public void repeatsReportedOnceAndTheLoopEnds() throws Exception {
        final List<String> found = new ArrayList<>();
        DeviceReceiver receiver = new DeviceReceiver(d -> found.add(d.getDeviceId()));
        Thread loop = new Thread(receiver);
        loop.start();
        try (DatagramSocket sender = new DatagramSocket()) {
            // dev1 is sent twice. The expected list [dev1, dev2] shows that the second dev1 is
            // dropped and not reported again.
            for (String id : new String[] {"dev1", "dev1", "dev2"}) {
                byte[] data = ("Headset&&&HomeWifi&&&127.0.0.1&&&aa:bb&&&" + id).getBytes("UTF-8");
                sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 9898));
            }
        }
        // Waiting for dev2, the last datagram sent, gives the repeated dev1 sent before it time to
        // be dropped or reported.
        for (int i = 0; i < 200 && !found.contains("dev2"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[dev1, dev2]", found.toString());
        receiver.close();
        // A thread that is dead within two seconds of close shows that close ends run(), not only
        // the socket.
        loop.join(2000);
        assertFalse(loop.isAlive());

        // This socket holds 9898 first, so the new receiver cannot bind it, and its run() must
        // return on its own instead of looping.
        try (DatagramSocket taken = new DatagramSocket(9898)) {
            loop = new Thread(new DeviceReceiver(d -> found.add(d.getDeviceId())));
            loop.start();
            loop.join(2000);
            assertFalse(loop.isAlive());
        }
    }
}
