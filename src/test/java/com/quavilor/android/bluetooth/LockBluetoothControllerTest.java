/*
 * Runs LockBluetoothController against a SimulatedLock that advertises through Robolectric's
 * Bluetooth stack. setUp reports Bluetooth LE as present and on, opens the database and stores a
 * session for "user-1". saveKey then gives that user a key to the lock that carries the same
 * access key the simulated lock holds. Each test connects or scans, advances the main looper so
 * the queued callbacks run, and compares the listener's calls, kept in order in events, or the
 * simulated lock's state.
 */
package com.quavilor.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quavilor.android.model.DBFlowHelper;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.sim.SimulatedLock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J11: lock and unlock over Bluetooth LE against the simulated lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockBluetoothControllerTest {

    /**
     * The same string goes to both the SimulatedLock and the saved Key; authentication in these
     * tests depends on the two matching.
     */
    private static final String ACCESS_KEY = "Secret-Access-Key-42";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // With the LE feature reported and the default adapter enabled, the code under test sees a
        // phone with Bluetooth LE switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DBFlowHelper.initDBFlow(app);
        // The session store is loaded before credentials are written into it.
        SessionManager.loadSession(app);
        // "user-1" must equal the user id that saveKey puts on the key, or the phone's user holds
        // no key for the lock.
        SessionManager.saveCredentials("token", "user-1", "lock-1");
    }

    /**
     * Only the id and hardwareId are set; hardwareId is what gets matched against the
     * advertisement.
     */
    private Lock lock(String id, String hardwareId) {
        Lock lock = new Lock();
        lock.setId(id);
        lock.hardwareId = hardwareId;
        return lock;
    }

    /** The phone's user holds the lock's access key. */
    private static void saveKey(String keyId, Lock lock) {
        // Only the key is saved; the user and the lock are attached as objects that carry just
        // their ids.
        User user = new User();
        user.setId("user-1");
        Key key = new Key();
        key.setId(keyId);
        key.accessKey = ACCESS_KEY;
        key.setLock(lock);
        key.setUser(user);
        key.save();
    }

    @Test
    public void lockIsFoundAuthenticatedUnlockedAndLocked() {
        SimulatedLock simulated = new SimulatedLock("C0:FF:EE:00:00:01", "c0ffee000001", ACCESS_KEY, true);
        simulated.advertise();
        // The stored hardware id has a "20000c2a" prefix and upper-case hex, while the lock
        // advertises "c0ffee000001", and the test expects the two to match.
        Lock lock = lock("lock-1", "20000c2aC0FFEE000001");
        saveKey("key-1", lock);

        LockBluetoothController controller = new LockBluetoothController(app);
        controller.setListener(new BluetoothCallback() {
            @Override
            public void onInitialLockState(LockState lockState, String lockId) {
                events.add("initial " + lockState + " " + lockId);
            }

            @Override
            public void onAuthenticated(Lock authenticated) {
                events.add("authenticated " + authenticated.getId());
            }

            @Override
            public void onLockStateChanged(LockState lockState, String lockId) {
                events.add(lockState + " " + lockId);
            }
        });
        // The last argument false marks this as a first connection, not the polling reconnect used
        // in the next test.
        controller.connect(lock, true, false);
        // Two seconds of looper time let the scan, connection and authentication callbacks run
        // before readiness is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(controller.isReady());

        // Each command is followed by idle() so the write and the lock's reply are handled before
        // the simulated state is read.
        controller.sendCommand(lock, LockState.UNLOCK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(simulated.isLocked());
        controller.sendCommand(lock, LockState.LOCK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(simulated.isLocked());
        // The initial state must arrive before authentication, and each state change must be
        // reported once, in the order the commands were sent.
        assertEquals(Arrays.asList("initial " + LockState.LOCK + " lock-1", "authenticated lock-1",
                LockState.UNLOCK + " lock-1", LockState.LOCK + " lock-1"), events);
    }

    @Test
    public void keepAliveLeavesOneTimerThreadNotOnePerCommand() throws Exception {
        new SimulatedLock("C0:FF:EE:00:00:03", "c0ffee000003", ACCESS_KEY, true).advertise();
        // Here the stored hardware id has no prefix and is already lower case, so it matches the
        // advertised id as it stands.
        final Lock lock = lock("lock-3", "c0ffee000003");
        saveKey("key-3", lock);
        final LockBluetoothController controller = new LockBluetoothController(app);
        controller.setListener(new BluetoothCallback() {
        });
        controller.connect(lock, true, true); // reconnect: the writer polls with keep-alives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(controller.isReady());

        // Commands sent from a thread of their own group, whose timers join that group
        ThreadGroup group = new ThreadGroup("commands");
        // Four commands alternate unlock, lock, unlock, lock, all sent from the sender thread.
        Thread sender = new Thread(group, () -> {
            for (int i = 0; i < 4; i++) {
                controller.sendCommand(lock, i % 2 == 0 ? LockState.UNLOCK : LockState.LOCK, null);
            }
        });
        sender.start();
        sender.join();
        // All timer threads share one deadline, 1000 ms from now, so the whole wait is bounded no
        // matter how many threads are found.
        long deadline = System.currentTimeMillis() + 1000; // well before the last command's check (2.5 s)
        // enumerate copies at most 16 threads and quietly drops any beyond that.
        Thread[] timers = new Thread[16];
        int alive = 0;
        // enumerate counts only active threads, so the sender, already joined, is not among them.
        for (int i = 0, n = group.enumerate(timers); i < n; i++) {
            // Math.max(1, ...) matters because join(0) waits forever; once the deadline has
            // passed, each remaining thread gets a 1 ms wait.
            timers[i].join(Math.max(1, deadline - System.currentTimeMillis()));
            if (timers[i].isAlive()) alive++;
        }
        // Disconnecting before the assertion stops the live timer even when the count turns out
        // wrong.
        controller.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // Four commands must leave exactly one live timer thread in the group, not one for each
        // command.
        assertEquals(1, alive);
    }

    @Test
    public void advertisementMatchesOnlyTheLockWithItsHardwareId() {
        new SimulatedLock("C0:FF:EE:00:00:02", "c0ffee000002", ACCESS_KEY, true).advertise();
        // Of the two locks, only "lock-2" has the advertised id behind its prefix, so "other" must
        // not be reported. A single idle() runs only work that is due now, so the match has to be
        // reported without waiting out the 5000 passed here.
        new LockBluetoothController(app).scanForLocks(
                Arrays.asList(lock("other", "c0ffee000001"), lock("lock-2", "20000C2AC0FFEE000002")),
                new LockBluetoothController.LockFoundListener() {
                    @Override
                    public void onLockFound(Lock lock, int rssi) {
                        events.add(lock.getId());
                    }
                }, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("lock-2"), events);
    }
}
