package com.google.vr.inputcompanion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.google.vr.gvr.io.proto.nano.Protos;

/**
 * Conversions of Android events to their proto messages.
 */
public final class ProtoUtils {

  private ProtoUtils() {}

  /**
   * Returns the gyroscope, accelerometer or uncalibrated magnetometer event as a PhoneEvent,
   * or null for any other sensor.
   */
  public static Protos.PhoneEvent sensorEventToProto(SensorEvent event) {
    Protos.PhoneEvent phoneEvent = new Protos.PhoneEvent();
    Protos.PhoneEvent.SensorSample sample = new Protos.PhoneEvent.SensorSample();
    switch (event.sensor.getType()) {
      case Sensor.TYPE_GYROSCOPE:
        phoneEvent.type = Protos.PhoneEvent.Type.GYROSCOPE;
        phoneEvent.gyroscopeEvent = sample;
        break;
      case Sensor.TYPE_ACCELEROMETER:
        phoneEvent.type = Protos.PhoneEvent.Type.ACCELEROMETER;
        phoneEvent.accelerometerEvent = sample;
        break;
      case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
        // The uncalibrated sensor's bias estimate (values 3 to 5) is not sent.
        phoneEvent.type = Protos.PhoneEvent.Type.MAGNETOMETER;
        phoneEvent.magnetometerEvent = sample;
        break;
      default:
        return null;
    }
    sample.timestamp = event.timestamp;
    sample.x = event.values[0];
    sample.y = event.values[1];
    sample.z = event.values[2];
    return phoneEvent;
  }
}
