// Stand-in: replaces the native sensor-fusion library, which can't be had here, with a
// complementary filter written in Java (gyro integration, accelerometer tilt correction, gyro
// bias estimate while the phone rests, yaw recenter).
package com.google.vr.inputcompanion;

/**
 * Fuses gyroscope and accelerometer readings into the phone's orientation, a unit quaternion
 * (w, x, y, z) that turns phone coordinates into world coordinates (world z points up).
 */
public class SensorFusionJni {

  public enum SensorFusionAlgorithm {
    EKF_WITH_BIAS_ESTIMATOR
  }

  /** How fast the accelerometer pulls the tilt back, in 1/s. */
  private static final float TILT_GAIN = 2.0f;
  /** Below this turn rate (rad/s) and near 1 g the phone counts as resting. */
  private static final float REST_GYRO = 0.1f;
  private static final float REST_ACCEL = 0.5f;
  private static final float GRAVITY = 9.81f;
  private static final float BIAS_RATE = 0.01f;

  private final float[] q = new float[4];
  private final float[] gyroBias = new float[3];
  private float accelNorm;

  public SensorFusionJni(SensorFusionAlgorithm algorithm) {
    init();
  }

  /** Starts from the identity orientation with no bias. */
  public void init() {
    q[0] = 1;
    q[1] = q[2] = q[3] = 0;
    gyroBias[0] = gyroBias[1] = gyroBias[2] = 0;
    accelNorm = 0;
  }

  public void deInit() {
    // Nothing native to release.
  }

  public void addAccelMeasurement(float[] accel, long timestampNanos) {
    accelNorm = norm(accel[0], accel[1], accel[2]);
  }

  /** While the phone rests, the gyro reading drifts the bias estimate toward itself. */
  public void addGyroMeasurement(float[] gyro, long timestampNanos) {
    if (norm(gyro[0], gyro[1], gyro[2]) < REST_GYRO
        && Math.abs(accelNorm - GRAVITY) < REST_ACCEL) {
      for (int i = 0; i < 3; i++) {
        gyroBias[i] += BIAS_RATE * (gyro[i] - gyroBias[i]);
      }
    }
  }

  /**
   * Turns the orientation by gyro (rad/s, less the bias) over dt seconds, corrected toward the
   * tilt that accel (m/s^2, zero when unknown) shows; recenter then drops the yaw.
   */
  public void getOrientationUpdate(float[] gyro, float[] accel, float dt, boolean recenter) {
    float gx = gyro[0] - gyroBias[0];
    float gy = gyro[1] - gyroBias[1];
    float gz = gyro[2] - gyroBias[2];

    float an = norm(accel[0], accel[1], accel[2]);
    if (an > 0) {
      // Up as the orientation sees it in phone coordinates, against up as the accelerometer
      // measures it: their cross product is the axis to turn about.
      float vx = 2 * (q[1] * q[3] - q[0] * q[2]);
      float vy = 2 * (q[0] * q[1] + q[2] * q[3]);
      float vz = q[0] * q[0] - q[1] * q[1] - q[2] * q[2] + q[3] * q[3];
      float ax = accel[0] / an;
      float ay = accel[1] / an;
      float az = accel[2] / an;
      gx += TILT_GAIN * (ay * vz - az * vy);
      gy += TILT_GAIN * (az * vx - ax * vz);
      gz += TILT_GAIN * (ax * vy - ay * vx);
    }

    // q' = q + q * (0, g) * dt / 2
    float h = dt / 2;
    float w = q[0] + h * (-q[1] * gx - q[2] * gy - q[3] * gz);
    float x = q[1] + h * (q[0] * gx + q[2] * gz - q[3] * gy);
    float y = q[2] + h * (q[0] * gy - q[1] * gz + q[3] * gx);
    float z = q[3] + h * (q[0] * gz + q[1] * gy - q[2] * gx);
    set(w, x, y, z);

    if (recenter) {
      // Turn back about world z by the yaw: (cos(-yaw/2), 0, 0, sin(-yaw/2)) * q.
      double yaw = Math.atan2(2 * (q[0] * q[3] + q[1] * q[2]), 1 - 2 * (q[2] * q[2] + q[3] * q[3]));
      float c = (float) Math.cos(yaw / 2);
      float s = (float) -Math.sin(yaw / 2);
      set(c * q[0] - s * q[3], c * q[1] - s * q[2], c * q[2] + s * q[1], c * q[3] + s * q[0]);
    }
  }

  /** Copies the orientation as w, x, y, z. */
  public void getOrientation(float[] quaternion) {
    System.arraycopy(q, 0, quaternion, 0, 4);
  }

  private void set(float w, float x, float y, float z) {
    float n = (float) Math.sqrt(w * w + x * x + y * y + z * z);
    q[0] = w / n;
    q[1] = x / n;
    q[2] = y / n;
    q[3] = z / n;
  }

  private static float norm(float x, float y, float z) {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }
}
