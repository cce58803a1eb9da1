/*
 * Connects RegisterActivity to ButterKnife: bind casts the untyped target and passes it, along
 * with the finder and source, to a RegisterActivityBinding, whose Unbinder later releases the
 * bound views.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/** A view binder for {@link RegisterActivity}. */
public final class RegisterActivity_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindActivity(finder, (RegisterActivity) target, source);
  }

  public Unbinder bindActivity(Finder finder, RegisterActivity target, Object source) {
    return new RegisterActivityBinding<>(target, finder, source);
  }
}
