/*
 * Butter Knife binder for the detect screen: bind casts the target to that activity and
 * createUnbinder returns a SetupDetectBinding built from the target, finder and source.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupDetectActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if the target is any other type.
    return createUnbinder(finder, (SetupDetectActivity) target, source);
  }

  public Unbinder createUnbinder(Finder finder, SetupDetectActivity target, Object source) {
    return new SetupDetectBinding<>(target, finder, source);
  }
}
