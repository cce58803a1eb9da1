/*
 * Butter Knife entry point for LockEventsFragment: bind forwards to createUnbinder, which returns
 * a new LockEventsFragmentUnbinder built from the target, finder and source.
 */
package com.quavilor.android.activities.dashboard.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LockEventsFragment_ViewBinder implements ViewBinder<LockEventsFragment> {
  @Override
  public Unbinder bind(Finder finder, LockEventsFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, LockEventsFragment target, Object source) {
    return new LockEventsFragmentUnbinder<>(target, finder, source);
  }
}
