/*
 * Runs BlinkUp for a bridge. Both the SSID and the Wi-Fi password come from setupInfo, so no
 * password is typed on this screen. After the user confirms, the start button is disabled and
 * BlinkUp starts; an OK result starts token-status polling behind a waiting dialog. On success,
 * the hardware id goes to SetupBridgeDiscoveringActivity, which replaces this one with result 8.
 * Errors and timeouts show a dialog titled for bridge setup.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.electricimp.blinkup.BlinkupController;
import com.electricimp.blinkup.TokenStatusCallback;
import com.quavilor.android.R;
import com.quavilor.android.other.BlinkupHelper;
import com.quavilor.android.other.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupBridgeBlinkUpActivity extends SetupBaseActivity {

	private Context context;
	private BlinkupController blinkupController;

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.start_blinkup_button)
	AppCompatButton startBlinkUpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_bridge_blink_up_layout);
		ButterKnife.bind(this);
		context = this;
		setupToolbar(toolbar, R.string.title_setup_blink_up, true);
		initBlinkUp();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// The button is enabled again on any result, including a cancelled BlinkUp, so the user
		// can retry.
		startBlinkUpButton.setEnabled(true);
		// Only an OK result for a request other than 14 starts polling; any other result just
		// leaves the button enabled.
		if (requestCode != 14 && resultCode == RESULT_OK) {
			blinkupController.getTokenStatus(blinkUpCallback.showWaitingDialog());
		}
	}

	@OnClick({R.id.start_blinkup_button})
	public void startBlinkUpClicked() {
		DialogUtils.showConfirmationDialog(context, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Disabled on confirm to block repeated launches; BlinkUp's result enables it
				// again.
				startBlinkUpButton.setEnabled(false);
				launchBlinkUp();
			}
		});
	}

	private void initBlinkUp() {
		blinkupController = BlinkupController.getInstance();
	}

	private void launchBlinkUp() {
		BlinkupHelper.startSetup(this, blinkupController, setupInfo.getSsid(), setupInfo.getWifiPassword());
	}

	private void openDiscovery(String hardwareId, String agentId) {
		// The next screen gets the hardware id under the "hardware_id" extra. This activity then
		// finishes with result 8.
		Intent intent = new Intent(context, SetupBridgeDiscoveringActivity.class);
		intent.putExtra("hardware_id", hardwareId);
		startActivity(intent);
		setResult(8);
		finish();
	}

	private BridgeBlinkUpCallback blinkUpCallback = new BridgeBlinkUpCallback() {

		private android.support.v7.app.AlertDialog dialog;

		@Override
		public BridgeBlinkUpCallback showWaitingDialog() {
			startBlinkUpButton.setEnabled(true);
			dialog = DialogUtils.showProgressDialog(context,
					getString(R.string.dialog_message_waiting_bridge_online), false);
			dialog.show();
			return this;
		}

		@Override
		public void onSuccess(JSONObject response) {
			dismissDialog();
			String agentId = null;
			String hardwareId = null;
			try {
				// This parses the same way as the lock flow: the agent id is the agent_url path
				// minus its leading slash. A JSONException is only logged, leaving unread ids
				// null.
				agentId = Uri.parse(response.getString("agent_url")).getPath().substring(1);
				hardwareId = response.getString("impee_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			openDiscovery(hardwareId, agentId);
		}

		// Cancels the controller's polling and closes the waiting dialog. onSuccess, onError and
		// onTimeout each call it first.
		public void dismissDialog() {
			blinkupController.cancelTokenStatusPolling();
			dialog.dismiss();
		}

		@Override
		public void onError(String error) {
			dismissDialog();
			if (!isFinishing()) {
				DialogUtils.showErrorDialog(context,
						getString(R.string.dialog_title_setup_bridge_failed),
						getString(R.string.dialog_message_blink_up_failed));
			}
		}

		@Override
		public void onTimeout() {
			dismissDialog();
			if (!isFinishing()) {
				DialogUtils.showErrorDialog(context,
						getString(R.string.dialog_title_setup_bridge_failed),
						getString(R.string.dialog_message_blink_up_timed_out));
			}
		}
	};

	/**
	 * Adds showWaitingDialog to the token-status callback. It returns the callback itself, so it
	 * can be passed straight to getTokenStatus.
	 */
	public interface BridgeBlinkUpCallback extends TokenStatusCallback {

		BridgeBlinkUpCallback showWaitingDialog();

	}

}
