/*
 * Signs a user in by one of two paths: an activation token from the launch intent, or an email and
 * password. The token is read in onCreate and sent from onResume at most once, guarded by
 * activationTokenSent; on success LoginHelper.onLogin runs with true and SetCredentialsActivity
 * opens with the token. The login button, or Done on the password field, checks the network and
 * location permissions before posting the credentials; on success LoginHelper.onLogin runs with
 * false and the dashboard opens. Both paths store the session on a worker thread, then close the
 * progress dialog and navigate on the UI thread, set RESULT_OK and finish.
 */
package com.quavilor.android.activities.account;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.login_email_edit_text)
    EditText emailEditText;
    @BindView(R.id.login_password_edit_text)
    EditText passwordEditText;

    /**
     * Points at this activity; the callbacks use it for dialogs after the request returns.
     */
    private Context context;
    /**
     * Holds the token from the "parameter_activation_token" extra; it stays null for a normal
     * login, and onResume then does nothing.
     */
    private String activationToken;
    /**
     * Set to true just before the token request is sent, and never reset within this activity's
     * lifetime.
     */
    private boolean activationTokenSent;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_layout);
        ButterKnife.bind(this);

        context = this;
        setupPasswordEditorAction();
        // Reports a screen view named "Log In" through the tracker each time onCreate runs.
        tracker.setScreenName("Log In");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        Intent intent = getIntent();
        readActivationToken(intent);
    }

    private void readActivationToken(Intent intent) {
        if (intent.hasExtra("parameter_activation_token")) {
            activationToken = intent.getStringExtra("parameter_activation_token");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is sent once: returning while it runs or after a failed attempt doesn't send
        // it again.
        if (activationToken != null && !activationTokenSent) {
            authenticateWithActivationToken();
        }
    }

    private void authenticateWithActivationToken() {
        KeyboardUtils.hideKeyboard(this, rootView);
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(context);
            return;
        }
        // The flag is set only after the network check passes. If the device is offline, the
        // method returns with the flag still false, so the next onResume tries again.
        activationTokenSent = true;
        final android.support.v7.app.AlertDialog dialog = DialogUtils.createProgressDialog(this, getResources().getString(R.string.dialog_message_logging_in), false);
        dialog.show();
        QuavilorApi
                .createService(QuavilorClient.class)
                .authenticate(activationToken, AppConfig.apiKeys)
                .enqueue(new Callback<AuthenticationResponse>() {
                    @Override
                    public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                        // Only the HTTP code decides success on this path, and the response body
                        // goes to LoginHelper.onLogin as received.
                        if (response.isSuccessful()) {
                            final AuthenticationResponse authResponse = response.body();
                            // Store the session off the main thread, then continue on the UI thread
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The activation path passes true here, while the password
                                    // path passes false.
                                    LoginHelper.onLogin(authResponse, true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // isShowing guards each dismiss, so a dialog that is
                                            // already gone is not dismissed again.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            openSetCredentials();
                                        }
                                    });
                                }
                            });
                            thread.start();
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!isFinishing()) {
                                DialogUtils.showErrorDialog(context, response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!isFinishing()) {
                            DialogUtils.showFailureDialog(context);
                        }
                    }
                });
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 1004 is
     * granted, so the login continues without a second tap; the code must match the one used in
     * requestPermissions below.
     */
    @AfterPermissionGranted(1004)
    @OnClick(R.id.login_button)
    public void loginClicked() {
        KeyboardUtils.hideKeyboard(this, rootView);
        if (!NetworkUtils.isNetworkAvailable()) {
            DialogUtils.showNoConnectionDialog(context);
            return;
        }
        // Both fine and coarse location must be held. If either is missing, the request is made
        // and the method returns before any dialog or network call.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.location_description), 1004, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        final android.support.v7.app.AlertDialog dialog = DialogUtils.createProgressDialog(this, getResources().getString(R.string.dialog_message_logging_in), false);
        dialog.show();
        QuavilorApi
                .createService(QuavilorClient.class)
                .login(emailEditText.getText().toString().trim(),
                        passwordEditText.getText().toString(),
                        AppConfig.apiKeys)
                .enqueue(new Callback<AuthenticationResponse>() {
                    @Override
                    public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                        if (response.isSuccessful()) {
                            final AuthenticationResponse authResponse = response.body();
                            // Store the session off the main thread, then continue on the UI thread
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginHelper.onLogin(authResponse, false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            openDashboard();
                                        }
                                    });
                                }
                            });
                            thread.start();
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!isFinishing()) {
                                DialogUtils.showErrorDialog(context, response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!isFinishing()) {
                            DialogUtils.showFailureDialog(context);
                        }
                    }
                });
    }

    @OnClick(R.id.login_forgot_password_button)
    public void forgotPasswordClicked() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // The raw, untrimmed email text is passed on; ForgotPasswordActivity trims it when
        // validating.
        intent.putExtra("parameter_email", emailEditText.getText().toString());
        startActivity(intent);
    }

    private void setupPasswordEditorAction() {
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginClicked();
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        // setResult comes before finish, so whatever started this activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void openSetCredentials() {
        Intent intent = new Intent(this, SetCredentialsActivity.class);
        // The token goes under the "activation_token" key, which differs from the
        // "parameter_activation_token" key this activity reads.
        intent.putExtra("activation_token", activationToken);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls the callbacks below and re-runs the
        // @AfterPermissionGranted method once all permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    @Override
    public void onBackPressed() {
        // Fields are not trimmed here. For example, an email of only spaces still counts as
        // entered and brings up the confirmation, while two empty fields fall through to the
        // normal back behavior.
        if (!emailEditText.getText().toString().isEmpty() || !passwordEditText.getText().toString().isEmpty()) {
            DialogUtils.showConfirmationDialog(this,
                    getResources().getText(R.string.warning),
                    getResources().getText(R.string.dialog_message_info_lost),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        } else {
            super.onBackPressed();
        }
    }
}
