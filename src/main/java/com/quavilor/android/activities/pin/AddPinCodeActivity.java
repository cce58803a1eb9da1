/*
 * Lets the user create a PIN-code key for one lock. onCreate binds the views and reads the lock
 * id, and a tap on the create button runs submit. submit checks connectivity, validates both
 * fields through the shared valid flag, then posts the trimmed name and PIN to createKey. A
 * successful reply is stored locally and closes the screen with result code 4. Failures show an
 * error dialog unless the screen is already closing.
 */
package com.quavilor.android.activities.pin;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.helpers.DatabaseSync;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.KeyParameters;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPinCodeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.name_input_layout)
    TextInputLayout nameInputLayout;
    @BindView(R.id.name_edit_text)
    AppCompatEditText nameEditText;
    @BindView(R.id.pin_code_input_layout)
    TextInputLayout pinCodeInputLayout;
    @BindView(R.id.pin_code_edit_text)
    AppCompatEditText pinCodeEditText;

    private Context context;
    private String lockId;

    /**
     * Written only by validateForm and its two validators: reset to true first, then either
     * validator may set it to false, never back to true.
     */
    private boolean valid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pin_code_layout);
        ButterKnife.bind(this);

        context = this;

        // getExtras() is dereferenced directly, so the starting intent must carry extras; if
        // "lock_id" is absent, lockId is null.
        lockId = getIntent().getExtras().getString("lock_id");

        setupToolbar(toolbar, R.string.title_pin_code, true);
    }

    @OnClick(R.id.create_pin_button)
    public void createPinClicked() {
        submit();
    }

    private void submit() {
        // Connectivity is checked before validation, so with no network the field errors are
        // neither shown nor cleared.
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoNetworkError(context);
            return;
        }

        // Both validators always run, so both empty fields are flagged together. For example, name
        // "  " and PIN "1234": the name trims to "" and shows its error, the PIN error is cleared,
        // and valid stays false.
        validateForm();
        if (!valid) {
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            DialogUtils.showGenericError(context);
            return;
        }

        String name = nameEditText.getText().toString().trim();
        String pinCode = pinCodeEditText.getText().toString().trim();

        HashMap<String, Object> params = KeyParameters.build()
                .name(name)
                .pinCode(pinCode)
                .parameters();

        // Not cancelable (false), so it stays up while the request runs; each callback dismisses
        // it before anything else.
        final AlertDialog progressDialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_creating_pin_code), false);
        progressDialog.show();

        Call<Key> call = client.createKey(lockId, params);
        call.enqueue(new Callback<Key>() {
            @Override
            public void onResponse(Call<Key> call, Response<Key> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    DatabaseSync.saveKeyAsync(response.body());

                    setResult(4);
                    finish();

                } else {
                    // The session check is evaluated first, even when finishing; the server error
                    // is shown only if it returns false and the activity is still alive.
                    if (!ClientUtils.checkUserSessionExpired(AddPinCodeActivity.this, response.code()) && !isFinishing()) {
                        DialogUtils.showResponseError(context, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Key> call, Throwable t) {
                progressDialog.dismiss();

                // Avoids showing a dialog on a screen that is already going away.
                if (!isFinishing()) {
                    DialogUtils.showGenericError(context);
                }
            }
        });
    }

    private void validateForm() {
        valid = true;

        validateName();
        validatePinCode();
    }

    private void validateName() {
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            nameInputLayout.setErrorEnabled(true);
            nameInputLayout.setError(getString(R.string.required_field_missing));
            valid = false;
        } else {
            nameInputLayout.setError(null);
            nameInputLayout.setErrorEnabled(false);
        }
    }

    private void validatePinCode() {
        String pinCode = pinCodeEditText.getText().toString().trim();
        if (pinCode.isEmpty()) {
            pinCodeInputLayout.setErrorEnabled(true);
            pinCodeInputLayout.setError(getString(R.string.required_field_missing));
            valid = false;
        } else {
            pinCodeInputLayout.setError(null);
            pinCodeInputLayout.setErrorEnabled(false);
        }
    }

}
