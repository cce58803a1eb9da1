/*
 * Gives ButterKnife a view binder for DfuActivity: bind delegates to createUnbinder, which returns
 * the DfuActivityBinding made for that target, finder and source.
 */
package com.quavilor.android.activities.firmware;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DfuActivity_ViewBinder implements ViewBinder<DfuActivity> {
  @Override
  public Unbinder bind(Finder finder, DfuActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, DfuActivity target, Object source) {
    return new DfuActivityBinding<>(target, finder, source);
  }
}
