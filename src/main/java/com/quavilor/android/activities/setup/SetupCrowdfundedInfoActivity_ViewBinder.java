/*
 * Butter Knife binder for the crowdfunded info screen: bind casts the target to that activity and
 * createUnbinder builds a SetupCrowdfundedInfoBinding from the target, finder and source.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupCrowdfundedInfoActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if the target is any other type.
    return createUnbinder(finder, (SetupCrowdfundedInfoActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder, SetupCrowdfundedInfoActivity target,
      Object source) {
    return new SetupCrowdfundedInfoBinding<>(target, finder, source);
  }
}
