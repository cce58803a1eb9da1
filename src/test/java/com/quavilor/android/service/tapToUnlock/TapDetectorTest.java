package com.quavilor.android.service.tapToUnlock;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J43: three taps within the window, along z, start the unlock; anything else does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TapDetectorTest {

    private static final double[] TAP = {0.5, 0.5, 9};
    private static final double[] SIDEWAYS = {9, 0.5, 0.5};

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
        detector.onSample(2400, 0, TAP);
        assertEquals(1, tripleTaps);
    }

    @Test
    public void oneImpactIsNotCountedTwiceNorASidewaysShake() {
        detector.onSample(1000, 0, TAP);
        detector.onSample(1050, 0, TAP); // within 100 of the last tap
        detector.onSample(1200, 0, SIDEWAYS);
        detector.onSample(1300, 0, new double[]{1, 1, 60}); // over the sum's ceiling
        detector.onSample(1400, 0, TAP);
        assertEquals(0, tripleTaps);
    }
}
