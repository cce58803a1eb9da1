/*
 * Runs DfuActivity under Robolectric. setUp saves a session, turns on BLE, builds the screen with
 * a device and a package path, and taps upload, so every test begins with a transfer started.
 * Tests read the service start through startedDfu. They then feed progress and error broadcasts
 * through LocalBroadcastManager, as the DFU library sends them, and check the status label, the
 * progress arc, toasts and whether the screen finishes. tearDown pauses the controller so the next
 * test starts fresh.
 */
package com.quavilor.android.activities.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.TextView;

import com.quavilor.android.R;
import com.quavilor.android.bluetooth.firmware.DfuService;
import com.quavilor.android.other.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J35: the update screen starts the DFU service on the downloaded package and follows the progress
 * the DFU library broadcasts (the transfer itself needs the lock's bootloader).
 */
@RunWith(RobolectricTestRunner.class)
public class DfuActivityTest {
    /**
     * Used for the device handed to the screen and as the device address in every broadcast, so
     * the broadcasts concern the device the screen is updating.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private ActivityController<DfuActivity> controller;
    private DfuActivity activity;

    @Before
    public void setUp() {
        SessionManager.saveCredentials("token", "user-1", "lock-1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller = Robolectric.buildActivity(DfuActivity.class, new Intent()
                .putExtra("param_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .putExtra("param_file_path", "/data/firmware.zip")).setup();
        activity = controller.get();
        // Every test relies on this tap having started the DFU service.
        activity.findViewById(R.id.upload_button).performClick();
        idle(0);
    }

    @After
    public void tearDown() {
        // The DFU library keeps its listener registry in statics
        controller.pause();
    }

    /**
     * Moves the main looper's clock by the given milliseconds; 0 runs only the tasks due now.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getNextStartedService removes the intent it returns, so calling this twice in a test checks
     * that the service was started a second time.
     */
    private Intent startedDfu() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        return service;
    }

    /**
     * The value travels as EXTRA_DATA, with a package of one part.
     */
    private void broadcast(String action, int value) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(DfuBaseService.EXTRA_DATA, value)
                .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
        idle(0);
    }

    /**
     * Takes either a percentage or one of the library's PROGRESS_ constants.
     */
    private void progress(int percent) {
        broadcast(DfuBaseService.BROADCAST_PROGRESS, percent);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status_label)).getText().toString();
    }

    @Test
    public void progressIsShownToSuccess() {
        assertEquals("/data/firmware.zip", startedDfu().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // Upload is disabled while a transfer runs.
        assertTrue(!activity.findViewById(R.id.upload_button).isEnabled());

        progress(DfuBaseService.PROGRESS_CONNECTING);
        assertEquals(activity.getString(R.string.dfu_status_connecting), status());
        progress(40);
        assertEquals(activity.getString(R.string.dfu_status_uploading), status());
        // The progress arc follows the ring inside the view's 200dp square
        final RectF arc = new RectF();
        // A canvas over a 1×1 bitmap whose drawArc records the oval it gets, so the test reads the
        // arc's bounds without checking pixels.
        activity.mUpdateView.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arc.set(oval);
            }
        });
        // Equal margins on both sides: for a width of 200 and a left edge of 10, the right edge
        // must be 190, so the arc is centred in the view.
        assertEquals(activity.mUpdateView.getWidth() - arc.left, arc.right, 0.01f);
        assertEquals(activity.mUpdateView.getHeight() - arc.top, arc.bottom, 0.01f);
        progress(DfuBaseService.PROGRESS_COMPLETED);
        // 200 ms lets the delayed toast and finish run.
        idle(200);
        assertEquals(activity.getString(R.string.firmware_application_transfer_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** An error restarts the transfer; an abort ends the screen with "canceled". */
    @Test
    public void errorRestartsAndAbortCancels() {
        startedDfu();
        // After a first error the transfer is retried, which shows as a second service start.
        broadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        idle(200);
        startedDfu();

        progress(DfuBaseService.PROGRESS_ABORTED);
        idle(200);
        assertEquals(activity.getString(R.string.firmware_application_transfer_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A second error ends the transfer: it is shown, and the upload can be tapped again. */
    @Test
    public void aSecondErrorIsShownAndUploadOfferedAgain() {
        startedDfu();
        broadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        idle(200);
        startedDfu();
        broadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        idle(200);
        // A second error does not start the service again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(activity.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.upload_button).isEnabled());

        // Upload works again after the failure and starts a new transfer.
        activity.findViewById(R.id.upload_button).performClick();
        idle(0);
        startedDfu();
    }

    /** Leaving the screen aborts a running transfer through the DFU library's broadcasts. */
    @Test
    public void leavingAbortsTheTransfer() {
        // Lists DfuService as running, so the screen sees a transfer under way when it is paused.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, DfuService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        final List<Integer> actions = new ArrayList<>();
        // Records the action of each command broadcast the screen sends to the DFU library.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra(DfuBaseService.EXTRA_ACTION, 0));
            }
        }, new IntentFilter(DfuBaseService.BROADCAST_ACTION));
        controller.pause();
        idle(0);
        // Pausing sent exactly one command, an abort.
        assertEquals(Collections.singletonList(DfuBaseService.ACTION_ABORT), actions);
    }

    /** "Prepare the lock" explains update mode; its back button returns. */
    @Test
    public void prepareScreenOpensAndReturns() {
        activity.findViewById(R.id.prepare_lock_label).performClick();
        idle(0);
        Intent prepare = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrepareQuavilorUpdateActivity.class.getName(), prepare.getComponent().getClassName());

        // Built from the intent the label started, as the system would build it.
        PrepareQuavilorUpdateActivity screen = Robolectric.buildActivity(PrepareQuavilorUpdateActivity.class, prepare).setup().get();
        screen.findViewById(R.id.back_button).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
    }
}
