/*
 * Gives ButterKnife a new EditAccountActivityUnbinder on every bind call. Nothing is cached, so
 * each binding of the activity gets its own unbinder to clear later.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binder for EditAccountActivity. bind only delegates, and createUnbinder passes target first, then
 * finder and source.
 */
public final class EditAccountActivity_ViewBinder implements ViewBinder<EditAccountActivity> {
  @Override
  public Unbinder bind(Finder finder, EditAccountActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, EditAccountActivity target, Object source) {
    return new EditAccountActivityUnbinder<>(target, finder, source);
  }
}
