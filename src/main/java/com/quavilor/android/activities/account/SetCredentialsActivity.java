/*
 * Lets a user who arrives with an activation token finish setting up an account. It shows a form
 * pre-filled from the current User, validates the names and passwords locally, then sends an
 * activation request carrying the token. A successful activation chains optional steps: an avatar
 * upload if an image was picked, then a phone update if the phone field is non-empty. It finally
 * opens the dashboard or the empty-account screen, depending on whether the activated user has
 * locks. One progress dialog is passed down this chain of callbacks and dismissed before
 * navigation or an error message.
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
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageEncoder;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.ImagePicker;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.parameter.UserParameters;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetCredentialsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int RC_READ_EXTERNAL_STORAGE_PERM = 1006;

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.user_avatar_image_view)
    AppCompatImageView avatarImageView;

    @BindView(R.id.user_first_name_input_layout)
    TextInputLayout firstNameInputLayout;

    @BindView(R.id.user_first_name_edit_text)
    AppCompatEditText firstNameEditText;

    @BindView(R.id.user_last_name_input_layout)
    TextInputLayout lastNameInputLayout;

    @BindView(R.id.user_last_name_edit_text)
    AppCompatEditText lastNameEditText;

    @BindView(R.id.user_email_input_layout)
    TextInputLayout emailInputLayout;

    @BindView(R.id.user_email_edit_text)
    AppCompatEditText emailEditText;

    @BindView(R.id.user_phone_edit_text)
    AppCompatEditText phoneEditText;

    @BindView(R.id.user_password_input_layout)
    TextInputLayout passwordInputLayout;

    @BindView(R.id.user_password_edit_text)
    AppCompatEditText passwordEditText;

    @BindView(R.id.user_confirm_password_input_layout)
    TextInputLayout confirmPasswordInputLayout;

    @BindView(R.id.user_confirm_password_edit_text)
    AppCompatEditText confirmPasswordEditText;

    @BindView(R.id.terms_text_view)
    TextView termsTextView;

    /**
     * Set to this activity in onCreate, so the anonymous callbacks below can reach it for dialogs,
     * toasts and intents.
     */
    private Context context;
    /**
     * Read from the launching intent's extra; it is null if the extra is absent and is sent as-is
     * in the activation call.
     */
    private String activationToken;
    /**
     * File Uri of the picked avatar, or null when none is chosen. Whether it is null decides both
     * the choice offered in avatarClicked and whether registerAccount uploads an image.
     */
    private Uri avatarUri;
    /**
     * Result of the last validateForm run; validateForm sets it to true and each validator can
     * only set it to false.
     */
    private boolean formValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register_layout);
        // Binding must happen before the setup calls below, since they use the annotated views.
        ButterKnife.bind(this);
        context = this;

        setupToolbar(toolbar, R.string.title_new_account, false);
        setupEnterKeyListener();

        tracker.setScreenName("Activation");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        // Get token from intent
        readActivationToken(getIntent());
        setupTermsLink();
        // Runs after binding; when a current user exists it also disables the email field.
        populateUserFields();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null file with RESULT_OK means the picker returned without a usable file, so an error
        // is shown. A null file with any other result code, such as a cancel, is ignored.
        File image = ImagePicker.getPickedFile(this, requestCode, resultCode, data);
        if (image != null) {
            avatarUri = Uri.fromFile(image);
            loadAvatar(avatarUri);
        } else {
            if (resultCode == RESULT_OK) {
                DialogUtils.showImageError(context);
            }
        }
    }

    @Override
    protected boolean requiresLogin() {
        // Returns false to BaseActivity; registerAccount itself finishes the screen when no
        // current User exists.
        return false;
    }

    @Override
    protected void onDestroy() {
        clearErrors();
        super.onDestroy();
    }

    @AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE_PERM)
    @OnClick(R.id.user_avatar_thumbnail_layout)
    public void avatarClicked() {
        String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!EasyPermissions.hasPermissions(this, perm)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.storage_description),
					RC_READ_EXTERNAL_STORAGE_PERM, perm);
            return;
        }

        if (avatarUri == null) {
            ImagePicker.pickImage(this);
        } else {
            DialogUtils.showAvatarOptions(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ImagePicker.pickImage(SetCredentialsActivity.this);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        avatarUri = null;
                        loadAvatar(null);
                    }
                }
            });
        }
    }

    @OnClick(R.id.user_create_account_button)
    public void createAccountClicked() {
        registerAccount();
    }

    private void setupEnterKeyListener() {
        // Pressing Done on the last field submits the form just as the create-account button does;
        // other IME actions return false so their default handling continues.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createAccountClicked();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void readActivationToken(Intent intent) {
        activationToken = intent.getStringExtra("activation_token");
    }

    private void setupTermsLink() {
        // Wraps the localized terms label in an anchor; LinkMovementMethod is what makes the link
        // respond to taps.
        String terms = getString(R.string.terms_and_conditions);
        termsTextView.setText(Html.fromHtml("<a href=\"https://vendor.example/terms\">" + terms + "</a>"));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does nothing without a current user. Otherwise the email is shown read-only; it is not among
     * the parameters registerAccount sends.
     */
    private void populateUserFields() {
        User user = User.getCurrentUser();
        if (user == null) {
            return;
        }
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
        emailEditText.setText(user.getEmail());
        phoneEditText.setText(user.getPhone());
        disableEmailField();
    }

    private void disableEmailField() {
        emailEditText.setEnabled(false);
        emailInputLayout.setEnabled(false);
    }

    private void loadAvatar(Uri uri) {
        ImageLoader.load(uri, avatarImageView, R.drawable.ic_avatar_placeholder_medium_edit);
    }

    /**
     * Validation runs first so field errors show even when offline, then the network check, then
     * the current User lookup, whose id is added to the request.
     */
    private void registerAccount() {
        KeyboardUtils.hideKeyboard(context, rootView);

        // Validate fields - first name, last name, password, confirm password
        validateForm();
        if (!formValid) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }

        // Verify that we have the a user
        final User user = User.getCurrentUser();
        if (user == null) {
            // User is not set
            finish();
            return;
        }
        final String userId = user.getId();

        // Build parameters for the new user data
        HashMap<String, Object> userParams = buildUserParameters();
        // The form values gain the user's id and an activated flag of false before being sent with
        // the activation token.
        userParams.put("id", userId);
        userParams.put("activated", false);

        // Shown before the call and passed through every later step; each path dismisses it before
        // showing an error or navigating.
        final android.support.v7.app.AlertDialog progressDialog = DialogUtils.showProgressDialog(context, getString(R.string.dialog_message_registering), false);
        progressDialog.show();

        QuavilorClient userService = QuavilorApi.createServiceAuthenticated(QuavilorClient.class);
        Call<User> activateUserCall = userService.activateUser(activationToken, userParams);

        activateUserCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User activatedUser = response.body();
                    // Records, under the activated user's id, that a password is no longer
                    // required.
                    LoginHelper.setPasswordRequired(activatedUser.getId(), false);
                    // Both branches end in updatePhoneAndContinue, which performs the navigation.
                    if (avatarUri != null) {
                        uploadAvatar(activatedUser, progressDialog, userId);
                    } else {
                        updatePhoneAndContinue(activatedUser.hasLocks(), progressDialog, userId);
                    }
                } else {
                    // Show error dialog
                    progressDialog.dismiss();
                    // A null, empty or whitespace-only server message falls back to the generic
                    // error. The isFinishing checks avoid opening a dialog on a screen that is
                    // closing.
                    String errorMessage = ClientUtils.getErrorMessage(response.errorBody());
                    if (!isFinishing()) {
                        if (errorMessage == null || errorMessage.trim().length() == 0) {
                            DialogUtils.showGenericError(context);
                        } else {
                            DialogUtils.showErrorMessage(context, errorMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressDialog.dismiss();
                if (!isFinishing()) {
                    DialogUtils.showGenericError(context);
                }
            }
        });
    }

    /**
     * Sends the picked image base64-encoded as a multipart body with base64 set to true, using the
     * session's access token. An error response or a network failure only shows a toast; setup
     * continues to the phone update either way, with the locks flag taken from the activated user.
     */
    private void uploadAvatar(final User user, final android.support.v7.app.AlertDialog progressDialog, final String userId) {
        String encodedImage = ImageEncoder.encodeToBase64(avatarUri);
        RequestBody chunk = RequestBody.create(MediaType.parse("multipart/form-data"), encodedImage);
        QuavilorClient userService = QuavilorApi.createServiceAuthenticated(QuavilorClient.class, SessionManager.getAccessTokenObject());
        HashMap<String, Object> userParams = new HashMap<>();
        userParams.put("base64", true);
        Call<User> updateUserCall = userService.updateUserWithImage(user.getId(), userParams, chunk);
        updateUserCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(context, "Failed to upload the user image.", Toast.LENGTH_SHORT).show();
                }
                updatePhoneAndContinue(user.hasLocks(), progressDialog, userId);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(context, "Failed to upload the user image.", Toast.LENGTH_SHORT).show();
                updatePhoneAndContinue(user.hasLocks(), progressDialog, userId);
            }
        });
    }

    /**
     * Sends the trimmed phone only when it is non-empty: for example, "  555 " is sent as "555",
     * while "   " skips the request. The phone request's outcome is not checked, so success and
     * failure both dismiss the dialog and navigate.
     */
    private void updatePhoneAndContinue(final boolean redirectToLocks, final android.support.v7.app.AlertDialog progressDialog, String userId) {
        String phone = phoneEditText.getText().toString().trim();
        if (!phone.isEmpty()) {
            HashMap<String, Object> userParams = new HashMap<>(1);
            userParams.put("phone", phone);
            QuavilorClient userService = QuavilorApi.createServiceAuthenticated(QuavilorClient.class);
            Call<User> updateUserCall = userService.updateUser(userId, userParams);
            updateUserCall.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    progressDialog.dismiss();
                    navigateAfterSetup(redirectToLocks);
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    progressDialog.dismiss();
                    navigateAfterSetup(redirectToLocks);
                }
            });
        } else {
            progressDialog.dismiss();
            navigateAfterSetup(redirectToLocks);
        }
    }

    /**
     * Joins the trimmed first and last names with one space, so " Ann " and "Lee" give "Ann Lee";
     * the password text is taken untrimmed.
     */
    private HashMap<String, Object> buildUserParameters() {
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String name = firstName + " " + lastName;
        return UserParameters.build()
                .name(name)
                .password(passwordEditText.getText().toString())
                .passwordConfirmation(passwordEditText.getText().toString())
                .parameters();
    }

    /**
     * Runs all four validators instead of stopping at the first failure, so every invalid field
     * shows its error at once.
     */
    private void validateForm() {
        formValid = true;
        validateFirstName();
        validateLastName();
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

    private void validatePassword() {
        // Length is counted after trimming, so " abc " counts as 3 characters and is rejected as
        // too short; at least 4 are needed.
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
        // Compared untrimmed with the raw password, so a trailing space in only one of them makes
        // them differ.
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
     * Starts the next screen, sets RESULT_OK for any caller waiting on a result, and finishes so
     * that Back does not return to the form.
     */
    public void navigateAfterSetup(boolean redirectToLocks) {
        Intent intent = redirectToLocks ? new Intent(context, DashboardActivity.class) : new Intent(context, AccountEmptyActivity.class);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Also resets the email layout, which none of the validators here sets.
     */
    private void clearErrors() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions, which calls the callbacks below and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because a grant already reruns avatarClicked through the annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * On denial the avatar stays unchanged and no message is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
