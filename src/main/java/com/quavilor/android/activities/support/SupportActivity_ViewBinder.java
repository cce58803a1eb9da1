/*
 * Entry point for view binding of SupportActivity; bind hands target, finder and source to a new
 * SupportActivityUnbinder and returns it.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportActivity_ViewBinder implements ViewBinder<SupportActivity> {
  @Override public Unbinder bind(Finder finder, SupportActivity target, Object source) {
    return new SupportActivityUnbinder<>(target, finder, source);
  }
}
