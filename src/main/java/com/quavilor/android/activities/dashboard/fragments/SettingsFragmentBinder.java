/*
 * Binds a SettingsFragment's settings buttons and info text views from an inflated layout and
 * forwards debounced clicks to the fragment's handlers. The constructor resolves each id through
 * the Finder, fills the fragment's fields, and keeps every clicked view in its own fields. unbind
 * nulls the fragment's fields, detaches each listener through those kept views, and clears the
 * target, so a second unbind throws.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;
import com.quavilor.android.controls.view.ButtonList;

public class SettingsFragmentBinder<T extends SettingsFragment> implements Unbinder {
  /**
   * Fragment being bound; set to null by unbind, which marks the binder as already cleared.
   */
  protected T target;

  /**
   * Each clickable view is kept here so unbind can detach its listener after the fragment's fields
   * are nulled.
   */
  private android.view.View quavilorInfoButtonView;

  private android.view.View locationSenseButtonView;

  private android.view.View updateFirmwareButtonView;

  private android.view.View bridgeDiagnosticsButtonView;

  private android.view.View notificationsButtonView;

  /**
   * The only reference to the remove-lock button: the fragment has no field for it, only the
   * removeLockClicked handler, so just this binder can detach its listener.
   */
  private android.view.View removeLockButtonView;

  /**
   * Every lookup is required: the Finder throws if an id is missing or a view is not a ButtonList,
   * and the description names the field and method in that error. Earlier assignments stay set if
   * a later lookup throws.
   */
  public SettingsFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.quavilor_info_button, "field 'quavilorInfoButton' and method 'quavilorInfoClicked'");
    target.quavilorInfoButton = finder.castView(view, R.id.quavilor_info_button, "field 'quavilorInfoButton'", ButtonList.class);
    quavilorInfoButtonView = view;
    // The listener captures target, so the button holds the fragment until unbind clears the
    // listener; rapid repeat taps are debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.quavilorInfoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.location_sense_button, "field 'locationSenseButton' and method 'locationSenseClicked'");
    target.locationSenseButton = finder.castView(view, R.id.location_sense_button, "field 'locationSenseButton'", ButtonList.class);
    locationSenseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.locationSenseClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.update_firmware_button, "field 'updateFirmwareButton' and method 'updateFirmwareClicked'");
    target.updateFirmwareButton = finder.castView(view, R.id.update_firmware_button, "field 'updateFirmwareButton'", ButtonList.class);
    updateFirmwareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.updateFirmwareClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.bridge_diagnostics_button, "field 'bridgeDiagnosticsButton' and method 'checkBridgeClicked'");
    target.bridgeDiagnosticsButton = finder.castView(view, R.id.bridge_diagnostics_button, "field 'bridgeDiagnosticsButton'", ButtonList.class);
    bridgeDiagnosticsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.checkBridgeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.notifications_button, "field 'mNotificationsButton' and method 'notificationsClicked'");
    target.mNotificationsButton = finder.castView(view, R.id.notifications_button, "field 'mNotificationsButton'", ButtonList.class);
    notificationsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.notificationsClicked();
      }
    });
    // removeLockGroup gets a field but no listener. The remove-lock button is bound separately
    // below, with a listener and no field.
    target.removeLockGroup = finder.findRequiredViewAsType(source, R.id.settings_remove_lock_group, "field 'removeLockGroup'", LinearLayout.class);
    target.batteryLevelTextView = finder.findRequiredViewAsType(source, R.id.battery_level_text_view, "field 'batteryLevelTextView'", AppCompatTextView.class);
    target.firmwareTextView = finder.findRequiredViewAsType(source, R.id.firmware_text_view, "field 'firmwareTextView'", AppCompatTextView.class);
    // Method-only binding: there is no castView step because no typed field receives the view, but
    // the view must still exist in the layout.
    view = finder.findRequiredView(source, R.id.remove_lock_button, "method 'removeLockClicked'");
    removeLockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.removeLockClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails here, before any view field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.quavilorInfoButton = null;
    target.locationSenseButton = null;
    target.updateFirmwareButton = null;
    target.bridgeDiagnosticsButton = null;
    target.mNotificationsButton = null;
    target.removeLockGroup = null;
    target.batteryLevelTextView = null;
    target.firmwareTextView = null;

    // Listeners are removed through the binder's own fields, because the fragment's fields were
    // cleared above and the remove-lock button never had one.
    quavilorInfoButtonView.setOnClickListener(null);
    quavilorInfoButtonView = null;
    locationSenseButtonView.setOnClickListener(null);
    locationSenseButtonView = null;
    updateFirmwareButtonView.setOnClickListener(null);
    updateFirmwareButtonView = null;
    bridgeDiagnosticsButtonView.setOnClickListener(null);
    bridgeDiagnosticsButtonView = null;
    notificationsButtonView.setOnClickListener(null);
    notificationsButtonView = null;
    removeLockButtonView.setOnClickListener(null);
    removeLockButtonView = null;

    // Set last, so only a later call trips the check at the top.
    this.target = null;
  }
}
