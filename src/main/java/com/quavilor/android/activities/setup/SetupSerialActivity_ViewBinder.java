/*
 * Connects ButterKnife's ViewBinder interface to SetupSerialActivity. bind delegates to
 * bindActivity, which builds a SetupSerialBinding from the finder, target and source and returns
 * it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupSerialActivity_ViewBinder implements ViewBinder<SetupSerialActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupSerialActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetupSerialActivity target, Object source) {
    return new SetupSerialBinding<>(target, finder, source);
  }
}
