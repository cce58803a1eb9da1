/*
 * Connects ButterKnife's ViewBinder interface to SetupSuccessActivity. bind delegates to
 * bindActivity, which builds a SetupSuccessBinding from the finder, target and source and returns
 * it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupSuccessActivity_ViewBinder implements ViewBinder<SetupSuccessActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupSuccessActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetupSuccessActivity target, Object source) {
    return new SetupSuccessBinding<>(target, finder, source);
  }
}
