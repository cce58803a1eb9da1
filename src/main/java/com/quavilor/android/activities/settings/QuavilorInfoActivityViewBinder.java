/*
 * Looks up the root view, toolbar, lock name input layout and edit text, timezone group and
 * spinner, and handedness group and spinner in the layout source, and stores each in the matching
 * QuavilorInfoActivity field. It then forwards save taps to saveClicked. The Finder checks each id
 * and type while the constructor runs, so a layout change that drops or retypes a view fails at
 * bind time. The save listener captures target, which is why unbind() detaches it before dropping
 * the target.
 */
package com.quavilor.android.activities.settings;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * Binds the QuavilorInfoActivity's form views and save button, and clears them in unbind().
 */
public class QuavilorInfoActivityViewBinder<T extends QuavilorInfoActivity> implements Unbinder {
  protected T target;

  private View saveButton;

  /**
   * target is final because the anonymous listener below captures it; the field this.target is
   * what unbind() later clears.
   */
  public QuavilorInfoActivityViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lockNameInputLayout = finder.findRequiredViewAsType(source, R.id.lock_name_input_layout, "field 'lockNameInputLayout'", TextInputLayout.class);
    target.lockNameEditText = finder.findRequiredViewAsType(source, R.id.lock_name_edit_text, "field 'lockNameEditText'", AppCompatEditText.class);
    target.lockTimezoneGroup = finder.findRequiredViewAsType(source, R.id.lock_timezone_group, "field 'lockTimezoneGroup'", LinearLayout.class);
    target.lockTimezoneSpinner = finder.findRequiredViewAsType(source, R.id.lock_timezone_spinner, "field 'lockTimezoneSpinner'", AppCompatSpinner.class);
    // The field handednessLayout is filled from the id settings_handedness_group, so a rename on
    // either side must be matched on the other.
    target.handednessLayout = finder.findRequiredViewAsType(source, R.id.settings_handedness_group, "field 'handednessLayout'", LinearLayout.class);
    target.lockHandednessSpinner = finder.findRequiredViewAsType(source, R.id.lock_handedness_spinner, "field 'lockHandednessSpinner'", AppCompatSpinner.class);
    view = finder.findRequiredView(source, R.id.save_button, "method 'saveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.toolbar = null;
    target.lockNameInputLayout = null;
    target.lockNameEditText = null;
    target.lockTimezoneGroup = null;
    target.lockTimezoneSpinner = null;
    target.handednessLayout = null;
    target.lockHandednessSpinner = null;

    saveButton.setOnClickListener(null);
    saveButton = null;

    this.target = null;
  }
}
