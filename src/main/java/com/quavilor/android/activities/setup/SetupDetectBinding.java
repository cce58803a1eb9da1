/*
 * Binds the detect screen's spinning image and toolbar into SetupDetectActivity. It also wires the
 * manual-setup button so that a debounced click calls manualSetupClicked. unbind clears both
 * fields, unhooks the button and can be called a single time.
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
 * Binds SetupDetectActivity's views and its click.
 * unbind clears every assignment and may run only once.
 */
public class SetupDetectBinding<T extends SetupDetectActivity> implements Unbinder {
  protected T target;

  /**
   * The binding keeps the only reference it needs to this button, so that unbind can clear its
   * listener.
   */
  private View manualSetupButtonView;

  public SetupDetectBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.spinningArrowImageView = finder.findRequiredViewAsType(source, R.id.detect_spinning_image_view, "field 'spinningArrowImageView'", AppCompatImageView.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = finder.findRequiredView(source, R.id.manual_setup_button, "method 'manualSetupClicked'");
    manualSetupButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs inside the click callback, through the target captured at construction.
        target.manualSetupClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.spinningArrowImageView = null;
    target.toolbar = null;

    manualSetupButtonView.setOnClickListener(null);
    manualSetupButtonView = null;

    this.target = null;
  }
}
