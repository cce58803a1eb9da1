/*
 * Builds a SetupBlinkUpActivityBinding from the finder, the activity and the source, and returns
 * it as the activity's Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupBlinkUpActivity_ViewBinder implements ViewBinder<SetupBlinkUpActivity> {
  @Override
  public Unbinder bind(final Finder finder, final SetupBlinkUpActivity target, Object source) {
    return new SetupBlinkUpActivityBinding<>(target, finder, source);
  }
}
