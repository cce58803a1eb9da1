/*
 * Stores the serial help screen's toolbar and lock-type recycler view in SetupSerialHelpActivity's
 * fields. There are no click bindings, so unbind only nulls the two fields and the target.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupSerialHelpActivity's views.
 * unbind clears every assignment and may run only once.
 */
public class SetupSerialHelpBinding<T extends SetupSerialHelpActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  protected T target;

  public SetupSerialHelpBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lockTypeRecyclerView = finder.findRequiredViewAsType(source, R.id.lock_type_recycler_view, "field 'lockTypeRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.lockTypeRecyclerView = null;

    this.target = null;
  }
}
