/*
 * Handles two kinds of start intent. An intent with parameter_sense_mode runs a 15-second
 * SenseConnection scan over all the user's BLE locks: aimed at UNLOCK for mode 3, otherwise with
 * the mode passed through. Any other intent is read as a geofence event. For each triggering fence
 * that resolves to a lock, ENTER on a BLE lock whose Sense type is not Off queues the lock for one
 * shared 20-minute scan. EXIT on a lock with a stored reminder starts LockViaWifiService. Every
 * path returns START_NOT_STICKY, so the system does not restart the service after killing it.
 */
package com.quavilor.android.bluetooth.sense;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.service.LockViaWifiService;
import com.quavilor.android.service.tapToUnlock.TapToUnlockService;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs Sense over the current user's Bluetooth locks: with the mode it is started with (3, from a
 * triple tap, targets UNLOCK), or on a geofence transition: entering a lock's fence unlocks it
 * (and arms tap-to-unlock if any lock has it), leaving a lock-reminder fence locks it through the
 * server.
 */
public class BluetoothLeConnectionService extends Service {

    private static final int TAP_SCAN_TIMEOUT = 15000;
    // As long as a found lock stays fresh (SenseConnection drops locks stamped 20 minutes ago)
    private static final int GEOFENCE_SCAN_TIMEOUT = 20 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        User user = User.getCurrentUser();
        // With no intent or nobody signed in there is nothing to act on, so this start is ended at
        // once.
        if (intent == null || user == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        if (intent.hasExtra("parameter_sense_mode")) {
            int mode = intent.getIntExtra("parameter_sense_mode", 1);
            List<Lock> locks = bluetoothLocks(user.getLocks());
            if (locks.isEmpty()) {
                return START_NOT_STICKY;
            }
            SenseConnection connection = new SenseConnection(this, locks);
            // Mode 3 takes the targeted UNLOCK scan; any other value, 1 included, goes to
            // startScan with no Sense type.
            if (mode == 3) {
                connection.startScanFor(LockState.UNLOCK, TAP_SCAN_TIMEOUT);
            } else {
                connection.startScan(mode, null, TAP_SCAN_TIMEOUT);
            }
            return START_NOT_STICKY;
        }

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A malformed event, or one without triggering fences, is dropped before any preferences
        // are read or services started.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return START_NOT_STICKY;
        }
        // Built once for the whole event and read per lock id inside the loop.
        GeofencePrefs prefs = new GeofencePrefs(user.getEmail(), this, intent);
        List<Lock> entered = new ArrayList<>();
        // When several locks are entered at once, the last one's Sense type wins and is used for
        // the single shared scan.
        String senseMode = null;
        // Request ids "lock_reminder42" and "42" both resolve to lock 42, so a lock's Sense fence
        // and its reminder fence reach the same Lock; an id that finds no lock is skipped.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // The lock reminder's fence is "lock_reminder" and the lock's id.
            Lock lock = Lock.findById(geofence.getRequestId().replace("lock_reminder", ""));
            if (lock == null) {
                continue;
            }
            if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER && lock.supportBle()) {
                String mode = prefs.getValue("sense_type_key", lock.getId(), String.class);
                if (mode != null && !mode.equals("Off")) {
                    entered.add(lock);
                    senseMode = mode;
                }
            } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT
                    && prefs.getLockReminder(lock.getId()) != null) {
                // On exit the lock is handed to LockViaWifiService by id alone; no Bluetooth
                // connection is made here.
                startService(new Intent(this, LockViaWifiService.class).putExtra("parameter_lock_id", lock.getId()));
            }
        }
        if (!entered.isEmpty()) {
            // Scan mode 1 is used together with the Sense type read from preferences.
            new SenseConnection(this, entered).startScan(1, senseMode, GEOFENCE_SCAN_TIMEOUT);
        }
        // At the door, a triple tap may unlock for as long as the tap service listens (20 minutes)
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER && TapToUnlockStore.hasLocks()) {
            // Started after the loop, so it runs once per ENTER event however many fences
            // triggered it.
            TapToUnlockService.start(this);
        }
        return START_NOT_STICKY;
    }

    /**
     * Keeps only the locks whose supportBle() is true, in their original order; a null list gives
     * an empty list, so the caller's isEmpty check covers both cases.
     */
    private static List<Lock> bluetoothLocks(List<Lock> locks) {
        List<Lock> result = new ArrayList<>();
        if (locks != null) {
            for (Lock lock : locks) {
                if (lock.supportBle()) {
                    result.add(lock);
                }
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, so binding returns null.
        return null;
    }
}
