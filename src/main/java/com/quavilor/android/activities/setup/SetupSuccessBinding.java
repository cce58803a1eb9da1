/*
 * Binds the success screen's toolbar and message text into SetupSuccessActivity and calls
 * finishClicked on a debounced click of the finish button. unbind reverses all three bindings and,
 * after clearing the target, rejects any further call.
 */
package com.quavilor.android.activities.setup;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupSuccessActivity's views and its click.
 * unbind clears every assignment and may run only once.
 */
public class SetupSuccessBinding<T extends SetupSuccessActivity> implements Unbinder {
  protected T target;

  /**
   * The only handle on the finish button, needed to detach its listener in unbind.
   */
  private View finishButtonView;

  public SetupSuccessBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Typed as AppCompatTextView, so the layout's view must be that class or a subclass of it.
    target.successMessage = finder.findRequiredViewAsType(source, R.id.success_message_text_view, "field 'successMessage'", AppCompatTextView.class);
    view = finder.findRequiredView(source, R.id.finish_button, "method 'finishClicked'");
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.successMessage = null;

    finishButtonView.setOnClickListener(null);
    finishButtonView = null;

    // Setting this last means that if an earlier step of unbind throws, the binding is still
    // marked live.
    this.target = null;
  }
}
