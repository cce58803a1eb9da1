/*
 * Gives ButterKnife a new AccountEmptyActivityUnbinder on every bind call. Nothing is cached, so
 * each binding of an activity gets its own unbinder to clear later.
 */
package com.quavilor.android.activities.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binder for AccountEmptyActivity. bind only delegates, and createUnbinder passes target first, then
 * finder and source.
 */
public final class AccountEmptyActivity_ViewBinder implements ViewBinder<AccountEmptyActivity> {
  @Override
  public Unbinder bind(Finder finder, AccountEmptyActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, AccountEmptyActivity target, Object source) {
    return new AccountEmptyActivityUnbinder<>(target, finder, source);
  }
}
