/*
 * ButterKnife binder for SetupBridgeDiscoveringActivity: bind casts the untyped target to the
 * activity, and createUnbinder returns a new SetupBridgeDiscoveringBinding built from target,
 * finder and source as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupBridgeDiscoveringActivity_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (SetupBridgeDiscoveringActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      SetupBridgeDiscoveringActivity target, Object source) {
    return new SetupBridgeDiscoveringBinding<>(target, finder, source);
  }
}
