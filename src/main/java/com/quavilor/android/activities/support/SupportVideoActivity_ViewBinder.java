/*
 * Builds the binding for a SupportVideoActivity by creating a SupportVideoBinding for the target,
 * returned as the Unbinder for a later release.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportVideoActivity_ViewBinder implements ViewBinder<SupportVideoActivity> {
  @Override
  public Unbinder bind(Finder finder, SupportVideoActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SupportVideoActivity target, Object source) {
    return new SupportVideoBinding<>(target, finder, source);
  }
}
