package com.quavilor.android.service.tapToUnlock;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Process-wide singleton around SensorManager.
 */
public class SensorHelper {

    private static SensorHelper instance;

    private SensorManager sensorManager;

    private SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Only the first caller's context is used to obtain SensorManager. Later arguments are
     * ignored.
     */
    public static SensorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SensorHelper(context);
        }
        return instance;
    }

    /**
     * Registers a listener for a given sensor
     */
    public void registerListener(SensorEventListener listener, Sensor sensor) {
        if (listener == null) {
            return;
        }
        // SENSOR_DELAY_FASTEST asks for samples as fast as the hardware allows, so short tap
        // spikes fall inside sampled data.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Unregisters the listener from all sensors
     */
    public void unregisterListener(SensorEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removes the listener from every sensor at once, so callers need not track which sensors
        // they registered.
        sensorManager.unregisterListener(listener);
    }


    /**
     * Get an accelerometer (assuming one exists)
     */
    public Sensor getAccelerometer() {
        return findSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Get a gyroscope (assuming one exists)
     */
    public Sensor getGyroscope() {
        return findSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Get a proximity sensor (assuming one exists)
     */
    public Sensor getProximitySensor() {
        return findSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Finds the first sensor of the given type, or null if there is none
     */
    private Sensor findSensor(int type) {
        List<Sensor> sensors = sensorManager.getSensorList(type);
        // Returns the first sensor of the type, or null when the device has none. Callers must
        // check for null.
        return sensors.size() == 0 ? null : sensors.get(0);
    }
}
