/*
 * Walks the lock and bridge setup screens end to end under Robolectric. A test starts at one
 * screen, and next follows each intent the app starts, building the following screen from exactly
 * that intent. Device-side events are simulated: BLE scan results through advertise, one Wi-Fi
 * network set in setUp, location readings through the LocationManager shadow, and the shared
 * BlinkupController told in advance how the device will respond. The rule's server records
 * requests, which sent searches. Waiting runs the main looper in 100 ms steps until a condition
 * holds. Dialog helpers always act on the latest shown dialog, so each call reflects whichever
 * dialog came last.
 */
package com.quavilor.android.activities.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.electricimp.blinkup.BlinkupController;
import com.google.gson.JsonObject;
import com.quavilor.android.Await;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.setup.data.LockSetupData;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.service.FirmwareUpdateService;
import com.quavilor.android.sim.SimulatedLock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** J28-J33: the setup flows from the dashboard's install entry (SetupDetectActivity). */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    /**
     * Tests seed devices, bridges and locks on the rule's server, read its lock records, and
     * search its recorded requests through sent.
     */
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by every test: tests tell it how the device will respond before a flash,
     * and read back the SSID and password it was given.
     */
    private final BlinkupController blinkUp = BlinkupController.getInstance();

    @Before
    public void setUp() throws Exception {
        // Bluetooth LE support and an enabled adapter are set for every test, so screens that scan
        // for nearby devices can run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Fine location and BLUETOOTH_CONNECT are granted up front for every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One Wi-Fi network, "HomeNet" at 2412 MHz and -50 dBm; chooseNetwork picks it from a
        // screen's spinner after a scan broadcast.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:00:00:01", "", -50, 2412)));
        // Every test starts with the owner account signed in, so screens that create or update
        // locks have a session.
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        rule.login("ann@example.com", "secret1");
    }

    /** Runs the main looper, 100 ms of its clock a round, until the condition holds. */
    private static void await(Callable<Boolean> done) {
        // Asserts the result, so a condition never met fails the test instead of letting it
        // continue.
        assertTrue(Await.until(Duration.ofMillis(100), done));
    }

    /** Waits for the next started screen, checks it and opens it as the app asked. */
    private <T extends Activity> T next(Class<T> screen) throws Exception {
        // Also stops waiting when a dialog with a button is up, so an error dialog ends the wait
        // early instead of running until the timeout.
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                || answered());
        Intent next = shadowOf(app).getNextStartedActivity();
        // When no screen was started, the failure message is the latest dialog's text, or empty
        // when no dialog was ever shown.
        assertNotNull(ShadowDialog.getLatestDialog() == null ? "" : dialogText(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work the click posted to the main looper run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static android.support.v7.app.AlertDialog dialog() {
        // Casts whatever dialog came last, so callers must know that the latest one is a support
        // AlertDialog.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Throws when no dialog has been shown at all, since dialog() is then null; callers guard
        // for that where needed.
        TextView message = dialog().findViewById(android.R.id.message);
        // Empty for a dialog without a message view, such as a lock chooser.
        return message == null ? "" : message.getText().toString();
    }

    /** A dialog with a button is up (a progress dialog has none). */
    private static boolean answered() {
        // A progress dialog passes the first two checks but has no visible positive button, so
        // only dialogs that ask the user something count.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
    }

    /** Lock choosers shown so far. */
    private static long choosers() {
        // Counts every list dialog shown so far, including dismissed ones, so the total also
        // reveals choosers opened by a second poll loop.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.support.v7.app.AlertDialog
                && ((android.support.v7.app.AlertDialog) d).getListView() != null).count();
    }

    private static void confirm() {
        // Always clicks the latest dialog's positive button, then idles so its handler runs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device in range: its advertisement (local name) reaches the running scan. */
    private static void advertise(String address, String name, String localName) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The record holds one advertising structure: a length byte, the type byte 0x09 for a
        // complete local name, then the ASCII name; the length counts the type byte, so "b0b0"
        // gives record[0] = 5 and a 6-byte record.
        byte[] text = localName.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        // Signal strength -60 and timestamp 0 are the fixed values the result carries.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0L);
        // Delivered synchronously to every callback already registered with the LE scanner, so a
        // screen must have started scanning first; with none registered, nothing happens.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The video screen ends: the screen that asked for it gets result 7. */
    private void videoEnds(Activity caller) throws Exception {
        // Waits for any started screen, then requires it to be the video screen.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupVideoActivity.class.getName(), video.getComponent().getClassName());
        // Hands result code 7 back to the calling screen, as the video screen itself does at its
        // end.
        shadowOf(caller).receiveResult(video, 7, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseNetwork(Activity activity, String ssid) {
        // The broadcast makes the screen reload its spinner from the Wi-Fi results set in setUp.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.network_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares SSID strings with the spinner items, so the adapter must hold plain
            // strings; without a match the assertion below fails.
            if (ssid.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(ssid, spinner.getSelectedItem());
    }

    /** Whether the server got a request with these parts. */
    private boolean sent(String... parts) {
        // Every part must appear in one single request; parts found in different requests do not
        // count, so sent("PUT ", "/locks/" + id + "?", "street_address=2") needs a PUT on that
        // lock's path that carries the street parameter.
        for (String request : rule.server.requests()) {
            boolean all = true;
            for (String part : parts) all &= request.contains(part);
            if (all) return true;
        }
        return false;
    }

    private static void tap(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out, so it is forced to
        // 480 by 800 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // position is a child index, so it only works for items that fit in the 800 px laid out.
        View item = list.getChildAt(position);
        float x = item.getLeft() + 10, y = item.getTop() + 10;
        // A down event and an up event 50 ms apart, 10 px inside the item, make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J28 (serial entered, help screens), J29 crowdfunded lock, J33 videos and success screen. */
    @Test
    public void crowdfundedLockIsSetUpFromTheEnteredSerial() throws Exception {
        // Two devices of the same type: the serial "cf001" is typed, while "imp-1" is the one
        // BlinkUp reports online, and it ends up as the lock's hardware id.
        rule.server.addDevice("cf001", "electric_imp");
        rule.server.addDevice("imp-1", "electric_imp");
        blinkUp.deviceReportsOnline("imp-1", "agent1");
        SetupDetectActivity detect = Robolectric.buildActivity(SetupDetectActivity.class).setup().get();
        // Manual setup leads to the serial screen, whose help list and detail are opened before
        // the serial is typed.
        click(detect, R.id.manual_setup_button);
        SetupSerialActivity serial = next(SetupSerialActivity.class);
        click(serial, R.id.serial_help_button);
        // Item 1 of the lock type list opens a detail page with a non-empty description.
        tap((RecyclerView) next(SetupSerialHelpActivity.class).findViewById(R.id.lock_type_recycler_view), 1);
        SetupSerialHelpDetailActivity help = next(SetupSerialHelpDetailActivity.class);
        assertFalse(((TextView) help.findViewById(R.id.serial_description_text_view)).getText().toString().isEmpty());

        // Typed with spaces and capitals, the serial still reaches the crowdfunded intro, so it is
        // matched to "cf001".
        type(serial, R.id.serial_edit_text, " CF 001 ");
        click(serial, R.id.continue_button);
        SetupCrowdfundedIntroActivity intro = next(SetupCrowdfundedIntroActivity.class);
        click(intro, R.id.continue_button);
        // The intro's continue starts a video; its result 7 is what moves the flow on.
        videoEnds(intro);
        SetupCrowdfundedInfoActivity info = next(SetupCrowdfundedInfoActivity.class);
        type(info, R.id.lock_name_edit_text, "Front");
        type(info, R.id.lock_street_edit_text, "1 Main St");
        // The network must be chosen after the name and street are typed, since choosing it
        // triggers the scan broadcast.
        chooseNetwork(info, "HomeNet");
        click(info, R.id.continue_button);
        SetupBlinkUpActivity blink = next(SetupBlinkUpActivity.class);
        type(blink, R.id.wifi_password_edit_text, "wifipass");
        click(blink, R.id.start_blinkup_button);
        // The start button brings up a dialog first; only confirming it passes the SSID and
        // password to the controller.
        confirm();
        assertEquals("HomeNet", blinkUp.getWifiSsid());
        assertEquals("wifipass", blinkUp.getWifiPassword());
        // After the flash a video plays, then the handedness screen follows.
        videoEnds(blink);
        SetupCrowdfundedHandednessActivity hand = next(SetupCrowdfundedHandednessActivity.class);
        ((Spinner) hand.findViewById(R.id.lock_handedness_spinner)).setSelection(1);
        // Handedness position 1 is saved as "unlocked", as the record check below shows.
        click(hand, R.id.continue_button);
        videoEnds(hand);
        // The success screen carries the new lock's uuid in its intent, which the record checks
        // use.
        SetupSuccessActivity success = next(SetupSuccessActivity.class);
        assertEquals(success.getString(R.string.setup_success_message),
                ((TextView) success.findViewById(R.id.success_message_text_view)).getText().toString());

        String lockId = success.getIntent().getStringExtra("lock_uuid");
        JsonObject lock = rule.server.lock(lockId);
        assertFalse(lock.has("latitude")); // no location was taken
        assertEquals("Front", lock.get("name").getAsString());
        assertEquals("1 Main St", lock.get("street_address").getAsString());
        assertEquals("unlocked", lock.get("handedness").getAsString());
        // The hardware id is the one the device reported online, not the typed serial.
        assertEquals("imp-1", lock.get("hardware_id").getAsString());
    }

    /** J28 a lock found nearby, J30 the Floral Shoppe lock, J31 sense settings, J33 videos and success. */
    @Test
    public void floralShoppeLockFoundNearbyIsSetUpWithSense() throws Exception {
        rule.server.addDevice("c0ffee000001", "floral_shoppe");
        // The simulated lock advertises with its address and serial, so the detect screen alone
        // opens the serial screen with that serial filled in.
        new SimulatedLock("C0:FF:EE:00:00:01", "c0ffee000001", "0123456789abcdef", true).advertise();
        SetupDetectActivity detect = Robolectric.buildActivity(SetupDetectActivity.class).setup().get();
        SetupSerialActivity serial = next(SetupSerialActivity.class);
        assertEquals("c0ffee000001", ((EditText) serial.findViewById(R.id.serial_edit_text)).getText().toString());
        click(serial, R.id.continue_button);
        SetupFloralShoppeIntroActivity intro = next(SetupFloralShoppeIntroActivity.class);
        click(intro, R.id.video_layout);
        // The video area opens the video screen with setup_video 1; the intro is continued without
        // waiting for that video.
        assertEquals(1, next(SetupVideoActivity.class).getIntent().getIntExtra("setup_video", 0));
        click(intro, R.id.continue_button);
        SetupFloralShoppeInfoActivity info = next(SetupFloralShoppeInfoActivity.class);
        type(info, R.id.lock_street_edit_text, "2 Elm St");
        click(info, R.id.continue_button);
        SetupSenseSettingsActivity sense = next(SetupSenseSettingsActivity.class);
        String lockId = sense.getIntent().getStringExtra("lock_uuid");
        assertEquals("2 Elm St", rule.server.lock(lockId).get("street_address").getAsString());
        // The street address went to the server as a query parameter of a PUT on this lock.
        assertTrue(sent("PUT ", "/locks/" + lockId + "?", "street_address=2"));

        click(sense, R.id.finish_button); // "Arrival": the lock has no place yet, so a fix is taken
        LocationManager places = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counts the GPS location requests the first sense page has open while it waits for a
        // location.
        int waiting = shadowOf(places).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        // A second page built from the same intent also starts waiting; leaving it must bring the
        // count back to what it was.
        ActivityController<SetupSenseSettingsActivity> left = Robolectric.buildActivity(SetupSenseSettingsActivity.class, sense.getIntent()).setup();
        click(left.get(), R.id.finish_button);
        left.pause().stop().destroy(); // a page left while it waits for a fix asks for none any more
        assertEquals(waiting, shadowOf(places).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // A GPS reading with 20 m accuracy at 52.5, 13.4 ends the first page's wait.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(20);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The wait ends with a dialog that has a button; confirming it leads to the success
        // screen.
        await(SetupFlowTest::answered);
        confirm();
        SetupSuccessActivity success = next(SetupSuccessActivity.class);
        assertEquals(52.5, rule.server.lock(lockId).get("latitude").getAsDouble(), 0.001);
        // Sense preferences are keyed by the signed-in user's email.
        GeofencePrefs prefs = new GeofencePrefs(User.getCurrentUser().getEmail(), app, null);
        assertEquals(Boolean.TRUE, prefs.getValue("sense_setup", lockId, Boolean.class));
        assertEquals("Arrival", prefs.getValue("sense_type_key", lockId, String.class));
        // The sense setup flag, the "Arrival" type and a geofence are all stored for the new lock.
        assertNotNull(prefs.getGeofence(lockId));

        click(success, R.id.finish_button);
        // After the finish click and a destroyed success screen, the next started service is
        // FirmwareUpdateService for this lock.
        Robolectric.buildActivity(SetupSuccessActivity.class, success.getIntent()).setup().destroy();
        Intent reminder = shadowOf(app).getNextStartedService();
        assertEquals(FirmwareUpdateService.class.getName(), reminder.getComponent().getClassName());
        assertEquals(lockId, reminder.getStringExtra("lock_uuid"));
    }

    /** J30 the Sheeva Plug: straight to the info page, without handedness; created, then updated. */
    @Test
    public void sheevaPlugIsSetUpFromItsSerial() throws Exception {
        rule.server.addDevice("sp001", "sheeva_plug");
        // Starts at the serial screen directly, without detection.
        SetupSerialActivity serial = Robolectric.buildActivity(SetupSerialActivity.class).setup().get();
        type(serial, R.id.serial_edit_text, "sp001");
        click(serial, R.id.continue_button);
        SetupFloralShoppeInfoActivity info = next(SetupFloralShoppeInfoActivity.class);
        // For this model the info page hides handedness and prefills the name with the serial.
        assertEquals(View.GONE, info.findViewById(R.id.settings_handedness_group).getVisibility());
        assertEquals("sp001", ((EditText) info.findViewById(R.id.lock_name_edit_text)).getText().toString());
        type(info, R.id.lock_name_edit_text, "Garage");
        click(info, R.id.continue_button);
        SetupSuccessActivity success = next(SetupSuccessActivity.class);
        // The lock is created with the prefilled serial and then updated with the typed name
        // "Garage".
        JsonObject lock = rule.server.lock(success.getIntent().getStringExtra("lock_uuid"));
        assertEquals("Garage", lock.get("name").getAsString());
        assertEquals("sp001", lock.get("serial_number").getAsString());
    }

    /** J28 rules: an unknown serial and a model this app does not set up open no setup page. */
    @Test
    public void unknownSerialOrUnsupportedModelStopsSetup() throws Exception {
        rule.server.addDevice("bolt1", "bolt");
        SetupSerialActivity serial = Robolectric.buildActivity(SetupSerialActivity.class).setup().get();
        type(serial, R.id.serial_edit_text, "nope1");
        click(serial, R.id.continue_button);
        // The null check comes first because dialogText throws when no dialog has been shown yet.
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("No lock with that serial number"));
        type(serial, R.id.serial_edit_text, "bolt1");
        click(serial, R.id.continue_button);
        // A known serial of an unsupported model gets its own message, and neither case starts a
        // screen.
        await(() -> dialogText().contains("not supported"));
        assertNull(shadowOf(app).getNextStartedActivity());

        rule.server.addDevice("sp001", "sheeva_plug"); // the page is left while its check is out
        ActivityController<SetupSerialActivity> left = Robolectric.buildActivity(SetupSerialActivity.class).setup();
        type(left.get(), R.id.serial_edit_text, "sp001");
        left.get().findViewById(R.id.continue_button).performClick();
        // Sleeps on the test thread, for up to 20 s of real time, until the server has seen the
        // check, so the page is destroyed while the answer is still pending.
        for (long end = System.currentTimeMillis() + 20000; !sent("sp001") && System.currentTimeMillis() < end; ) Thread.sleep(10);
        left.pause().stop().destroy();
        // After all calls are answered, idling delivers the late result to the destroyed page,
        // which must start nothing.
        await(() -> !StandInServerRule.callsInFlight());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J29/J30 rules: the location wait ends on an accurate fix without an address too, after a pause as well. */
    @Test
    public void locationWaitEndsOnAnAccurateFixAfterAPause() {
        // Only the accuracy is set, so the reading's coordinates are Location's defaults of 0, 0.
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the Geocoder finds no address for it
        fix.setAccuracy(20);
        ActivityController<SetupCrowdfundedInfoActivity> crowdfunded = Robolectric.buildActivity(SetupCrowdfundedInfoActivity.class).setup();
        click(crowdfunded.get(), R.id.share_location_button);
        // A pause and resume between the request and the reading must not stop the accurate
        // reading from ending the wait.
        crowdfunded.pause().resume();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The waiting dialog is closed even though no address could be found for the reading.
        assertFalse(dialog().isShowing());

        ActivityController<SetupFloralShoppeInfoActivity> floral = Robolectric.buildActivity(SetupFloralShoppeInfoActivity.class).setup();
        click(floral.get(), R.id.use_location_button);
        // The floral_shoppe info page gets the same pause and resume, then the same reading.
        floral.pause().resume();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
    }

    /** J30 rules: continue while offline or signed out leaves only the error up, not the registering dialog. */
    @Test
    public void floralShoppeContinueOfflineOrSignedOutLeavesNoProgressDialog() {
        SetupFloralShoppeInfoActivity info = Robolectric.buildActivity(SetupFloralShoppeInfoActivity.class).setup().get();
        type(info, R.id.lock_name_edit_text, "Front");
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the signed-out half.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        click(info, R.id.continue_button);
        // Exactly one dialog is showing after an offline continue, the error, so no registering
        // dialog is left behind.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        confirm();

        shadowOf(net).setActiveNetworkInfo(online);
        // The network is back but all credentials are cleared, so the screen has no client to send
        // with.
        SessionManager.clearAll(); // signed out meanwhile: no client
        click(info, R.id.continue_button);
        // Again only the error dialog is showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    /** J29 rules: BlinkUp needs the Wi-Fi password; a failing or silent device creates no lock. */
    @Test
    public void blinkUpNeedsAPasswordAndReportsFailureOrTimeout() throws Exception {
        // Starts BlinkUp directly with setup data that holds the SSID "Cafe" and the lock name.
        Intent start = new Intent(app, SetupBlinkUpActivity.class)
                .putExtra("setup_information", new LockSetupData().setSsid("Cafe").setName("Front"));
        SetupBlinkUpActivity blink = Robolectric.buildActivity(SetupBlinkUpActivity.class, start).setup().get();
        // The device is told to report an error, but the first attempt has no password, so the
        // screen must refuse before flashing.
        blinkUp.deviceReportsError("flash not seen");
        click(blink, R.id.start_blinkup_button);
        confirm();
        assertEquals(blink.getString(R.string.required_field_missing),
                ((TextInputLayout) blink.findViewById(R.id.wifi_password_input_layout)).getError().toString());
        assertFalse("Cafe".equals(blinkUp.getWifiSsid())); // nothing flashed

        type(blink, R.id.wifi_password_edit_text, "wifipass");
        click(blink, R.id.start_blinkup_button);
        // With the password typed, the flash runs, and the reported error must show as the failure
        // message.
        confirm();
        await(() -> blink.getString(R.string.dialog_message_blink_up_failed).equals(dialogText()));

        // Now the device reports nothing, so only the timeout can end the attempt.
        blinkUp.deviceReportsNothing();
        click(blink, R.id.start_blinkup_button);
        confirm();
        // Advancing the main looper's clock by 61 s is enough to trigger the timeout message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(blink.getString(R.string.dialog_message_blink_up_timed_out), dialogText());
        // No failed or timed-out attempt created a lock.
        assertFalse(sent("POST ", "/locks"));
    }

    /** J28 a bridge found nearby, J32 the bridge: Wi-Fi, BlinkUp, discovering, pairing its one lock. */
    @Test
    public void bridgeFoundNearbyIsSetUpAndPairsItsLock() throws Exception {
        rule.server.addBridge("br1", "bridge-hw", "B0:B0:00:00:00:01");
        String lockId = rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        // The bridge's hardware id reports online, so the flash later succeeds.
        blinkUp.deviceReportsOnline("bridge-hw", "agentB");
        SetupDetectActivity detect = Robolectric.buildActivity(SetupDetectActivity.class).setup().get();
        // The advertised address is the seeded bridge's, so the serial screen fills in "br1".
        advertise("B0:B0:00:00:00:01", "Quavilor Bridge", "b0b0");
        SetupSerialActivity serial = next(SetupSerialActivity.class);
        assertEquals("br1", ((EditText) serial.findViewById(R.id.serial_edit_text)).getText().toString());
        click(serial, R.id.continue_button);
        SetupBridgeInfoActivity info = next(SetupBridgeInfoActivity.class);
        chooseNetwork(info, "HomeNet");
        click(info, R.id.continue_button);
        // Continuing with no password shows an error on the password field and stays on the page.
        assertEquals(info.getString(R.string.password_empty),
                ((TextInputLayout) info.findViewById(R.id.wifi_password_input_layout)).getError().toString());
        type(info, R.id.wifi_password_edit_text, "wifipass");
        click(info, R.id.continue_button);
        SetupBridgeBlinkUpActivity blink = next(SetupBridgeBlinkUpActivity.class);
        blinkUp.userCancelsNextFlash(); // backed out of BlinkUp: the button works again
        click(blink, R.id.start_blinkup_button);
        confirm();
        // After the cancel, the start button is enabled again for a second try.
        assertTrue(blink.findViewById(R.id.start_blinkup_button).isEnabled());
        click(blink, R.id.start_blinkup_button);
        confirm();
        next(SetupBridgeDiscoveringActivity.class);
        assertEquals("wifipass", blinkUp.getWifiPassword());
        // The discovering screen finds the owner's single lock and pairs it without asking, then
        // shows a message that names it.
        SetupSuccessActivity success = next(SetupSuccessActivity.class);
        assertEquals(success.getString(R.string.setup_success_bridge_with_lock_message, "Front"),
                ((TextView) success.findViewById(R.id.success_message_text_view)).getText().toString());
        // The paired lock is marked connected on the server.
        assertTrue(rule.server.lock(lockId).get("connected").getAsBoolean());
    }

    /** J32 rules: no lock found in 60 s offers to skip or keep looking; with several locks the user picks one. */
    @Test
    public void bridgeWithoutLocksTimesOutAndWithSeveralOffersAChoice() throws Exception {
        rule.server.addBridge("br1", "bridge-hw", "B0:B0:00:00:00:01");
        Intent start = new Intent(app, SetupBridgeDiscoveringActivity.class).putExtra("hardware_id", "bridge-hw");
        SetupBridgeDiscoveringActivity none = Robolectric.buildActivity(SetupBridgeDiscoveringActivity.class, start).setup().get();
        // With no locks on the server, 61 s of looper time brings up the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(dialogText().startsWith("Bridge could not find"));
        // The negative button skips and closes the discovering screen.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        // A second discovering screen is left to time out the same way.
        Robolectric.buildActivity(SetupBridgeDiscoveringActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(dialogText().startsWith("Bridge could not find"));
        // The locks come up only now, so no poll can find them before the timeout.
        rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        String back = rule.server.addLock("Back", "20000c2a0002", "SN2", "floral_shoppe", "ann@example.com");
        // Keeping looking with two locks now present leads to a list chooser.
        confirm(); // keep looking
        await(() -> dialog().getListView() != null);
        // Position 1 is "Back", as the success intent shows.
        dialog().getListView().performItemClick(null, 1, 1);
        SetupSuccessActivity success = next(SetupSuccessActivity.class);
        assertEquals("Back", success.getIntent().getStringExtra("lock_name"));
        assertTrue(rule.server.lock(back).get("connected").getAsBoolean());
    }

    /** J32 rules: a pause while a poll is out leaves one poll loop; a pairing refused or without answer says so. */
    @Test
    public void bridgeDiscoveryPollsOnceAfterAPauseAndReportsALostPairing() throws Exception {
        rule.server.addBridge("br1", "bridge-hw", "B0:B0:00:00:00:01");
        String front = rule.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        rule.server.addLock("Back", "20000c2a0002", "SN2", "floral_shoppe", "ann@example.com");
        Intent start = new Intent(app, SetupBridgeDiscoveringActivity.class).putExtra("hardware_id", "bridge-hw");
        // The screen is paused and resumed right after starting, while its first lookup is still
        // out.
        Robolectric.buildActivity(SetupBridgeDiscoveringActivity.class, start).create().start().resume().pause().resume().visible();
        // The first lookup is still out at the pause. Answers come in with the clock held, so a
        // second poll loop would poll at the same moment as the first.
        assertTrue(Await.until(() -> sent("GET ", "/bridges") && !StandInServerRule.callsInFlight()));
        // Five seconds of looper time let the next scheduled poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> choosers() > 0 && !StandInServerRule.callsInFlight());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one chooser was ever shown, so only one poll loop survived the pause.
        assertEquals(1, choosers());

        android.support.v7.app.AlertDialog chooser = dialog();
        // Deleting the lock through the client means the server refuses the pairing of item 0.
        QuavilorApplication.getClient().deleteLock(front).execute(); // removed meanwhile: the server refuses the pairing
        chooser.getListView().performItemClick(null, 0, 0);
        // The refusal shows a dialog with a button and starts no screen.
        await(SetupFlowTest::answered);
        assertNull(shadowOf(app).getNextStartedActivity());
        confirm();

        // Opened again, the screen offers the lock that is left; now the pairing gets no answer
        Robolectric.buildActivity(SetupBridgeDiscoveringActivity.class, start).setup();
        // More than one chooser now means this new screen has shown its own.
        await(() -> choosers() > 1 && !StandInServerRule.callsInFlight());
        // With the server shut down, the pairing request gets no answer.
        rule.server.shutdown();
        dialog().getListView().performItemClick(null, 0, 0);
        await(SetupFlowTest::answered);
        // The lost pairing is reported with the connection-failed message.
        assertEquals(app.getString(R.string.connection_failed_try_again), dialogText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J33 the setup video: its end (or a playback error, once acknowledged) hands result 7 back. */
    @Test
    public void setupVideoEndsWithResultSeven() {
        // Opens video 3 with close_on_completion set, so the end of playback closes the screen.
        Intent start = new Intent(app, SetupVideoActivity.class).putExtra("setup_video", 3).putExtra("close_on_completion", true);
        SetupVideoActivity video = Robolectric.buildActivity(SetupVideoActivity.class, start).setup().get();
        // Calling the completion listener directly stands for the end of playback; the screen
        // finishes with result 7.
        shadowOf((VideoView) video.findViewById(R.id.setup_video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(7, shadowOf(video).getResultCode());

        SetupVideoActivity failed = Robolectric.buildActivity(SetupVideoActivity.class, start).setup().get();
        // A playback error shows a dialog first; only after it is confirmed is result 7 set.
        shadowOf((VideoView) failed.findViewById(R.id.setup_video_view)).getOnErrorListener().onError(null, 1, 0);
        confirm();
        assertEquals(7, shadowOf(failed).getResultCode());
    }
}
