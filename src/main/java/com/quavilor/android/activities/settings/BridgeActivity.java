/*
 * Shows a lock's bridge status (Wi-Fi and Bluetooth signal, network, last connection time) and
 * lets the user restart or unpair that bridge. onCreate binds the views, loads the lock named by
 * the intent extra and builds the poll runnable. onResume draws the views and starts polling, and
 * onPause stops it. Each poll fetches the lock, replaces the lock field, redraws, and schedules
 * the next poll from its own callback. Restart and unpair each send one request for the lock's
 * last bridge, and a successful unpair closes the screen.
 */
package com.quavilor.android.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Bridge;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BridgeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bridge_wifi_signal_strength_text_view)
    AppCompatTextView wifiSignalStrengthTextView;
    @BindView(R.id.bridge_bluetooth_signal_strength_text_view)
    AppCompatTextView bluetoothSignalStrengthTextView;
    @BindView(R.id.bridge_network_text_view)
    AppCompatTextView mNetworkTextView;
    @BindView(R.id.bridge_last_connected_text_view)
    AppCompatTextView mLastConnectedTextView;

    /**
     * Replaced as a whole by each successful poll; every view helper reads it, and falls back to
     * unknown text or 0 when it or its connected field is null.
     */
    private Lock lock;

    private Context context;
    private Handler handler;

    private Runnable refreshRunnable;
    /**
     * Keeps the latest poll request so that stopPolling can cancel it.
     */
    private Call<Lock> fetchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_layout);
        ButterKnife.bind(this);

        // Must be set before loadLock, because the lock-not-found dialog is shown with this
        // context.
        context = this;
        loadLock(getIntent());
        setupToolbar(toolbar, R.string.bridge, true);
        // Must run in onCreate, because onResume's startPolling posts the handler and runnable
        // built here.
        setupPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws from the lock already held, so the screen is filled before the first poll answers.
        refreshViews();
        startPolling();
    }

    @Override
    protected void onPause() {
        stopPolling();
        super.onPause();
    }

    @OnClick(R.id.settings_bridge_restart_button)
    public void restartBridgeClicked() {
        restartBridge();
    }

    @OnClick(R.id.settings_bridge_un_pair_button)
    public void unPairClicked() {
        unPairBridge();
    }

    private void loadLock(Intent intent) {
        // Without the extra, lock stays null and the view helpers show unknown values.
        if (intent.hasExtra("parameter_lock_id")) {
            lock = Lock.getLock(intent.getStringExtra("parameter_lock_id"));
            if (lock == null) {
                DialogUtils.showLockNotFoundError(context);
                finish();
            }
        }
    }

    // Periodically re-fetches the lock so the bridge status stays current
    private void setupPolling() {
        // Created on the main thread, so the runnable and the view updates it leads to run there
        // too.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                fetchLock();
            }
        };
    }

    private void fetchLock() {
        QuavilorClient client = QuavilorApplication.getClient();

        // With no client, no next poll is queued, so polling stays stopped until the next
        // onResume.
        if (client == null) {
            return;
        }
        // The next poll is scheduled only from this call's response or failure, so requests never
        // overlap. The 2500 ms gap counts from each response, not at a fixed rate.
        fetchCall = client.getLock(lock.getId());
        fetchCall.enqueue(new Callback<Lock>() {
            @Override
            public void onResponse(Call<Lock> call, Response<Lock> response) {
                // Once the activity is finishing, its views are not touched and no further poll is
                // queued.
                if (!isFinishing()) {
                    if (response.isSuccessful()) {
                        lock = response.body();
                        refreshViews();
                    }
                    else {
                        // A failed status still keeps polling; the status code is only handed to
                        // the session-expiry check.
                        ClientUtils.checkUserSessionExpired(BridgeActivity.this, response.code());
                    }
                    handler.postDelayed(refreshRunnable, 2500L);
                }
            }

            @Override
            public void onFailure(Call<Lock> call, Throwable t) {
                // A failed fetch is polled again as a failed status is; a fetch canceled by
                // onPause is not, as onResume polls again.
                if (!isFinishing() && !call.isCanceled()) {
                    handler.postDelayed(refreshRunnable, 2500L);
                }
            }
        });
    }

    /**
     * Each helper returns the unknown string when its data is missing, so the four views are
     * always set.
     */
    private void refreshViews() {
        String wifiSignal = wifiSignalText();
        String bleSignal = bleSignalText();
        String network = networkName();
        String lastConnected = lastConnectedText();

        wifiSignalStrengthTextView.setText(getString(R.string.wifi_signal_strength, wifiSignal));
        bluetoothSignalStrengthTextView.setText(getString(R.string.bluetooth_signal_strength, bleSignal));
        mNetworkTextView.setText(getString(R.string.connected_network, network));
        mLastConnectedTextView.setText(getString(R.string.last_connected_date, lastConnected));
    }

    private String wifiSignalText() {
        return signalStrengthText(wifiSignalQuality(), wifiRssi());
    }

    private String bleSignalText() {
        return signalStrengthText(bleSignalQuality(), bleRssi());
    }

    private String networkName() {
        if (isLockConnected() && lock.getLastBridge() != null) {
            return lock.getLastBridge().getAssociatedWifiSsid();
        }
        return getString(R.string.unknown);
    }

    private String lastConnectedText() {
        if (isLockConnected() && lock.getLastBridge() != null) {
            if (lock.getLastBridge().getConnectedLock() != null) {
                Date date = lock.getLastBridge().getConnectedLock().getLastConnected();
                // Formats month/day/year and then a 24-hour hour:minute, with the US locale so the
                // digits and the order do not follow the device settings.
                return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(date);
            }
        }
        return getString(R.string.unknown);
    }

    /**
     * Quality 3, 2 and 1 pick the good, average and poor strings, with the RSSI placed in them;
     * any other value, including the 0 the helpers return when data is missing, gives unknown. For
     * example, quality 2 with RSSI -60 gives the average string formatted with -60.
     */
    private String signalStrengthText(int qualityLevel, int rssiLevel) {
        String signalStrengthText;
        switch (qualityLevel) {
            case 3:
                signalStrengthText = getString(R.string.good_signal_strength, rssiLevel);
                break;
            case 2:
                signalStrengthText = getString(R.string.average_signal_strength, rssiLevel);
                break;
            case 1:
                signalStrengthText = getString(R.string.poor_signal_strength, rssiLevel);
                break;
            default:
                signalStrengthText = getString(R.string.unknown);
                break;
        }
        return signalStrengthText;
    }

    private int wifiSignalQuality() {
        // A result of 0 means no data and is shown as unknown by signalStrengthText.
        int signalQuality = 0;
        if (isLockConnected() && lock.getLastBridge() != null) {
            signalQuality = lock.getLastBridge().getWifiSignalStrengthQuality();
        }
        return signalQuality;
    }

    private int wifiRssi() {
        // The 0 fallback is only ever displayed if the quality is 1 to 3.
        int rssi = 0;
        if (isLockConnected() && lock.getLastBridge() != null) {
            if (lock.getLastBridge().getAssociatedWifiRssi() != null) {
                rssi = lock.getLastBridge().getAssociatedWifiRssi();
            }
        }
        return rssi;
    }

    private int bleSignalQuality() {
        int signalQuality = 0;
        if (isLockConnected() && lock.getLastBridge() != null) {
            signalQuality = lock.getLastBridge().getBleSignalStrengthQuality();
        }
        return signalQuality;
    }

    /**
     * Reads the Bluetooth RSSI from the bridge's connected-lock record, and gives 0 if any link in
     * that chain is null.
     */
    private int bleRssi() {
        int rssi = 0;
        if (isLockConnected() && lock.getLastBridge() != null) {
            if (lock.getLastBridge().getConnectedLock() != null) {
                if (lock.getLastBridge().getConnectedLock().getBleRssi() != null) {
                    rssi = lock.getLastBridge().getConnectedLock().getBleRssi();
                }
            }
        }
        return rssi;
    }

    /**
     * Counts the lock as connected whenever its connected field is non-null, whatever that field
     * holds.
     */
    private boolean isLockConnected() {
        return lock != null && lock.getConnected() != null;
    }

    private void startPolling() {
        // The first poll after a resume runs 2500 ms later, not at once.
        handler.postDelayed(refreshRunnable, 2500L);
    }

    private void stopPolling() {
        // A null token removes every pending callback and message on this handler, including the
        // queued refresh. A fetch in flight is canceled, so its answer schedules no poll.
        handler.removeCallbacksAndMessages(null);
        // Null until the first poll has been sent.
        if (fetchCall != null) {
            fetchCall.cancel();
        }
    }

    private void restartBridge() {
        // Without a network, an error dialog is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoNetworkError(this);
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();

        Bridge bridge = lock.getLastBridge();
        // If there is no client or no last bridge, nothing happens and nothing is shown.
        if (client != null && bridge != null) {
            client.restartBridge(bridge.getUuid(), true).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // A success shows nothing; the next polls show the bridge's new state.
                    if (!response.isSuccessful()) {
                        Toast.makeText(BridgeActivity.this, R.string.bridge_restart_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Toast.makeText(BridgeActivity.this, R.string.bridge_restart_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void unPairBridge() {
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoNetworkError(this);
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();

        Bridge lastBridge = lock.getLastBridge();
        if (client != null && lastBridge != null) {
            // Unpairing is sent through pairLock, with the last bridge's UUID, this lock's id and
            // false.
            client.pairLock(lastBridge.getUuid(), lock.getId(), false).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.isSuccessful()) {
                        // On success the screen closes, since the lock has no bridge left to show.
                        finish();
                    } else {
                        Toast.makeText(BridgeActivity.this, R.string.bridge_un_pair_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Toast.makeText(BridgeActivity.this, R.string.bridge_un_pair_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
