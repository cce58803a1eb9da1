package com.quavilor.android.service.tapToUnlock;

/**
 * Vector math utilities.
 */
public class MathUtil {
    /**
     * Apply a conventional accelerometer deadzone filter to an individual axis.
     */
    public static double applyDeadzone(double val) {
        // Values below 0.06 in magnitude become 0. For example, 0.05 becomes 0 and -0.07 is kept.
        return Math.abs(val) < 0.06 ? 0 : val;
    }
    /**
     * Rotates the sensor data vector in the XY plane (about the Z axis).
     */
    public static void rotateXY(double[] raw, double theta) {
        double x = raw[0];
        double y = raw[1];

        // Both inputs are read before either is written, so the second line uses the original x.
        raw[0] = Math.cos(theta) * x - Math.sin(theta) * y;
        raw[1] = x * Math.sin(theta) + y * Math.cos(theta);
    }

    /**
     * Rotates the sensor data vector in the YZ plane (about the X axis).
     */
    public static void rotateYZ(double[] raw, double theta) {
        double y = raw[1];
        double z = raw[2];

        raw[1] = Math.cos(theta) * y - Math.sin(theta) * z;
        raw[2] = y * Math.sin(theta) + z * Math.cos(theta);
    }

    /**
     * Rotates the sensor data vector in the ZX plane (about the Y axis).
     */
    public static void rotateZX(double[] raw, double theta) {
        double z = raw[0];
        double x = raw[2];

        raw[2] = Math.cos(theta) * x - Math.sin(theta) * z;
        raw[0] = x * Math.sin(theta) + z * Math.cos(theta);
    }

    /**
     * Returns a new array and leaves the inputs unchanged. Both inputs need at least three
     * elements.
     */
    public static double[] subtractVectors(double[] a, double[] b) {
        return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    /**
     * Both bounds are inclusive. The bounds are longs, so a fractional minimum passed in is
     * truncated first.
     */
    public static boolean inRange(double num, long min, long max) {
        return min <= num && num <= max;
    }

}
