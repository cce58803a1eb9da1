/*
 * Entry point that ButterKnife calls for ContactItemViewHolder; bind hands off to
 * ContactItemViewHolderUnbinder, which sets the fields and is returned for later unbinding.
 */
package com.quavilor.android.activities.invite.adapters.holders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactItemViewHolder_ViewBinder implements ViewBinder<ContactItemViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ContactItemViewHolder target, Object source) {
    return new ContactItemViewHolderUnbinder<>(target, finder, source);
  }
}
