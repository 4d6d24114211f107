/*
 * Drives ControllerActivity against a shadowed Bluetooth headset and the shadow sensor manager.
 * ShadowHeadset replaces RFCOMM socket creation: it counts tries, records the calling thread,
 * closes sockets for refused tries or for any address other than HEADSET, and can make the next
 * connect block. Connection runs off the main thread, so await idles the main looper until the
 * outcome shows. The first test decodes the 21-byte little-endian packets written to the socket.
 * The other two tests cover refusals and a dropped link, with a retry in each.
 */
package com.iqiyi.vr.assistant.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControllerActivityTest.ShadowHeadset.class)
public class ControllerActivityTest {

    /**
     * setUp saves this address with PrefUtils, so the activity connects to it. Any other address
     * gets a closed socket.
     */
    private static String HEADSET = "00:11:22:33:44:55";

    /** The headset's end of RFCOMM: it refuses the first `refusals` sockets and any other address;
     *  with `block` the next connect waits until its socket is closed. */
    @Implements(BluetoothDevice.class)
    public static class ShadowHeadset extends ShadowBluetoothDevice {
        static int refusals;
        /**
         * tries counts every socket created in a test, refused or not. setUp resets it, but not
         * block.
         */
        static int tries;
        static boolean block;
        /**
         * caller is the thread that created the last socket. The dropped-link test joins it to be
         * sure the pending try is over.
         */
        static Thread caller;
        static BluetoothSocket socket;
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid)
                throws IOException {
            BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
            tries++;
            caller = Thread.currentThread();
            if (block) {
                // block applies to a single socket and is cleared as soon as it is used.
                block = false;
                shadowOf(s).blockConnect();
            }
            // The post-decrement means refusals = 4 closes the first four sockets; the fifth is
            // left open.
            if (!HEADSET.equals(device.getAddress()) || refusals-- > 0) {
                s.close();
            }
            return socket = s;
        }
    }

    private SensorManager sensorManager;
    private Sensor gyroscope;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // Both counters are static and shared by all tests, so they are reset here.
        ShadowHeadset.refusals = 0;
        ShadowHeadset.tries = 0;
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.saveMac(context, HEADSET);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(sensorManager).addSensor(accelerometer);
        // Only the gyroscope and the accelerometer receive events in these tests. The third sensor
        // is only registered.
        shadowOf(sensorManager).addSensor(
                ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));
    }

    @Test
    public void openConnectStreamPacketsAndLeave() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with Bluetooth off shows the close prompt and a hidden remote. Clicking the
        // button turns the adapter on and starts a connect.
        shadowOf(adapter).setEnabled(false);
        ActivityController<ControllerActivity> controller =
                Robolectric.buildActivity(ControllerActivity.class).setup();
        ControllerActivity activity = controller.get();
        RemoteControllerView remote = activity.findViewById(R.id.remote);
        TextView prompt = activity.findViewById(R.id.tv_close_prompt);
        assertEquals(activity.getString(R.string.controller_close_prompt), prompt.getText().toString());
        assertEquals(View.GONE, remote.getVisibility());

        ((Button) activity.findViewById(R.id.btn_open_bluetooth)).performClick();
        assertTrue(adapter.isEnabled());
        assertEquals(activity.getString(R.string.controller_connect), prompt.getText().toString());
        await(() -> remote.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.bluetooth).getVisibility());
        // This is the last socket the shadow created, the one the activity connected.
        BluetoothSocket socket = ShadowHeadset.socket;
        assertTrue(socket.isConnected());

        // Flat and still, turning about z at 1 rad/s; one gyro event per key state.
        sendSensor(accelerometer, 0, 0, 9.8f);
        touch(remote.btn_home, MotionEvent.ACTION_DOWN, 0, 0);
        sendSensor(gyroscope, 0, 0, 1);
        touch(remote.btn_home, MotionEvent.ACTION_UP, 0, 0);
        touch(remote.btn_back, MotionEvent.ACTION_DOWN, 0, 0);
        sendSensor(gyroscope, 0, 0, 1);
        touch(remote.btn_back, MotionEvent.ACTION_UP, 0, 0);
        // This tap falls between the second and third gyroscope events, so only the third packet
        // carries position 30,40.
        touch(remote.view_toochpad, MotionEvent.ACTION_DOWN, 30, 40);
        touch(remote.view_toochpad, MotionEvent.ACTION_UP, 30, 40);
        sendSensor(gyroscope, 0, 0, 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        sendSensor(gyroscope, 0, 0, 1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        sendSensor(gyroscope, 0, 0, 1);

        DataInputStream farEnd = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        // These are the key bytes expected in the five sensor packets, in order: home held, back
        // held, touchpad tapped, volume up held, volume down held.
        int[] keys = {8, 2, 1, 0x20, 0x40};
        ByteBuffer quater = null;
        // Each gyroscope event writes a pair of packets: a quaternion packet (byte 0 = 8, byte 3 =
        // 1), then a sensor packet (byte 3 = 2). Both carry the same sequence number at offset 1,
        // from 1 to 5.
        for (int i = 0; i < keys.length; i++) {
            quater = read(farEnd);
            ByteBuffer sensor = read(farEnd);
            assertEquals(8, quater.get(0));
            assertEquals(1, quater.get(3));
            assertEquals(i + 1, quater.getShort(1));
            assertEquals(i + 1, sensor.getShort(1));
            assertEquals(2, sensor.get(3));
            assertEquals(0, sensor.getShort(4));
            assertEquals(916, sensor.getShort(8));      // 1 rad/s in deg/s times 16
            assertEquals(2000, sensor.getShort(14));    // 1 g times 2000
            assertEquals(keys[i], sensor.get(18));
            if (i > 0) {    // touch position, cleared after each send
                assertEquals(i == 2 ? 30 : 0, sensor.get(16));
                assertEquals(i == 2 ? 40 : 0, sensor.get(17));
            }
        }
        // Nothing left to read proves exactly ten packets were written, two per gyroscope event.
        assertEquals(0, farEnd.available());
        // 0.1 rad about z after five 0.02 s steps; sent as its conjugate, w, z, y, x.
        assertEquals(Math.cos(0.05), quater.getFloat(4), 1e-3);
        // Half of 0.1 rad is 0.05. The quaternion is (cos 0.05, 0, 0, sin 0.05), so its conjugate
        // puts -sin 0.05 in the second float.
        assertEquals(-Math.sin(0.05), quater.getFloat(8), 1e-3);
        assertEquals(0, quater.getFloat(12), 1e-3);
        assertEquals(0, quater.getFloat(16), 1e-3);

        activity.findViewById(R.id.ll_back).performClick();
        // The back row finishes the activity with result code 88.
        assertEquals(88, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity closes the socket and removes every sensor listener.
        assertFalse(socket.isConnected());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void fourRefusedTriesShowFailedViewWhoseRetryConnects() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowHeadset.refusals = 4;
        ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        TextView prompt = activity.findViewById(R.id.tv_close_prompt);
        View remote = activity.findViewById(R.id.remote);
        String failed = activity.getString(R.string.controller_connect_fail);
        await(() -> failed.equals(prompt.getText().toString()));
        // Only four tries happen, all refused, so the activity gives up after four instead of
        // reaching the fifth, which would succeed.
        assertEquals(4, ShadowHeadset.tries);
        assertEquals(View.GONE, remote.getVisibility());
        Button retry = activity.findViewById(R.id.btn_open_bluetooth);
        assertEquals(activity.getString(R.string.controller_retry_bluetooth), retry.getText().toString());

        retry.performClick();
        await(() -> remote.getVisibility() == View.VISIBLE);
        // The retry makes one more try, the fifth, which is not refused.
        assertEquals(5, ShadowHeadset.tries);
    }

    /** The headset goes away: the failed view shows. Leaving while the retry's try is pending
     *  connects nothing after. */
    @Test
    public void droppedLinkShowsFailedViewAndLeavingMidTryConnectsNothing() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<ControllerActivity> controller =
                Robolectric.buildActivity(ControllerActivity.class).setup();
        ControllerActivity activity = controller.get();
        TextView prompt = activity.findViewById(R.id.tv_close_prompt);
        View remote = activity.findViewById(R.id.remote);
        await(() -> remote.getVisibility() == View.VISIBLE);
        // Closing the far end makes the socket's next write fail.
        shadowOf(ShadowHeadset.socket).getOutputStreamSink().close();
        // This gyroscope event forces a write, so the drop is only noticed now.
        sendSensor(gyroscope, 0, 0, 1);
        String failed = activity.getString(R.string.controller_connect_fail);
        await(() -> failed.equals(prompt.getText().toString()));
        assertEquals(View.GONE, remote.getVisibility());
        // On failure, the activity unregisters the sensors as well as hiding the remote.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

        ShadowHeadset.block = true;
        activity.findViewById(R.id.btn_open_bluetooth).performClick();
        // The retry's socket, the second one created, blocks in connect, so the try is still
        // pending when the activity is destroyed.
        await(() -> ShadowHeadset.tries == 2 && ShadowHeadset.socket.isConnected());
        controller.pause().stop().destroy();    // closing the socket ends the pending connect
        ShadowHeadset.caller.join(5000);
        // Still two tries after the caller ends means no further connect was started after
        // leaving. The empty listener list means no sensors were registered either.
        assertEquals(2, ShadowHeadset.tries);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    /** Runs the main looper until the connect thread's outcome shows. */
    private static void await(BooleanSupplier shown) throws InterruptedException {
        // The loop is bounded at 1000 rounds of 10 ms, about ten seconds, before the final
        // assertion fails.
        for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    private void sendSensor(Sensor sensor, float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static ByteBuffer read(DataInputStream in) throws IOException {
        // Every packet is read as exactly 21 bytes. readFully blocks until they arrive and throws
        // at end of stream.
        byte[] packet = new byte[21];
        in.readFully(packet);
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
    }
}
