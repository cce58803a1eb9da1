/*
 * Butter Knife view binder whose bind returns a new LocationSenseActivityViewBinder, built from
 * the target activity, finder and source, as the Unbinder.
 */
package com.quavilor.android.activities.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocationSenseActivity_ViewBinder implements ViewBinder<LocationSenseActivity> {
  @Override
  public Unbinder bind(Finder finder, LocationSenseActivity target, Object source) {
    return new LocationSenseActivityViewBinder<>(target, finder, source);
  }
}
