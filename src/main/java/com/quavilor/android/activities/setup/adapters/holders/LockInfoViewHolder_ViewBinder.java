/*
 * Entry point for view binding of a LockInfoViewHolder; bind builds the unbinder, whose
 * constructor does all the view lookups.
 */
package com.quavilor.android.activities.setup.adapters.holders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LockInfoViewHolder_ViewBinder implements ViewBinder<LockInfoViewHolder> {
  @Override public Unbinder bind(Finder finder, LockInfoViewHolder target, Object source) {
    return new LockInfoViewHolderUnbinder<>(target, finder, source);
  }
}
