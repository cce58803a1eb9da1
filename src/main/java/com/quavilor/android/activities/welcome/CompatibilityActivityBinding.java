/*
 * Binds CompatibilityActivity's root layout, toolbar, photo flow layout and email field by id. It
 * sends clicks on the send button and the add-photo image to sendClicked and addPhotoClicked. The
 * two click sources are stored so unbind can detach their listeners after nulling the four target
 * fields. A second unbind throws because the first one clears the target.
 */
package com.quavilor.android.activities.welcome;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

import org.apmem.tools.layouts.FlowLayout;

public class CompatibilityActivityBinding<T extends CompatibilityActivity> implements Unbinder {
  protected T target;

  private View sendButtonView;
  private View addPhotoButtonView;

  /**
   * The target is final so the anonymous listeners can call it. They keep the captured instance
   * even after unbind clears this.target, which is why unbind also removes the listeners.
   */
  public CompatibilityActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.photoFlowLayout = finder.findRequiredViewAsType(source, R.id.photo_flow_layout, "field 'photoFlowLayout'", FlowLayout.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", AppCompatEditText.class);
    View view;
    // Found as a plain View because the activity has no field for it, only the click handler.
    view = finder.findRequiredView(source, R.id.send_button, "method 'sendClicked'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.add_photo_image_view, "method 'addPhotoClicked'");
    addPhotoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPhotoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, which would otherwise fail on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.toolbar = null;
    target.photoFlowLayout = null;
    target.emailEditText = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    addPhotoButtonView.setOnClickListener(null);
    addPhotoButtonView = null;

    this.target = null;
  }
}
