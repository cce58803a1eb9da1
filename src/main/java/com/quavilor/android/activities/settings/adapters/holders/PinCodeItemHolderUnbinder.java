/*
 * Assigns PinCodeItemHolder's three view fields from views found by id in the row, and clears them
 * again on unbind. Each lookup uses findOptionalViewAsType, so an absent view leaves its field
 * null instead of failing. This lets one holder serve layouts that contain only some of these
 * views.
 */
package com.quavilor.android.activities.settings.adapters.holders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class PinCodeItemHolderUnbinder<T extends PinCodeItemHolder> implements Unbinder {
  protected T target;

  public PinCodeItemHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.avatarThumbnail = finder.findOptionalViewAsType(source, R.id.avatar_thumbnail, "field 'avatarThumbnail'", AppCompatImageView.class);
    target.nameTextView = finder.findOptionalViewAsType(source, R.id.user_name_text_view, "field 'nameTextView'", AppCompatTextView.class);
    target.sectionNameTextView = finder.findOptionalViewAsType(source, R.id.section_name_text_view, "field 'sectionNameTextView'", AppCompatTextView.class);
  }

  @Override public void unbind() {
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarThumbnail = null;
    target.nameTextView = null;
    target.sectionNameTextView = null;

    target = null;
  }
}
