/*
 * Gives ButterKnife a binding entry point for UsersFragment. bind() passes the finder, target and
 * source to createUnbinder, which wraps them in a UsersFragmentBinder.
 */
package com.quavilor.android.activities.dashboard.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UsersFragment_ViewBinder implements ViewBinder<UsersFragment> {
  @Override
  public Unbinder bind(Finder finder, UsersFragment target, Object source) {
    // bind() only delegates, so construction stays in createUnbinder.
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, UsersFragment target, Object source) {
    return new UsersFragmentBinder<>(target, finder, source);
  }
}
