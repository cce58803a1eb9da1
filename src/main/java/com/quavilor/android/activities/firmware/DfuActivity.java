/*
 * Runs the firmware transfer to the lock, using the device, file path and stream that
 * CheckUpdateActivity passes in. Tapping upload starts DfuService through DfuServiceInitiator and
 * arms a 60-second timeout. A progress listener, registered from onResume to onPause, updates the
 * view and cancels that timeout. An error restarts the service once before reporting failure,
 * while completion or abort shows a toast and closes the screen. Pausing aborts any running
 * transfer, so the update must happen while this screen stays in front.
 */
package com.quavilor.android.activities.firmware;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.bluetooth.firmware.DfuService;
import com.quavilor.android.controls.view.UpdateView;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.dfu_update_view)
    UpdateView mUpdateView;

    @BindView(R.id.status_label)
    AppCompatTextView statusLabel;

    @BindView(R.id.prepare_lock_label)
    AppCompatTextView prepareLockLabel;

    @BindView(R.id.upload_button)
    AppCompatButton uploadButton;

    private BluetoothDevice bluetoothDevice;

    private String filePath;
    private Uri fileStream;
    private String initFilePath;
    private Uri initFileStream;
    private int fileType;

    /**
     * Runs timeoutRunnable on the main thread; the same instance is used to post it and to remove
     * it.
     */
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Allows exactly one automatic restart after an error; onUploadClicked resets it for each new
     * attempt.
     */
    private boolean retried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_update_layout);

        checkBleSupport();
        if (isFinishing()) {
            return;
        }

        if (!isBluetoothEnabled()) {
            requestEnableBluetooth();
        }

        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.firmware_update, true);
        // Keys match those set in CheckUpdateActivity.launchDfuWhenReady.
        bluetoothDevice = getIntent().getExtras().getParcelable("param_device");

        filePath = getIntent().getExtras().getString("param_file_path");
        fileStream = getIntent().getExtras().getParcelable("param_file_stream_uri");
        fileType = DfuBaseService.TYPE_AUTO;

        // Saved values override the intent's values after re-creation.
        if (savedInstanceState != null) {
            fileType = savedInstanceState.getInt("file_type");

            filePath = savedInstanceState.getString("file_path");
            fileStream = savedInstanceState.getParcelable("file_stream");

            initFilePath = savedInstanceState.getString("init_file_path");
            initFileStream = savedInstanceState.getParcelable("init_file_stream");
        }

        // A transfer already running hides the link to the lock preparation screen.
        if (isDfuServiceRunning()) {
            prepareLockLabel.setVisibility(View.INVISIBLE);
        }

        // Keeps the screen on, so the device does not sleep, which would pause the screen and
        // abort the transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();
        // Aborts the update if no progress is reported in time
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Reached only when no progress has been reported within the 60 seconds after
                // startDfuService.
                abortDfu();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadButton.setEnabled(true);
                        prepareLockLabel.setVisibility(View.VISIBLE);

                        Toast.makeText(DfuActivity.this, R.string.firmware_failed_dfu_start, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("file_type", fileType);

        outState.putString("file_path", filePath);
        outState.putParcelable("file_stream", fileStream);

        outState.putString("init_file_path", initFilePath);
        outState.putParcelable("init_file_stream", initFileStream);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Progress is only heard while the screen is visible; the matching unregister is in
        // onPause.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);

        // Resets the controls on each return, because onPause has aborted any transfer.
        prepareLockLabel.setVisibility(View.VISIBLE);
        uploadButton.setEnabled(true);
    }


    @Override
    protected void onPause() {
        super.onPause();

        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);

        // The timeout is removed before aborting, so it cannot fire after the screen has left.
        handler.removeCallbacks(timeoutRunnable);
        abortDfu();
    }

    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            statusLabel.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            statusLabel.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            statusLabel.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            statusLabel.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            statusLabel.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Waits 200 ms before showing the result and closing, and cancels the service's
            // notification at the same time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferSuccess();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransferCanceled();
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // Any progress cancels the pending timeout; only startDfuService posts it again.
            handler.removeCallbacks(timeoutRunnable);

            mUpdateView.setPercent(percent);
            mUpdateView.invalidate();

            // For example, currentPart 1 of partsTotal 2 shows the part text, while a single-part
            // image shows the plain uploading text.
            if (partsTotal > 1) {
                statusLabel.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                statusLabel.setText(R.string.dfu_status_uploading);
            }
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DfuBaseService.NOTIFICATION_ID);
                    // One restart, then the failure is shown and the upload can be tapped again
                    if (!retried) {
                        retried = true;
                        // The restart posts another 60-second timeout in startDfuService.
                        startDfuService();
                        return;
                    }
                    // The second error ends the attempt: the timeout is cancelled and the button
                    // and link are shown again.
                    handler.removeCallbacks(timeoutRunnable);
                    uploadButton.setEnabled(true);
                    prepareLockLabel.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.update_failed));
                }
            }, 200);
        }
    };


    @OnClick(R.id.upload_button)
    public void onUploadClicked() {
        // Tapping while a transfer is running does nothing.
        if (isDfuServiceRunning()) {
            return;
        }

        uploadButton.setEnabled(false);
        retried = false;
        startDfuService();
        statusLabel.setVisibility(View.VISIBLE);

        prepareLockLabel.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.prepare_lock_label)
    public void prepareLockClicked() {
        startActivity(new Intent(this, PrepareQuavilorUpdateActivity.class));
    }

    private void startDfuService() {
        // Addresses the device by its MAC address, turns off the service's own notification and
        // drops the bond after the update.
        final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                .setDeviceName(bluetoothDevice.getName())
                .setDisableNotification(true)
                .setKeepBond(false);

        // TYPE_AUTO sends the file as a zip; other types send a bin or hex with its init file.
        if (fileType == DfuBaseService.TYPE_AUTO) {
            starter.setZip(fileStream, filePath);
        } else {
            starter.setBinOrHex(fileType, fileStream, filePath).setInitFile(initFileStream, initFilePath);
        }

        starter.start(this, DfuService.class);
        Log.d("Firmware", "Starting service");

        // 60 * 1000 = 60000 ms before timeoutRunnable aborts, unless progress arrives first.
        handler.postDelayed(timeoutRunnable, 60 * 1000);
    }

    private void abortDfu() {
        // The abort request is only broadcast while the service is running.
        if (isDfuServiceRunning()) {
            // The DFU service listens on the androidx broadcast manager, not the support one
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            final Intent abortAction = new Intent(DfuBaseService.BROADCAST_ACTION);
            abortAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT);
            broadcastManager.sendBroadcast(abortAction);
        }
    }

    private void checkBleSupport() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(getString(R.string.firmware_ble_not_detected));
            finish();
        }
    }

    private boolean isBluetoothEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private void requestEnableBluetooth() {
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 0);
    }

    /**
     * Both outcomes close the screen after a toast.
     */
    private void onTransferSuccess() {
        showToast(getString(R.string.firmware_application_transfer_success));
        finish();
    }

    private void onTransferCanceled() {
        showToast(getString(R.string.firmware_application_transfer_canceled));
        finish();
    }

    private void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks through every running service (Integer.MAX_VALUE removes the limit) for one whose
     * class name equals DfuService.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
