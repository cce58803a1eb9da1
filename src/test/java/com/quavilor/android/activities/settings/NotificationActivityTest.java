/*
 * Checks the notification settings screen under Robolectric against the server kept by
 * StandInServerRule. Each test seeds its own accounts and lock and signs in, then open builds the
 * screen with the lock id and the owner's email as extras. Saves are checked through the owner's
 * GeofencePrefs and through the geofences registered with LocationServices.GeofencingApi, where
 * the lock reminder uses the request id "lock_reminder" plus the lock id and the sense fence uses
 * the bare lock id. The first test seeds a sense fence before opening, so it can show that adding
 * and removing the reminder leaves that fence alone.
 */
package com.quavilor.android.activities.settings;

import static com.quavilor.android.activities.settings.QuavilorInfoActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J25: notification settings: each choice saved; the lock reminder with its geofence. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Tests seed the rule's server with accounts, keys, a bridge and the lock, and sign in through
     * it, before any screen is built.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Seeding and signing in are left to each test, so they must happen before this call; setup
     * runs the whole start cycle here.
     */
    private NotificationActivity open(String lockId) {
        // As SettingsFragment sends it
        Intent intent = new Intent(app, NotificationActivity.class)
                .putExtra("parameter_lock", lockId).putExtra("email", "ann@example.com");
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    /**
     * A linear search over every registered geofence by request id; null means none is registered
     * under that id.
     */
    private Geofence fence(String id) {
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) if (geofence.getRequestId().equals(id)) return geofence;
        return null;
    }

    @Test
    public void savesEachChoiceAndTheLockReminderGeofence() throws Exception {
        // GPS on and both location permissions granted, so the reminder geofence can be registered
        // on save.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.server.addUser("bob@example.com", "secret2", "Bob Ray");
        String lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        // The guest key's id is kept because the users' notification choice is also stored under
        // it.
        String bobKey = server.server.addKey(lockId, "bob@example.com", "guest");
        server.server.setLockField(lockId, "latitude", 40.0);
        server.server.setLockField(lockId, "longitude", -75.0);
        // The bridge is paired with the lock; the other test, with no bridge, finds the reminder
        // section hidden.
        server.server.pairBridge(server.server.addBridge("BR1", "30000c2a0001", "AA:BB:CC:DD:EE:01"), lockId, true);
        server.login("ann@example.com", "secret1");
        // Sense's enter-and-exit fence, as LocationSenseActivity registers it
        new GeofenceManager(app).addGeofences(Collections.singletonList(new GeofenceConfig(lockId, 40, -75, 250, -1L, 3, 1).toGeofence()), false);

        // The sense fence seeded just before uses enter and exit transitions, which the checks
        // below expect to find unchanged after each save.
        final NotificationActivity activity = open(lockId);
        ((Spinner) activity.findViewById(R.id.lock_notification_spinner)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.user_notification_spinner)).setSelection(1);
        ((CompoundButton) activity.findViewById(R.id.lock_reminder_switch)).setChecked(true);
        // Spinner positions 0 and 1 and the reminder switch are all set before one save, which
        // then writes them all.
        activity.findViewById(R.id.save_button).performClick();
        // Saving runs asynchronously, so the test polls until the screen finishes.
        idleUntil(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        GeofencePrefs prefs = new GeofencePrefs("ann@example.com", app, null);
        // Lock notifications are stored as 0, users' notifications as 1, and the guest key also
        // carries 1, so the users' choice is copied to each guest key.
        assertEquals(0, prefs.getLockNotificationSetting(lockId));
        assertEquals(1, prefs.getLockUsersNotificationSetting(lockId));
        assertEquals(1, prefs.getNotificationSetting(bobKey));
        // The reminder fence watches exit only and has a 1500 m radius, whatever radius the sense
        // fence was given.
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, fence("lock_reminder" + lockId).getTransitionTypes());
        assertEquals(1500, fence("lock_reminder" + lockId).getRadius(), 0.1);
        // 3 is GEOFENCE_TRANSITION_ENTER (1) combined with GEOFENCE_TRANSITION_EXIT (2): the sense
        // fence keeps both after the reminder is added.
        assertEquals(3, fence(lockId).getTransitionTypes());

        // Reopened, the reminder shows on; turned off, its geofence goes.
        final NotificationActivity again = open(lockId);
        // A second screen on the same lock reads the stored reminder back, so the switch starts
        // checked.
        CompoundButton reminder = again.findViewById(R.id.lock_reminder_switch);
        assertTrue(reminder.isChecked());
        reminder.setChecked(false);
        again.findViewById(R.id.save_button).performClick();
        idleUntil(() -> again.isFinishing());

        // Switching the reminder off and saving removes both its fence and its stored entry.
        assertNull(fence("lock_reminder" + lockId));
        assertNull(prefs.getLockReminder(lockId));
        // The sense fence still has transition types 3, so removing the reminder does not touch
        // it.
        assertEquals(3, fence(lockId).getTransitionTypes());
    }

    /** A lock not connected hides the reminder section; a save then leaves the reminder alone and just closes. */
    @Test
    public void aHiddenReminderIsLeftAloneOnSave() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // No bridge is paired this time, so the reminder section starts hidden.
        String lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        server.server.setLockField(lockId, "latitude", 40.0);
        server.server.setLockField(lockId, "longitude", -75.0);
        server.login("ann@example.com", "secret1");

        NotificationActivity activity = open(lockId);
        assertEquals(View.GONE, activity.findViewById(R.id.security_layout).getVisibility());
        activity.findViewById(R.id.save_button).performClick();
        // One idle suffices because, with the section hidden, the save finishes the screen without
        // any dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // No dialog was ever shown, not just none left showing.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
