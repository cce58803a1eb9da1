/*
 * Butter Knife entry point for the event row holder: bind forwards to createUnbinder, which does
 * all the view lookups in a new LockEventItemViewHolderUnbinder and returns it for later
 * unbinding.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class LockEventItemViewHolder_ViewBinder implements ViewBinder<LockEventItemViewHolder> {
  @Override
  public Unbinder bind(Finder finder, LockEventItemViewHolder target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, LockEventItemViewHolder target, Object source) {
    return new LockEventItemViewHolderUnbinder<>(target, finder, source);
  }
}
