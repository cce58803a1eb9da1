/*
 * Wires the views and the start-button click of a SetupBlinkUpActivity, and undoes that wiring
 * later. The constructor finds each required view through the Finder and stores it in the target's
 * fields. It then attaches a debouncing click listener to the start button that calls
 * startBlinkUpClicked. unbind nulls those fields, detaches the listener and drops the target, so
 * the constructor must run first and unbind may succeed only once.
 */
package com.quavilor.android.activities.setup;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SetupBlinkUpActivityBinding<T extends SetupBlinkUpActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener, because the target has no field for this
   * button.
   */
  private View startBlinkUpView;

  public SetupBlinkUpActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.passwordInputLayout = finder.findRequiredViewAsType(source, R.id.wifi_password_input_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    target.passwordEditText = finder.findRequiredViewAsType(source, R.id.wifi_password_edit_text, "field 'passwordEditText'", AppCompatEditText.class);
    view = finder.findRequiredView(source, R.id.start_blinkup_button, "method 'startBlinkUpClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBlinkUpClicked();
      }
    });
    startBlinkUpView = view;
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.rootView = null;
    target.passwordInputLayout = null;
    target.passwordEditText = null;

    startBlinkUpView.setOnClickListener(null);
    startBlinkUpView = null;

    this.target = null;
  }
}
