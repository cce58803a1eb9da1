/*
 * Binds DashboardActivity's views for ButterKnife: bind delegates to createUnbinder, which
 * constructs a DashboardActivityUnbinder from the target, finder and source.
 */
package com.quavilor.android.activities.dashboard;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DashboardActivity_ViewBinder implements ViewBinder<DashboardActivity> {
  @Override
  public Unbinder bind(Finder finder, DashboardActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, DashboardActivity target, Object source) {
    return new DashboardActivityUnbinder<>(target, finder, source);
  }
}
