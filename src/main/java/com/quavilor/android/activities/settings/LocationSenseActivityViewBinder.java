/*
 * Connects the views of a LocationSenseActivity layout to the activity and forwards taps on four
 * clickable views to the activity's handlers. The layouts, the street edit text, the sense and
 * radius spinners, the calibrate group and description, and the two switches go into the
 * activity's fields. Each lookup goes through the Finder, which fails the bind if a required id is
 * absent or holds the wrong type. The listeners capture the final target, so unbind() nulls the
 * activity fields and detaches every listener before it clears target. After that, a further
 * unbind() throws.
 */
package com.quavilor.android.activities.settings;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class LocationSenseActivityViewBinder<T extends LocationSenseActivity> implements Unbinder {
  protected T target;

  /**
   * Same view as mCalibrateLocationDescriptionTextView, stored untyped so unbind() can remove its
   * click listener.
   */
  private View calibrateLocationDescriptionView;

  private View useLocationButton;

  private View calibrateLocationButton;

  private View saveButton;

  public LocationSenseActivityViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.locationLayout = finder.findRequiredViewAsType(source, R.id.location_layout, "field 'locationLayout'", LinearLayout.class);
    target.senseLayout = finder.findRequiredViewAsType(source, R.id.sense_layout, "field 'senseLayout'", LinearLayout.class);
    target.lockStreetEditText = finder.findRequiredViewAsType(source, R.id.lock_street_edit_text, "field 'lockStreetEditText'", AppCompatEditText.class);
    target.lockSenseSpinner = finder.findRequiredViewAsType(source, R.id.lock_sense_spinner, "field 'lockSenseSpinner'", AppCompatSpinner.class);
    target.lockSenseRadiusSpinner = finder.findRequiredViewAsType(source, R.id.lock_sense_radius_spinner, "field 'lockSenseRadiusSpinner'", AppCompatSpinner.class);
    target.calibrateLocationGroup = finder.findRequiredViewAsType(source, R.id.settings_calibrate_location_group, "field 'calibrateLocationGroup'", LinearLayout.class);
    // The description names both the field and the method, so the error raised for a missing view
    // tells which binding needed it.
    view = finder.findRequiredView(source, R.id.calibrate_location_description_text_view, "field 'mCalibrateLocationDescriptionTextView' and method 'senseInfoClicked'");
    // castView only narrows the view already found, and the same instance also gets the click
    // listener below, so a tap on the description text calls senseInfoClicked.
    target.mCalibrateLocationDescriptionTextView = finder.castView(view, R.id.calibrate_location_description_text_view, "field 'mCalibrateLocationDescriptionTextView'", AppCompatTextView.class);
    calibrateLocationDescriptionView = view;
    // Like the other listeners here, this debouncing listener ignores a repeat tap that arrives
    // before the main thread gets to re-enable clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.senseInfoClicked();
      }
    });
    target.mEagerConnectionSwitch = finder.findRequiredViewAsType(source, R.id.eager_connection_switch, "field 'mEagerConnectionSwitch'", SwitchCompat.class);
    target.mTapToUnlockSwitch = finder.findRequiredViewAsType(source, R.id.tap_to_unlock_switch, "field 'mTapToUnlockSwitch'", SwitchCompat.class);
    view = finder.findRequiredView(source, R.id.use_location_button, "method 'useLocationClicked'");
    useLocationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.useLocationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.calibrate_location_button, "method 'calibrateLocationClicked'");
    calibrateLocationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.calibrateLocationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, when target and all view references are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.toolbar = null;
    target.locationLayout = null;
    target.senseLayout = null;
    target.lockStreetEditText = null;
    target.lockSenseSpinner = null;
    target.lockSenseRadiusSpinner = null;
    target.calibrateLocationGroup = null;
    target.mCalibrateLocationDescriptionTextView = null;
    target.mEagerConnectionSwitch = null;
    target.mTapToUnlockSwitch = null;

    // Each anonymous listener holds the activity, so a view that outlives the binding would keep
    // the activity reachable if its listener were not removed here.
    calibrateLocationDescriptionView.setOnClickListener(null);
    calibrateLocationDescriptionView = null;
    useLocationButton.setOnClickListener(null);
    useLocationButton = null;
    calibrateLocationButton.setOnClickListener(null);
    calibrateLocationButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;

    this.target = null;
  }
}
