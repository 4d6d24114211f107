package com.google.vr.inputcompanion;

import com.google.common.base.Preconditions;

/**
 * Utility functions.
 */
public final class Utils {
  private static final float EPSILON = 1e-8f;

  /**
   * Returns a string representation of a float array.
   */
  public static String arrayToString(float[] array) {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (int i = 0; i < array.length; i++) {
      sb.append(String.format("%6.3f", array[i])).append(", ");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Converts the rotation part of a 4x4 column-major matrix into a quaternion (x, y, z, w).
   */
  public static void convertRotationMatrixToQuaternion(
      float[] rotationMatrix, float[] quaternion) {
    // Names give column then row within a column-major 4x4, so r12 is column 1, row 2. Only the
    // upper-left 3x3 is read, and it must be a pure rotation for the result to be a unit
    // quaternion.
    int r00 = 0;
    int r01 = 1;
    int r02 = 2;
    int r10 = 4;
    int r11 = 5;
    int r12 = 6;
    int r20 = 8;
    int r21 = 9;
    int r22 = 10;

    float trace = rotationMatrix[r00] + rotationMatrix[r11] + rotationMatrix[r22];

    // Each branch divides by s, which works out to four times the largest of |w|, |x|, |y|, |z|,
    // so s stays well away from zero. Identity example: trace 3, s = 4, giving (0, 0, 0, 1).
    if (trace > 0) {
      float s = 2.0f * (float) Math.sqrt(1.0 + trace);
      quaternion[0] = (rotationMatrix[r12] - rotationMatrix[r21]) / s;
      quaternion[1] = (rotationMatrix[r20] - rotationMatrix[r02]) / s;
      quaternion[2] = (rotationMatrix[r01] - rotationMatrix[r10]) / s;
      quaternion[3] = 0.25f * s;
    } else if ((rotationMatrix[r00] > rotationMatrix[r11])
        && (rotationMatrix[r00] > rotationMatrix[r22])) {
      float s = 2.0f * (float) Math.sqrt(1.0 + rotationMatrix[r00] - rotationMatrix[r11]
          - rotationMatrix[r22]);
      quaternion[0] = 0.25f * s;
      quaternion[1] = (rotationMatrix[r10] + rotationMatrix[r01]) / s;
      quaternion[2] = (rotationMatrix[r20] + rotationMatrix[r02]) / s;
      quaternion[3] = (rotationMatrix[r12] - rotationMatrix[r21]) / s;
    } else if (rotationMatrix[r11] > rotationMatrix[r22]) {
      float s = 2.0f * (float) Math.sqrt(1.0 + rotationMatrix[r11] - rotationMatrix[r00]
          - rotationMatrix[r22]);
      quaternion[0] = (rotationMatrix[r10] + rotationMatrix[r01]) / s;
      quaternion[1] = 0.25f * s;
      quaternion[2] = (rotationMatrix[r21] + rotationMatrix[r12]) / s;
      quaternion[3] = (rotationMatrix[r20] - rotationMatrix[r02]) / s;
    } else {
      float s = 2.0f * (float) Math.sqrt(1.0 + rotationMatrix[r22] - rotationMatrix[r00]
          - rotationMatrix[r11]);
      quaternion[0] = (rotationMatrix[r20] + rotationMatrix[r02]) / s;
      quaternion[1] = (rotationMatrix[r21] + rotationMatrix[r12]) / s;
      quaternion[2] = 0.25f * s;
      quaternion[3] = (rotationMatrix[r01] - rotationMatrix[r10]) / s;
    }
  }

  /**
   * Throws IllegalArgumentException when the lengths differ.
   */
  private static float dot(float[] a, float[] b) {
    Preconditions.checkArgument(a.length == b.length);
    float dotProduct = 0;
    for (int i = 0; i < a.length; i++) {
      dotProduct += a[i] * b[i];
    }
    return dotProduct;
  }

  public static float normSquared(float[] x) {
    float sum = 0;
    for (int i = 0; i < x.length; i++) {
      sum += x[i] * x[i];
    }
    return sum;
  }

  /**
   * An all-zero input divides 0 by 0 and yields NaN components.
   */
  public static float[] normalized(float[] x) {
    float norm = (float) Math.sqrt(normSquared(x));
    float[] normalized = new float[x.length];
    for (int i = 0; i < x.length; i++) {
      normalized[i] = x[i] / norm;
    }
    return normalized;
  }

  /**
   * Finds the minimal quaternion that rotates the direction of a to b.
   * Equivalently, a and b are in the plane perpendicular to the returned
   * rotation axis.
   *
   * @param a source vector (does not need to be normalized)
   * @param b destination vector (does not need to be normalized)
   * @return the quaternion representing a rotation from a to b
   */
  public static float[] quaternionFromTo(float[] a, float[] b) {
    // norm is |a||b|, so realPart is |a||b|(1 + cos angle). Normalizing (a x b, realPart) gives
    // the half-angle rotation. Example: a = (1,0,0), b = (0,1,0) gives (0, 0, 0.707, 0.707), which
    // is 90 degrees about z.
    float norm = (float) Math.sqrt(normSquared(a) * normSquared(b));
    float realPart = norm + dot(a, b);
    float[] impPart = new float[3];

    // The threshold scales with |a||b|, so it behaves the same for any input length.
    if (realPart < EPSILON * norm) {
      // Vectors a and b point in opposite directions.
      realPart = 0;
      // Any axis perpendicular to a works here. Each choice is orthogonal to a and nonzero for a
      // nonzero a.
      if (Math.abs(a[0]) > Math.abs(a[2])) {
        // a.x or a.y is the largest magnitude component.
        impPart[0] = -a[1];
        impPart[1] = a[0];
        impPart[2] = 0;
      } else {
        // a.y or a.z is the largest magnitude component.
        impPart[0] = 0;
        impPart[1] = -a[2];
        impPart[2] = a[1];
      }
    } else {
      // Cross product of a and b.
      impPart[0] = a[1] * b[2] - a[2] * b[1];
      impPart[1] = a[2] * b[0] - a[0] * b[2];
      impPart[2] = a[0] * b[1] - a[1] * b[0];
    }

    float[] quaternion = {impPart[0], impPart[1], impPart[2], realPart};
    norm = (float) Math.sqrt(normSquared(quaternion));
    for (int i = 0; i < quaternion.length; i++) {
      quaternion[i] /= norm;
    }
    return quaternion;
  }

  /** Computes the inverse of a quaternion. */
  public static float[] quaternionInverse(float[] a) {
    // Squared magnitude, so a unit quaternion's inverse equals its conjugate.
    float norm = a[0] * a[0] + a[1] * a[1] + a[2] * a[2] + a[3] * a[3];
    float[] out = new float[4];
    out[0] = -a[0] / norm;
    out[1] = -a[1] / norm;
    out[2] = -a[2] / norm;
    out[3] = a[3] / norm;
    return out;
  }

  /** Returns the Hamilton product of 2 quaternions. This is not commutative. */
  public static float[] quaternionMult(float[] a, float[] b) {
    float[] out = new float[4];
    // Layout is (x, y, z, w). Rotating a vector by the product applies b first, then a.
    out[0] = a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1];
    out[1] = a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0];
    out[2] = a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3];
    out[3] = a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2];
    return out;
  }

  /** Converts a quaternion to Euler angles. The angles returned are pitch, yaw, and roll. */
  public static float[] quaternionToEuler(float[] q) {
    float pitch;
    float yaw;
    float roll;

    float sqX = q[0] * q[0];
    float sqY = q[1] * q[1];
    float sqZ = q[2] * q[2];

    // test equals sin(pitch) / 2 for a unit quaternion.
    float test = q[2] * q[1] + q[0] * q[3];
    // Check for singularity/"gimbal lock" condition.
    float threshold = 0.4999f;

    // 0.4999 trips at about 88.85 degrees of pitch. Near the poles yaw and roll are
    // indistinguishable, so all of that rotation goes into yaw. It also keeps asin's argument
    // below 1.
    if (test > threshold) {
      // Singularity: North pole.
      pitch = (float) (Math.PI/2);
      yaw = (float) (2 * Math.atan2(q[2], q[3]));
      roll = 0;
    } else if (test < -threshold) {
      // Singularity: South pole.
      pitch = (float) (-Math.PI/2);
      yaw = (float) (-2 * Math.atan2(q[2], q[3]));
      roll = 0;
    } else {
      // Regular computation.
      yaw = (float) Math.atan2(2 * (q[1] * q[3] - q[2] * q[0]), 1 - 2 * (sqY + sqX));
      pitch = (float) Math.asin(2 * test);
      roll = (float) Math.atan2(2 * (q[2] * q[3] - q[1] * q[0]), 1 - 2 * (sqZ + sqX));
    }

    // Radians.
    return new float[] {pitch, yaw, roll};
  }
}
