/*
 * Drives the support menu and the screens it opens through Robolectric, with a server rule behind
 * them and a saved session set up before every test. Each test builds a screen, clicks views
 * through small helpers that then drain the main looper, and checks what followed: the next
 * started intent, the latest dialog or toast, or state kept by BlinkupController and the views.
 * Helpers that read the started-activity queue or the latest dialog depend on call order, so every
 * click is asserted before the next one.
 */
package com.quavilor.android.activities.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.electricimp.blinkup.BlinkupController;
import com.quavilor.android.Await;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.other.SessionManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J37 to J40: the support menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    /**
     * Server rule shared by the tests; they reach its server field to add users and log in.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        // Stores a token, user id and lock id before each test, so every screen starts with saved
        // credentials.
        SessionManager.saveCredentials("token", "user-1", "lock-1");
    }

    /**
     * The main looper is idled after the click, so work the click posted (dialogs, toasts, started
     * activities) has run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so each call yields
     * only what the latest click started, or null if it started nothing.
     */
    private static Intent opened(Activity activity, int id) {
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Precondition: the latest dialog must be a support AlertDialog, or the cast fails; pressing
     * its positive button confirms the action that showed it.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** J37: each menu entry opens its screen, writes the e-mail, or erases the device's Wi-Fi. */
    @Test
    public void menuEntriesOpenTheirScreens() {
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        // Because opened() consumes one intent per click, the five checks stay independent even
        // though all clicks go to the same activity.
        assertEquals(SupportVideoActivity.class.getName(), opened(support, R.id.watch_installation_video_button).getComponent().getClassName());
        assertEquals(SupportHelpCenterActivity.class.getName(), opened(support, R.id.visit_help_center_button).getComponent().getClassName());
        assertEquals(SupportBlinkUpActivity.class.getName(), opened(support, R.id.change_wifi_button).getComponent().getClassName());
        assertEquals(SupportPermissionDiagnostics.class.getName(), opened(support, R.id.manage_permissions_button).getComponent().getClassName());
        assertEquals(SupportDiagnosticsActivity.class.getName(), opened(support, R.id.diagnostics_button).getComponent().getClassName());

        // The e-mail button starts a chooser; the real e-mail intent is carried in its
        // EXTRA_INTENT, and its first recipient is checked.
        Intent email = opened(support, R.id.send_email_button).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@acme.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Seeds a saved network first, so a null SSID after the confirmed clear shows the clear
        // erased it.
        BlinkupController.getInstance().setupDevice(support, "Home", "pw");
        click(support, R.id.clear_wifi_button);
        confirm();
        assertNull(BlinkupController.getInstance().getWifiSsid());
    }

    /** J37: re-arming Sense registers the user's geofences again. */
    @Test
    public void rearmSenseSaysRearmed() throws Exception {
        // Rearming needs a logged-in user, so one is added to the server and logged in first.
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.login("ann@example.com", "secret1");
        // Both location permissions are granted, so the click goes straight to rearming instead of
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        click(support, R.id.rearm_sense_button);
        // The toast is waited for instead of checked straight after the click, since it only
        // appears once the rearm has finished.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(support.getString(R.string.support_sense_rearmed), ShadowToast.getTextOfLatestToast());
    }

    /** Re-arming without location permission first shows why it is needed, when the system asks for that. */
    @Test
    public void rearmSenseWithoutPermissionShowsTheRationale() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.login("ann@example.com", "secret1");
        // Permissions are denied and the rationale flag is set for fine location only, which takes
        // the click down the path that explains the permission before asking.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION", true);
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        click(support, R.id.rearm_sense_button);
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        // The rationale text is read from the dialog's standard message view.
        assertEquals(support.getString(R.string.location_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Without an e-mail app the menu says so. */
    @Test
    public void noEmailAppShowsAToast() {
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        // Set after setup, so only later starts fail: with activity checking on, starting an
        // intent that nothing resolves throws, which is how the no-e-mail-app case is produced.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(support, R.id.send_email_button);
        assertEquals(support.getString(R.string.support_no_email_clients), ShadowToast.getTextOfLatestToast());
    }

    /** J38: a scanned network and password are flashed over BlinkUp; the screen closes once the device is online. */
    @Test
    public void blinkUpSendsTheNewWifiAndWaitsForTheDevice() {
        // The device is already reported online, so once the BlinkUp is confirmed the screen can
        // finish, as the last assertion expects.
        BlinkupController.getInstance().deviceReportsOnline("imp-1", "agent-1");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        SupportBlinkUpActivity activity = Robolectric.setupActivity(SupportBlinkUpActivity.class);
        // The scan results broadcast makes the screen reload its network list; idling the looper
        // delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner networks = activity.findViewById(R.id.network_spinner);
        // The spinner is searched for the scanned name rather than assuming its position; if it is
        // missing the default selection stays.
        for (int i = 0; i < networks.getCount(); i++) {
            if ("Home".equals(networks.getItemAtPosition(i))) networks.setSelection(i);
        }
        ((EditText) activity.findViewById(R.id.wifi_password_edit_text)).setText("secret");
        click(activity, R.id.continue_button);
        // Continue only shows a confirmation; the network and password are sent once it is
        // accepted.
        confirm();
        assertEquals("Home", BlinkupController.getInstance().getWifiSsid());
        assertEquals("secret", BlinkupController.getInstance().getWifiPassword());
        assertTrue(activity.isFinishing());
    }

    /** J39: Bluetooth shows off then on, its row and the permissions row open the fix; logging switches are kept. */
    @Test
    public void diagnosticsShowWhatIsOffAndOfferTheFix() {
        // Bluetooth LE is declared present and the adapter turned off, so the Bluetooth row shows
        // the disabled state.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SupportPermissionDiagnostics screen = Robolectric.setupActivity(SupportPermissionDiagnostics.class);
        assertEquals(screen.getString(R.string.disabled), text(screen, R.id.bluetooth_feature_enabled_text_view));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, opened(screen, R.id.bluetooth_feature_layout).getAction());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened(screen, R.id.permissions_layout).getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A new screen is set up after enabling the adapter so the state is read again; the
        // earlier instance is not rechecked.
        screen = Robolectric.setupActivity(SupportPermissionDiagnostics.class);
        assertEquals(screen.getString(R.string.enabled), text(screen, R.id.bluetooth_feature_enabled_text_view));

        SupportDiagnosticsActivity logging = Robolectric.setupActivity(SupportDiagnosticsActivity.class);
        ((SwitchCompat) logging.findViewById(R.id.sense_connection_switch)).setChecked(true);
        // A second instance still shows the switch on, so the choice outlives the activity; the
        // untouched geofence switch stays off.
        logging = Robolectric.setupActivity(SupportDiagnosticsActivity.class);
        assertTrue(((SwitchCompat) logging.findViewById(R.id.sense_connection_switch)).isChecked());
        assertFalse(((SwitchCompat) logging.findViewById(R.id.geofence_enter_switch)).isChecked());
    }

    /** J40: the help center page and the installation video, which closes when playback fails. */
    @Test
    public void helpCenterAndVideo() {
        SupportHelpCenterActivity help = Robolectric.setupActivity(SupportHelpCenterActivity.class);
        // The help screen's web view loads the troubleshooting page on setup.
        assertEquals("https://support.example/help/troubleshooting",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        SupportVideoActivity video = Robolectric.setupActivity(SupportVideoActivity.class);
        VideoView view = video.findViewById(R.id.setup_video_view);
        assertEquals("https://media.example/videos/install.mp4", shadowOf(view).getVideoURIString());
        // The prepared and error callbacks are fired by hand: being ready hides the loading
        // indicator, and an error finishes the screen.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, video.findViewById(R.id.loading_indicator).getVisibility());
        shadowOf(view).getOnErrorListener().onError(null, 1, 0);
        assertTrue(video.isFinishing());
    }
}
