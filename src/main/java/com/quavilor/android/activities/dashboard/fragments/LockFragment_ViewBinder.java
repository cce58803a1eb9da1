/*
 * Butter Knife entry point for LockFragment: bind forwards to createUnbinder, which returns a new
 * LockFragmentBinder built from the target, finder and source as the Unbinder.
 */
package com.quavilor.android.activities.dashboard.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LockFragment_ViewBinder implements ViewBinder<LockFragment> {
  @Override
  public Unbinder bind(Finder finder, LockFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, LockFragment target, Object source) {
    return new LockFragmentBinder<>(target, finder, source);
  }
}
