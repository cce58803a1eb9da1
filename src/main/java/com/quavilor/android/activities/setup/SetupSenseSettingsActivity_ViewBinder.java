/*
 * Butter Knife view binder for SetupSenseSettingsActivity; bind passes target, finder and source
 * to a new SetupSenseSettingsBinding and returns it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class SetupSenseSettingsActivity_ViewBinder implements ViewBinder<SetupSenseSettingsActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupSenseSettingsActivity target, Object source) {
    return new SetupSenseSettingsBinding<>(target, finder, source);
  }
}
