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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.electricimp.blinkup.BlinkupController;
import com.google.gson.JsonObject;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.service.FirmwareUpdateService;
import com.quavilor.android.sim.SimulatedLock;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** J28-J33: the setup flows from the dashboard's install entry (SetupDetectActivity). */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlinkupController blinkUp = BlinkupController.getInstance();

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:00:00:01", "", -50, 2412)));
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        rule.login("ann@example.com", "secret1");
    }

    /** Idles the main looper until the condition holds (server answers come on OkHttp threads). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Waits for the next started screen, checks it and opens it as the app asked. */
    private <T extends Activity> T next(Class<T> screen) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video screen ends: the screen that asked for it gets result 7. */
    private void videoEnds(Activity caller) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupVideoActivity.class.getName(), video.getComponent().getClassName());
        shadowOf(caller).receiveResult(video, 7, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseNetwork(Activity activity, String ssid) {
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.network_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (ssid.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(ssid, spinner.getSelectedItem());
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getChildAt(position);
        float x = item.getLeft() + 10, y = item.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J28 (serial entered, help screens), J29 crowdfunded lock, J33 videos and success screen. */
    @Test
    public void crowdfundedLockIsSetUpFromTheEnteredSerial() throws Exception {
        rule.server.addDevice("cf001", "electric_imp");
        rule.server.addDevice("imp-1", "electric_imp");
        blinkUp.deviceReportsOnline("imp-1", "agent1");
        SetupDetectActivity detect = Robolectric.buildActivity(SetupDetectActivity.class).setup().get();
        click(detect, R.id.manual_setup_button);
        SetupSerialActivity serial = next(SetupSerialActivity.class);
        click(serial, R.id.serial_help_button);
        tap((RecyclerView) next(SetupSerialHelpActivity.class).findViewById(R.id.lock_type_recycler_view), 1);
        SetupSerialHelpDetailActivity help = next(SetupSerialHelpDetailActivity.class);
        assertFalse(((TextView) help.findViewById(R.id.serial_description_text_view)).getText().toString().isEmpty());

        type(serial, R.id.serial_edit_text, " CF 001 ");
        click(serial, R.id.continue_button);
        SetupCrowdfundedIntroActivity intro = next(SetupCrowdfundedIntroActivity.class);
        click(intro, R.id.continue_button);
        videoEnds(intro);
        SetupCrowdfundedInfoActivity info = next(SetupCrowdfundedInfoActivity.class);
        type(info, R.id.lock_name_edit_text, "Front");
        type(info, R.id.lock_street_edit_text, "1 Main St");
        chooseNetwork(info, "HomeNet");
        click(info, R.id.continue_button);
        SetupBlinkUpActivity blink = next(SetupBlinkUpActivity.class);
        type(blink, R.id.wifi_password_edit_text, "wifipass");
        click(blink, R.id.start_blinkup_button);
        confirm();
        assertEquals("HomeNet", blinkUp.getWifiSsid());
        assertEquals("wifipass", blinkUp.getWifiPassword());
        videoEnds(blink);
        SetupCrowdfundedHandednessActivity hand = next(SetupCrowdfundedHandednessActivity.class);
        ((Spinner) hand.findViewById(R.id.lock_handedness_spinner)).setSelection(1);
        click(hand, R.id.continue_button);
        videoEnds(hand);
        SetupSuccessActivity success = next(SetupSuccessActivity.class);

        String lockId = success.getIntent().getStringExtra("lock_uuid");
        JsonObject lock = rule.server.lock(lockId);
        assertEquals("Front", lock.get("name").getAsString());
        assertEquals("1 Main St", lock.get("street_address").getAsString());
        assertEquals("unlocked", lock.get("handedness").getAsString());
        assertEquals("imp-1", lock.get("hardware_id").getAsString());
    }
}
