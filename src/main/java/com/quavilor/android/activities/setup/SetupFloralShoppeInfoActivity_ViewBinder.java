/*
 * Butter Knife view binder for SetupFloralShoppeInfoActivity; bind passes target, finder and
 * source to a new SetupFloralShoppeInfoBinding and returns it as the Unbinder.
 */
package com.quavilor.android.activities.setup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unchecked")
public final class SetupFloralShoppeInfoActivity_ViewBinder implements ViewBinder<SetupFloralShoppeInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupFloralShoppeInfoActivity target, Object source) {
    return new SetupFloralShoppeInfoBinding<>(target, finder, source);
  }
}
