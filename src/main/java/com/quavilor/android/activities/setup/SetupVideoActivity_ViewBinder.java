/*
 * Connects ButterKnife's ViewBinder interface to SetupVideoActivity. bind delegates to
 * bindActivity, which builds a SetupVideoBinding from the finder, target and source and returns it
 * as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupVideoActivity_ViewBinder implements ViewBinder<SetupVideoActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupVideoActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetupVideoActivity target, Object source) {
    return new SetupVideoBinding<>(target, finder, source);
  }
}
