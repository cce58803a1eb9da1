/*
 * Walks tap-to-unlock from end to end. A lock is registered on the test server and a SimulatedLock
 * advertises with that lock's key. Tap to unlock is switched on in LocationSenseActivity, a fence
 * is entered, and each service the app starts is pulled from the started-service queue and run in
 * turn. Accelerometer knocks then have to send a BluetoothLeConnectionService intent that unlocks
 * the simulated lock. The queue is consumed in order, so each nextService call expects the next
 * service in the chain.
 */
package com.quavilor.android.service.tapToUnlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.Await;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.settings.LocationSenseActivity;
import com.quavilor.android.bluetooth.sense.BluetoothLeConnectionService;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.sim.SimulatedLock;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** J43: entering a fence arms tap-to-unlock; a triple tap unlocks the lock over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class TapToUnlockServiceTest {
    /**
     * The rule supplies the server the app talks to; its server field registers users and locks
     * and reports their state.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedService removes the intent from the queue, so every call checks and consumes
     * exactly one start.
     */
    private Intent nextService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tripleTapAfterEnteringTheFenceUnlocksOverBluetooth() throws Exception {
        // The device gets BLE, an enabled adapter, a GPS provider and the three sensors before any
        // app code runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        String lockId = server.server.addLock("Front", "20000c2ac0ffee000043", "SN43", "floral_shoppe", "ann@example.com");
        // The simulated lock is given the access key the server issued for this lock, so the keys
        // the app fetches after login match it.
        SimulatedLock simulated = new SimulatedLock("C0:FF:EE:00:00:43", "c0ffee000043",
                server.server.keys(lockId).get(0).get("access_key").getAsString(), true);
        simulated.advertise();
        // The lock's coordinates are the same as the fence centre added below.
        server.server.setLockField(lockId, "latitude", 52.5);
        server.server.setLockField(lockId, "longitude", 13.4);
        server.login("ann@example.com", "secret1");
        // Tap to unlock turned on where the lock's Sense is set
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationSenseActivity sense = Robolectric.buildActivity(LocationSenseActivity.class,
                new Intent(app, LocationSenseActivity.class).putExtra("parameter_lock", lockId)).setup().get();
        sense.findViewById(R.id.tap_to_unlock_switch).performClick();
        // Idling runs the work the switch posted before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        sense.findViewById(R.id.save_button).performClick();
        Await.until(sense::isFinishing);

        // The fence is built for the lock's id at the lock's coordinates, so the transition fired
        // below with that id matches it.
        new GeofenceManager(app).addGeofences(Collections.singletonList(
                new GeofenceConfig(lockId, 52.5, 13.4, 250, -1L, 3, 1).toGeofence()), false);
        shadowOf(Looper.getMainLooper()).idle();
        LocationServices.GeofencingApi.fireTransition(app, lockId, Geofence.GEOFENCE_TRANSITION_ENTER);
        // Entering the fence starts BluetoothLeConnectionService first; running it leads to the
        // TapToUnlockService start taken next.
        Robolectric.buildService(BluetoothLeConnectionService.class, nextService(BluetoothLeConnectionService.class)).create().startCommand(0, 1);
        Robolectric.buildService(TapToUnlockService.class, nextService(TapToUnlockService.class)).create()
                .startCommand(0, 1).startCommand(0, 2); // started again while armed: one listener stays
        // Two start commands must leave exactly one sensor listener, or every knock would be
        // counted twice.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // At rest, then a knock every 300 ms (timestamps in ns, as the sensors give them)
        for (long t = 1000; t <= 1700; t += 50) {
            // Knocks come at 1100, 1400 and 1700, three within 600 ms, with 9.8 on z as gravity at
            // rest in between.
            float z = (t >= 1100 && (t - 1100) % 300 == 0) ? 29.8f : 9.8f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(t * 1000000L).build());
        }
        Intent unlock = nextService(BluetoothLeConnectionService.class);
        // The triple tap's intent carries sense mode 3 in parameter_sense_mode.
        assertEquals(3, unlock.getIntExtra("parameter_sense_mode", 0));
        Robolectric.buildService(BluetoothLeConnectionService.class, unlock).create().startCommand(0, 2);
        // The unlock runs off the test thread, so the test waits on the simulated lock's state.
        Await.until(Duration.ofMillis(200), () -> !simulated.isLocked());
        assertFalse(simulated.isLocked());
    }
}
