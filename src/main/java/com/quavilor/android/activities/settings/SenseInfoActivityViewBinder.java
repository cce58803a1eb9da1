/*
 * Binds only the toolbar of a SenseInfoActivity into mToolbar, and the Finder fails if the id is
 * absent or not a Toolbar. unbind() clears the toolbar field and the target, and a second unbind()
 * throws.
 */
package com.quavilor.android.activities.settings;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SenseInfoActivityViewBinder<T extends SenseInfoActivity> implements Unbinder {
  protected T target;

  public SenseInfoActivityViewBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
