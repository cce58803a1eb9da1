/*
 * Follows the background path from a geofence transition to a lock action. transition registers a
 * fence through GeofenceManager and has the location services fire it. The app then asks Android
 * to start BluetoothLeConnectionService, which runStartedService builds and starts as the platform
 * would. The server rule supplies a logged-in account with one lock, whose server state and
 * notifications are the results checked. SenseConnection is also driven directly to test its
 * timeouts and its failure report. Because results arrive on other threads or after delays, tests
 * advance the main looper or poll with Await.
 */
package com.quavilor.android.bluetooth.sense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.Await;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.service.LockViaWifiService;
import com.quavilor.android.sim.SimulatedLock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J44: geofence transitions in the background unlock over Bluetooth or lock through the server. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeConnectionServiceTest {
    /**
     * server.server is the server the tests fill with users and locks, and server.login signs the
     * app in against it.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private String lockId;
    private GeofencePrefs prefs;

    @Before
    public void setUp() throws Exception {
        // Every test needs Bluetooth LE present, the adapter enabled and the GPS provider on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // addLock returns the lock's id; it is used both as the fence request id and for server
        // queries.
        lockId = server.server.addLock("Front", "20000c2ac0ffee000044", "SN44", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");
        prefs = new GeofencePrefs("ann@example.com", app, null);
    }

    /** The fence registered as the settings screens do, then the host reports the transition. */
    static void transition(Application app, String lockId, int transition) throws Exception {
        // The fence's request id is the lock id, which is what fireTransition later names.
        new GeofenceManager(app).addGeofences(Collections.singletonList(
                new GeofenceConfig(lockId, 52.5, 13.4, 250, -1L, 3, 1).toGeofence()), false);
        // The registration work queued on the main looper runs before the transition is fired.
        shadowOf(Looper.getMainLooper()).idle();
        LocationServices.GeofencingApi.fireTransition(app, lockId, transition);
    }

    /** Runs the service Android was asked to start, as Android would. */
    static void runStartedService(Application app, Class<? extends android.app.Service> service) {
        // Takes the oldest recorded service start; the class check makes the test fail if the app
        // started a different service first.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // create() and then startCommand(0, 1) follow the lifecycle Android gives a started
        // service.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    static String notificationText(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification listed; with none posted, get(0) throws.
        Notification latest = shadowOf(manager).getAllNotifications().get(0);
        // String.valueOf turns a missing text into "null" instead of throwing, so the assertion
        // shows a readable mismatch.
        return String.valueOf(latest.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        Await.until(Duration.ofMillis(200), done);
    }

    @Test
    public void enteringTheFenceUnlocksOverBluetoothAndTellsTheUser() throws Exception {
        // The simulated lock is given the access key the server issued for this lock's first key,
        // so both sides hold the same key.
        SimulatedLock simulated = new SimulatedLock("C0:FF:EE:00:00:44", "c0ffee000044",
                server.server.keys(lockId).get(0).get("access_key").getAsString(), true);
        simulated.advertise();
        // "Proximity" is the sense type that makes entering the fence trigger an unlock.
        prefs.putValue("sense_type_key", lockId, "Proximity");

        transition(app, lockId, Geofence.GEOFENCE_TRANSITION_ENTER);
        runStartedService(app, BluetoothLeConnectionService.class);
        // The unlock finishes off the test thread, so the test polls until the server records it.
        idleUntil(() -> "unlock".equals(server.server.lockState(lockId)));
        assertFalse(simulated.isLocked());
        assertEquals("unlock", server.server.lockState(lockId));
        assertEquals(app.getString(R.string.notification_message_unlock_success), notificationText(app));
    }

    @Test
    public void leavingALockReminderFenceLocksThroughTheServer() throws Exception {
        // The lock is marked paired and unlocked on the server, so the reminder has an unlocked
        // lock to lock.
        server.server.setLockField(lockId, "_paired", true);
        server.server.setLockField(lockId, "state", "unlock");
        // The reminder fence's id is "lock_reminder" plus the lock id, which keeps it apart from
        // the lock's own fence id.
        prefs.putLockReminder(lockId, new GeofenceConfig("lock_reminder" + lockId, 52.5, 13.4, 250, -1L, 2, 1));

        transition(app, "lock_reminder" + lockId, Geofence.GEOFENCE_TRANSITION_EXIT);
        // The order is fixed: BluetoothLeConnectionService must start first and then start
        // LockViaWifiService, and each call checks which service comes next.
        runStartedService(app, BluetoothLeConnectionService.class);
        runStartedService(app, LockViaWifiService.class);
        // Locking goes through the server on another thread, so the test waits until a
        // notification has been posted.
        idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
        assertEquals("lock", server.server.lockState(lockId));
        assertEquals(app.getString(R.string.notification_message_lock_success), notificationText(app));
    }

    @Test
    public void aScanStartedOffTheMainThreadStillTimesOut() throws Exception {
        Lock lock = new Lock();
        lock.setId(lockId);
        lock.hardwareId = "20000c2ac0ffee000044"; // no such lock in range
        final List<String> events = new ArrayList<>();
        final SenseConnection connection = new SenseConnection(app, lock, new SenseConnection.SenseListener() {
            @Override
            public void onStateChanged(LockState l) {
                events.add("state " + l);
            }

            @Override
            public void onListenerTimeout() {
                events.add("listener timeout");
            }

            @Override
            public void onTimeout() {
                events.add("scan timeout");
            }
        });
        // A thread without a looper, as a background caller has
        Thread caller = new Thread(() -> connection.startScanFor(LockState.UNLOCK, 30000));
        caller.start();
        caller.join();
        // After 21 s of looper time the listener's timeout must have fired, while the 30000 ms
        // scan timeout is still pending, even though the scan began on a thread with no looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(Collections.singletonList("listener timeout"), events);
    }

    @Test
    public void anUnlockTheLockKeepsRefusingIsReportedAsFailed() {
        Lock lock = new Lock();
        lock.setId(lockId);
        lock.hardwareId = "20000c2ac0ffee000044";
        SenseConnection connection = new SenseConnection(app, lock);
        // A SenseConnection built without a listener reports results as notifications.
        connection.startScan(1, "Proximity", 30000);
        // The lock answers the unlock by reporting itself locked again
        connection.onInitialLockState(LockState.LOCK, lockId);
        // The lock's state is fed in directly, with no Bluetooth: it reports LOCK first and again
        // after the unlock.
        connection.onLockStateChanged(LockState.LOCK, lockId);
        // The failure notice must appear within 9 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(app.getString(R.string.notification_message_unlock_failed), notificationText(app));
    }

    @Test
    public void aScanThatFindsNoLockTellsTheUserItTimedOut() throws Exception {
        // With sense type "Arrival" and no simulated lock advertising, the scan can never find the
        // lock.
        prefs.putValue("sense_type_key", lockId, "Arrival");
        transition(app, lockId, Geofence.GEOFENCE_TRANSITION_ENTER);
        runStartedService(app, BluetoothLeConnectionService.class);
        // 21 minutes of looper time is enough for the scan to give up and post its timed-out
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals(app.getString(R.string.notification_message_unlock_timed_out), notificationText(app));
        assertNull(shadowOf(app).getNextStartedService()); // no tap-to-unlock: no lock has it
    }
}
