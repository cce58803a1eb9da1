/*
 * The entry point ButterKnife uses to bind a CompatibilityActivity. bind casts the generic target
 * and delegates to bindActivity, which returns a new CompatibilityActivityBinding as the Unbinder.
 * A target of another type fails the cast with ClassCastException.
 */
package com.quavilor.android.activities.welcome;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CompatibilityActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(final Finder finder, final Object target, Object source) {
    return bindActivity(finder, (CompatibilityActivity) target, source);
  }

  public Unbinder bindActivity(final Finder finder, final CompatibilityActivity target, Object source) {
    return new CompatibilityActivityBinding(target, finder, source);
  }
}
