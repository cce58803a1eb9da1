/*
 * Drives TapDetector directly through onSample, and through TapSensorListener with sensor events,
 * counting onTripleTap calls in tripleTaps. The sample times in these tests pin the detector's
 * rules. Taps count only within 800 of the first tap. A sample within 100 of the last tap is the
 * same impact. Force along x, or a sum over the ceiling, is no tap.
 */
package com.quavilor.android.service.tapToUnlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J43: three taps within the window, along z, start the unlock; anything else does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TapDetectorTest {

    /**
     * TAP puts nearly all of its force on z, while SIDEWAYS moves the same values onto x, so only
     * the axis differs between them.
     */
    private static final double[] TAP = {0.5, 0.5, 9};
    private static final double[] SIDEWAYS = {9, 0.5, 0.5};

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh detector and a
     * zero count.
     */
    private final TapDetector detector = new TapDetector();
    private int tripleTaps;

    @Before
    public void setUp() {
        detector.setListener(new TapListener() {
            @Override
            public void showReadyNotification() {
            }

            @Override
            public void onTripleTap() {
                tripleTaps++;
            }
        });
    }

    @Test
    public void threeTapsWithinTheWindowAreATripleTap() {
        // 1000, 1300 and 1600 all lie within 800 of 1000, so the third sample completes exactly
        // one triple tap.
        detector.onSample(1000, 0, TAP);
        detector.onSample(1300, 0, TAP);
        detector.onSample(1600, 0, TAP);
        assertEquals(1, tripleTaps);
    }

    @Test
    public void sampleAfterTheWindowStartsOver() {
        detector.onSample(1000, 0, TAP);
        detector.onSample(1300, 0, TAP);
        detector.onSample(1900, 0, TAP); // past 800 after the first: cleared and discarded
        detector.onSample(2000, 0, TAP);
        detector.onSample(2200, 0, TAP);
        assertEquals(0, tripleTaps);
        // 2000, 2200 and 2400 span 400, so the third sample completes a new triple tap. The
        // discarded 1900 sample did not start this series.
        detector.onSample(2400, 0, TAP);
        assertEquals(1, tripleTaps);
    }

    @Test
    public void oneImpactIsNotCountedTwiceNorASidewaysShake() {
        detector.onSample(1000, 0, TAP);
        detector.onSample(1050, 0, TAP); // within 100 of the last tap
        // SIDEWAYS carries its peak on x, so it is not taken as a tap.
        detector.onSample(1200, 0, SIDEWAYS);
        detector.onSample(1300, 0, new double[]{1, 1, 60}); // over the sum's ceiling
        // Only 1000 and 1400 counted, which makes two taps and no triple tap.
        detector.onSample(1400, 0, TAP);
        assertEquals(0, tripleTaps);
    }

    @Test
    public void accelerometerSamplesInNanosecondsReachATripleTap() {
        TapSensorListener sensorListener = new TapSensorListener(new TapListener() {
            @Override
            public void showReadyNotification() {
            }

            @Override
            public void onTripleTap() {
                tripleTaps++;
            }
        });
        sensorListener.setState(1);
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The listener has to be registered for sendSensorEventToListeners to reach it.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        // At rest, then a knock every 300 ms (timestamps in ns, as the sensors give them)
        long ms = 1000000L;
        for (long t = 1000; t <= 1700; t += 50) {
            // With t running from 1000 to 1700 in steps of 50, z is 29.8 at 1100, 1400 and 1700
            // and 9.8 otherwise. That gives three knocks over 600 ms, which fits the window only
            // if the listener brings the nanosecond timestamps to the detector's scale.
            float z = (t >= 1100 && (t - 1100) % 300 == 0) ? 29.8f : 9.8f;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(t * ms).build());
        }
        assertEquals(1, tripleTaps);
    }
}
