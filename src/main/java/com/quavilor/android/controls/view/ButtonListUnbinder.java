/*
 * Fills ButtonList's text view field through a required id lookup when built, and clears that
 * field on unbind.
 */
package com.quavilor.android.controls.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.quavilor.android.R;

// Generated code from Butter Knife. Do not modify!
public class ButtonListUnbinder<T extends ButtonList> implements Unbinder {
  protected T target;

  public ButtonListUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mTextView = finder.findRequiredViewAsType(source, R.id.button_list_text_view, "field 'mTextView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call arrives here after the target has been nulled, so it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTextView = null;

    this.target = null;
  }
}
