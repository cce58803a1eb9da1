/*
 * Gives ButterKnife a view binder for PrepareQuavilorUpdateActivity: bind delegates to
 * createUnbinder, which returns the PrepareQuavilorUpdateActivityBinding made for that target,
 * finder and source as the Unbinder.
 */
package com.quavilor.android.activities.firmware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PrepareQuavilorUpdateActivity_ViewBinder implements ViewBinder<PrepareQuavilorUpdateActivity> {
  @Override
  public Unbinder bind(Finder finder, PrepareQuavilorUpdateActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, PrepareQuavilorUpdateActivity target,
      Object source) {
    return new PrepareQuavilorUpdateActivityBinding<>(target, finder, source);
  }
}
