/*
 * Wires a DfuActivity's views into its fields and routes clicks on the lock label and the upload
 * button to its prepareLockClicked and onUploadClicked handlers, then undoes all of it in unbind.
 * The constructor looks up each view through the Finder, and the required lookups throw when a
 * view is absent. The two clickable views are also kept here so that unbind can detach their
 * listeners. unbind may run only once per binding.
 */
package com.quavilor.android.activities.firmware;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;
import com.quavilor.android.controls.view.UpdateView;

public class DfuActivityBinding<T extends com.quavilor.android.activities.firmware.DfuActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set in the constructor. The typed field on
   * the target is cleared separately.
   */
  private View prepareLockLabelView;

  private View uploadButtonView;

  public DfuActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.statusLabel = finder.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", AppCompatTextView.class);
    target.mUpdateView = finder.findRequiredViewAsType(source, R.id.dfu_update_view, "field 'mUpdateView'", UpdateView.class);
    // The view is looked up once as a plain View, so the same instance gets the click listener and
    // is cast into the target's typed field. The description string names both uses for error
    // messages.
    view = finder.findRequiredView(source, R.id.prepare_lock_label, "field 'prepareLockLabel' and method 'prepareLockClicked'");
    target.prepareLockLabel = finder.castView(view, R.id.prepare_lock_label, "field 'prepareLockLabel'", AppCompatTextView.class);
    prepareLockLabelView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap calls
    // prepareLockClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.prepareLockClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.upload_button, "field 'uploadButton' and method 'onUploadClicked'");
    target.uploadButton = finder.castView(view, R.id.upload_button, "field 'uploadButton'", AppCompatButton.class);
    uploadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind lands here, because a full unbind ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.statusLabel = null;
    target.mUpdateView = null;
    target.prepareLockLabel = null;
    target.uploadButton = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // anonymous listeners that capture target.
    prepareLockLabelView.setOnClickListener(null);
    prepareLockLabelView = null;
    uploadButtonView.setOnClickListener(null);
    uploadButtonView = null;

    this.target = null;
  }
}
