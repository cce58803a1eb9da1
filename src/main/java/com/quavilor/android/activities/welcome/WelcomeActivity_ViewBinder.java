/*
 * ButterKnife's binder for WelcomeActivity. bind casts the target and hands it to bindActivity,
 * which creates the WelcomeActivityBinding returned as the Unbinder. A target of any other type
 * throws ClassCastException at the cast.
 */
package com.quavilor.android.activities.welcome;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WelcomeActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(final Finder finder, final Object target, Object source) {
    return bindActivity(finder, (WelcomeActivity) target, source);
  }

  public Unbinder bindActivity(final Finder finder, final WelcomeActivity target, Object source) {
    return new WelcomeActivityBinding(target, finder, source);
  }
}
