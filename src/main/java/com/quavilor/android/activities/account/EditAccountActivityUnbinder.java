/*
 * Binds EditAccountActivity's views and click handlers, and releases them again. The constructor
 * fills seven view fields on the target: the root layout, the avatar image, four text inputs and
 * the toolbar. It also attaches click listeners to the avatar thumbnail, save and sign-out views,
 * each forwarding to a no-argument method on the target. The three clickable views are kept here
 * so that unbind can still reach them to remove the listeners after the target's fields are
 * cleared. unbind may run once, because the target field doubles as the bound flag.
 */
package com.quavilor.android.activities.account;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class EditAccountActivityUnbinder<T extends EditAccountActivity> implements Unbinder {
  /**
   * Holds the activity whose fields are filled; unbind sets it to null.
   */
  protected T target;

  private View avatarThumbnailLayout;

  private View saveButton;

  private View signOutButton;

  public EditAccountActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is absent or of another type, so the layout must contain every
    // one of these views.
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.avatarImageView = finder.findRequiredViewAsType(source, R.id.user_avatar_image_view, "field 'avatarImageView'", AppCompatImageView.class);
    target.firstNameEditText = finder.findRequiredViewAsType(source, R.id.user_first_name_edit_text, "field 'firstNameEditText'", AppCompatEditText.class);
    target.lastNameEditText = finder.findRequiredViewAsType(source, R.id.user_last_name_edit_text, "field 'lastNameEditText'", AppCompatEditText.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.user_email_edit_text, "field 'emailEditText'", AppCompatEditText.class);
    target.phoneEditText = finder.findRequiredViewAsType(source, R.id.user_phone_edit_text, "field 'phoneEditText'", AppCompatEditText.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The thumbnail layout takes the click, not the avatar image view itself.
    view = finder.findRequiredView(source, R.id.user_avatar_thumbnail_layout, "method 'avatarClicked'");
    avatarThumbnailLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_save_button, "method 'saveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_sign_out_button, "method 'signOutClicked'");
    signOutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signOutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of dereferencing the already nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.avatarImageView = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.toolbar = null;

    // Listeners are detached before the references are dropped, so the views stop calling back
    // into the released target.
    avatarThumbnailLayout.setOnClickListener(null);
    avatarThumbnailLayout = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    signOutButton.setOnClickListener(null);
    signOutButton = null;

    this.target = null;
  }
}
