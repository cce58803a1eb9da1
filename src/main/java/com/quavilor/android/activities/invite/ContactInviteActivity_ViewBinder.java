/*
 * Entry point for binding a ContactInviteActivity. bind only delegates to bindActivity, which
 * builds a ContactInviteActivityUnbinder from the target, finder and source and returns it for
 * later unbinding.
 */
package com.quavilor.android.activities.invite;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactInviteActivity_ViewBinder implements ViewBinder<ContactInviteActivity> {
  @Override
  public Unbinder bind(Finder finder, ContactInviteActivity target, Object source) {
    return bindActivity(finder, target, source);
  }
  public Unbinder bindActivity(Finder finder, ContactInviteActivity target, Object source) {
    return new ContactInviteActivityUnbinder<>(target, finder, source);
  }
}
