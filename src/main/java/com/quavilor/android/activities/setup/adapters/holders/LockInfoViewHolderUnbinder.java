/*
 * Binds and unbinds the view fields of a LockInfoViewHolder. The constructor finds the image,
 * title and description views in source by id and stores them on the holder. unbind later sets
 * those fields, and its own holder reference, back to null.
 */
package com.quavilor.android.activities.setup.adapters.holders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class LockInfoViewHolderUnbinder<T extends LockInfoViewHolder> implements Unbinder {
  protected T holder;

  public LockInfoViewHolderUnbinder(T holder, Finder finder, Object source) {
    this.holder = holder;

    holder.imageView = finder.findRequiredViewAsType(source, R.id.lock_image, "field 'imageView'", AppCompatImageView.class);
    holder.titleTextView = finder.findRequiredViewAsType(source, R.id.lock_name_label, "field 'titleTextView'", AppCompatTextView.class);
    holder.descriptionTextView = finder.findRequiredViewAsType(source, R.id.lock_description_label, "field 'descriptionTextView'", AppCompatTextView.class);
  }

  @Override public void unbind() {
    T holder = this.holder;
    // A second unbind finds holder already null and throws instead of clearing again.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");

    holder.imageView = null;
    holder.titleTextView = null;
    holder.descriptionTextView = null;

    this.holder = null;
  }
}
