/*
 * Assigns the video view and loading indicator of a SupportVideoActivity target by id and clears
 * both fields on unbind. A layout without either id fails in the constructor through the required
 * lookup, and a second unbind throws because the first one nulls the target.
 */
package com.quavilor.android.activities.support;

import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SupportVideoBinding<T extends SupportVideoActivity> implements Unbinder {
  protected T target;

  public SupportVideoBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.videoView = finder.findRequiredViewAsType(source, R.id.setup_video_view, "field 'videoView'", VideoView.class);
    target.loadingIndicator = finder.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoView = null;
    target.loadingIndicator = null;

    this.target = null;
  }
}
