/*
 * Drives the sign-up screen: it checks the typed name, email and passwords, confirms a network
 * connection and location permissions, then posts a register request built from the fields. On a
 * successful response it uploads the picked avatar, if there is one, using the returned access
 * token. It then records the login and opens the dashboard or the empty-account screen, depending
 * on whether the response lists any locks. Two fields are shared state: the picked avatar URI, and
 * the formValid flag, which the validators clear and attemptRegistration reads right after
 * validateForm runs.
 */
package com.quavilor.android.activities.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageEncoder;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.ImagePicker;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;
import com.quavilor.android.retrofit.parameter.UserParameters;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Log tag used only when dismissing the progress dialog throws on the unsuccessful-response
     * path.
     */
    private static String TAG = "Register";

    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.user_avatar_image_view)
    AppCompatImageView avatarImageView;
    @BindView(R.id.user_first_name_edit_text)
    AppCompatEditText firstNameEditText;
    @BindView(R.id.user_first_name_input_layout)
    TextInputLayout firstNameInputLayout;
    @BindView(R.id.user_last_name_edit_text)
    AppCompatEditText lastNameEditText;
    @BindView(R.id.user_last_name_input_layout)
    TextInputLayout lastNameInputLayout;
    @BindView(R.id.user_email_edit_text)
    AppCompatEditText emailEditText;
    @BindView(R.id.user_email_input_layout)
    TextInputLayout emailInputLayout;
    @BindView(R.id.user_password_edit_text)
    AppCompatEditText passwordEditText;
    @BindView(R.id.user_password_input_layout)
    TextInputLayout passwordInputLayout;
    @BindView(R.id.user_confirm_password_edit_text)
    AppCompatEditText confirmPasswordEditText;
    @BindView(R.id.user_confirm_password_input_layout)
    TextInputLayout confirmPasswordInputLayout;
    @BindView(R.id.user_phone_edit_text)
    AppCompatEditText phoneEditText;
    @BindView(R.id.terms_text_view)
    TextView termsTextView;

    /**
     * Holds this activity so the anonymous listeners and Retrofit callbacks can pass it to
     * dialogs, toasts and intents; assigned in onCreate right after binding.
     */
    private Context context;
    /**
     * File URI of the picked avatar, or null when none was picked or the user removed it; a
     * non-null value triggers the second, authenticated upload call after registration succeeds.
     */
    private Uri avatarUri;
    /**
     * Set to true at the start of validateForm and to false by any field check that fails, so it
     * is only meaningful right after a full validateForm pass.
     */
    private boolean formValid;

    /**
     * Reports that this screen can be opened without a logged-in user.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_layout);

        // Views must be bound before the toolbar, editor-action and terms-link setup below touch
        // the annotated fields.
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_new_account, true);
        setupEditorActions();

        // Google Analytics
        tracker.setScreenName("Sign Up");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        setupTermsLink();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null file with RESULT_OK is treated as a picked image that could not be read, so the
        // error dialog is shown; a cancelled pick (null file, non-OK result) is ignored silently.
        File file = ImagePicker.getPickedFile(this, requestCode, resultCode, data);
        if (file != null) {
            avatarUri = Uri.fromFile(file);
            showAvatar(avatarUri);
        } else if (resultCode == Activity.RESULT_OK) {
            DialogUtils.showImageError(context);
        }
    }

    @Override
    protected void onDestroy() {
        clearFieldErrors();
        super.onDestroy();
    }

    /*
    Permissions
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call the callbacks below and re-run any
        // method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @OnClick(R.id.user_avatar_image_view)
    @AfterPermissionGranted(1006)
    public void avatarClicked() {
        // Without storage read access this asks for it under request code 1006 and returns;
        // because the method carries the same code in @AfterPermissionGranted, it runs again once
        // access is granted, so the picker opens without a second tap.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this          // Activity or Fragment
                    , getResources().getString(R.string.storage_description)
                    , 1006
                    , Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }

        // With no avatar yet the picker opens directly; otherwise a dialog lets the user replace
        // the image (positive button) or remove it (negative button), and any other choice leaves
        // it unchanged.
        if (avatarUri == null) {
            ImagePicker.pickImage(this);
        } else {
            DialogUtils.showAvatarOptions(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ImagePicker.pickImage(RegisterActivity.this);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Clearing the URI also skips the avatar upload after registration;
                        // showAvatar(null) brings the placeholder back.
                        avatarUri = null;
                        showAvatar(null);
                    }
                }
            });
        }
    }

    @OnClick(R.id.register_button)
    public void createAccountClicked() {
        attemptRegistration();
    }

    private void setupEditorActions() {
        // Pressing Done on the last field submits the form; other IME actions return false so
        // their default handling still applies.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    createAccountClicked();
                    handled = true;
                }

                return handled;
            }
        });
    }

    private void setupTermsLink() {
        String terms = getString(R.string.terms_and_conditions);
        // The localized label is wrapped in an anchor, and LinkMovementMethod is what makes the
        // link respond to taps.
        termsTextView.setText(Html.fromHtml("<a href=\"https://company.example/terms\">" + terms + "</a>"));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showAvatar(Uri uri) {
        ImageLoader.load(uri, avatarImageView, R.drawable.ic_avatar_placeholder_medium_edit);
    }

    /**
     * Checks run in order (form, network, location permissions), and each failure returns before
     * any request is sent. Missing location permissions are requested under code 1004; when they
     * are granted the annotation re-invokes this whole method, so the form is validated again.
     */
    @AfterPermissionGranted(1004)
    private void attemptRegistration() {
        KeyboardUtils.hideKeyboard(context, rootView);
        validateForm();
        if (!formValid) return;

        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(this            // Activity or Fragment
                    , getResources().getString(R.string.location_description)
                    , 1004
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }

        // Parameters are read from the current field text only after every check has passed.
        HashMap<String, Object> params = buildRequestParams();

        // This dialog is dismissed on every callback path below, before either navigation or an
        // error dialog.
        final android.support.v7.app.AlertDialog dialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_registering), false);
        dialog.show();

        QuavilorClient service = QuavilorApi.createService(QuavilorClient.class);
        // Retrofit's enqueue runs the request off the main thread and delivers callbacks on the
        // main thread, which the dialog, toast and navigation calls rely on.
        Call<AuthenticationResponse> registerCall = service.register(params, AppConfig.apiKeys);
        registerCall.enqueue(new retrofit2.Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                if (response.isSuccessful()) {
                    final AuthenticationResponse authResponse = response.body();
                    // In the avatar branch, dismissal and navigation wait until the upload
                    // finishes, which is why both of the upload's callbacks log in and open the
                    // next screen.
                    if (avatarUri != null) {
                        // Upload user avatar if it has been chosen
                        String encodedImage = ImageEncoder.encodeToBase64(avatarUri);

                        MediaType contentType = MediaType.parse("multipart/form-data");
                        RequestBody body = RequestBody.create(contentType, encodedImage);

                        // Create an authenticated service
                        QuavilorClient client = QuavilorApi.createServiceAuthenticated(QuavilorClient.class,
                                authResponse.getAccessToken());

                        // Upload user avatar
                        HashMap<String, Object> options = new HashMap<>();
                        // The image is sent as base64 text in the request body, so the options map
                        // flags it as base64.
                        options.put("base64", true);
                        client.updateUserWithImage(authResponse.getUser().getId(), options, body)
                                .enqueue(new retrofit2.Callback<User>() {
                                    @Override
                                    public void onResponse(Call<User> call, Response<User> response) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        boolean hasLocks = false;
                                        // A failed upload only shows a toast; registration already
                                        // succeeded, so the flow still logs in and moves on.
                                        if (!response.isSuccessful()) {
                                            Toast.makeText(context, "Failed to upload the user image.", Toast.LENGTH_SHORT).show();
                                        }

                                        // Login and open the next screen
                                        LoginHelper.onLogin(authResponse, false);

                                        // hasLocks is true only for a non-null, non-empty lock
                                        // list; an empty list, for example, leads to the
                                        // empty-account screen.
                                        if (authResponse.getLocks() != null && !authResponse.getLocks().isEmpty()) {
                                            hasLocks = true;
                                        }
                                        openNextScreen(hasLocks);
                                    }

                                    @Override
                                    public void onFailure(Call<User> call, Throwable t) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        Toast.makeText(context, "Failed to upload the user image.", Toast.LENGTH_SHORT).show();

                                        // Login and open the next screen
                                        LoginHelper.onLogin(authResponse, false);

                                        boolean hasLocks = authResponse.getLocks() != null && !authResponse.getLocks().isEmpty();
                                        openNextScreen(hasLocks);
                                    }
                                });
                    } else { // Avatar not chosen
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // Login and open the next screen
                        LoginHelper.onLogin(authResponse, false);

                        boolean hasLocks = authResponse.getLocks() != null && !authResponse.getLocks().isEmpty();
                        openNextScreen(hasLocks);
                    }
                } else { // Not successful
                    // Dismissal is wrapped so that any exception is only logged and the error
                    // dialog below can still be shown.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                    // The server's message is preferred; a null or whitespace-only message falls
                    // back to the generic dialog, and no dialog is shown while the activity is
                    // finishing.
                    String errorMessage = ClientUtils.getErrorMessage(response.errorBody());
                    if (!isFinishing()) {
                        if (errorMessage != null && errorMessage.trim().length() > 0) {
                            DialogUtils.showErrorDialog(context, errorMessage);
                        } else {
                            DialogUtils.showGenericErrorDialog(context);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                // Transport-level failures such as no connection or a timeout always get the
                // generic error, never a server message.
                dialog.dismiss();
                if (!isFinishing()) {
                    DialogUtils.showGenericErrorDialog(context);
                }
            }
        });
    }

    /**
     * Build request parameters for the register API method from the provided input data.
     *
     * @return {@link HashMap} with request parameters.
     */
    private HashMap<String, Object> buildRequestParams() {
        // First and last names are trimmed and joined with one space, so " Ann " and "Lee" become
        // "Ann Lee".
        String name = firstNameEditText.getText().toString().trim()
                + " " + lastNameEditText.getText().toString().trim();
        UserParameters builder = UserParameters.build()
                .name(name)
                .email(emailEditText.getText().toString().trim())
                .password(passwordEditText.getText().toString())
                .passwordConfirmation(passwordEditText.getText().toString());

        // The phone number is optional: if it is empty after trimming, it is left out of the
        // parameters entirely.
        String phoneNumber = phoneEditText.getText().toString().trim();
        if (!phoneNumber.isEmpty()) {
            builder.phone(phoneNumber);
        }

        return builder.parameters();
    }

    /**
     * Every validator runs even after one fails, so all field errors appear at once; formValid
     * starts true and can only turn false.
     */
    private void validateForm() {
        formValid = true;
        validateFirstName();
        validateLastName();
        validateEmail();
        validatePassword();
        validateConfirmPassword();
    }

    private void validateFirstName() {
        String firstName = firstNameEditText.getText().toString().trim();
        if (firstName.isEmpty()) {
            firstNameInputLayout.setErrorEnabled(true);
            firstNameInputLayout.setError(getString(R.string.required_field_missing));
            formValid = false;
        } else {
            firstNameInputLayout.setError(null);
            firstNameInputLayout.setErrorEnabled(false);
        }
    }

    private void validateLastName() {
        String lastName = lastNameEditText.getText().toString().trim();
        if (lastName.isEmpty()) {
            lastNameInputLayout.setErrorEnabled(true);
            lastNameInputLayout.setError(getString(R.string.required_field_missing));
            formValid = false;
        } else {
            lastNameInputLayout.setError(null);
            lastNameInputLayout.setErrorEnabled(false);
        }
    }

    private void validateEmail() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.required_field_missing));
            formValid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInputLayout.setErrorEnabled(true);
            emailInputLayout.setError(getString(R.string.invalid_email));
            formValid = false;
        } else {
            emailInputLayout.setError(null);
            emailInputLayout.setErrorEnabled(false);
        }
    }

    private void validatePassword() {
        // Length is counted after trimming, so "  abc " has 3 characters and fails the 4-character
        // minimum.
        String password = passwordEditText.getText().toString().trim();
        if (password.isEmpty()) {
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError(getString(R.string.required_field_missing));
            formValid = false;
        } else if (password.length() < 4) {
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError(getString(R.string.password_too_short));
            formValid = false;
        } else {
            passwordInputLayout.setError(null);
            passwordInputLayout.setErrorEnabled(false);
        }
    }

    private void validateConfirmPassword() {
        // The two fields are compared exactly and untrimmed, so "pass1" and "pass1 " do not match.
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (confirmPassword.isEmpty()) {
            confirmPasswordInputLayout.setErrorEnabled(true);
            confirmPasswordInputLayout.setError(getString(R.string.required_field_missing));
            formValid = false;
        } else if (!confirmPassword.equals(password)) {
            confirmPasswordInputLayout.setErrorEnabled(true);
            confirmPasswordInputLayout.setError(getString(R.string.confirm_password_not_match_password));
            formValid = false;
        } else {
            confirmPasswordInputLayout.setError(null);
            confirmPasswordInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Open the dashboard if the user has access to locks, otherwise the empty account screen.
     */
    public void openNextScreen(boolean userHasLocksAccess) {
        Intent intent = userHasLocksAccess ?
                new Intent(context, DashboardActivity.class) :
                new Intent(context, AccountEmptyActivity.class);
        startActivity(intent);
        // Setting RESULT_OK before finish tells a caller that started this screen for a result
        // that registration succeeded.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Applies the same reset as each validator's passing branch to all five input layouts.
     */
    private void clearFieldErrors() {
        firstNameInputLayout.setError(null);
        firstNameInputLayout.setErrorEnabled(false);
        lastNameInputLayout.setError(null);
        lastNameInputLayout.setErrorEnabled(false);
        emailInputLayout.setError(null);
        emailInputLayout.setErrorEnabled(false);
        passwordInputLayout.setError(null);
        passwordInputLayout.setErrorEnabled(false);
        confirmPasswordInputLayout.setError(null);
        confirmPasswordInputLayout.setErrorEnabled(false);
    }

}
