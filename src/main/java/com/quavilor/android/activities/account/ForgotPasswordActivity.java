/*
 * Lets a user request a password reset email for an address typed in, or prefilled from the
 * "parameter_email" extra that LoginActivity passes. onCreate binds the views, then sets up the
 * toolbar and the keyboard Done action. Both the reset button and Done lead to
 * requestPasswordReset, which checks the network, validates the field and sends the trimmed
 * address while a progress dialog is shown. The emailValid flag is written by validateForm and
 * checkEmail and read straight afterwards, so validation has to run before the flag is checked.
 */
package com.quavilor.android.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavilor.android.R;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.DialogUtils;
import com.quavilor.android.other.KeyboardUtils;
import com.quavilor.android.other.helpers.NetworkUtils;
import com.quavilor.android.retrofit.ClientUtils;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
  @BindView(R.id.root_view) LinearLayout rootView;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.account_email_edit_text) AppCompatEditText emailEditText;
  @BindView(R.id.account_email_input_layout) TextInputLayout emailInputLayout;

  private Context context;
  /**
   * Holds the result of the latest validateForm call only; it has no meaning before the first
   * request.
   */
  private boolean emailValid;

  @Override
  protected boolean requiresLogin() {
    // Returning false marks this screen as usable without a signed-in user, since it is opened
    // from the login screen.
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.account_forgot_password_layout);
    ButterKnife.bind(this);

    context = this;
    setupToolbar(toolbar, R.string.title_forgot_password, true);
    setupEditorAction();
    Intent intent = getIntent();
    prefillEmail(intent);
  }

  @OnClick(R.id.reset_password_button)
  public void resetPasswordClicked() {
    requestPasswordReset();
  }

  private void setupEditorAction() {
    emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action starts a request; any other action returns false so the system
        // handles it as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          requestPasswordReset();
          handled = true;
        }
        return handled;
      }
    });
  }

  private void prefillEmail(Intent intent) {
    // The null check and hasExtra mean a plain launch leaves the field as the layout defines it.
    if (intent != null && intent.hasExtra("parameter_email")) {
      setEmail(intent.getStringExtra("parameter_email"));
    }
  }

  private void setEmail(String email) {
    emailEditText.setText(email);
  }

  private void requestPasswordReset() {
    // The keyboard is hidden before any early return, so it closes even when offline or when
    // validation fails.
    KeyboardUtils.hideKeyboard(context, rootView);
    if (!NetworkUtils.isNetworkAvailable()) {
      DialogUtils.showNoConnectionDialog(context);
      return;
    }
    // validateForm sets emailValid, and the next line reads it, so the two must stay in this
    // order.
    validateForm();
    if (!emailValid) return;
    final android.support.v7.app.AlertDialog dialog = DialogUtils.createProgressDialog(context, getString(R.string.dialog_message_requesting_password_reset), false);
    dialog.show();
    QuavilorApi
            .createService(QuavilorClient.class)
            .forgotPassword(emailEditText.getText().toString().trim(), AppConfig.apiKeys)
            .enqueue(new Callback<BaseResponse>() {
              @Override
              public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dialog.dismiss();
                // Success needs both a 2xx HTTP code and a success status in the body.
                if (response.isSuccessful() && response.body().isStatusSuccess()) {
                  if (!isFinishing()) {
                    DialogUtils.showMessageDialog(context, getString(R.string.dialog_message_password_reset));
                  }
                  // finish runs even when the activity is already finishing, which returns the
                  // user to the previous screen after a reset.
                  finish();
                } else if (!ClientUtils.checkUserSessionExpired(ForgotPasswordActivity.this, response.code())) {
                  if (!isFinishing()) {
                    DialogUtils.showErrorDialog(context, response);
                  }
                }
              }

              @Override
              public void onFailure(Call<BaseResponse> call, Throwable t) {
                // onFailure covers requests that got no response at all, such as network errors,
                // and always closes the progress dialog first.
                dialog.dismiss();
                if (!isFinishing()) {
                  DialogUtils.showFailureDialog(context);
                }
              }
            });
  }

  private void validateForm() {
    // The flag is reset to true on each call so that an earlier failure does not block a corrected
    // address; checkEmail can only clear it.
    emailValid = true;
    checkEmail();
  }

  private void checkEmail() {
    String email = emailEditText.getText().toString().trim();
    if (email.isEmpty()) {
      emailInputLayout.setErrorEnabled(true);
      emailInputLayout.setError(getString(R.string.required_field_missing));
      emailValid = false;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      emailInputLayout.setErrorEnabled(true);
      emailInputLayout.setError(getString(R.string.invalid_email));
      emailValid = false;
    } else {
      // Both the error text and the error state are cleared, so a message left from an earlier
      // failed attempt goes away.
      emailInputLayout.setError(null);
      emailInputLayout.setErrorEnabled(false);
    }
  }
}
