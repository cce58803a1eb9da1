/*
 * Setup step where the user enters a lock serial number before the model-specific intro page
 * opens. continueClicked validates the field and normalises the text. If the serial matches the
 * stored one, it reuses the lock type in setupInfo; otherwise it asks the server through
 * checkSerialOnServer. A supported model leads to openModelIntro and any other model to a
 * not-supported dialog. The pending call is held in checkModelCall so onDestroy can cancel it, and
 * result code 8 from the intro page closes this page too.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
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

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.CheckModelResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupSerialActivity extends SetupBaseActivity {

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.root_view) LinearLayout rootView;
	@BindView(R.id.serial_input_layout) TextInputLayout serialInputLayout;
	@BindView(R.id.serial_edit_text) AppCompatEditText serialEditText;

	private Context activityContext;
	/**
	 * Set to true by beginValidation and read right after it in continueClicked; the validator can
	 * only clear it.
	 */
	private boolean inputValid;
	/**
	 * The serial check in flight; cancelled when the page is destroyed.
	 */
	private Call<CheckModelResponse> checkModelCall;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_serial_layout);
		ButterKnife.bind(this);

		activityContext = this;

		setupToolbar(toolbar, R.string.title_setup_serial, true);
		initSerialInput();
    }

	@Override
	protected void onDestroy() {
		if (checkModelCall != null) checkModelCall.cancel();
		clearSerialError();
		super.onDestroy();
	}

	@OnClick(R.id.serial_help_button)
	public void serialHelpClicked() {
		openSerialHelp();
	}

	@OnClick(R.id.continue_button)
	public void continueClicked() {
		KeyboardUtils.hideKeyboard(activityContext, rootView);

		// Validate the input
		beginValidation();
		if (!inputValid) {
			return;
		}

		// For example, " AB 12cd " becomes "ab12cd", so spacing and letter case alone don't make a
		// known serial look new.
		String serialNumber = serialEditText.getText().toString()
				.replaceAll("\\s+", "")
				.toLowerCase();

		// If the entered serial is the one already known, check for supported model and open details page
		if (serialNumber.equals(setupInfo.getSerialNumber())) {
			// A match skips the network and relies on the lock type already stored with that
			// serial in setupInfo.
			if (isSupportedModel(setupInfo.getLockType())) {
				openModelIntro();
			} else {
				showUnsupportedModel(setupInfo.getLockType());
			}
		} else {
			// Otherwise the serial has to be checked on the server
			checkSerialOnServer(serialNumber);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Close this page when the following setup page returns result 8
		if (resultCode == 8) {
			// requestCode is not checked, so result 8 from any page this activity started for a
			// result closes it.
			finish();
		}
	}

	private void initSerialInput() {
		// If the serial is already known set it initially
		String serial = setupInfo.getSerialNumber();
		if (serial != null) {
			serialEditText.setText(serial);
		}

		// Catch done actions on keyboard
		serialEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Only the Done action is consumed; returning false for other actions lets the
				// default editor handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					continueClicked();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void openSerialHelp() {
		startActivity(new Intent(activityContext, SetupSerialHelpActivity.class));
	}

	private void beginValidation() {
		// Reset first so an earlier failed validation doesn't block a corrected entry.
		inputValid = true;
		validateSerialField();
	}

	private void validateSerialField() {
		String field = serialEditText.getText().toString();
		// Whitespace-only input counts as empty, and the error is shown inline on the input layout
		// rather than in a dialog.
		if (field.trim().isEmpty()) {
			serialInputLayout.setErrorEnabled(true);
			serialInputLayout.setError(getString(R.string.required_field_missing));
			inputValid = false;
		} else {
			serialInputLayout.setError(null);
			serialInputLayout.setErrorEnabled(false);
		}
	}

	private void clearSerialError() {
		serialInputLayout.setError(null);
		serialInputLayout.setErrorEnabled(false);
	}

	/**
	 * Applied both to the stored lock type and to the model the server returns. The four cases
	 * here must match those in openModelIntro, or a supported model would open no page.
	 */
	private boolean isSupportedModel(LockModel lockModel) {
		// Only these lock models are supported
		if (lockModel == null) {
			return false;
		}
		switch (lockModel) {
			case ELECTRIC_IMP:
			case FLORAL_SHOPPE:
			case SHEEVA_PLUG:
			case BRIDGE:
				return true;
			default:
				return false;
		}
	}

	private void checkSerialOnServer(String serial) {
		// With no network, no dialog or call is created and only the no-network error appears.
		if (NetworkUtils.isNetworkAvailable()) {
			QuavilorClient quavilorClient = QuavilorApplication.getClient();
			if (quavilorClient == null) {
				DialogUtils.showFailureDialog(activityContext);
				return;
			}

			// Create a dialog and make use it in anonymous classes in request
			final android.support.v7.app.AlertDialog progressDialog = DialogUtils.showProgressDialog(
					activityContext, getString(R.string.dialog_message_checking_model), false
			);
			// Both onResponse and onFailure dismiss this dialog first, unless onDestroy cancelled the
			// call.
			progressDialog.show();

			// Assigned before enqueue so onDestroy can cancel it; a later check replaces the
			// reference.
			checkModelCall = quavilorClient.checkLockModelBySerial(serial);
			// The callbacks can run after the activity has started finishing, so each dialog is
			// guarded by isFinishing. A call cancelled in onDestroy ends in onFailure and does nothing.
			checkModelCall.enqueue(new Callback<CheckModelResponse>() {
				@Override
				public void onResponse(Call<CheckModelResponse> call, Response<CheckModelResponse> response) {
					progressDialog.dismiss();

					if (response.isSuccessful()) {
						CheckModelResponse checkModelResponse = response.body();
						// Serial and type are copied into setupInfo only for a supported model, so
						// an unsupported reply leaves the earlier values in place.
						if (isSupportedModel(checkModelResponse.getModel())) {
							// Set serial and model on setup information and proceed to models intro
							setupInfo.setSerialNumber(checkModelResponse.getSerial());
							setupInfo.setLockType(checkModelResponse.getModel());
							openModelIntro();
						} else {
							showUnsupportedModel(checkModelResponse.getModel());
						}
					} else {
						// When checkUserSessionExpired returns true, no error dialog is shown
						// here; otherwise a non-blank server message is preferred over the generic
						// response error.
						if (!ClientUtils.checkUserSessionExpired(SetupSerialActivity.this, response.code()) && !isFinishing()) {
							String errorMessage = ClientUtils.getErrorMessage(response.errorBody());
							if (errorMessage != null && errorMessage.trim().length() > 0) {
								DialogUtils.showErrorMessage(activityContext, errorMessage);
							} else {
								DialogUtils.showResponseError(activityContext, response);
							}
						}
					}
				}

				@Override
				public void onFailure(Call<CheckModelResponse> call, Throwable t) {
					// A cancelled call skips dismissal, because onDestroy cancels only while the
					// activity is going away.
					if (call.isCanceled()) return;
					progressDialog.dismiss();
					if (!isFinishing()) {
						DialogUtils.showFailureDialog(activityContext);
					}
				}
			});
		} else {
			DialogUtils.showNoNetworkError(activityContext);
		}
	}

	private void showUnsupportedModel(LockModel lockModel) {
		// String.valueOf turns a null model into the text "null" instead of throwing.
		if (!isFinishing()) {
			DialogUtils.showMessageDialog(
					this,
					getString(R.string.dialog_title_quavilor_not_supported),
					getString(R.string.dialog_message_quavilor_not_supported, String.valueOf(lockModel))
			);
		}
	}

	private void openModelIntro() {
		// Stays null for a model outside the four cases, and then nothing is started.
		Intent openIntroIntent = null;
		LockModel lockModel = setupInfo.getLockType();
		switch (lockModel) {
			case ELECTRIC_IMP:
				openIntroIntent = createSetupIntent(activityContext, SetupCrowdfundedIntroActivity.class);
				break;
			case FLORAL_SHOPPE:
				openIntroIntent = createSetupIntent(activityContext, SetupFloralShoppeIntroActivity.class);
				break;
			case SHEEVA_PLUG:
				openIntroIntent = createSetupIntent(activityContext, SetupFloralShoppeInfoActivity.class);
				break;
			case BRIDGE:
				openIntroIntent = createSetupIntent(activityContext, SetupBridgeInfoActivity.class);
				break;
		}
		if (openIntroIntent != null) {
			// Started for a result with request code 14, so that page's result code reaches
			// onActivityResult.
			startActivityForResult(openIntroIntent, 14);
		}
	}
}
