/*
 * Entry point for binding SetCredentialsActivity: bind delegates to bindActivity, which returns a
 * SetCredentialsActivityBinding built from the finder, target and source as the Unbinder.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetCredentialsActivity_ViewBinder
    implements ViewBinder<SetCredentialsActivity> {
  @Override
  public Unbinder bind(Finder finder, SetCredentialsActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, SetCredentialsActivity target, Object source) {
    return new SetCredentialsActivityBinding<>(target, finder, source);
  }
}
