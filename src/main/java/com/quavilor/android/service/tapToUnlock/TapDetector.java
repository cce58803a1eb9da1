package com.quavilor.android.service.tapToUnlock;

import android.util.Log;

public class TapDetector extends DetectorBase {

    private TapListener listener;

    private long firstTapTime; // time of the first tap-threshold crossing.
    private long lastTapTime; // time of the last registered tap.

    private int tapCount; // current tap count (for triple-tap).

    // Minimum sum of absolute acceleration over all axes for a tap.
    private static final double TAP_MIN_ACCEL_SUM = 8;

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the tap counting state.
     */
    private void resetTapState() {
        Log.d("TapDetector", "resetTapParameters");
        tapCount = 0;
        firstTapTime = 0;
        lastTapTime = 0;

    }

    /**
     * A tap is a sample whose absolute axes sum to between 8 and 50, with z above five times both
     * x and y. For example, (0.5, 0.5, 9) sums to 10 and passes.
     */
    public synchronized void onSample(long timeMs, int sensorType, double[] xyz) {
        double ax = Math.abs(xyz[0]);
        double ay = Math.abs(xyz[1]);
        double az = Math.abs(xyz[2]);

        double sum = ax + ay + az;

        // prevent stale taps
        if (firstTapTime != 0 && timeMs - firstTapTime > 800) {
            // A sample more than 800 after the first tap clears the count, so three taps must fall
            // within that window. The sample itself is discarded even if it is a tap.
            resetTapState();
            return;
        }

        // Samples within 100 of the last tap are skipped, so one impact is not counted twice.
        if (timeMs - lastTapTime < 100) {
            return;
        }

        // tap detection (detects sharp movements mostly along the z axis)
        if (MathUtil.inRange(sum, (long) TAP_MIN_ACCEL_SUM, 50)
                && (az > (5 * ax) && az > (5 * ay))) {

            Log.d("TapDetector", "--------------TAP--------------");
            tapCount++;

            lastTapTime = timeMs;
            if (tapCount == 1) {
                firstTapTime = timeMs;
            } else if (tapCount >= 3) {
                // listener has no null check and must be set before taps arrive.
                listener.onTripleTap();
                resetTapState();
            }
        }

    }

}
