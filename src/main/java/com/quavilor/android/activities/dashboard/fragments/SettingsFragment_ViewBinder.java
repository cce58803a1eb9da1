/*
 * Gives ButterKnife a binding entry point for SettingsFragment. bind() hands the finder, target
 * and source to createUnbinder, which wraps them in a SettingsFragmentBinder.
 */
package com.quavilor.android.activities.dashboard.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingsFragment_ViewBinder implements ViewBinder<SettingsFragment> {
  @Override
  public Unbinder bind(Finder finder, SettingsFragment target, Object source) {
    // bind() only delegates, so the binder instance is built in one place.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SettingsFragment target, Object source) {
    return new SettingsFragmentBinder<>(target, finder, source);
  }
}
