/*
 * Binds the toolbar and start button of a SetupBridgeBlinkUpActivity and releases them on unbind,
 * with the same construct-then-unbind-once order as the BlinkUp binding. Unlike that binding, the
 * start button is also stored on the target as startBlinkUpButton, cast to AppCompatButton. The
 * raw view is kept here so its debouncing listener can be detached.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class SetupBridgeBlinkUpActivityBinding<T extends SetupBridgeBlinkUpActivity> implements Unbinder {
  protected T target;

  private View startBlinkUpView;

  public SetupBridgeBlinkUpActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the field and the click method, so the view is found once and then
    // cast.
    view = finder.findRequiredView(source, R.id.start_blinkup_button, "field 'startBlinkUpButton' and method 'startBlinkUpClicked'");
    target.startBlinkUpButton = finder.castView(view, R.id.start_blinkup_button, "field 'startBlinkUpButton'", AppCompatButton.class);
    startBlinkUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBlinkUpClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.startBlinkUpButton = null;

    startBlinkUpView.setOnClickListener(null);
    startBlinkUpView = null;

    this.target = null;
  }
}
