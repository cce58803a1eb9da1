/*
 * Looks for a nearby lock or bridge over Bluetooth LE and, once the server recognises one, stores
 * its serial and type in setupInfo before opening the serial screen. Scanning runs from onResume
 * to onPause with a spinning arrow and a 20-second timeout. Devices without LE support, the
 * timeout and the manual button all go straight to the serial screen without a detected serial.
 * Each found device starts a server lookup, and the scanning flag makes any response that arrives
 * after scanning stopped be ignored.
 */
package com.quavilor.android.activities.setup;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.LockBluetoothController;
import com.quavilor.android.bluetooth.capability.BluetoothSupport;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.BridgeResponse;
import com.quavilor.android.retrofit.classes.CheckModelResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupDetectActivity extends SetupBaseActivity implements
        LockBluetoothController.DeviceScanListener {

    @BindView(R.id.detect_spinning_image_view)
    AppCompatImageView spinningArrowImageView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Context context;
    private RotateAnimation spinAnimation;
    private LockBluetoothController bluetoothScanner;
    private Handler handler;
    private Runnable scanTimeoutTask;
    /**
     * True only between startScanning and stopScanning; the first accepted server response clears
     * it through stopScanning, so later responses cannot open the serial screen a second time.
     */
    private boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_detect_layout);

        ButterKnife.bind(this);

        context = this;

        setupToolbar(toolbar, R.string.title_setup_detecting, true);
        setupBluetoothScanner();
        setupSpinAnimation();
        setupTimeoutHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (BluetoothSupport.isBluetoothLeSupported(this)) {
            startScanning();
        } else {
            // Without LE support there is nothing to scan for, so the user goes straight to manual
            // serial entry.
            openSerialSetup();
        }
    }

    @Override
    protected void onPause() {
        // Stopping here also cancels the timeout; onResume starts a new scan with a fresh
        // 20-second limit.
        stopScanning();
        super.onPause();
    }

    @OnClick(R.id.manual_setup_button)
    public void manualSetupClicked() {
        stopScanning();
        openSerialSetup();
    }

    private void setupBluetoothScanner() {
        bluetoothScanner = new LockBluetoothController(context);
    }

    private void setupSpinAnimation() {
        // Turns around the view's centre (0.5 of its own width and height), one full turn every
        // 2000 ms at constant speed, repeating until cleared.
        spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void setupTimeoutHandler() {
        handler = new Handler();

        scanTimeoutTask = new Runnable() {

            @Override
            public void run() {
                stopScanning();
                openSerialSetup();
            }
        };
    }

    private void startScanning() {
        setSpinning(true);
        bluetoothScanner.startDiscovery(this);
        scanning = true;
        // Gives up after 20000 ms; stopScanning removes this task, so a paused or finished scan
        // never fires it later.
        handler.postDelayed(scanTimeoutTask, 20000L);
    }

    private void stopScanning() {
        handler.removeCallbacks(scanTimeoutTask);
        bluetoothScanner.stopDiscovery();
        scanning = false;
        setSpinning(false);
    }

    private void setSpinning(final boolean spinning) {
        // Animation changes go through runOnUiThread, so setSpinning can be called from any
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (spinning) {
                    spinningArrowImageView.startAnimation(spinAnimation);
                } else {
                    spinningArrowImageView.clearAnimation();
                }
            }
        });
    }

    private void openSerialSetup() {
        Intent intent = createSetupIntent(context, SetupSerialActivity.class);
        // finish removes this screen from the back stack, so going back does not return to
        // scanning.
        startActivity(intent);
        finish();
    }

    private void checkLockModel(String serial) {
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            DialogUtils.showGenericError(context);
            return;
        }

        client.checkLockModelByHardware(serial).enqueue(new Callback<CheckModelResponse>() {
            @Override
            public void onResponse(Call<CheckModelResponse> call, Response<CheckModelResponse> response) {
                // A failed response or one arriving after scanning stopped is dropped after a
                // session-expiry check on its status code; the scan keeps running.
                if (!response.isSuccessful() || !scanning) {
                    ClientUtils.checkUserSessionExpired(SetupDetectActivity.this, response.code());
                    return;
                }

                CheckModelResponse checkModelResponse = response.body();
                // Stopping first cancels the timeout and clears scanning, so other pending lookups
                // are ignored.
                stopScanning();

                setupInfo.setSerialNumber(checkModelResponse.getSerial());
                setupInfo.setLockType(checkModelResponse.getModel());
                openSerialSetup();
            }

            @Override
            public void onFailure(Call<CheckModelResponse> call, Throwable t) {
            }
        });
    }

    private void checkBridgeSerial(String mac) {
        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            DialogUtils.showGenericError(context);
            return;
        }

        client.getBridgeSerialWithMac(mac).enqueue(new Callback<BridgeResponse>() {
            @Override
            public void onResponse(Call<BridgeResponse> call, Response<BridgeResponse> response) {
                if (!response.isSuccessful() || !scanning) {
                    ClientUtils.checkUserSessionExpired(SetupDetectActivity.this, response.code());
                    return;
                }

                BridgeResponse bridgeResponse = response.body();
                // A bridge the server returns no serial for is ignored, and scanning goes on.
                if (bridgeResponse.getBridgeSerial() == null) return;

                stopScanning();

                setupInfo.setSerialNumber(bridgeResponse.getBridgeSerial());
                setupInfo.setLockType(LockModel.BRIDGE);
                openSerialSetup();
            }

            @Override
            public void onFailure(Call<BridgeResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, String serial, boolean isBridge) {
        // Bridges are looked up by their Bluetooth MAC address, locks by the serial they
        // advertise.
        if (isBridge) {
            checkBridgeSerial(device.getAddress());
        } else {
            if (serial.startsWith("20000c2a")) {
                // The 8-character prefix is dropped. A serial equal to the prefix becomes empty
                // and is skipped by the next check.
                serial = serial.substring(8);
            }
            if (serial.trim().isEmpty()) return;
            checkLockModel(serial);
        }
    }
}
