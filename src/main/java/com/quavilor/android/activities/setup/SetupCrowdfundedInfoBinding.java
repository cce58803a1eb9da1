/*
 * Binds the crowdfunded info form. Eight views located by id in the source fill
 * SetupCrowdfundedInfoActivity's fields. Two buttons are wired: share-location calls
 * useLocationClicked and continue calls continueClicked. The single local view is reused for both
 * buttons, so each is copied into its own field before the next lookup overwrites it. unbind
 * clears the eight fields, detaches both listeners and marks the binding spent, after which a
 * further call throws.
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
 * Binds SetupCrowdfundedInfoActivity's views and its clicks.
 * unbind clears every assignment and may run only once.
 */
public class SetupCrowdfundedInfoBinding<T extends SetupCrowdfundedInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the share-location button only for unbind; the activity never receives it.
   */
  private View shareLocationButtonView;

  private View continueButtonView;

  public SetupCrowdfundedInfoBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails on a missing id or on a view of another class, naming the field
    // in its message, so every field is non-null once the constructor returns.
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lockNameEditText = finder.findRequiredViewAsType(source, R.id.lock_name_edit_text, "field 'lockNameEditText'", AppCompatEditText.class);
    target.lockNameInputLayout = finder.findRequiredViewAsType(source, R.id.lock_name_input_layout, "field 'lockNameInputLayout'", TextInputLayout.class);
    target.lockStreetEditText = finder.findRequiredViewAsType(source, R.id.lock_street_edit_text, "field 'lockStreetEditText'", AppCompatEditText.class);
    target.lockStreetInputLayout = finder.findRequiredViewAsType(source, R.id.lock_street_input_layout, "field 'lockStreetInputLayout'", TextInputLayout.class);
    target.networkSpinner = finder.findRequiredViewAsType(source, R.id.network_spinner, "field 'networkSpinner'", AppCompatSpinner.class);
    target.networkErrorTextView = finder.findRequiredViewAsType(source, R.id.network_error_text_view, "field 'networkErrorTextView'", AppCompatTextView.class);
    view = finder.findRequiredView(source, R.id.share_location_button, "method 'useLocationClicked'");
    // Saved before the local is reused for the continue button; without this, unbind could not
    // reach this button.
    shareLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useLocationClicked();
      }
    });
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
    // Only a binding whose target is still set may unbind, and the last step of this method clears
    // it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.toolbar = null;
    target.lockNameEditText = null;
    target.lockNameInputLayout = null;
    target.lockStreetEditText = null;
    target.lockStreetInputLayout = null;
    target.networkSpinner = null;
    target.networkErrorTextView = null;

    // Both listeners are removed because each captured the activity.
    shareLocationButtonView.setOnClickListener(null);
    shareLocationButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
