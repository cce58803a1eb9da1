/*
 * Connects ButterKnife's ViewBinder interface to SetupSerialHelpDetailActivity. bind delegates to
 * bindActivity, which builds a SetupSerialHelpDetailBinding from the finder, target and source and
 * returns it as the Unbinder for later release.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupSerialHelpDetailActivity_ViewBinder implements ViewBinder<SetupSerialHelpDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupSerialHelpDetailActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetupSerialHelpDetailActivity target,
      Object source) {
    return new SetupSerialHelpDetailBinding<>(target, finder, source);
  }
}
