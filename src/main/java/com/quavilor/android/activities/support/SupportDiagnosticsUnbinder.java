/*
 * Binds the toolbar and four switches of a SupportDiagnosticsActivity by writing them straight
 * into its fields when constructed. unbind nulls those fields and drops the target. No listeners
 * are attached here, because the activity sets its own in onCreate.
 */
package com.quavilor.android.activities.support;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SupportDiagnosticsUnbinder<T extends SupportDiagnosticsActivity> implements Unbinder {
  protected T target;

  public SupportDiagnosticsUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated type, so the fields
    // are either all set or binding fails.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mEnterGeofenceSwitch = finder.findRequiredViewAsType(source, R.id.geofence_enter_switch, "field 'mEnterGeofenceSwitch'", SwitchCompat.class);
    target.mExitGeofenceSwitch = finder.findRequiredViewAsType(source, R.id.geofence_exit_switch, "field 'mExitGeofenceSwitch'", SwitchCompat.class);
    target.mSenseConnectionLoggingSwitch = finder.findRequiredViewAsType(source, R.id.sense_connection_switch, "field 'mSenseConnectionLoggingSwitch'", SwitchCompat.class);
    target.mConnectionStatusSwitch = finder.findRequiredViewAsType(source, R.id.connection_status_switch, "field 'mConnectionStatusSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mEnterGeofenceSwitch = null;
    target.mExitGeofenceSwitch = null;
    target.mSenseConnectionLoggingSwitch = null;
    target.mConnectionStatusSwitch = null;

    // Cleared last so the null check above marks unbind as done.
    this.target = null;
  }
}
