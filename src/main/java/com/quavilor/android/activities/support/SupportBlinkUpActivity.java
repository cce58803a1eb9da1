/*
 * Lets the user send new Wi-Fi credentials to a device via BlinkUp. It scans for nearby networks
 * into a spinner and checks that a real network and a non-empty password were chosen. After
 * confirmation it hands them to BlinkupHelper.startSetup. When an accepted activity result comes
 * back, it polls the device's token status behind a waiting dialog, closing the screen on success
 * and reporting errors and timeouts in a dialog. The scan receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.quavilor.android.activities.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import com.electricimp.blinkup.BlinkupController;
import com.electricimp.blinkup.TokenStatusCallback;
import com.quavilor.android.R;
import com.quavilor.android.activities.setup.wifi.WifiNetwork;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.other.BlinkupHelper;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SupportBlinkUpActivity extends BaseActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.root_view)
  LinearLayout rootView;

  @BindView(R.id.network_spinner)
  AppCompatSpinner networkSpinner;

  @BindView(R.id.network_error_text_view)
  AppCompatTextView networkErrorTextView;

  @BindView(R.id.wifi_password_input_layout)
  TextInputLayout passwordInputLayout;

  @BindView(R.id.wifi_password_edit_text)
  AppCompatEditText passwordEditText;

  private Context context;
  private ArrayAdapter<String> networkAdapter;

  private WifiManager wifiManager;

  /**
   * Result of the last validateInputs call; only changeWifiClicked reads it.
   */
  private boolean valid;

  private BlinkupController blinkupController;

  /**
   * Kept so onDestroy can unregister the same receiver that startWifiScan registered.
   */
  private BroadcastReceiver scanReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.support_blink_up_layout);

    ButterKnife.bind(this);

    context = this;

    setupToolbar(toolbar, R.string.title_support, true);

    // Order matters: the spinner adapter must exist before the scan starts, since a scan-results
    // broadcast fills it through updateNetworkList.
    initController();
    setupNetworkSpinner();
    startWifiScan();
  }

  @Override
  protected void onDestroy() {
    clearPasswordError();
    unregisterReceiver(scanReceiver);

    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 14: result of the wifi selection screen
    if (requestCode == 14 || resultCode != RESULT_OK) {
      return;
    }
    // Reached only for an OK result whose request code is not 14. showWaitingDialog opens the
    // progress dialog and returns the callback itself, so it can be passed straight to
    // getTokenStatus.
    blinkupController.getTokenStatus(blinkUpCallback.showWaitingDialog());
  }

  //region Button Events
  @OnClick(R.id.change_wifi_button)
  public void changeWifiClicked() {
    KeyboardUtils.hideKeyboard(context, rootView);

    // Both validators always run, so network and password errors can show together.
    validateInputs();
    if (!valid) {
      return;
    }

    DialogUtils.showConfirmationDialog(context, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        connectWifi();
      }
    });
  }
  //endregion

  private void initController() {
    blinkupController = BlinkupController.getInstance();
  }

  private void setupNetworkSpinner() {
    networkAdapter = new ArrayAdapter<String>(
        this,
        android.R.layout.simple_spinner_item,
        android.R.id.text1
    );
    networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    networkSpinner.setAdapter(networkAdapter);
    // Stays disabled until updateNetworkList has real networks; before then the placeholder text
    // makes validateNetwork reject the selection.
    networkSpinner.setEnabled(false);

    // Add a default networkAdapter item until we get real ones
    networkAdapter.add(getString(R.string.setup_detecting_networks));
    networkAdapter.notifyDataSetChanged();
  }

  private void startWifiScan() {
    wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

    // Register a listener for wifi scan results, then start the scan
    registerReceiver(scanReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        // Runs on each scan-results broadcast until onDestroy unregisters the receiver.
        loadScanResults();
      }
    }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    wifiManager.startScan();
  }

  private void loadScanResults() {
    List<WifiNetwork> list = new ArrayList<WifiNetwork>();

    // add current network first, if it exists
    WifiNetwork currentNetwork = getCurrentNetwork();
    // The connected network goes in first, so it becomes the first spinner entry once the
    // placeholder is cleared.
    if (currentNetwork != null) {
      list.add(currentNetwork);
    }

    for (ScanResult result : wifiManager.getScanResults()) {
      // Hidden networks report an empty SSID and cannot be chosen by name, so they are skipped.
      if (result.SSID.isEmpty()) {
        continue;
      }
      // list.contains calls network.equals on each kept entry, so a second access point with the
      // same SSID but another BSSID is dropped.
      WifiNetwork network = new WifiNetwork(result);
      // Only add unique networks. This is defined by WifiNetwork.equals
      if (list.contains(network)) {
        continue;
      }
      list.add(network);
    }

    updateNetworkList(list);
  }

  private void updateNetworkList(List<WifiNetwork> networks) {
    // An empty result leaves the placeholder in place and the spinner disabled.
    if (networks.size() == 0) {
      return;
    }

    // Clear the default networkAdapter text
    if (networkAdapter.getItem(0).equals(getString(R.string.setup_detecting_networks))) {
      // Only the first filled result still has the placeholder at position 0; later scans append
      // to the names already listed.
      networkAdapter.clear();
    }

    // Add only unique networks
    for (WifiNetwork network : networks) {
      boolean exists = false;
      for (int i = 0; i < networkAdapter.getCount(); i++) {
        // Duplicates are judged by SSID text alone here, and entries from earlier scans are never
        // removed.
        if (networkAdapter.getItem(i).equals(network.ssid)) {
          exists = true;
          break;
        }
      }
      if (exists) {
        continue;
      }
      networkAdapter.add(network.ssid);
    }

    networkAdapter.notifyDataSetChanged();
    networkSpinner.setEnabled(true);
  }

  private WifiNetwork getCurrentNetwork() {
    WifiInfo info = wifiManager.getConnectionInfo();
    if (info == null) {
      return null;
    }
    return new WifiNetwork(info);
  }

  private void validateInputs() {
    valid = true;

    validateNetwork();
    validatePassword();
  }

  private void validateNetwork() {
    // The placeholder as the selection means no scan has delivered networks yet.
    if (((String) networkSpinner.getSelectedItem()).equals(getString(R.string.setup_detecting_networks))) {
      valid = false;
      networkErrorTextView.setVisibility(View.VISIBLE);
      networkErrorTextView.setText(R.string.invalid_network);
    } else {
      networkErrorTextView.setVisibility(View.GONE);
    }
  }

  private void validatePassword() {
    if (passwordEditText.getText().toString().isEmpty()) {
      valid = false;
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

  private void connectWifi() {
    // The spinner holds SSID strings, so the selected item is the network name sent along with the
    // typed password.
    BlinkupHelper.startSetup(
        this,
        blinkupController,
        networkSpinner.getSelectedItem().toString(),
        passwordEditText.getText().toString()
    );
  }

  private void finishSetup() {
    finish();
  }

  //region Custom callback
  public interface BlinkUpCallback extends TokenStatusCallback {
    BlinkUpCallback showWaitingDialog();
  }
  //endregion

  //region Blink up callback
  private BlinkUpCallback blinkUpCallback = new BlinkUpCallback() {
    // Created anew by each showWaitingDialog call; dismissDialog closes the most recent one.
    private android.support.v7.app.AlertDialog progressDialog;

    @Override
    public BlinkUpCallback showWaitingDialog() {
      progressDialog = DialogUtils.createProgressDialog(
          context,
          getString(R.string.dialog_message_waiting_device_online),
          false
      );
      progressDialog.show();

      return this;
    }

    @Override
    public void onSuccess(JSONObject rv) {
      dismissDialog();
      // A successful token poll ends the flow by closing this screen.
      finishSetup();
    }

    public void dismissDialog() {
      blinkupController.cancelTokenStatusPolling();

      // Polling is cancelled even when the dialog is already gone. The dialog is dismissed only
      // while it is showing and the activity is not destroyed, since dismissing against a
      // destroyed window can throw.
      if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
        progressDialog.dismiss();
      }
    }

    @Override
    public void onError(String error) {
      dismissDialog();

      if (!isFinishing()) {
        DialogUtils.showMessageDialog(context,
            getString(R.string.dialog_title_blink_up_failed),
            getString(R.string.dialog_message_blink_up_failed)
        );
      }
    }

    // Same as onError apart from the message text.
    @Override
    public void onTimeout() {
      dismissDialog();

      if (!isFinishing()) {
        DialogUtils.showMessageDialog(context,
            getString(R.string.dialog_title_blink_up_failed),
            getString(R.string.dialog_message_blink_up_timed_out)
        );
      }
    }
  };
  //endregion
}
