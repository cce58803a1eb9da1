/*
 * Filters accelerometer events into motion-only samples for a TapDetector. setState arms or
 * disarms and always drops the gravity estimate. The first armed sample seeds the estimate and
 * triggers the ready notification; every later sample updates it, subtracts it and hands the
 * result on.
 */
package com.quavilor.android.service.tapToUnlock;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Feeds accelerometer samples, with gravity taken out, to the TapDetector while armed.
 */
public class TapSensorListener implements SensorEventListener {

    // Low-pass weight of the gravity estimate
    private static final double ALPHA = 0.8;

    private final TapListener listener;
    private final TapDetector detector = new TapDetector();
    private double[] gravity;
    // 0 = disarmed, 1 = armed
    private int state;

    public TapSensorListener(TapListener listener) {
        this.listener = listener;
        detector.setListener(listener);
    }

    public void setState(int state) {
        this.state = state;
        // Resetting here makes every arming start from a fresh estimate instead of one left from
        // an earlier pose.
        gravity = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (state != 1 || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        double[] raw = {event.values[0], event.values[1], event.values[2]};
        if (gravity == null) {
            // The first sample sets the gravity estimate; taps count from here on.
            gravity = raw;
            listener.showReadyNotification();
            return;
        }
        for (int i = 0; i < 3; i++) {
            // E.g. an estimate of 9.8 and a reading of 12.8 give 0.8*9.8 + 0.2*12.8 = 10.4,
            // leaving 2.4 before the dead zone.
            gravity[i] = ALPHA * gravity[i] + (1 - ALPHA) * raw[i];
        }
        double[] linear = MathUtil.subtractVectors(raw, gravity);
        for (int i = 0; i < 3; i++) {
            linear[i] = MathUtil.applyDeadzone(linear[i]);
        }
        // The detector's windows are in milliseconds; sensor timestamps are nanoseconds.
        detector.onSample(event.timestamp / 1000000L, event.sensor.getType(), linear);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
