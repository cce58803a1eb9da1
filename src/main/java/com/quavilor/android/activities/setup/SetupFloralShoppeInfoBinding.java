/*
 * Binds the floral shoppe info form. Eight views, from the name and street inputs to the
 * handedness spinner and its group, are looked up by id and stored in
 * SetupFloralShoppeInfoActivity's fields. Two debounced listeners send use-location clicks to
 * useLocationClicked and continue clicks to continueClicked. Every lookup is required, so
 * construction either succeeds in full or throws, and unbind then reverses it once.
 */
package com.quavilor.android.activities.setup;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupFloralShoppeInfoActivity's views and its clicks.
 * unbind clears every assignment and may run only once.
 */
public class SetupFloralShoppeInfoBinding<T extends SetupFloralShoppeInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept for unbind alone, which must detach this button's listener.
   */
  private View useLocationButtonView;

  private View continueButtonView;

  public SetupFloralShoppeInfoBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.lockNameEditText = finder.findRequiredViewAsType(source, R.id.lock_name_edit_text, "field 'lockNameEditText'", AppCompatEditText.class);
    target.lockNameInputLayout = finder.findRequiredViewAsType(source, R.id.lock_name_input_layout, "field 'lockNameInputLayout'", TextInputLayout.class);
    target.lockStreetEditText = finder.findRequiredViewAsType(source, R.id.lock_street_edit_text, "field 'lockStreetEditText'", AppCompatEditText.class);
    target.lockStreetInputLayout = finder.findRequiredViewAsType(source, R.id.lock_street_input_layout, "field 'lockStreetInputLayout'", TextInputLayout.class);
    target.lockHandednessSpinner = finder.findRequiredViewAsType(source, R.id.lock_handedness_spinner, "field 'lockHandednessSpinner'", AppCompatSpinner.class);
    // The handedness group is bound as a LinearLayout, so a layout that gives this id to another
    // view class fails the typed lookup.
    target.handednessLayout = finder.findRequiredViewAsType(source, R.id.settings_handedness_group, "field 'handednessLayout'", LinearLayout.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = finder.findRequiredView(source, R.id.use_location_button, "method 'useLocationClicked'");
    useLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useLocationClicked();
      }
    });
    // The shared local is overwritten here, which is why the first button was already saved to its
    // own field.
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
    // Guards against a repeat call, since target is null only after a completed unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockNameEditText = null;
    target.lockNameInputLayout = null;
    target.lockStreetEditText = null;
    target.lockStreetInputLayout = null;
    target.lockHandednessSpinner = null;
    target.handednessLayout = null;
    target.rootView = null;
    target.toolbar = null;

    // Listeners are removed after the fields are cleared. Each anonymous listener captured the
    // activity, so leaving one attached would keep the activity reachable from its view.
    useLocationButtonView.setOnClickListener(null);
    useLocationButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
