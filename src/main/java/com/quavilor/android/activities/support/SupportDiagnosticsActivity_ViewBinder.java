/*
 * Builds the binding for a SupportDiagnosticsActivity by creating a SupportDiagnosticsUnbinder,
 * which does all view lookups in its constructor. The unbinder is returned so the caller can
 * release the views later.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportDiagnosticsActivity_ViewBinder implements ViewBinder<SupportDiagnosticsActivity> {
  @Override
  public Unbinder bind(Finder finder, SupportDiagnosticsActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SupportDiagnosticsActivity target,
      Object source) {
    return new SupportDiagnosticsUnbinder<>(target, finder, source);
  }
}
