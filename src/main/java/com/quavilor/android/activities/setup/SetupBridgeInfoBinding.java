/*
 * Connects the bridge info screen to its layout. Six views found by id in the source are written
 * into SetupBridgeInfoActivity's fields, and the continue button's clicks call continueClicked.
 * Every lookup is required, so a layout missing any of these ids makes construction fail rather
 * than leave a field null. unbind reverses each assignment and can be called once only.
 */
package com.quavilor.android.activities.setup;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupBridgeInfoActivity's views and its click.
 * unbind clears every assignment and may run only once.
 */
public class SetupBridgeInfoBinding<T extends SetupBridgeInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener; the activity has no field for this button.
   */
  private View continueButtonView;

  public SetupBridgeInfoBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.networkSpinner = finder.findRequiredViewAsType(source, R.id.network_spinner, "field 'networkSpinner'", AppCompatSpinner.class);
    target.networkErrorTextView = finder.findRequiredViewAsType(source, R.id.network_error_text_view, "field 'networkErrorTextView'", AppCompatTextView.class);
    target.passwordEditText = finder.findRequiredViewAsType(source, R.id.wifi_password_edit_text, "field 'passwordEditText'", AppCompatEditText.class);
    target.passwordInputLayout = finder.findRequiredViewAsType(source, R.id.wifi_password_input_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    // The quoted text names the handler method in the finder's error message if the id is absent.
    view = finder.findRequiredView(source, R.id.continue_button, "method 'continueClicked'");
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails here, before it touches any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.rootView = null;
    target.networkSpinner = null;
    target.networkErrorTextView = null;
    target.passwordEditText = null;
    target.passwordInputLayout = null;

    // Detaching the listener drops the view's reference to the anonymous class, which still holds
    // the activity through the captured constructor parameter.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
