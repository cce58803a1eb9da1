/*
 * Entry point for binding a ContactListActivity. bind delegates to bindActivity, which builds a
 * ContactListActivityUnbinder over the target, finder and source and returns it for later
 * unbinding.
 */
package com.quavilor.android.activities.invite;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactListActivity_ViewBinder implements ViewBinder<ContactListActivity> {
  @Override
  public Unbinder bind(Finder finder, ContactListActivity target, Object source) {
    return bindActivity(finder, target, source);
  }
  public Unbinder bindActivity(Finder finder, ContactListActivity target, Object source) {
    return new ContactListActivityUnbinder<>(target, finder, source);
  }
}
