/*
 * Connects an AccountEmptyActivity to its layout and disconnects it again. The constructor looks
 * up the toolbar and three buttons in the source, stores the toolbar on the target and routes each
 * button's clicks to the matching target method. unbind reverses this: it nulls the toolbar field,
 * removes the button listeners and drops the target. It relies on the saved button views, so it
 * must follow construction, and a second call throws.
 */
package com.quavilor.android.activities.account;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class AccountEmptyActivityUnbinder<T extends AccountEmptyActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  private View refreshButton;

  private View setUpQuavilorButton;

  private View supportButton;

  public AccountEmptyActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a Toolbar; the quoted text only labels that
    // failure.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = finder.findRequiredView(source, R.id.refresh_button, "method 'refreshButtonClicked'");
    refreshButton = view;
    // The debouncing listener keeps a quick second tap from firing the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.set_up_quavilor_button, "method 'setUpQuavilorButtonClicked'");
    setUpQuavilorButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUpQuavilorButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.support_button, "method 'supportButtonClicked'");
    supportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.supportButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    refreshButton.setOnClickListener(null);
    refreshButton = null;
    setUpQuavilorButton.setOnClickListener(null);
    setUpQuavilorButton = null;
    supportButton.setOnClickListener(null);
    supportButton = null;

    this.target = null;
  }
}
