/*
 * Generated binder for the event row. Its constructor fills the holder's five view fields by id
 * using required lookups, so a layout that lacks any of them fails at bind time. unbind nulls the
 * fields again. The target reference records whether the bindings are live, and once it is cleared
 * a second unbind throws IllegalStateException.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

// Generated code from Butter Knife. Do not modify!
public class LockEventItemViewHolderUnbinder<T extends LockEventItemViewHolder> implements Unbinder {
  /**
   * Holder being bound; it is set to null after unbind, which marks the bindings as cleared.
   */
  protected T target;

  public LockEventItemViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.avatarThumbnail = finder.findRequiredViewAsType(source, R.id.civAvatarThumbnail, "field 'avatarThumbnail'", AppCompatImageView.class);
    target.eventTitle = finder.findRequiredViewAsType(source, R.id.ctvEventTitle, "field 'eventTitle'", AppCompatTextView.class);
    target.iconFrame = finder.findRequiredViewAsType(source, R.id.activity_icon_frame, "field 'iconFrame'", FrameLayout.class);
    target.eventIcon = finder.findRequiredViewAsType(source, R.id.ctvActivityIcon, "field 'eventIcon'", AppCompatImageView.class);
    target.eventTime = finder.findRequiredViewAsType(source, R.id.ctvEventTime, "field 'eventTime'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarThumbnail = null;
    target.eventTitle = null;
    target.iconFrame = null;
    target.eventIcon = null;
    target.eventTime = null;

    this.target = null;
  }
}
