/*
 * Edits a lock's name, time zone and handedness and sends the changes to the server. onCreate
 * finds the lock from the "parameter_lock" extra and fills the form; the handedness row appears
 * for two models only, and the time zone row only when the lock has one. Save hides the keyboard,
 * requires a non-empty trimmed name, builds LockParameters with optional fields taken only from
 * visible rows, and sends them with QuavilorClient.updateLock. A successful response replaces the
 * local lock and closes the screen; other responses show error dialogs unless the session check
 * handles them.
 */
package com.quavilor.android.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.LockParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuavilorInfoActivity extends BaseActivity {

    @BindView(R.id.root_view)
    View rootView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lock_name_edit_text)
    AppCompatEditText lockNameEditText;
    @BindView(R.id.lock_name_input_layout)
    TextInputLayout lockNameInputLayout;
    @BindView(R.id.lock_timezone_spinner)
    AppCompatSpinner lockTimezoneSpinner;
    @BindView(R.id.lock_timezone_group)
    LinearLayout lockTimezoneGroup;
    @BindView(R.id.settings_handedness_group)
    LinearLayout handednessLayout;
    @BindView(R.id.lock_handedness_spinner)
    AppCompatSpinner lockHandednessSpinner;

    /**
     * Loaded from the "parameter_lock" extra with Lock.findById, and replaced by the server's
     * response body after a successful update.
     */
    private Lock lock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_quavilor_info_layout);
        ButterKnife.bind(this);
        setupToolbar(toolbar, R.string.quavilor_settings, true);

        loadLockFromIntent(getIntent());
        // finish() in loadLockFromIntent does not stop onCreate, so the form is filled only when a
        // lock was found.
        if (lock != null) {
            populateFields();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears any empty-name error on the input layout before the activity is destroyed.
        clearNameError();
        super.onDestroy();
    }

    @OnClick(R.id.settings_save)
    public void saveClicked() {
        KeyboardUtils.hideKeyboard(this, rootView);
        // Only the name is validated. An invalid name leaves the error on the field and nothing is
        // sent.
        if (validateForm()) {
            submitLockUpdate();
        }
    }

    private void loadLockFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("parameter_lock")) {
                lock = Lock.findById(intent.getStringExtra("parameter_lock"));
            }
        }
        if (lock == null) {
            finish();
        }
    }

    private void populateFields() {
        // Handedness is shown only for ELECTRIC_IMP and FLORAL_SHOPPE. getValue is used as the
        // spinner position here, and getSelectedHandedness turns the position back with
        // LockHandedness.fromInteger, so the two have to agree.
        if (lock.getModel() == LockModel.ELECTRIC_IMP || lock.getModel() == LockModel.FLORAL_SHOPPE) {
            handednessLayout.setVisibility(View.VISIBLE);
            // Preselected so a save without touching the spinner keeps the lock's handedness.
            if (lock.getHandedness() != null) {
                lockHandednessSpinner.setSelection(lock.getHandedness().getValue());
            }
        } else {
            handednessLayout.setVisibility(View.GONE);
        }
        setLockName(lock.getName());
        String lockTimezone = lock.getTimeZone();
        // A lock with no time zone hides the row, and getSelectedTimeZone then returns null, so no
        // time zone is sent.
        if (lockTimezone == null || lockTimezone.isEmpty()) {
            lockTimezoneGroup.setVisibility(View.GONE);
        } else {
            lockTimezoneGroup.setVisibility(View.VISIBLE);
            selectTimeZone(lock.getTimeZone());
        }
    }

    private void setLockName(String name) {
        lockNameEditText.setText(name);
    }

    /**
     * Does a linear search of R.array.timezone_ids and uses the matching index as the spinner
     * position, e.g. a match at index 5 selects position 5. No match leaves the spinner's
     * selection unchanged.
     */
    private void selectTimeZone(String timeZone) {
        if (timeZone != null && !timeZone.isEmpty()) {
            List<String> availableTimeZones = Arrays.asList(DateFormatter.getStringArray(R.array.timezone_ids));
            for (int i = 0; i < availableTimeZones.size(); i++) {
                if (availableTimeZones.get(i).equals(timeZone)) {
                    lockTimezoneSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private boolean validateForm() {
        return isNameValid();
    }

    /**
     * The name is trimmed first, so "  " counts as empty and shows the error. A missing edit text
     * also fails validation.
     */
    private boolean isNameValid() {
        if (lockNameEditText != null) {
            if (getLockName().isEmpty()) {
                lockNameInputLayout.setError(getString(R.string.settings_name_cannot_be_empty));
                lockNameInputLayout.setErrorEnabled(true);
                return false;
            } else {
                lockNameInputLayout.setError(null);
                lockNameInputLayout.setErrorEnabled(false);
                return true;
            }
        } else {
            return false;
        }
    }

    private String getLockName() {
        return lockNameEditText.getText().toString().trim();
    }

    /**
     * Null when the spinner is missing or its group is hidden. The caller then leaves time zone out
     * of the request.
     */
    private TimeZone getSelectedTimeZone() {
        // TimeZone.getTimeZone returns GMT for an id it does not know rather than throwing.
        if (lockTimezoneSpinner != null && lockTimezoneGroup.getVisibility() == View.VISIBLE) {
            String id = lockTimezoneSpinner.getSelectedItem().toString();
            try {
                return TimeZone.getTimeZone(id);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private LockHandedness getSelectedHandedness() {
        // This checks the spinner's own visibility, which can be VISIBLE inside a hidden group;
        // submitLockUpdate therefore also checks handednessLayout.
        if (lockHandednessSpinner != null && lockHandednessSpinner.getVisibility() == View.VISIBLE) {
            return LockHandedness.fromInteger(lockHandednessSpinner.getSelectedItemPosition());
        } else {
            return null;
        }
    }

    private void submitLockUpdate() {
        // The name is always sent, while time zone and handedness are added only when present. For
        // example, a lock without a time zone and of another model sends just the name.
        LockParameters parameters = LockParameters.build();
        parameters.name(getLockName());
        TimeZone zone = getSelectedTimeZone();
        if (zone != null) {
            parameters.timeZone(zone);
        }
        LockHandedness handedness = getSelectedHandedness();
        if (handednessLayout.getVisibility() == View.VISIBLE && handedness != null) {
            parameters.handedness(handedness);
        }
        sendUpdate(parameters.parameters());
    }

    private void sendUpdate(HashMap<String, Object> parameters) {
        // Without a network only the no-connection dialog is shown; no progress dialog is created
        // and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(this);
        } else {
            final android.support.v7.app.AlertDialog progressDialog = DialogUtils.createProgressDialog(this, getResources().getString(R.string.dialog_message_updating_configuration), false);
            progressDialog.show();
            QuavilorClient client = QuavilorApplication.getClient();
            // With no client, the progress dialog is dismissed and the update is dropped without
            // any message.
            if (client == null) {
                progressDialog.dismiss();
                return;
            }
            client.updateLock(lock.getId(), parameters).enqueue(new Callback<Lock>() {
                @Override
                public void onResponse(Call<Lock> call, Response<Lock> response) {
                    if (response.isSuccessful()) {
                        lock = response.body();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                finish();
                            }
                        }).start();
                    } else {
                        // When checkUserSessionExpired returns true for the response code, no
                        // error dialog is shown here.
                        if (!ClientUtils.checkUserSessionExpired(QuavilorInfoActivity.this, response.code())) {
                            progressDialog.dismiss();
                            DialogUtils.showResponseErrorDialog(QuavilorInfoActivity.this, response);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Lock> call, Throwable t) {
                    // Called by Retrofit when the request fails without a response: the progress
                    // dialog is dismissed and the generic failure dialog is shown.
                    progressDialog.dismiss();
                    DialogUtils.showFailureDialog(QuavilorInfoActivity.this);
                }
            });
        }
    }

    private void clearNameError() {
        lockNameInputLayout.setError(null);
        lockNameInputLayout.setErrorEnabled(false);
    }
}
