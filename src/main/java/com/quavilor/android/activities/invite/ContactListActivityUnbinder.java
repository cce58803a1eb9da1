/*
 * Binds a ContactListActivity's toolbar and contact list view, and sends clicks on the new-contact
 * button to newContactClicked. unbind clears those fields, removes the listener and throws if
 * called a second time.
 */
package com.quavilor.android.activities.invite;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ContactListActivityUnbinder<T extends ContactListActivity> implements Unbinder {
  protected T target;

  private View newContactButtonView;

  public ContactListActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contactsRecyclerView = finder.findRequiredViewAsType(source, R.id.contacts_recycler_view, "field 'contactsRecyclerView'", RecyclerView.class);
    // The button has no activity field, so this private reference is what lets unbind later remove
    // its listener.
    view = finder.findRequiredView(source, R.id.new_contact_floating_button, "method 'newContactClicked'");
    newContactButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newContactClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.contactsRecyclerView = null;

    // The listener captures the target, so it is removed before the view reference is dropped.
    newContactButtonView.setOnClickListener(null);
    newContactButtonView = null;

    this.target = null;
  }
}
