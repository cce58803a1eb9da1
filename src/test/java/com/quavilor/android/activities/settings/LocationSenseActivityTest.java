/*
 * Checks the lock's location-sense screen under Robolectric against the server kept by
 * StandInServerRule. build seeds an owner, a guest key and one lock placed at 40, -75, signs one
 * account in and returns an unstarted controller, so a test can still change the session before
 * setup. Tests then drive the screen through its views, simulated locations and the main looper.
 * They check the outcome in three places: the lock record on the server, the geofences registered
 * with LocationServices.GeofencingApi, and the owner's GeofencePrefs. fence and prefs lookups use
 * lockId, so they only mean something after build has run.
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J24: location sense: the map, the calibrated location saved, the sense geofence set; J27: sense info. */
@RunWith(RobolectricTestRunner.class)
public class LocationSenseActivityTest {
    /**
     * Every test reaches the server through this rule: build seeds accounts and the lock on it,
     * signs in through it, and the assertions read back its lock records and recorded requests.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Filled by build with the id the server returns for the new lock; server checks and
     * fence(lockId) read it, and a test that reads it before build gets null.
     */
    private String lockId;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's LocationManager, shared by every test: it switches providers on or off,
     * feeds simulated locations and lists the update listeners the screen still has registered.
     */
    private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /**
     * Opens the screen as the lock's owner, running the whole create, start and resume cycle
     * through setup.
     */
    private LocationSenseActivity open() throws Exception {
        return build("ann@example.com", "secret1").setup().get();
    }

    /** Ann owns the lock, Bob is its guest. */
    private ActivityController<LocationSenseActivity> build(String email, String password) throws Exception {
        // Both accounts are seeded on every call; the guest key added below is what makes a build
        // with the second account's credentials open the screen as a guest instead of the owner.
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.server.addUser("bob@example.com", "secret2", "Bob Ray");
        lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        server.server.addKey(lockId, "bob@example.com", "guest");
        // The stored place is what the map marker shows before any calibration, so the first test
        // reads 40.0 back from the marker.
        server.server.setLockField(lockId, "latitude", 40.0);
        server.server.setLockField(lockId, "longitude", -75.0);
        // Signing in happens before the activity is built, so the screen finds a session when it
        // is created.
        server.login(email, password);
        // As SettingsFragment sends it
        Intent intent = new Intent(app, LocationSenseActivity.class).putExtra("parameter_lock", lockId);
        // Returned without setup so withoutAUserTheScreenCloses can rewrite the stored credentials
        // between building and starting the screen.
        return Robolectric.buildActivity(LocationSenseActivity.class, intent);
    }

    /**
     * The one-element array lets the callback lambda store the map, since a lambda can only
     * capture effectively final locals.
     */
    private GoogleMap map(LocationSenseActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Read right after getMapAsync, so this relies on the callback having run synchronously;
        // if it had not, the result is null and the marker and circle checks fail with a null
        // pointer.
        return map[0];
    }

    private Geofence fence(String id) {
        // A linear search by request id over every registered geofence; the sense fence uses the
        // bare lock id as its request id.
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) if (geofence.getRequestId().equals(id)) return geofence;
        // null means no fence with that id is registered, which the failure tests assert directly.
        return null;
    }

    private GeofencePrefs prefs() {
        // Always reads the owner account's preferences, so choices saved while the guest is signed
        // in are not visible through it.
        return new GeofencePrefs("ann@example.com", app, null);
    }

    static String message() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null for no dialog, a dismissed dialog, or a dialog without a standard message
        // view, so a closed error dialog counts the same as none.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void calibratesSavesAndSetsTheSenseGeofence() throws Exception {
        // GPS is on and both location permissions are granted, so calibration can start listening
        // and the save can register a geofence.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationSenseActivity activity = open();
        // Before calibration the single marker sits at the lock's stored latitude, 40.0.
        assertEquals(40.0, map(activity).getMarkers().get(0).getPosition().latitude, 0.001);

        // After the calibrate click, a simulated GPS reading with 20 m accuracy at 41.5, -73.25 is
        // delivered; one idle of the main looper lets the screen move the marker there.
        activity.findViewById(R.id.calibrate_location_button).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(-73.25);
        fix.setAccuracy(20);
        location.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.5, map(activity).getMarkers().get(0).getPosition().latitude, 0.001);

        ((Spinner) activity.findViewById(R.id.lock_sense_spinner)).setSelection(1);
        // Choosing spinner position 1 shows the sense radius as a visible circle on the map, and
        // it is the choice saved as "Arrival" at the end.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map(activity).getCircles().get(0).isVisible());
        activity.findViewById(R.id.save_button).performClick();
        // The save goes over the network, so the test polls until the screen finishes instead of
        // idling once.
        idleUntil(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        // One save does three things: it writes the calibrated latitude 41.5 to the server,
        // registers a 1500 m geofence at the calibrated longitude -73.25 under the lock id, and
        // stores "Arrival" as the sense type.
        assertEquals(41.5, server.server.lock(lockId).get("latitude").getAsDouble(), 0.001);
        assertEquals(-73.25, fence(lockId).getLongitude(), 0.001);
        assertEquals(1500, fence(lockId).getRadius(), 0.1);
        assertEquals("Arrival", prefs().getValue("sense_type_key", lockId, String.class));
    }

    @Test
    public void withoutLocationPermissionNothingIsSaved() throws Exception {
        // With both permissions denied, a save must stop at the permission request: fine location
        // is asked first, no lock update is sent, no fence is set and the screen stays open.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationSenseActivity activity = open();
        activity.findViewById(R.id.save_button).performClick();
        // One idle is enough here because nothing goes to the network.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Scans every recorded request as one string, so any lock update at all, not only one for
        // this lock, fails the check.
        assertFalse(server.server.requests().toString().contains("PUT /api/locks"));
        assertNull(fence(lockId));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGeofenceThatCannotBeAddedIsReported() throws Exception {
        // Both the GPS and network providers are off while the permissions are granted, so only
        // the providers can block registering the sense geofence.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationSenseActivity activity = open();
        ((Spinner) activity.findViewById(R.id.lock_sense_spinner)).setSelection(1);
        activity.findViewById(R.id.save_button).performClick();
        String expected = activity.getString(R.string.dialog_message_sense_requires_location);
        // The screen reports the failure asynchronously, so the test polls until the latest
        // showing dialog carries the expected message.
        idleUntil(() -> expected.equals(message()));

        assertEquals(expected, message());
        // A failed registration leaves neither a fence nor a stored sense type.
        assertNull(fence(lockId));
        assertNull(prefs().getValue("sense_type_key", lockId, String.class));
        assertFalse(activity.isFinishing());
    }

    /** Offline, an owner's save shows the no-connection dialog and leaves no progress dialog up. */
    @Test
    public void anOfflineSaveLeavesNoProgressDialogUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationSenseActivity activity = open();
        // The network is removed only after the screen has loaded, so the screen opens online and
        // the save runs offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.dialog_message_connection_error), message());
        // Exactly one dialog is still showing, the connection error, so any progress dialog the
        // save opened has been dismissed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
    }

    /** Waiting for a close enough fix ends when the dialog is canceled or the screen is left. */
    @Test
    public void waitingForAFixEndsOnCancelOrLeaving() throws Exception {
        // GPS is on and permissions are granted, so calibration starts listening and shows its
        // waiting dialog.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LocationSenseActivity> controller = build("ann@example.com", "secret1").setup();
        Location rough = new Location(LocationManager.GPS_PROVIDER);
        // An accuracy of 500 m is too coarse to end the wait, so the dialog stays up after this
        // reading.
        rough.setAccuracy(500);

        controller.get().findViewById(R.id.calibrate_location_button).performClick();
        location.simulateLocation(rough);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Backing out of the waiting dialog closes it and must also unregister every location
        // listener.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(location.getLocationUpdateListeners().isEmpty());

        // The use-location button starts listening again, which the non-empty listener list
        // confirms before the screen is left.
        controller.get().findViewById(R.id.use_location_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(location.getLocationUpdateListeners().isEmpty());
        // Pausing, stopping and destroying the screen mid-wait must dismiss its dialog and remove
        // every listener.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    /** A guest's eager connection choice (third sense mode) is kept on this device. */
    @Test
    public void aGuestsEagerConnectionChoiceIsKept() throws Exception {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Opened as the guest, because its key was added by build.
        final LocationSenseActivity activity = build("bob@example.com", "secret2").setup().get();
        ((Spinner) activity.findViewById(R.id.lock_sense_spinner)).setSelection(2);
        // Spinner position 2 makes the eager-connection switch available.
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchCompat) activity.findViewById(R.id.eager_connection_switch)).setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        idleUntil(() -> activity.isFinishing());

        // The eager choice is stored on the device, in the "quavilor.android.sense" shared
        // preferences under "eager_mode", not on the server.
        assertTrue(app.getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE).getBoolean("eager_mode", false));
    }

    /** With the lock stored but no user signed in, the screen closes. */
    @Test
    public void withoutAUserTheScreenCloses() throws Exception {
        ActivityController<LocationSenseActivity> controller = build("ann@example.com", "secret1");
        // Rewrites the stored credentials keeping the access token and lock uuid but with null in
        // the middle slot; setup then finishes the screen at once.
        SessionManager.saveCredentials(SessionManager.getAccessToken(), null, SessionManager.getLockUuid());
        assertTrue(controller.setup().get().isFinishing());
    }

    /** J27: the calibration text opens the sense info screen. */
    @Test
    public void senseInfoOpensFromTheCalibrationText() throws Exception {
        LocationSenseActivity activity = open();
        // A click on the calibration description is what opens the info screen.
        activity.findViewById(R.id.calibrate_location_description_text_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SenseInfoActivity.class.getName(), next.getComponent().getClassName());
        // The info screen is built from the exact intent the first screen started, so its title
        // comes from the same extras.
        SenseInfoActivity info = Robolectric.buildActivity(SenseInfoActivity.class, next).setup().get();

        // The info screen's action bar shows the "sense" string as its title.
        assertEquals(activity.getString(R.string.sense), info.getSupportActionBar().getTitle());
    }
}
