/*
 * Builds the binding for a SupportHelpCenterActivity by creating a SupportHelpCenterUnbinder,
 * which looks up the views in its constructor and is returned for a later unbind.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportHelpCenterActivity_ViewBinder implements ViewBinder<SupportHelpCenterActivity> {
  @Override
  public Unbinder bind(Finder finder, SupportHelpCenterActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SupportHelpCenterActivity target,
      Object source) {
    return new SupportHelpCenterUnbinder<>(target, finder, source);
  }
}
