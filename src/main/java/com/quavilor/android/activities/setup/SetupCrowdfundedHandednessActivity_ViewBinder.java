/*
 * ButterKnife binder for SetupCrowdfundedHandednessActivity: bind casts the untyped target to that
 * activity, and createUnbinder returns a new SetupCrowdfundedHandednessBinding, made from target,
 * finder and source, as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupCrowdfundedHandednessActivity_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (SetupCrowdfundedHandednessActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      SetupCrowdfundedHandednessActivity target, Object source) {
    return new SetupCrowdfundedHandednessBinding<>(target, finder, source);
  }
}
