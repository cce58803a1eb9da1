/*
 * Binds the three views that LockEventsFragment uses to the fragment's fields, and clears them
 * again on unbind. The constructor looks up each view by id in the source through the Finder and
 * assigns it straight to the target's fields. unbind() sets those fields and the held target back
 * to null.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;
import com.quavilor.android.controls.view.QuavilorRecyclerView;

public class LockEventsFragmentUnbinder<T extends LockEventsFragment> implements Unbinder {
  protected T target;

  public LockEventsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.lockEventsRecycler = finder.findRequiredViewAsType(source, R.id.lockEventsRecycler, "field 'lockEventsRecycler'", QuavilorRecyclerView.class);
    target.swipeRefresh = finder.findRequiredViewAsType(source, R.id.srlLockEvents, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.emptyScrollView = finder.findRequiredViewAsType(source, R.id.empty_scroll_view, "field 'emptyScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() on the same instance finds target already null and throws instead of
    // clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockEventsRecycler = null;
    target.swipeRefresh = null;
    target.emptyScrollView = null;

    // Dropping the target reference makes a later unbind() take the exception path above.
    this.target = null;
  }
}
