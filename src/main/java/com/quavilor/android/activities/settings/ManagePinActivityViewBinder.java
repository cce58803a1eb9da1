/*
 * Binds a ManagePinActivity's toolbar and PIN code RecyclerView through the Finder, which fails if
 * either id is missing or holds the wrong type. unbind() nulls both fields and the target, so it
 * works only once.
 */
package com.quavilor.android.activities.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ManagePinActivityViewBinder<T extends ManagePinActivity> implements Unbinder {
  protected T target;

  public ManagePinActivityViewBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPinCodeRecyclerView = finder.findRequiredViewAsType(source, R.id.pin_code_recycler_view, "field 'mPinCodeRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mPinCodeRecyclerView = null;

    this.target = null;
  }
}
