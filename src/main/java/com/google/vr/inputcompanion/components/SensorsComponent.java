/*
 * Streams the phone's gyroscope, accelerometer and uncalibrated magnetometer readings to a
 * connected client as protocol messages. start registers one shared listener for all three sensors
 * at the fastest rate, with callbacks delivered on the given handler. Each reading is converted to
 * a phone event and sent, and readings the converter returns null for are dropped. stop removes
 * that listener from every sensor in one call.
 */
package com.google.vr.inputcompanion.components;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.google.vr.gvr.io.proto.nano.Protos;
import com.google.vr.inputcompanion.ClientConnection;
import com.google.vr.inputcompanion.ProtoUtils;

public class SensorsComponent implements InputComponent {
  private final SensorManager sensorManager;
  private final Handler eventHandler;
  private final SensorEventListener sensorEventListener;

  /**
   * Takes its collaborators directly, so any handler or listener can be supplied.
   */
  public SensorsComponent(
      SensorManager sensorManager, Handler eventHandler, SensorEventListener sensorEventListener) {
    this.sensorManager = sensorManager;
    this.eventHandler = eventHandler;
    this.sensorEventListener = sensorEventListener;
  }

  public SensorsComponent(final ClientConnection clientConnection, SensorManager sensorManager) {
    this(sensorManager, clientConnection.getWriteHandler(), new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        try {
          Protos.PhoneEvent phoneEvent = ProtoUtils.sensorEventToProto(event);
          if (null != phoneEvent) {
            clientConnection.sendMessage(phoneEvent);
          }
        } catch (Throwable thrown) {
          // Conversion or send failures propagate out of the sensor callback unwrapped; rethrow
          // always throws, so this throw only satisfies the compiler.
          throw rethrow(thrown);
        }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
      }

      // Rethrows any throwable, including checked ones, without wrapping it.
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
  }

  @Override
  public void start() {
    // Events arrive on the client's write handler, so sending happens on that thread.
    sensorManager.registerListener(sensorEventListener,
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
        SensorManager.SENSOR_DELAY_FASTEST, eventHandler);
    sensorManager.registerListener(sensorEventListener,
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_FASTEST, eventHandler);
    sensorManager.registerListener(sensorEventListener,
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED),
        SensorManager.SENSOR_DELAY_FASTEST, eventHandler);
  }

  @Override
  public void stop() {
    // Removes the one shared listener from all three sensor registrations at once.
    sensorManager.unregisterListener(sensorEventListener);
  }
}
