/*
 * Collects a lock name, a street address and a Wi-Fi network for setup, stores them in the shared
 * setupInfo, then starts the BlinkUp step. onCreate fills in the name, puts a placeholder item in
 * a disabled network spinner, and starts a Wi-Fi scan; each scan-results broadcast merges the
 * current connection and the scanned SSIDs into the spinner. The share-location button shows a
 * progress dialog and requests location, and onLocationFound fills the street field once an
 * accurate enough fix with an address arrives. Continue validates the name and the network choice
 * before saving, and a result code 8 from the next step is passed back and closes this screen.
 */
package com.quavilor.android.activities.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.activities.setup.wifi.WifiNetwork;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class SetupCrowdfundedInfoActivity extends SetupBaseActivity implements LocationHelper.LocationCallback {

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lock_name_edit_text)
    AppCompatEditText lockNameEditText;

    @BindView(R.id.lock_name_input_layout)
    TextInputLayout lockNameInputLayout;

    @BindView(R.id.lock_street_edit_text)
    AppCompatEditText lockStreetEditText;

    @BindView(R.id.lock_street_input_layout)
    TextInputLayout lockStreetInputLayout;

    @BindView(R.id.network_spinner)
    AppCompatSpinner networkSpinner;

    @BindView(R.id.network_error_text_view)
    AppCompatTextView networkErrorTextView;

    private Context context;
    private WifiManager wifiManager;
    private ArrayAdapter<String> networkAdapter;

    /**
     * Set to true by validateForm, then cleared by any validator that fails; saveAndContinue reads
     * it right after validation.
     */
    private boolean formValid;
    private LocationHelper locationHelper;
    /**
     * Set together with lastAddress, only when a fix passes the accuracy checks and has an address
     * line; its accuracy is the bar later fixes must meet.
     */
    private Location lastLocation;
    /**
     * Its coordinates, not those of lastLocation, are what saveAndContinue writes to setupInfo.
     */
    private Address lastAddress;
    /**
     * Null until the share-location button is first clicked, so onResume checks for null before
     * asking whether it is showing.
     */
    private android.support.v7.app.AlertDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_crowdfunded_info_layout);
        ButterKnife.bind(this);
        this.context = this;

        setupToolbar(toolbar, R.string.title_setup_crowdfunded_info, true);
        setupLocationHelper();
        prefillLockName();
        setupNetworkSpinner();
        startWifiScan();
    }

    @Override
    protected void onDestroy() {
        clearLockNameError();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops location updates while the screen is hidden; onResume restarts them only if the
        // dialog is still waiting for a fix.
        locationHelper.stopLocationUpdates(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location dialog still waits for a fix: the updates onPause stopped start again.
        if (progressDialog != null && progressDialog.isShowing()) {
            locationHelper.requestLocation(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked and the request code is ignored; any code other than 8
        // leaves this screen open so the user can retry.
        switch (resultCode) {
            case 8:
                setResult(8);
                finish();
                break;
        }
    }

    @OnClick(R.id.share_location_button)
    public void useLocationClicked() {
        // The dialog is dismissed only in onLocationFound, once a fix accurate enough arrives.
        progressDialog = DialogUtils.showProgressDialog(context, getString(R.string.dialog_message_determining_location), false);
        progressDialog.show();
        locationHelper.requestLocation(this);
    }

    @OnClick(2131296718)
    public void continueClicked() {
        // Validation and saving happen in saveAndContinue; an invalid form leaves the user on this
        // screen with errors shown.
        saveAndContinue();
    }

    private void setupLocationHelper() {
        locationHelper = new LocationHelper(this);
    }

    private void prefillLockName() {
        if (User.getCurrentUser() != null) {
            // The name comes from setupInfo, not from the user; it is filled in only when a user
            // is logged in.
            lockNameEditText.setText(setupInfo.getName());
        }
    }

    private void setupNetworkSpinner() {
        // Items are plain SSID strings shown in the platform text1 view, so later code compares
        // adapter items to SSIDs with equals.
        networkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                android.R.id.text1);
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpinner.setAdapter(networkAdapter);
        // Stays disabled until updateNetworkList adds real networks; validateNetwork treats the
        // placeholder added below as "no network chosen".
        networkSpinner.setEnabled(false);

        networkAdapter.add(getString(R.string.setup_detecting_networks));
        networkAdapter.notifyDataSetChanged();
    }

    private void startWifiScan() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Every scan-results broadcast reruns onWifiScanResults, so the list can grow over several
        // broadcasts.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onWifiScanResults();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        wifiManager.startScan();
    }

    private void onWifiScanResults() {
        List<WifiNetwork> networks = new ArrayList<>();

        WifiNetwork currentNetwork = buildCurrentNetwork();
        // The current connection goes first so its SSID comes before any scanned network in the
        // adapter.
        if (currentNetwork != null) networks.add(currentNetwork);

        List<ScanResult> scanResults = wifiManager.getScanResults();

        for (ScanResult result : scanResults) {
            // Networks with an empty SSID cannot be picked by name and are skipped.
            if (result.SSID.isEmpty()) continue;
            WifiNetwork network = new WifiNetwork(result);
            // Duplicates within one scan are dropped using WifiNetwork equality; updateNetworkList
            // also drops SSIDs already in the adapter.
            if (!networks.contains(network)) networks.add(network);
        }

        updateNetworkList(networks);
    }

    private void updateNetworkList(List<WifiNetwork> networks) {
        // With nothing found, the placeholder stays and the spinner remains disabled.
        if (networks.size() == 0) return;

        // The placeholder can only be at index 0 before the first non-empty update, so it is
        // cleared once. Example: ["detecting"] with networks [A, B] becomes [A, B]; a later
        // broadcast with [B, C] adds only C, giving [A, B, C].
        if (networkAdapter.getItem(0).equals(getString(R.string.setup_detecting_networks))) {
            networkAdapter.clear();
        }

        for (WifiNetwork network : networks) {
            boolean alreadyExists = false;
            for (int i = 0; i < networkAdapter.getCount(); i++) {
                if (networkAdapter.getItem(i).equals(network.ssid)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (alreadyExists) continue;
            networkAdapter.add(network.ssid);
        }
        networkAdapter.notifyDataSetChanged();
        networkSpinner.setEnabled(true);
    }

    private WifiNetwork buildCurrentNetwork() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return null;
        return new WifiNetwork(wifiInfo);
    }

    private void saveAndContinue() {
        KeyboardUtils.hideKeyboard(context, rootView);

        // Both validators always run, so the name error and the network error can show together.
        validateForm();
        if (!formValid) return;

        String lockName = lockNameEditText.getText().toString().trim();
        setupInfo.setName(lockName);

        String street = lockStreetEditText.getText().toString().trim();
        setupInfo.setStreet(street);

        // Without an accepted fix, setupInfo keeps whatever coordinates it already had.
        if (lastAddress != null) {
            setupInfo.setLatitude(lastAddress.getLatitude());
            setupInfo.setLongitude(lastAddress.getLongitude());
        }

        // validateNetwork has already rejected the placeholder, so this is a real SSID.
        String ssid = (String) networkSpinner.getSelectedItem();
        setupInfo.setSsid(ssid);

        Intent intent = createSetupIntent(context, SetupBlinkUpActivity.class);
        // Request code 14; a result code 8 from that step is handled in onActivityResult.
        startActivityForResult(intent, 14);
    }

    private void validateForm() {
        // Reset first so a failure from an earlier click does not block a now-valid form; the
        // validators only ever clear it.
        formValid = true;

        validateLockName();
        validateNetwork();
    }

    private void validateLockName() {
        if (lockNameEditText.getText().toString().trim().isEmpty()) {
            formValid = false;
            lockNameInputLayout.setErrorEnabled(true);
            lockNameInputLayout.setError(getString(R.string.required_field_missing));
        } else {
            lockNameInputLayout.setError(null);
            lockNameInputLayout.setErrorEnabled(false);
        }
    }

    private void validateNetwork() {
        // Selecting the placeholder counts as no network chosen.
        if (((String) networkSpinner.getSelectedItem()).equals(getString(R.string.setup_detecting_networks))) {
            formValid = false;
            networkErrorTextView.setVisibility(View.VISIBLE);
            networkErrorTextView.setText(R.string.invalid_network);
        } else {
            networkErrorTextView.setVisibility(View.GONE);
        }
    }

    private void clearLockNameError() {
        lockNameInputLayout.setError(null);
        lockNameInputLayout.setErrorEnabled(false);
    }

    @Override
    public void onLocationFound(Location location, Address address) {
        // Accuracy is a radius in meters, so a larger value is worse. Example: after accepting a
        // 50 m fix, a later 80 m fix is ignored.
        if (lastLocation != null && lastLocation.getAccuracy() < location.getAccuracy()) return;

        // ignore fixes that are too inaccurate and keep waiting for a better one
        float acceptableAccuracy = 120.0f;

        // Example: a 150 m fix is ignored and updates keep running, while a 90 m fix is accepted.
        if (location.getAccuracy() > acceptableAccuracy) return;

        // Updates stop as soon as a fix is accepted, even if it then turns out to have no usable
        // address.
        locationHelper.stopLocationUpdates(this);

        String addressText = address == null ? null : address.getAddressLine(0);
        // No address line: the dialog closes, the street field and the stored location stay as
        // they were, and the user must press the button again.
        if (addressText == null || addressText.isEmpty()) {
            progressDialog.dismiss();
            return;
        }

        lastAddress = address;
        lastLocation = location;
        lockStreetEditText.setText(addressText);
        progressDialog.dismiss();
    }
}
