/*
 * Connects ForgotPasswordActivity to the view binding library: bind passes finder, target and
 * source on to createUnbinder, which builds a ForgotPasswordActivityUnbinder for the activity.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ForgotPasswordActivity_ViewBinder implements ViewBinder<ForgotPasswordActivity> {
  @Override
  public Unbinder bind(Finder finder, ForgotPasswordActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ForgotPasswordActivity target, Object source) {
    // The returned Unbinder is created with the target activity, the finder and the source, in
    // that order.
    return new ForgotPasswordActivityUnbinder<>(target, finder, source);
  }
}
