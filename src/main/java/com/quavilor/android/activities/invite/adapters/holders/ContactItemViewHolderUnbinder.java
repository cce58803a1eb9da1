/*
 * Binds the five views of a contact row onto a ContactItemViewHolder's fields. unbind sets them
 * back to null, and it throws if it has already run once.
 */
package com.quavilor.android.activities.invite.adapters.holders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ContactItemViewHolderUnbinder<T extends ContactItemViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if its id is absent from the source, so a row layout missing any of these
   * views fails as soon as the holder is created.
   */
  public ContactItemViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // The divider is only shown or hidden, so it is kept as a plain View without a type cast.
    target.divider = finder.findRequiredView(source, R.id.contact_divider, "field 'divider'");
    target.letterTextView = finder.findRequiredViewAsType(source, R.id.contact_letter_text_view, "field 'letterTextView'", AppCompatTextView.class);
    target.nameTextView = finder.findRequiredViewAsType(source, R.id.contact_name_text_view, "field 'nameTextView'", AppCompatTextView.class);
    target.avatarImageView = finder.findRequiredViewAsType(source, R.id.contact_image_view, "field 'avatarImageView'", AppCompatImageView.class);
    target.letterThumbnailTextView = finder.findRequiredViewAsType(source, R.id.contact_letter_thumbnail_text_view, "field 'letterThumbnailTextView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.divider = null;
    target.letterTextView = null;
    target.nameTextView = null;
    target.avatarImageView = null;
    target.letterThumbnailTextView = null;

    // Cleared last, so that a repeated call fails on the null check instead of running again.
    this.target = null;
  }
}
