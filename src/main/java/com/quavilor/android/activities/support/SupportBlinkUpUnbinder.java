/*
 * Wires the Wi-Fi form of a SupportBlinkUpActivity: six views are looked up and written into the
 * activity's fields, and the continue button gets a debouncing listener that calls
 * changeWifiClicked. unbind clears those fields and the listener and drops the target. It may run
 * only once; a repeat call throws IllegalStateException.
 */
package com.quavilor.android.activities.support;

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

public class SupportBlinkUpUnbinder<T extends SupportBlinkUpActivity> implements Unbinder {

  protected T target;

  private View continueButton;

  /**
   * target is final because the continue listener captures it; the listener keeps the activity
   * reachable from the button until unbind removes it.
   */
  public SupportBlinkUpUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, so an incomplete layout
    // fails here rather than leaving null fields.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
        Toolbar.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'",
        LinearLayout.class);
    target.networkSpinner = finder.findRequiredViewAsType(source, R.id.network_spinner,
        "field 'networkSpinner'", AppCompatSpinner.class);
    target.networkErrorTextView = finder.findRequiredViewAsType(source,
        R.id.network_error_text_view, "field 'networkErrorTextView'", AppCompatTextView.class);
    target.passwordInputLayout = finder.findRequiredViewAsType(source,
        R.id.wifi_password_input_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    target.passwordEditText = finder.findRequiredViewAsType(source,
        R.id.wifi_password_edit_text, "field 'passwordEditText'", AppCompatEditText.class);
    // The button is held only by this class; the activity sees it only through changeWifiClicked
    // calls.
    view = finder.findRequiredView(source, R.id.continue_button,
        "method 'changeWifiClicked'");
    continueButton = view;
    continueButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeWifiClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.toolbar = null;
    target.rootView = null;
    target.networkSpinner = null;
    target.networkErrorTextView = null;
    target.passwordInputLayout = null;
    target.passwordEditText = null;

    // The listener is removed before the field is nulled so the button no longer reaches the
    // activity.
    continueButton.setOnClickListener(null);
    continueButton = null;

    // Nulling the target last makes a second unbind hit the check above.
    this.target = null;
  }
}
