/*
 * Collects the Wi-Fi network name and password for bridge setup. At creation the spinner shows a
 * single "detecting" placeholder and stays disabled while a Wi-Fi scan runs. Each scan-results
 * broadcast merges the current connection and the named scan results into the spinner, dropping
 * the placeholder the first time and enabling the spinner. Continue checks both fields, stores
 * them in setupInfo and starts the blink-up step for a result. A result code of 8 from that step
 * finishes this screen with the same code.
 */
package com.quavilor.android.activities.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quavilor.android.other.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class SetupBridgeInfoActivity extends SetupBaseActivity {

  private Context activityContext;

  /**
   * Taken from the application context in startNetworkScan and read again by every later scan
   * callback.
   */
  private WifiManager wifiManager;

  @BindView(R.id.toolbar)                  Toolbar            toolbar;
  @BindView(R.id.root_view)                LinearLayout       rootView;
  @BindView(R.id.network_spinner)          AppCompatSpinner   networkSpinner;
  @BindView(R.id.network_error_text_view)  AppCompatTextView  networkErrorTextView;
  @BindView(R.id.wifi_password_edit_text)  AppCompatEditText  passwordEditText;
  @BindView(R.id.wifi_password_input_layout)  TextInputLayout passwordInputLayout;

  private ArrayAdapter<String> networkAdapter;

  /**
   * validateInputs sets it to true and either check can clear it; both checks always run, so both
   * errors can show at once.
   */
  private boolean hasValidInput;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup_bridge_info_layout);
    ButterKnife.bind(this);
    activityContext = SetupBridgeInfoActivity.this;

    setupToolbar(toolbar, R.string.title_setup_bridge, true);

    setupNetworkSpinner();

    startNetworkScan();
  }

  @Override
  protected void onDestroy() {
    // Removes any password error left on the input layout before the activity goes away.
    clearPasswordError();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result 8 is passed up unchanged so the screen that opened this one receives it too; any
    // other result keeps this screen open.
    if (resultCode == 8) {
      setResult(8);
      finish();
    }
  }

  @OnClick(2131296718)
  public void continueClicked() {
    validateAndProceed();
  }

  private void setupNetworkSpinner() {
    // Each SSID is shown in android.R.id.text1 of the platform's simple spinner layout.
    networkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, android.R.id.text1);
    networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    networkSpinner.setAdapter(networkAdapter);
    // Stays disabled until the first non-empty network list replaces the placeholder.
    networkSpinner.setEnabled(false);

    networkAdapter.add(getString(R.string.setup_detecting_networks));
    networkAdapter.notifyDataSetChanged();
  }

  private void startNetworkScan() {
    wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    // Every SCAN_RESULTS_AVAILABLE broadcast triggers a merge, not just the first, so later scans
    // can add more networks.
    registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        collectScanResults();
      }
    }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    wifiManager.startScan();
  }

  private void collectScanResults() {
    List<WifiNetwork> networks = new ArrayList<>();
    // The connected network goes first, so it leads the list when the placeholder is cleared.
    WifiNetwork current = getCurrentNetwork();
    if (current != null) networks.add(current);
    for (ScanResult result : wifiManager.getScanResults()) {
      // Scan results with an empty SSID are skipped.
      if (result.SSID.isEmpty()) continue;
      WifiNetwork network = new WifiNetwork(result);
      // contains uses WifiNetwork.equals; populateNetworkSpinner also checks by SSID against names
      // already in the adapter.
      if (!networks.contains(network)) {
        networks.add(network);
      }
    }
    populateNetworkSpinner(networks);
  }

  private void populateNetworkSpinner(final List<WifiNetwork> networkList) {
    // An empty list leaves the placeholder and the disabled spinner as they are.
    if (networkList.size() == 0) {
      return;
    }

    // The placeholder is cleared only while it is still item 0, which means on the first non-empty
    // merge; later merges only append.
    if (networkAdapter.getItem(0).equals(getString(R.string.setup_detecting_networks))) {
      networkAdapter.clear();
    }

    for (WifiNetwork network : networkList) {
      boolean exists = false;
      // Linear check by SSID string: with "Home" already in the adapter, the list ["Home", "Cafe"]
      // appends only "Cafe".
      for (int i = 0; i < networkAdapter.getCount(); i++) {
        if (networkAdapter.getItem(i).equals(network.ssid)) {
          exists = true;
          break;
        }
      }

      if (exists) {
        continue;
      } else {
        networkAdapter.add(network.ssid);
      }
    }
    networkAdapter.notifyDataSetChanged();
    networkSpinner.setEnabled(true);
  }

  private WifiNetwork getCurrentNetwork() {
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo == null) return null;
    return new WifiNetwork(wifiInfo);
  }

  private void validateAndProceed() {
    // The keyboard is hidden first, whatever the outcome of validation.
    KeyboardUtils.hideKeyboard(activityContext, rootView);

    validateInputs();

    if (!hasValidInput) {
      return;
    }

    // Validation has passed, so the selection is a scanned SSID and not the placeholder.
    String ssid = (String)networkSpinner.getSelectedItem();

    setupInfo.setSsid(ssid);
    setupInfo.setWifiPassword(passwordEditText.getText().toString());

    Intent intent = createSetupIntent(activityContext, SetupBridgeBlinkUpActivity.class);
    // Request code 14; onActivityResult looks only at the result code, not at this request code.
    startActivityForResult(intent, 14);
  }

  private void validateInputs() {
    hasValidInput = true;
    validateNetwork();
    validatePassword();
  }

  private void validateNetwork() {
    // Only the placeholder text counts as invalid; any scanned SSID passes.
    if (((String)networkSpinner.getSelectedItem()).equals(getString(R.string.setup_detecting_networks))) {
      hasValidInput = false;
      networkErrorTextView.setVisibility(View.VISIBLE);
      networkErrorTextView.setText(R.string.invalid_network);
    } else {
      networkErrorTextView.setVisibility(View.GONE);
    }
  }

  private void validatePassword() {
    // Any non-empty password passes, even one made only of spaces.
    if (passwordEditText.getText().toString().isEmpty()) {
      hasValidInput = false;
      passwordInputLayout.setErrorEnabled(true);
      passwordInputLayout.setError(getString(R.string.password_empty));
    } else {
      passwordInputLayout.setError(null);
      passwordInputLayout.setErrorEnabled(false);
    }
  }

  private void clearPasswordError() {
    passwordInputLayout.setError(null);
    passwordInputLayout.setErrorEnabled(false);
  }
}
