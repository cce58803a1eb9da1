/*
 * Builds a SetupBridgeBlinkUpActivityBinding from the finder, the activity and the source, and
 * returns it as the activity's Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupBridgeBlinkUpActivity_ViewBinder implements ViewBinder<SetupBridgeBlinkUpActivity> {
  @Override
  public Unbinder bind(final Finder finder, final SetupBridgeBlinkUpActivity target, Object source) {
    return new SetupBridgeBlinkUpActivityBinding<>(target, finder, source);
  }
}
