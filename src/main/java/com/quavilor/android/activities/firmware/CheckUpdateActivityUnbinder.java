/*
 * Binds the four views of a CheckUpdateActivity by id and later releases them. The constructor
 * fills the activity's fields, and unbind sets them back to null and drops the activity reference.
 * Calling unbind a second time throws IllegalStateException.
 */
package com.quavilor.android.activities.firmware;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class CheckUpdateActivityUnbinder<T extends CheckUpdateActivity> implements Unbinder {
  protected T activity;

  public CheckUpdateActivityUnbinder(T target, Finder finder, Object source) {
    this.activity = target;

    // findRequiredViewAsType fails when a view is missing or has the wrong type; the quoted field
    // name is what appears in that error.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.spinningArrow = finder.findRequiredViewAsType(source, R.id.spinning_arrow, "field 'spinningArrow'", AppCompatImageView.class);
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", AppCompatTextView.class);
    target.messageTextView = finder.findRequiredViewAsType(source, R.id.message_text_view, "field 'messageTextView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.spinningArrow = null;
    target.titleTextView = null;
    target.messageTextView = null;

    // Dropping the reference is what marks the bindings as cleared for the check above.
    this.activity = null;
  }
}
