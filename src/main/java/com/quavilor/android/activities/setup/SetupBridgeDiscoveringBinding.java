/*
 * Looks up the discovering screen's toolbar and spinning image by id in the source and stores them
 * in SetupBridgeDiscoveringActivity's fields. It also routes the skip button's clicks to
 * skipPressed. The constructor does all of the binding, and unbind undoes exactly that set of
 * assignments, once only.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupBridgeDiscoveringActivity's views and its click.
 * unbind clears every assignment and may run only once.
 */
public class SetupBridgeDiscoveringBinding<T extends SetupBridgeDiscoveringActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  private View skipButtonView;

  public SetupBridgeDiscoveringBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.spinningArrowImageView = finder.findRequiredViewAsType(source, R.id.detect_spinning_image_view, "field 'spinningArrowImageView'", AppCompatImageView.class);
    view = finder.findRequiredView(source, R.id.skip_button, "method 'skipPressed'");
    skipButtonView = view;
    // The listener captures the constructor parameter rather than the field, so it keeps the
    // activity reachable until unbind removes it from the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipPressed();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.spinningArrowImageView = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;

    this.target = null;
  }
}
