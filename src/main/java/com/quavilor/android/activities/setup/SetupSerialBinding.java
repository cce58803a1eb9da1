/*
 * Binds the serial entry step. The toolbar, root layout, serial input layout and serial edit text
 * are stored in SetupSerialActivity's fields. The help button is routed to serialHelpClicked and
 * the continue button to continueClicked. The local view is reused for the two buttons, and each
 * is saved to its own field first. unbind clears the four fields, removes both listeners and
 * refuses a second call.
 */
package com.quavilor.android.activities.setup;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds SetupSerialActivity's views and its clicks.
 * unbind clears every assignment and may run only once.
 */
public class SetupSerialBinding<T extends SetupSerialActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can detach the help button's listener.
   */
  private View serialHelpButtonView;

  private View continueButtonView;

  public SetupSerialBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    // The input layout and the edit text have separate ids, so the layout must provide both.
    target.serialInputLayout = finder.findRequiredViewAsType(source, R.id.serial_input_layout, "field 'serialInputLayout'", TextInputLayout.class);
    target.serialEditText = finder.findRequiredViewAsType(source, R.id.serial_edit_text, "field 'serialEditText'", AppCompatEditText.class);
    view = finder.findRequiredView(source, R.id.serial_help_button, "method 'serialHelpClicked'");
    serialHelpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.serialHelpClicked();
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
    // Fails fast on a second call, rather than reaching the already-null button fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.rootView = null;
    target.serialInputLayout = null;
    target.serialEditText = null;

    serialHelpButtonView.setOnClickListener(null);
    serialHelpButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    this.target = null;
  }
}
