/*
 * Generated binder for user and section rows. Every lookup is optional, so a view missing from the
 * inflated layout leaves its field null instead of failing, which is why UserItemViewHolder checks
 * its views before use. unbind clears the five fields and the target, and a second call throws
 * IllegalStateException.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

// Generated code from Butter Knife. Do not modify!
public class UserItemViewHolderUnbinder<T extends UserItemViewHolder> implements Unbinder {
  /**
   * Bound holder; it is null once unbind has run.
   */
  protected T target;

  public UserItemViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // rootView is looked up as a plain View with no type cast, which matches its declared type.
    target.rootView = finder.findOptionalView(source, R.id.root_view);
    target.avatarThumbnail = finder.findOptionalViewAsType(source, R.id.avatar_thumbnail, "field 'avatarThumbnail'", AppCompatImageView.class);
    target.nameTextView = finder.findOptionalViewAsType(source, R.id.user_name_text_view, "field 'nameTextView'", AppCompatTextView.class);
    target.statusTextView = finder.findOptionalViewAsType(source, R.id.user_status_text_view, "field 'statusTextView'", AppCompatTextView.class);
    target.sectionNameTextView = finder.findOptionalViewAsType(source, R.id.section_name_text_view, "field 'sectionNameTextView'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.avatarThumbnail = null;
    target.nameTextView = null;
    target.statusTextView = null;
    target.sectionNameTextView = null;

    this.target = null;
  }
}
