/*
 * Binds ForgotPasswordActivity to its layout: four view fields are filled on the target, and
 * clicks on the reset-password view are forwarded to resetPasswordClicked. unbind clears those
 * fields, detaches the listener and drops the target. It throws if called again.
 */
package com.quavilor.android.activities.account;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ForgotPasswordActivityUnbinder<T extends ForgotPasswordActivity> implements Unbinder {
  protected T target;

  private View resetPasswordButton;

  public ForgotPasswordActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The input layout and its edit text are bound separately, so the activity can set an error on
    // the layout while reading text from the field.
    target.emailInputLayout = finder.findRequiredViewAsType(source, R.id.account_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.account_email_edit_text, "field 'emailEditText'", AppCompatEditText.class);
    view = finder.findRequiredView(source, R.id.reset_password_button, "method 'resetPasswordClicked'");
    resetPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.toolbar = null;
    target.emailInputLayout = null;
    target.emailEditText = null;

    // Removing the listener stops clicks from reaching an activity whose views were just cleared.
    resetPasswordButton.setOnClickListener(null);
    resetPasswordButton = null;

    this.target = null;
  }
}
