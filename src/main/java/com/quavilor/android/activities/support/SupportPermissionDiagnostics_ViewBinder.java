/*
 * Builds the binding for a SupportPermissionDiagnostics by creating a PermissionDiagnosticsBinding
 * for the target. It is returned as the Unbinder the caller uses to release the views.
 */
package com.quavilor.android.activities.support;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportPermissionDiagnostics_ViewBinder implements ViewBinder<SupportPermissionDiagnostics> {
  @Override
  public Unbinder bind(Finder finder, SupportPermissionDiagnostics target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SupportPermissionDiagnostics target,
      Object source) {
    return new PermissionDiagnosticsBinding<>(target, finder, source);
  }
}
