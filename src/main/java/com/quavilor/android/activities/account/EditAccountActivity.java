/*
 * Edits the stored user's profile. The fields are filled from the current user, tapping the avatar
 * asks for storage permission and then opens the picker, and the picked file comes back through
 * onActivityResult. Save validates the form, checks the network and the session, and sends one of
 * two update requests behind a progress dialog; a successful save stores the returned user and
 * closes the screen.
 */
package com.quavilor.android.activities.account;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.ImageEncoder;
import com.quavilor.android.other.ImageLoader;
import com.quavilor.android.other.ImagePicker;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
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

/**
 * The signed-in user's profile, opened from the dashboard drawer header. Save sends the name,
 * email, phone and a newly picked avatar to the server; sign out logs out and returns result 3,
 * on which the dashboard finishes.
 */
public class EditAccountActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int RC_READ_EXTERNAL_STORAGE_PERM = 1006;
    /** DashboardActivity finishes when a child returns this code. */
    private static final int RESULT_SIGNED_OUT = 3;

    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.user_avatar_image_view)
    AppCompatImageView avatarImageView;
    @BindView(R.id.user_first_name_edit_text)
    AppCompatEditText firstNameEditText;
    @BindView(R.id.user_last_name_edit_text)
    AppCompatEditText lastNameEditText;
    @BindView(R.id.user_email_edit_text)
    AppCompatEditText emailEditText;
    @BindView(R.id.user_phone_edit_text)
    AppCompatEditText phoneEditText;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Set to this activity in onCreate, and used for dialogs, including those shown from the
     * network callbacks.
     */
    private Context context;
    /** Only a newly picked image; the current avatar is shown from the user's URL. */
    private Uri avatarUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_edit_layout);
        ButterKnife.bind(this);
        context = this;
        setupToolbar(toolbar, R.string.title_user_profile, true);
        // The fields are filled once, in onCreate; with no current user they stay empty.
        populateUserFields();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null file becomes the pending avatar, and its preview replaces the current avatar.
        File image = ImagePicker.getPickedFile(this, requestCode, resultCode, data);
        if (image != null) {
            avatarUri = Uri.fromFile(image);
            loadAvatar(avatarUri);
        } else if (resultCode == RESULT_OK) {
            DialogUtils.showImageError(context);
        }
    }

    @AfterPermissionGranted(RC_READ_EXTERNAL_STORAGE_PERM)
    @OnClick(R.id.user_avatar_thumbnail_layout)
    public void avatarClicked() {
        String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        // When the permission is missing, the method asks for it and returns; after a grant the
        // annotation runs this method again, so the picker opens without a second tap.
        if (!EasyPermissions.hasPermissions(this, perm)) {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_description),
                    RC_READ_EXTERNAL_STORAGE_PERM, perm);
            return;
        }
        // Without a newly picked image the picker opens at once; otherwise the positive button
        // picks again and the negative button drops the picked image.
        if (avatarUri == null) {
            ImagePicker.pickImage(this);
        } else {
            DialogUtils.showAvatarOptions(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ImagePicker.pickImage(EditAccountActivity.this);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        avatarUri = null;
                        User user = User.getCurrentUser();
                        // Dropping the picked image shows the stored avatar URL again, or null
                        // when there is no user.
                        loadAvatar(user != null ? user.getAvatarUrl() : null);
                    }
                }
            });
        }
    }

    @OnClick(R.id.user_save_button)
    public void saveClicked() {
        // The keyboard is hidden before validation, so it closes even when the form is rejected.
        KeyboardUtils.hideKeyboard(context, rootView);
        // Validation, then the network, then the user and client are checked; each check returns
        // before the progress dialog exists, so no dialog is left open.
        if (!validateForm()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(context);
            return;
        }
        User user = User.getCurrentUser();
        QuavilorClient client = QuavilorApplication.getClient();
        if (user == null || client == null) {
            DialogUtils.showGenericError(context);
            return;
        }
        // First and last names are joined with one space: "Ada" and "Lee" give "Ada Lee". The
        // phone is never validated and is sent even when empty.
        String name = firstNameEditText.getText().toString().trim() + " " + lastNameEditText.getText().toString().trim();
        HashMap<String, Object> userParams = UserParameters.build()
                .name(name)
                .email(emailEditText.getText().toString().trim())
                .phone(phoneEditText.getText().toString().trim())
                .parameters();
        final android.support.v7.app.AlertDialog progressDialog = DialogUtils.createProgressDialog(context,
                getString(R.string.dialog_message_updating_configuration), false);
        progressDialog.show();
        Call<User> call;
        // With a newly picked image, the request goes out as a multipart update with the base64
        // flag added to the same parameters. Without one, only the field map is sent.
        if (avatarUri != null) {
            // Same upload form as sign-up: base64 text as the "face" part, marked by base64=true.
            String encodedImage = ImageEncoder.encodeToBase64(avatarUri);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), encodedImage);
            userParams.put("base64", true);
            call = client.updateUserWithImage(user.getId(), userParams, body);
        } else {
            call = client.updateUser(user.getId(), userParams);
        }
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The server's copy of the user is saved locally before the screen closes, so
                    // the next read of the current user sees the update.
                    response.body().save();
                    finish();
                } else if (!ClientUtils.checkUserSessionExpired(EditAccountActivity.this, response.code()) && !isFinishing()) {
                    String message = ClientUtils.getErrorMessage(response.errorBody());
                    if (message != null && message.trim().length() > 0) {
                        DialogUtils.showErrorMessage(context, message);
                    } else {
                        DialogUtils.showGenericError(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // The progress dialog is dismissed on both paths, so it never outlives the
                // request.
                progressDialog.dismiss();
                if (!isFinishing()) {
                    DialogUtils.showGenericError(context);
                }
            }
        });
    }

    @OnClick(R.id.user_sign_out_button)
    public void signOutClicked() {
        SessionManager.logout(this);
        // The result is set before finish, so the caller receives it.
        setResult(RESULT_SIGNED_OUT);
        finish();
    }

    private void populateUserFields() {
        User user = User.getCurrentUser();
        if (user == null) {
            return;
        }
        firstNameEditText.setText(user.getFirstName());
        lastNameEditText.setText(user.getLastName());
        emailEditText.setText(user.getEmail());
        phoneEditText.setText(user.getPhone());
        loadAvatar(user.getAvatarUrl());
    }

    private void loadAvatar(Uri uri) {
        // Every avatar display goes through here, so the picked file, the stored URL and null all
        // share the same placeholder.
        ImageLoader.load(uri, avatarImageView, R.drawable.ic_avatar_placeholder_medium_edit);
    }

    /**
     * Every field is checked, so all errors show at once.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (firstNameEditText.getText().toString().trim().isEmpty()) {
            firstNameEditText.setError(getString(R.string.required_field_missing));
            valid = false;
        }
        if (lastNameEditText.getText().toString().trim().isEmpty()) {
            lastNameEditText.setError(getString(R.string.required_field_missing));
            valid = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()) {
            emailEditText.setError(getString(R.string.invalid_email));
            valid = false;
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the annotated rerun of
        // avatarClicked after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A denial shows nothing here; tapping the avatar again repeats the request.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
