/*
 * Connects LoginActivity to the view binding library: bind hands its arguments to createUnbinder,
 * which builds a LoginActivityUnbinder for the activity.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginActivity_ViewBinder implements ViewBinder<LoginActivity> {
  @Override
  public Unbinder bind(Finder finder, LoginActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, LoginActivity target, Object source) {
    // The Unbinder is built with the target, finder and source, in that order.
    return new LoginActivityUnbinder<>(target, finder, source);
  }
}
