/*
 * Binds a PrepareQuavilorUpdateActivity's toolbar field and sends debounced back-button clicks to
 * its backClicked method. unbind clears both and may run only once.
 */
package com.quavilor.android.activities.firmware;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class PrepareQuavilorUpdateActivityBinding<T extends PrepareQuavilorUpdateActivity> implements Unbinder {
  protected T target;

  private View backButtonView;

  public PrepareQuavilorUpdateActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The back button is looked up only for its click listener. The target has no field for it, so
    // backButtonView holds the only reference that unbind needs.
    view = finder.findRequiredView(source, R.id.back_button, "method 'backClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
