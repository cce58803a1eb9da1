/*
 * Gives ButterKnife a view binder for CheckUpdateActivity: bind delegates to createUnbinder, which
 * builds a CheckUpdateActivityUnbinder that sets and later clears the views.
 */
package com.quavilor.android.activities.firmware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckUpdateActivity_ViewBinder implements ViewBinder<CheckUpdateActivity> {
  @Override
  public Unbinder bind(Finder finder, CheckUpdateActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, CheckUpdateActivity target, Object source) {
    return new CheckUpdateActivityUnbinder<>(target, finder, source);
  }
}
