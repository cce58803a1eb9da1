/*
 * Binds a UsersFragment's user list, swipe-refresh layout and two floating add buttons from an
 * inflated layout, and forwards debounced button clicks to addUserClicked and addPinCodeClicked.
 * unbind reverses this in order: it nulls the fragment's fields, removes both listeners through
 * the views the binder kept, and then clears its target so a second call throws.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;
import com.quavilor.android.controls.view.QuavilorRecyclerView;

public class UsersFragmentBinder<T extends UsersFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach this button's listener after the fragment's field is nulled.
   */
  private android.view.View addUserButtonView;

  private android.view.View addPinCodeButtonView;

  public UsersFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The recycler and refresh layout get fields only; this binder attaches no listener to them.
    target.usersRecycler = finder.findRequiredViewAsType(source, R.id.users_recycler_view, "field 'usersRecycler'", QuavilorRecyclerView.class);
    target.swipeRefresh = finder.findRequiredViewAsType(source, R.id.users_swipe_layout, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    // Found untyped, then cast to FloatingActionButton. The same View is kept for unbind and given
    // the debounced listener, which captures target.
    view = finder.findRequiredView(source, R.id.add_user_button, "field 'addUserButton' and method 'addUserClicked'");
    target.addUserButton = finder.castView(view, R.id.add_user_button, "field 'addUserButton'", FloatingActionButton.class);
    addUserButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addUserClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.add_pin_code, "field 'addPinCodeButton' and method 'addPinCodeClicked'");
    target.addPinCodeButton = finder.castView(view, R.id.add_pin_code, "field 'addPinCodeButton'", FloatingActionButton.class);
    addPinCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addPinCodeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind, before the already-nulled view fields are dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.usersRecycler = null;
    target.swipeRefresh = null;
    target.addUserButton = null;
    target.addPinCodeButton = null;

    addUserButtonView.setOnClickListener(null);
    addUserButtonView = null;
    addPinCodeButtonView.setOnClickListener(null);
    addPinCodeButtonView = null;

    // Set last, so any later call hits the null check above.
    this.target = null;
  }
}
