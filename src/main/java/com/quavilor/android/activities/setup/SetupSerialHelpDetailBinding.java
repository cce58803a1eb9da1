/*
 * Binds the serial help detail screen: a toolbar, a title text view, a description text view and
 * an image are found by id and assigned to SetupSerialHelpDetailActivity's fields. No listeners
 * are set, so unbind only clears these fields and the target, once.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupSerialHelpDetailActivity's views.
 * unbind clears every assignment and may run only once.
 */
public class SetupSerialHelpDetailBinding<T extends SetupSerialHelpDetailActivity> implements Unbinder {
  protected T target;

  public SetupSerialHelpDetailBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The title field is filled from the view with id model_text_view; the field name and the id
    // name differ.
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.model_text_view, "field 'titleTextView'", AppCompatTextView.class);
    target.serialDescriptionTextView = finder.findRequiredViewAsType(source, R.id.serial_description_text_view, "field 'serialDescriptionTextView'", AppCompatTextView.class);
    target.serialImage = finder.findRequiredViewAsType(source, R.id.serial_image_view, "field 'serialImage'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Null here means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.titleTextView = null;
    target.serialDescriptionTextView = null;
    target.serialImage = null;

    this.target = null;
  }
}
