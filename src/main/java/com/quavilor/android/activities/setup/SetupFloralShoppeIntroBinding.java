/*
 * Binds the floral shoppe intro. The toolbar goes into SetupFloralShoppeIntroActivity, clicks on
 * the video area call videoClicked and clicks on the continue button call continueClicked. unbind
 * clears the toolbar, detaches both listeners and may run only once per binding.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupFloralShoppeIntroActivity's views and its clicks.
 * unbind clears every assignment and may run only once.
 */
public class SetupFloralShoppeIntroBinding<T extends SetupFloralShoppeIntroActivity> implements Unbinder {
  protected T target;

  /**
   * The video layout is clickable through this binding but never stored in the activity, so only
   * this field lets unbind reach it.
   */
  private View videoLayoutView;

  private View continueButtonView;

  public SetupFloralShoppeIntroBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Any view class works here, because the lookup only requires the id to exist.
    view = finder.findRequiredView(source, R.id.video_layout, "method 'videoClicked'");
    videoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.continue_button, "method 'continueClicked'");
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    videoLayoutView.setOnClickListener(null);
    videoLayoutView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
