/*
 * Checks that a gyroscope reading given to SensorsComponent is written to its client connection as
 * a single length-prefixed PhoneEvent message. The test uses Robolectric to build a connected
 * Bluetooth socket and a sensor manager that has a gyroscope, an accelerometer and an uncalibrated
 * magnetometer. It starts the component, sends one gyroscope event and stops the component. It
 * then reads the bytes captured by the socket's shadow, parses the message and compares the type,
 * the timestamp and the three axis values.
 */
package com.google.vr.inputcompanion.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.vr.gvr.io.proto.nano.Protos;
import com.google.vr.inputcompanion.ClientConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.DataInputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SensorsComponentTest {

    @Test
    public void gyroscopeEventIsReadBackFromTheFarEnd() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on so that the remote device and its RFCOMM socket can be
        // used; the address and UUID are arbitrary.
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createInsecureRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();

        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Kept in a variable because the event below must name this same sensor instance.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(
                ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED));

        SensorsComponent component = new SensorsComponent(
                ClientConnection.createFromBluetoothSocket(socket), sensorManager);
        component.start();
        // The event goes straight to the registered listeners, so it reaches the component
        // synchronously between start and stop.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setTimestamp(123456789L)
                .setValues(new float[] {0.5f, -1.25f, 2f}).build());
        component.stop();

        // The far end: a varint length (one byte here), then the message.
        DataInputStream farEnd = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        // A varint below 128 takes one byte, so this single read is the whole length; the test
        // depends on the encoded message staying under 128 bytes.
        byte[] message = new byte[farEnd.readUnsignedByte()];
        farEnd.readFully(message);
        Protos.PhoneEvent event = Protos.PhoneEvent.parseFrom(message);

        assertEquals(Protos.PhoneEvent.Type.GYROSCOPE, event.type);
        assertEquals(123456789L, event.gyroscopeEvent.timestamp);
        // A delta of 0 requires each axis to arrive exactly as it was sent.
        assertEquals(0.5f, event.gyroscopeEvent.x, 0f);
        assertEquals(-1.25f, event.gyroscopeEvent.y, 0f);
        assertEquals(2f, event.gyroscopeEvent.z, 0f);
        // No bytes follow the one message, which shows the single event produced exactly one
        // write.
        assertEquals(0, farEnd.available());
    }
}
