/*
 * Butter Knife entry point for UserItemViewHolder: bind forwards to createUnbinder, which does the
 * optional view lookups in a new UserItemViewHolderUnbinder and returns it.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class UserItemViewHolder_ViewBinder implements ViewBinder<UserItemViewHolder> {
  @Override
  public Unbinder bind(Finder finder, UserItemViewHolder target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, UserItemViewHolder target, Object source) {
    return new UserItemViewHolderUnbinder<>(target, finder, source);
  }
}
