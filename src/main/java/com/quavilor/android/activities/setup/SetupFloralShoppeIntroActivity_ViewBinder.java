/*
 * Butter Knife view binder for SetupFloralShoppeIntroActivity; bind passes target, finder and
 * source to a new SetupFloralShoppeIntroBinding and returns it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class SetupFloralShoppeIntroActivity_ViewBinder implements ViewBinder<SetupFloralShoppeIntroActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupFloralShoppeIntroActivity target, Object source) {
    return new SetupFloralShoppeIntroBinding<>(target, finder, source);
  }
}
