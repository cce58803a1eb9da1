/*
 * Fetches firmware for one lock and then hands the downloaded file, together with the matching
 * Bluetooth LE device, to DfuActivity. Three server requests run one after another (firmware id,
 * prepare, URL), and each one repeats itself until it gets a usable answer. A download then
 * follows, and the file's extension is checked. At the same time a scan looks for a device whose
 * address contains the hardware id. The firmwareCall, paused and downloader fields keep only one
 * request or download going at a time. onResume restarts the chain at the first step not yet done,
 * and launchDfuWhenReady leaves the screen once both the file and the device are ready.
 */
package com.quavilor.android.activities.firmware;

import android.app.LoaderManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.firmware.LeScanner;
import com.quavilor.android.other.FileDownloader;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.FirmwareResponse;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the loader callbacks for picking a file by URI, the scanner's device callback and the
 * downloader's listener, and all of them end up in launchDfuWhenReady.
 */
public class CheckUpdateActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, LeScanner.DeviceFoundListener, FileDownloader.Listener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.spinning_arrow)
    AppCompatImageView spinningArrow;

    @BindView(R.id.title_text_view)
    AppCompatTextView titleTextView;

    @BindView(R.id.message_text_view)
    AppCompatTextView messageTextView;

    private RotateAnimation spinAnimation;
    private BluetoothDevice bluetoothDevice;
    private LeScanner bluetoothScanner;
    /**
     * Matched, without case, against the device address with its colons removed in onDeviceFound.
     */
    private String hardwareId;
    private String lockUuid;
    private String firmwareUrl;
    private String firmwareId;
    private String filename;
    /**
     * Set once the prepare request has been accepted; onResume then skips the prepare step.
     */
    private boolean requested;
    /**
     * Set only when the downloaded file passes validateFileType, so a file with the wrong
     * extension never counts as downloaded.
     */
    private boolean downloadComplete;
    // Set while the screen is paused: the request chain stops, and onResume starts it again
    private boolean paused;
    // The request in flight, until its answer comes: onResume then starts none, as that answer goes on with the chain
    private Call<FirmwareResponse> firmwareCall;
    // The download under way; onResume starts no second one beside it
    private FileDownloader downloader;
    private Uri fileStream;
    private String filePath;
    private Uri initFileStream;
    private String initFilePath;
    private int fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_fetch_file_layout);

        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.title_firmware_download, true);

        checkBleSupport();
        // checkBleSupport may already have called finish(); returning here skips setup of a screen
        // that is closing.
        if (isFinishing()) {
            return;
        }

        if (!isBluetoothEnabled()) {
            requestEnableBluetooth();
        }

        // The extras must be present; both ids come from the launching intent and stay fixed for
        // the life of the screen.
        hardwareId = getIntent().getExtras().getString("param_hardware_id", "");
        lockUuid = getIntent().getExtras().getString("param_lock_uuid");
        fileType = DfuBaseService.TYPE_AUTO;

        // Restores progress after re-creation; firmwareId is not among the saved values, so after
        // a restore onResume starts again from the id request.
        if (savedInstanceState != null) {
            fileType = savedInstanceState.getInt("file_type");

            filePath = savedInstanceState.getString("file_path");
            fileStream = savedInstanceState.getParcelable("file_stream");

            initFilePath = savedInstanceState.getString("init_file_path");
            initFileStream = savedInstanceState.getParcelable("init_file_stream");

            firmwareUrl = savedInstanceState.getString("firmware_url");
            requested = savedInstanceState.getBoolean("requested");
            filename = savedInstanceState.getString("filename");
            downloadComplete = savedInstanceState.getBoolean("download_complete");
        }
        bluetoothScanner = new LeScanner(this, this);

        initSpinAnimation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("file_type", fileType);

        outState.putString("file_path", filePath);
        outState.putParcelable("file_stream", fileStream);

        outState.putString("init_file_path", initFilePath);
        outState.putParcelable("init_file_stream", initFileStream);

        outState.putString("firmware_url", firmwareUrl);
        outState.putBoolean("requested", requested);
        outState.putString("filename", filename);
        outState.putBoolean("download_complete", downloadComplete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // The arrow spins for as long as the screen is visible; initSpinAnimation has set it to
        // repeat forever.
        spinningArrow.startAnimation(spinAnimation);

        // Picks the first step not yet done, for example firmwareId known, requested true and
        // firmwareUrl null leads to requestFirmwareUrl; each request guards itself against a call
        // already in flight.
        if (firmwareId == null) {
            requestFirmwareId();
        } else if (!requested) {
            requestFirmwarePrepare();
        } else if (firmwareUrl == null) {
            requestFirmwareUrl();
        } else if (!downloadComplete && (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED)) {
            downloadFirmware();
        }

        // Scanning runs only until the matching device is found; onPause stops it and the next
        // onResume restarts it while no device is known.
        if (bluetoothDevice == null) {
            startDeviceScan();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        bluetoothScanner.stopScan();
        super.onPause();
    }

    private void initSpinAnimation() {
        // Turns a full 360 degrees about the view's centre every 2000 ms at an even speed.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
    }


    private void startDeviceScan() {
        bluetoothScanner.startScan();
    }

    /**
     * The first link of the chain; it returns quietly when finishing, paused, a call is in flight
     * or no client exists, and in the last case nothing retries until the next onResume.
     */
    private void requestFirmwareId() {
        if (isFinishing() || paused || firmwareCall != null) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }

        Call<FirmwareResponse> call = client.requestFirmwareUuid(lockUuid);
        firmwareCall = call;
        // Retrofit delivers these callbacks on the main thread, so the fields can be changed here
        // without locking.
        call.enqueue(new Callback<FirmwareResponse>() {
            @Override
            public void onResponse(Call<FirmwareResponse> call, Response<FirmwareResponse> response) {
                // Cleared first so that the follow-up request, or the retry, passes the in-flight
                // guard.
                firmwareCall = null;
                if (response.isSuccessful()) {
                    // A successful response is taken to have a body.
                    String uuid = response.body().getFirmwareId();
                    if (uuid != null && !uuid.isEmpty()) {
                        firmwareId = uuid;

                        requestFirmwarePrepare();
                        return;
                    }
                } else {
                    // Error codes go to the session check, and then the request repeats below.
                    ClientUtils.checkUserSessionExpired(CheckUpdateActivity.this, response.code());
                }

                // Reached on an error code or an empty id; the retry happens at once with no delay
                // and stops only when paused or finishing.
                requestFirmwareId();
            }

            @Override
            public void onFailure(Call<FirmwareResponse> call, Throwable t) {
                firmwareCall = null;
                requestFirmwareId();
            }
        });
    }

    /**
     * Asks the server to prepare the firmware for this lock; a non-empty URL in the answer counts
     * as acceptance, but only the requested flag is kept, not the URL.
     */
    private void requestFirmwarePrepare() {
        if (isFinishing() || paused || firmwareCall != null) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }

        Call<FirmwareResponse> call = client.requestPrepareFirmware(lockUuid, firmwareId);
        firmwareCall = call;
        call.enqueue(new Callback<FirmwareResponse>() {
            @Override
            public void onResponse(Call<FirmwareResponse> call, Response<FirmwareResponse> response) {
                firmwareCall = null;
                if (response.isSuccessful()) {
                    String url = response.body().getFirmwareUrl();
                    if (url != null && !url.isEmpty()) {
                        requested = true;

                        requestFirmwareUrl();
                        return;
                    }
                } else {
                    ClientUtils.checkUserSessionExpired(CheckUpdateActivity.this, response.code());
                }

                requestFirmwarePrepare();
            }

            @Override
            public void onFailure(Call<FirmwareResponse> call, Throwable t) {
                firmwareCall = null;
                requestFirmwarePrepare();
            }
        });
    }

    /**
     * Polls for the final download URL; the answers "requested" and "pending" mean not ready yet,
     * so the request repeats until a real URL arrives.
     */
    private void requestFirmwareUrl() {
        if (isFinishing() || paused || firmwareCall != null) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            return;
        }

        Call<FirmwareResponse> call = client.requestFirmwareUrl(lockUuid, firmwareId);
        firmwareCall = call;
        call.enqueue(new Callback<FirmwareResponse>() {
            @Override
            public void onResponse(Call<FirmwareResponse> call, Response<FirmwareResponse> response) {
                firmwareCall = null;
                if (response.isSuccessful()) {
                    String url = response.body().getFirmwareUrl();
                    if (url != null && !url.isEmpty() && !url.equals("requested") && !url.equals("pending")) {
                        // Kept, and saved across re-creation, so onResume can go straight to the
                        // download.
                        firmwareUrl = url;

                        downloadFirmware();
                        return;
                    }
                } else {
                    ClientUtils.checkUserSessionExpired(CheckUpdateActivity.this, response.code());
                }

                requestFirmwareUrl();
            }

            @Override
            public void onFailure(Call<FirmwareResponse> call, Throwable t) {
                firmwareCall = null;
                requestFirmwareUrl();
            }
        });
    }

    private void checkBleSupport() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.firmware_ble_not_detected, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A device without an adapter counts as disabled.
     */
    private boolean isBluetoothEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 0);
    }

    private void validateFileType(String fileName) {
        // TYPE_AUTO accepts only zip, while other types accept hex or bin, in any case.
        final String extensionPattern = fileType == DfuBaseService.TYPE_AUTO ? "(?i)ZIP" : "(?i)HEX|BIN";

        // For example, "fw.ZIP" gives "zip", which matches "(?i)ZIP", so the file is marked
        // complete; any other extension shows a toast and closes the screen.
        if (getFileExtension(fileName).matches(extensionPattern)) {
            downloadComplete = true;

            launchDfuWhenReady();
        } else {
            Toast.makeText(this, R.string.file_status_invalid_type, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Obtains the file extension.
     *
     * @param path the file path
     * @return the extension of given file pointed by the given path
     */
    private static String getFileExtension(final String path) {
        // Examples: "a.ZIP" gives "zip"; ".zip" (dot at index 0) and "fw." (dot at the end) both
        // give "", and so does null.
        if (path == null) return "";

        final int lastDotIndex = path.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < path.length() - 1) {
            return path.substring(lastDotIndex + 1).toLowerCase();
        }
        return "";
    }

    /**
     * Each call makes a new FileDownloader and replaces the reference; its result comes back
     * through onComplete.
     */
    private void downloadFirmware() {
        downloader = new FileDownloader(CheckUpdateActivity.this, this);
        downloader.execute(firmwareUrl);
    }

    /**
     * Called both after the download is validated and when the device is found; whichever happens
     * second opens DfuActivity with the device, path and stream, and finishes this screen.
     */
    private void launchDfuWhenReady() {
        if (downloadComplete && bluetoothDevice != null && !isFinishing()) {
            Intent startIntent = new Intent(this, DfuActivity.class);
            startIntent.putExtra("param_device", bluetoothDevice);
            startIntent.putExtra("param_file_path", filePath);
            startIntent.putExtra("param_file_stream_uri", fileStream);

            startActivity(startIntent);
            finish();
        } else {
            // The file is ready but the device is not yet found, so the text switches to the
            // device-detection message; runOnUiThread lets this run from any thread.
            if (downloadComplete) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleTextView.setText(R.string.dialog_message_detecting_quavilor);
                        messageTextView.setText(R.string.dfu_detect_quavilor_message);
                    }
                });
            }
        }
    }

    /**
     * The downloaded name is taken as relative to the app's files directory, and the type is reset
     * to TYPE_AUTO, so only a zip passes validation.
     */
    private void onFileSelected(final String path) {
        this.filename = path;

        final File file = new File(getFilesDir(), this.filename);
        final String fileName = file.getName();
        filePath = file.getPath();
        fileType = DfuBaseService.TYPE_AUTO;

        validateFileType(fileName);
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The args must carry a "uri" parcelable; the loader queries it for all columns.
        final Uri uri = args.getParcelable("uri");
        return new CursorLoader(this, uri, null, null, null, null);
    }

    /**
     * A reset loader drops the chosen file so that no stale path remains.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        filePath = null;
        fileStream = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    /**
     * Reads only the first row; a missing or empty DATA column keeps the earlier filePath, while
     * the display name is what gets validated.
     */
    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor data) {
        if (data != null && data.moveToNext()) {
            /*
             * Here we have to check the column indexes by name as we have requested for all. The order may be different.
             */
            final String fileName = data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            final int dataIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
            final String filePath = dataIndex == -1 ? null : data.getString(dataIndex);
            if (!TextUtils.isEmpty(filePath))
                this.filePath = filePath;
            validateFileType(fileName);
        } else {
            // An empty or null cursor clears the chosen file.
            filePath = null;
            fileStream = null;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, boolean isDfu) {
        // Addresses come in capitals, hardware ids in lower case
        if (device != null && device.getAddress() != null && device.getAddress().replace(":", "").toLowerCase().contains(hardwareId.toLowerCase())) {
            bluetoothDevice = device;
            // Scanning stops once the device is found; bluetoothDevice being non-null also stops
            // onResume from starting a new scan.
            bluetoothScanner.stopScan();

            launchDfuWhenReady();
        }
    }

    @Override
    public void onProgress(int percent) {
    }

    /**
     * The downloader reports the saved file name, which goes through the same path as a picked
     * file.
     */
    @Override
    public void onComplete(String fileName) {
        onFileSelected(fileName);
    }
}
