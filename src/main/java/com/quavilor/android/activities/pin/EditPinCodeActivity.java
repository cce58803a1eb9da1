/*
 * Lets the user edit or delete one existing PIN-code key of a lock, identified by the lock_id and
 * key_id extras. Each onStart fills the form from the locally stored key. The save button
 * validates and sends the trimmed name and PIN to updateKey; the remove button sends deleteKey
 * without validation. A successful update stores the returned key through DatabaseSync, a
 * successful delete removes the local key, and both then finish without setting a result. Both
 * calls handle errors the same way: dismiss the progress dialog, then show a dialog unless the
 * session check handles it or the activity is finishing.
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
import com.quavilor.android.model.entities.User;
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

public class EditPinCodeActivity extends BaseActivity {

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
    private String keyId;

    private boolean valid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_pin_code_layout);
        ButterKnife.bind(this);

        context = this;

        // getExtras() is dereferenced directly, so the starting intent must carry extras; an
        // absent key yields a null id.
        Bundle extras = getIntent().getExtras();
        lockId = extras.getString("lock_id");
        keyId = extras.getString("key_id");

        setupToolbar(toolbar, R.string.title_pin_code, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, not only at creation, so coming back to this screen reloads the
        // stored values and replaces any unsaved text in both fields.
        loadKey();
    }

    @OnClick(R.id.save_pin_button)
    public void savePinClicked() {
        save();
    }

    @OnClick(R.id.remove_pin_button)
    public void removePinClicked() {
        remove();
    }

    /**
     * Fills the form only when both the key and its user exist locally; otherwise the fields keep
     * whatever they held. The name field shows the user's full name, not a value read from the key
     * itself.
     */
    private void loadKey() {
        Key key = Key.findById(keyId);
        if (key != null) {
            User user = key.getUser();
            if (user != null) {
                setNameText(user.getFullName());
                setPinCodeText(key.getPinCode());
            }
        }
    }

    private void setNameText(String name) {
        if (name != null) {
            nameEditText.setText(name);
        } else {
            nameEditText.setText("");
        }
    }

    private void setPinCodeText(String pinCode) {
        if (pinCode != null) {
            pinCodeEditText.setText(pinCode);
        } else {
            pinCodeEditText.setText("");
        }
    }

    private void save() {
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoNetworkError(context);
            return;
        }

        // Both validators run and each can only clear valid, so every empty field is marked at
        // once; whitespace-only input counts as empty because the text is trimmed first.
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

        // Not cancelable, so it stays up until a callback dismisses it.
        final AlertDialog progressDialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_updating_pin_code), false);
        progressDialog.show();

        Call<Key> call = client.updateKey(lockId, keyId, params);
        call.enqueue(new Callback<Key>() {
            @Override
            public void onResponse(Call<Key> call, Response<Key> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    // The server's returned key is stored, not the parameters sent. No result code
                    // is set here, unlike the create screen.
                    DatabaseSync.saveKeyAsync(response.body());

                    finish();

                } else {
                    // The session check is evaluated first; the server error is shown only if it
                    // returns false and the activity is not finishing.
                    if (!ClientUtils.checkUserSessionExpired(EditPinCodeActivity.this, response.code()) && !isFinishing()) {
                        DialogUtils.showResponseError(context, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Key> call, Throwable t) {
                progressDialog.dismiss();

                if (!isFinishing()) {
                    DialogUtils.showGenericError(context);
                }
            }
        });
    }

    /**
     * Unlike save, delete needs no validation, since it sends only the two ids.
     */
    private void remove() {
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoNetworkError(context);
            return;
        }

        QuavilorClient client = QuavilorApplication.getClient();
        if (client == null) {
            DialogUtils.showGenericError(context);
            return;
        }

        final AlertDialog progressDialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_removing_pin_code), false);
        progressDialog.show();

        Call<Key> call = client.deleteKey(lockId, keyId);
        call.enqueue(new Callback<Key>() {
            @Override
            public void onResponse(Call<Key> call, Response<Key> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    // The local key is removed only after the server confirms, so a failed request
                    // leaves the local copy in place.
                    Key.deleteById(keyId);

                    finish();

                } else {
                    if (!ClientUtils.checkUserSessionExpired(EditPinCodeActivity.this, response.code()) && !isFinishing()) {
                        DialogUtils.showResponseError(context, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<Key> call, Throwable t) {
                progressDialog.dismiss();

                if (!isFinishing()) {
                    DialogUtils.showGenericError(context);
                }
            }
        });
    }

    /**
     * Resetting valid first keeps a failure from an earlier attempt from blocking a corrected
     * form.
     */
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
