/*
 * Connects ButterKnife's ViewBinder interface to SetupSerialHelpActivity. bind delegates to
 * bindActivity, which builds a SetupSerialHelpBinding from the finder, target and source and
 * returns it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupSerialHelpActivity_ViewBinder implements ViewBinder<SetupSerialHelpActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupSerialHelpActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetupSerialHelpActivity target, Object source) {
    return new SetupSerialHelpBinding<>(target, finder, source);
  }
}
