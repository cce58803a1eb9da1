/*
 * ButterKnife binder for SetupBridgeInfoActivity: bind casts the untyped target to that activity,
 * and createUnbinder wraps target, finder and source in a new SetupBridgeInfoBinding returned as
 * the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupBridgeInfoActivity_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (SetupBridgeInfoActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder, SetupBridgeInfoActivity target,
      Object source) {
    return new SetupBridgeInfoBinding<>(target, finder, source);
  }
}
