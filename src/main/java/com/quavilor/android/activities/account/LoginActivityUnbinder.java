/*
 * Binds LoginActivity to its layout: the root layout and the email and password fields are stored
 * on the target. Clicks on the login button and the forgot-password label are forwarded to
 * loginClicked and forgotPasswordClicked. unbind nulls those fields, detaches both listeners and
 * releases the target, and it fails if called twice.
 */
package com.quavilor.android.activities.account;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class LoginActivityUnbinder<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View loginButton;

  private View forgotPasswordLabel;

  public LoginActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.login_email_edit_text, "field 'emailEditText'", EditText.class);
    target.passwordEditText = finder.findRequiredViewAsType(source, R.id.login_password_edit_text, "field 'passwordEditText'", EditText.class);
    view = finder.findRequiredView(source, R.id.login_button, "method 'loginClicked'");
    loginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked();
      }
    });
    // A label, not a button, is made clickable here; any view type works with findRequiredView.
    view = finder.findRequiredView(source, R.id.forgot_password_label, "method 'forgotPasswordClicked'");
    forgotPasswordLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding; the target field is the only record that bindings are live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.emailEditText = null;
    target.passwordEditText = null;

    loginButton.setOnClickListener(null);
    loginButton = null;
    forgotPasswordLabel.setOnClickListener(null);
    forgotPasswordLabel = null;

    this.target = null;
  }
}
