/*
 * Runs the BlinkUp step of lock setup: the user types the Wi-Fi password and confirms, and
 * BlinkupHelper starts BlinkUp with the SSID kept in setupInfo. When BlinkUp returns OK, the
 * controller polls token status while a waiting dialog shows. On success, the agent and hardware
 * ids from the response are sent to the server to create the lock. The new lock id is stored in
 * setupInfo before the next setup screen is started for result. That screen's return under request
 * 15 opens the handedness step and closes this activity with result 8.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.electricimp.blinkup.BlinkupController;
import com.electricimp.blinkup.TokenStatusCallback;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.BlinkupHelper;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupBlinkUpActivity extends SetupBaseActivity {

	private Context context;
	private BlinkupController blinkupController;

	@BindView(R.id.wifi_password_input_layout)
	TextInputLayout passwordInputLayout;
	@BindView(R.id.wifi_password_edit_text)
	AppCompatEditText passwordEditText;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.root_view)
	LinearLayout rootView;

	/**
	 * beginPasswordValidation sets this to true, and validatePassword clears it when the field is
	 * empty. startBlinkUp reads it right after both have run.
	 */
	private boolean passwordValid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_blink_up_layout);
		ButterKnife.bind(this);
		context = this;
		setupToolbar(toolbar, R.string.title_setup_blink_up, true);
		initBlinkUp();
		initPasswordField();
	}

	@Override
	protected void onDestroy() {
		clearPasswordError();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
	                             Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Request 15 comes from startLockSetupForResult, and any result from it ends the flow
		// whatever resultCode is. Any other request except 14 that returns RESULT_OK starts token
		// polling, with the waiting dialog opened first.
		if (requestCode == 15) {
			finishSetupFlow();
		} else if (requestCode != 14 && resultCode == RESULT_OK) {
			blinkupController.getTokenStatus(blinkUpCallback.showWaitingDialog());
		}
	}

	@OnClick({R.id.start_blinkup_button})
	public void startBlinkUpClicked() {
		// BlinkUp starts only after the user accepts this confirmation dialog.
		DialogUtils.showConfirmationDialog(context, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startBlinkUp();
			}
		});
	}

	private void initBlinkUp() {
		blinkupController = BlinkupController.getInstance();
	}

	private void initPasswordField() {
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// The keyboard's Done action goes through the same confirmation as the button.
				// Other actions return false and are left to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startBlinkUpClicked();
					handled = true;
				}
				return handled;
			}
		});
	}

	// Start BlinkUp after password validation
	private void startBlinkUp() {
		// Validation runs before every launch, so an empty password shows the field error and
		// returns without starting BlinkUp.
		KeyboardUtils.hideKeyboard(context, rootView);
		beginPasswordValidation();
		if (!passwordValid)
			return;

		BlinkupHelper.startSetup(this, blinkupController, setupInfo.getSsid(), passwordEditText.getText().toString());
	}

	private void beginPasswordValidation() {
		// The reset is needed because validatePassword only ever clears the flag. Without it, one
		// failed attempt would block every later one.
		passwordValid = true;
		validatePassword();
	}

	private void validatePassword() {
		String password = passwordEditText.getText().toString();
		if (password.isEmpty()) {
			passwordInputLayout.setErrorEnabled(true);
			passwordInputLayout.setError(getString(R.string.required_field_missing));
			passwordValid = false;
		} else {
			// This clears the error left by an earlier empty attempt once text has been entered.
			passwordInputLayout.setError(null);
			passwordInputLayout.setErrorEnabled(false);
		}
	}

	private void clearPasswordError() {
		passwordInputLayout.setError(null);
		passwordInputLayout.setErrorEnabled(false);
	}

	private void createLock(String agentId, String hardwareId) {
		QuavilorClient client = QuavilorApplication.getClient();
		// Without a client no request is sent, and a generic error dialog is shown instead.
		if (client == null) {
			DialogUtils.showGenericErrorDialog(context);
			return;
		}
		final android.support.v7.app.AlertDialog progressDialog = DialogUtils.showProgressDialog(context,
				getString(R.string.dialog_message_updating_configuration), false);
		progressDialog.show();
		// The request carries the two ids from BlinkUp, the device's current default time zone,
		// and the name, street and coordinates stored earlier in setupInfo.
		HashMap<String, Object> lockParameters = LockParameters.build()
				.agent(agentId)
				.impId(hardwareId)
				.timeZone(TimeZone.getDefault())
				.name(setupInfo.getName())
				.street(setupInfo.getStreet())
				.latitude(setupInfo.getLatitude())
				.longitude(setupInfo.getLongitude())
				.parameters();
		Call<Lock> call = client.createLock(lockParameters);
		call.enqueue(new Callback<Lock>() {
			@Override
			public void onResponse(Call<Lock> call, Response<Lock> response) {
				progressDialog.dismiss();
				if (response.isSuccessful()) {
					// The server-assigned id is stored before the next screen starts, so later
					// setup steps can read it from setupInfo.
					setupInfo.setLockId(response.body().getId());
					startLockSetupForResult();
				} else {
					// When checkUserSessionExpired reports an expired session, no dialog is shown
					// here. Otherwise the server's message is shown if it is non-blank, and a
					// generic error if not.
					if (!ClientUtils.checkUserSessionExpired(SetupBlinkUpActivity.this, response.code())) {
						String message = ClientUtils.getErrorMessage(response.errorBody());
						// Dialogs are skipped once the activity is finishing, since the response
						// can arrive after the user has left.
						if (!isFinishing()) {
							if (message != null && message.trim().length() > 0) {
								DialogUtils.showErrorDialog(context, message);
							} else {
								DialogUtils.showGenericErrorDialog(context);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<Lock> call, Throwable t) {
				progressDialog.dismiss();
				if (!isFinishing()) {
					DialogUtils.showGenericErrorDialog(context);
				}
			}
		});
	}

	private void startLockSetupForResult() {
		// The intent from createVideoIntent is started under request 15, which onActivityResult
		// treats as the end of this flow.
		Intent intent = createVideoIntent(context, 3, true);
		startActivityForResult(intent, 15);
	}

	private void finishSetupFlow() {
		startActivity(createSetupIntent(context, SetupCrowdfundedHandednessActivity.class));
		setResult(8);
		finish();
	}

	/**
	 * One callback instance serves every poll. showWaitingDialog opens its progress dialog and
	 * returns itself, so it can be passed straight to getTokenStatus.
	 */
	private BlinkUpCallback blinkUpCallback = new BlinkUpCallback() {

		private android.support.v7.app.AlertDialog dialog;

		@Override
		public BlinkUpCallback showWaitingDialog() {
			dialog = DialogUtils.showProgressDialog(context,
					getString(R.string.dialog_message_waiting_for_lock), false);
			dialog.show();
			return this;
		}

		@Override
		public void onSuccess(JSONObject response) {
			dismissDialog();
			String agentId = null;
			String hardwareId = null;
			try {
				// The agent id is the path of agent_url without its leading slash; for example, a
				// path of "/abc123" gives "abc123". A JSONException is only logged, and any id not
				// yet read stays null when createLock is called.
				agentId = Uri.parse(response.getString("agent_url")).getPath().substring(1);
				hardwareId = response.getString("impee_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			createLock(agentId, hardwareId);
		}

		// Cancels the controller's polling and closes the waiting dialog. onSuccess, onError and
		// onTimeout each call it before anything else.
		public void dismissDialog() {
			blinkupController.cancelTokenStatusPolling();
			dialog.dismiss();
		}

		@Override
		public void onError(String error) {
			dismissDialog();
			if (!isFinishing()) {
				DialogUtils.showErrorDialog(context,
						getString(R.string.dialog_title_setup_quavilor_failed),
						getString(R.string.dialog_message_blink_up_failed));
			}
		}

		@Override
		public void onTimeout() {
			dismissDialog();
			if (!isFinishing()) {
				// The timeout message is fetched through DateFormatter.getResourceString rather
				// than getString.
				DialogUtils.showErrorDialog(context,
						getString(R.string.dialog_title_setup_quavilor_failed),
						DateFormatter.getResourceString(R.string.dialog_message_blink_up_timed_out));
			}
		}
	};

	/**
	 * Adds showWaitingDialog to the BlinkUp token-status callback, so the waiting dialog and the
	 * polling callback live in one object.
	 */
	public interface BlinkUpCallback extends TokenStatusCallback {

		BlinkUpCallback showWaitingDialog();

	}

}
