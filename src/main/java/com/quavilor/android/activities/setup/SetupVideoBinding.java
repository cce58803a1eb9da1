/*
 * Stores SetupVideoActivity's video view, placeholder frame and loading indicator, found by id in
 * the source. With no clicks bound, unbind just nulls those three fields and the target, and may
 * run only once.
 */
package com.quavilor.android.activities.setup;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupVideoActivity's views.
 * unbind clears every assignment and may run only once.
 */
public class SetupVideoBinding<T extends SetupVideoActivity> implements Unbinder {
  protected T target;

  public SetupVideoBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails construction if its id is missing or if the view is of the wrong class.
    target.videoView = finder.findRequiredViewAsType(source, R.id.setup_video_view, "field 'videoView'", VideoView.class);
    target.placeholder = finder.findRequiredViewAsType(source, R.id.placeholder, "field 'placeholder'", FrameLayout.class);
    target.loadingIndicator = finder.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoView = null;
    target.placeholder = null;
    target.loadingIndicator = null;

    this.target = null;
  }
}
