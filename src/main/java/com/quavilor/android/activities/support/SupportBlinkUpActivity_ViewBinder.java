/*
 * Entry point for view binding of SupportBlinkUpActivity; bind passes target, finder and source to
 * a new SupportBlinkUpUnbinder and returns it for later unbinding.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportBlinkUpActivity_ViewBinder implements ViewBinder<SupportBlinkUpActivity> {
  @Override public Unbinder bind(Finder finder, SupportBlinkUpActivity target, Object source) {
    return new SupportBlinkUpUnbinder<>(target, finder, source);
  }
}
