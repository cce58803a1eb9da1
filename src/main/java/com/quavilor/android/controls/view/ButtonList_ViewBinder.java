/*
 * Binds a ButtonList by creating its unbinder, whose constructor does the field lookup; the
 * returned Unbinder is what later releases the binding.
 */
package com.quavilor.android.controls.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ButtonList_ViewBinder implements ViewBinder<ButtonList> {
  @Override
  public Unbinder bind(Finder finder, ButtonList target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ButtonList target,
      Object source) {
    return new ButtonListUnbinder<ButtonList>(target, finder, source);
  }
}
