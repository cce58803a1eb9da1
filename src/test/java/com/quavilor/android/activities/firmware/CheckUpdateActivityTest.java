/*
 * Runs CheckUpdateActivity under Robolectric against the rule's server. setUp turns on BLE on the
 * shadow adapter, seeds an owner and a lock, and logs in. Each test chooses the firmware the
 * server offers, may queue a scan result that shows the lock in update mode, and builds the
 * activity with the lock's hardware id and uuid. It then checks the server's request log and the
 * activity the screen starts. waitForStart stops once another screen starts or, when given a
 * request, ten polls after the server logged it. The pause and resume tests count requests and
 * downloads to show that only one chain runs.
 */
package com.quavilor.android.activities.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quavilor.android.Await;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.retrofit.QuavilorApi;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J34: opened from the lock's settings, the update is asked of the server, downloaded, and the lock found in update mode. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateActivityTest {
    /**
     * The rule is named server, so the data it seeds and logs is reached through its own server
     * field, as server.server.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * The bytes the download must deliver unchanged; the first test compares the downloaded file
     * with them byte for byte.
     */
    private static final byte[] IMAGE = {'P', 'K', 3, 4, 1, 2, 3};
    private String lockId;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // The hardware id equals the param_hardware_id extra in build(), so the screen looks for
        // this lock.
        lockId = server.server.addLock("Front", "c0ffee000001", "SN1", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");
    }

    /** The lock's bootloader: advertises the DFU service under the lock's address. */
    private static void advertiseInUpdateMode(String address) {
        // The raw record is parsed by ScanRecord.parseFromBytes and queued on the shadow scanner
        // as a result for this device with an RSSI of -60, so the screen's scan reports it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        byte[] record = {3, 0x03, 0x59, (byte) 0xFE};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0L));
    }

    /** Opens the check as the lock's settings page does. */
    private CheckUpdateActivity open() {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return build().setup().get();
    }

    private ActivityController<CheckUpdateActivity> build() {
        return Robolectric.buildActivity(CheckUpdateActivity.class, new Intent()
                .putExtra("param_hardware_id", "c0ffee000001").putExtra("param_lock_uuid", lockId));
    }

    /** Idles until the screen starts another, or (given a request) a while after the server saw it. */
    private Intent waitForStart(Activity activity, String request) {
        // A one-element array, so the lambda can count its polls; the count grows only once the
        // request is logged, because && binds tighter than ||.
        int[] after = {0};
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null
                || request != null && server.server.requests().contains(request) && ++after[0] >= 10);
        // Returns null when no activity was started, which the tests without an update assert.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void updateIsDownloadedAndTheLockInUpdateModeIsHandedToTheUpdateScreen() throws Exception {
        // Makes an update with id fw-2 available, carrying IMAGE.
        server.server.setFirmware(lockId, "fw-2", IMAGE);
        // The settings page goes straight to the check only for a lock flagged for an update.
        assertTrue(QuavilorApplication.getClient().getLock(lockId).execute().body().getUpdateMe());
        advertiseInUpdateMode("C0:FF:EE:00:00:01");
        CheckUpdateActivity activity = open();

        // With no request given, the wait ends only once the update screen has been started.
        Intent dfu = waitForStart(activity, null);
        assertEquals(DfuActivity.class.getName(), dfu.getComponent().getClassName());
        assertEquals("C0:FF:EE:00:00:01", ((BluetoothDevice) dfu.getParcelableExtra("param_device")).getAddress());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(dfu.getStringExtra("param_file_path")).toPath()));
        assertTrue(activity.isFinishing());
        // Before handing over, the screen sends the PUT for this firmware to the server.
        assertTrue(server.server.requests().contains("PUT /api/locks/" + lockId + "/firmwares/fw-2"));
    }

    /** With no update on the server the screen keeps asking: nothing is downloaded or started. */
    @Test
    public void noUpdateAvailableDownloadsNothing() throws Exception {
        advertiseInUpdateMode("C0:FF:EE:00:00:01");
        CheckUpdateActivity activity = open();

        // Gives the screen ten polls after its firmware query; a null here means nothing was
        // started.
        assertNull(waitForStart(activity, "GET /api/locks/" + lockId + "/firmwares"));
        // No image was ever fetched.
        assertFalse(server.server.requests().toString().contains("firmware-images"));
        assertFalse(activity.isFinishing());
    }

    /** A failed download never opens the update screen; the screen keeps waiting. */
    @Test
    public void aFailedDownloadDoesNotStartTheUpdate() throws Exception {
        // An update is offered but has no image, so its download fails.
        server.server.setFirmware(lockId, "fw-2", null);
        advertiseInUpdateMode("C0:FF:EE:00:00:01");
        CheckUpdateActivity activity = open();

        // The wait ends ten polls after the image fetch, and nothing was started by then.
        assertNull(waitForStart(activity, "GET /api/firmware-images/fw-2"));
        assertFalse(activity.isFinishing());
    }

    /** Paused, the screen stops asking (an update found meanwhile is not prepared); resumed, it goes on. */
    @Test
    public void pausedTheCheckStopsAndResumedItGoesOn() throws Exception {
        ActivityController<CheckUpdateActivity> controller = build().setup();
        String prepare = "PUT /api/locks/" + lockId + "/firmwares/fw-2";
        // The screen has asked once before it is paused.
        Await.until(() -> server.server.requests().contains("GET /api/locks/" + lockId + "/firmwares"));
        controller.pause();
        server.server.setFirmware(lockId, "fw-2", IMAGE);
        // Emptied so a cached empty answer can't hide the update that was just added.
        QuavilorApi.clearCache();
        int[] rounds = {0};
        // Twenty polls while paused, or less if the PUT turns up early, which would fail the
        // assert below.
        Await.until(() -> server.server.requests().contains(prepare) || ++rounds[0] >= 20);
        assertFalse(server.server.requests().contains(prepare));

        // Emptied again so the resumed check reads the server instead of an answer cached while
        // paused.
        QuavilorApi.clearCache();
        controller.resume();
        // Await.until returns whether its condition held, so the test asserts that the PUT came
        // once the screen resumed.
        assertTrue(Await.until(() -> server.server.requests().contains(prepare)));
    }

    /** An update downloaded while the lock is not yet found is not downloaded again when the screen comes back. */
    @Test
    public void aDownloadedUpdateIsNotFetchedAgainOnResume() throws Exception {
        server.server.setFirmware(lockId, "fw-2", IMAGE);
        ActivityController<CheckUpdateActivity> controller = build().setup();
        // No scan result is queued in this test, so after the download the screen stays on this
        // detecting message.
        final String detecting = controller.get().getString(R.string.dialog_message_detecting_quavilor);
        Await.until(() -> detecting.equals(((TextView) controller.get().findViewById(R.id.title_text_view)).getText().toString()));
        controller.pause().resume();
        int[] rounds = {0};
        // Twenty polls only give a second download time to show up.
        Await.until(() -> ++rounds[0] >= 20);
        assertEquals(1, Collections.frequency(server.server.requests(), "GET /api/firmware-images/fw-2"));
    }

    /** Paused and resumed while a request or the download is under way, the screen runs one request chain and one download. */
    @Test
    public void resumedMidRequestOrDownloadRunsOneChain() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are queued in this list instead of run, so the test decides when the download
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        server.server.setFirmware(lockId, "fw-2", IMAGE);
        // Paused and resumed before the first request's answer reaches the main looper
        ActivityController<CheckUpdateActivity> controller = build().create().start().postCreate(null).resume().pause().resume().visible();
        // Waits until the download has been queued behind the early pause and resume.
        assertTrue(Await.until(() -> !downloads.isEmpty()));
        controller.pause().resume();
        // The single queued download runs only after a second pause and resume.
        downloads.remove(0).run();

        final String detecting = controller.get().getString(R.string.dialog_message_detecting_quavilor);
        Await.until(() -> detecting.equals(((TextView) controller.get().findViewById(R.id.title_text_view)).getText().toString()));
        String prepare = "PUT /api/locks/" + lockId + "/firmwares/fw-2";
        int[] rounds = {0};
        // Polls twenty times, or stops early if a second PUT appears.
        Await.until(() -> Collections.frequency(server.server.requests(), prepare) > 1 || ++rounds[0] >= 20);
        // The request log is the failure message, so a second chain shows in the output.
        assertEquals(server.server.requests().toString(), 1, Collections.frequency(server.server.requests(), prepare));
        // Running that download queued no other download.
        assertEquals(Collections.emptyList(), downloads);
    }

    /** With Bluetooth off the check asks the system to turn it on. */
    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // Bluetooth is turned off before the screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        server.server.setFirmware(lockId, "fw-2", IMAGE);
        CheckUpdateActivity activity = open();
        // The screen asks for the adapter to be enabled through an activity started for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
