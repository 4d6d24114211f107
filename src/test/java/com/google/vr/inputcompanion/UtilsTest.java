package com.google.vr.inputcompanion;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilsTest {
    private static final float E = 1e-5f;
    private static final float H = (float) Math.sqrt(0.5);

    /** Rotation by angle (radians) about axis 0 (x), 1 (y) or 2 (z). */
    private static float[] about(int axis, double angle) {
        float[] q = {0, 0, 0, (float) Math.cos(angle / 2)};
        q[axis] = (float) Math.sin(angle / 2);
        return q;
    }

    /** v rotated by q: q * (v, 0) * q^-1. */
    private static float[] rotate(float[] q, float[] v) {
        float[] r = Utils.quaternionMult(Utils.quaternionMult(q, new float[] {v[0], v[1], v[2], 0}),
                Utils.quaternionInverse(q));
        return new float[] {r[0], r[1], r[2]};
    }

    @Test
    public void fromToRotatesTheFirstDirectionOntoTheSecond() {
        assertArrayEquals(new float[] {0, 0, H, H}, Utils.quaternionFromTo(new float[] {1, 0, 0}, new float[] {0, 1, 0}), E);
        // Lengths don't matter: x onto z is -90 degrees about y.
        float[] q = Utils.quaternionFromTo(new float[] {2, 0, 0}, new float[] {0, 0, 3});
        assertArrayEquals(new float[] {0, -H, 0, H}, q, E);
        assertArrayEquals(new float[] {0, 0, 2}, rotate(q, new float[] {2, 0, 0}), E);
        // Opposite vectors: half a turn about an axis perpendicular to a.
        assertArrayEquals(new float[] {0, 1, 0, 0}, Utils.quaternionFromTo(new float[] {1, 0, 0}, new float[] {-1, 0, 0}), E);
        q = Utils.quaternionFromTo(new float[] {0, 0, 2}, new float[] {0, 0, -5});
        assertArrayEquals(new float[] {0, -1, 0, 0}, q, E);
        assertArrayEquals(new float[] {0, 0, -2}, rotate(q, new float[] {0, 0, 2}), E);
    }

    @Test
    public void productAndInverse() {
        float[] i = {1, 0, 0, 0};
        float[] j = {0, 1, 0, 0};
        assertArrayEquals(new float[] {0, 0, 1, 0}, Utils.quaternionMult(i, j), E);
        assertArrayEquals(new float[] {0, 0, -1, 0}, Utils.quaternionMult(j, i), E);
        // The inverse of a non-unit quaternion is its conjugate over the squared norm (30).
        float[] q = {1, 2, 3, 4};
        assertArrayEquals(new float[] {-1 / 30f, -2 / 30f, -3 / 30f, 4 / 30f}, Utils.quaternionInverse(q), E);
        assertArrayEquals(new float[] {0, 0, 0, 1}, Utils.quaternionMult(q, Utils.quaternionInverse(q)), E);
        // The product applies the right factor first: x turned 90 degrees about z, then about x,
        // ends on z.
        float[] zThenX = Utils.quaternionMult(about(0, Math.PI / 2), about(2, Math.PI / 2));
        assertArrayEquals(new float[] {0, 0, 1}, rotate(zThenX, new float[] {1, 0, 0}), E);
    }

    @Test
    public void eulerAnglesArePitchYawRoll() {
        // Roll about z, pitch about x and yaw about y, composed as roll * pitch * yaw.
        float[] q = Utils.quaternionMult(Utils.quaternionMult(about(2, -0.4), about(0, 0.5)), about(1, 0.7));
        assertArrayEquals(new float[] {0.5f, 0.7f, -0.4f}, Utils.quaternionToEuler(q), E);
        assertArrayEquals(new float[] {0, 0.7f, 0}, Utils.quaternionToEuler(about(1, 0.7)), E);
        // North pole: pitch 90 degrees, the whole turn about y goes into yaw and roll is 0.
        q = Utils.quaternionMult(about(0, Math.PI / 2), about(1, 0.6));
        assertArrayEquals(new float[] {(float) (Math.PI / 2), 0.6f, 0}, Utils.quaternionToEuler(q), E);
        q = Utils.quaternionMult(about(0, -Math.PI / 2), about(1, 0.6));
        assertArrayEquals(new float[] {(float) (-Math.PI / 2), 0.6f, 0}, Utils.quaternionToEuler(q), E);
    }
}
