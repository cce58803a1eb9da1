/*
 * Binds the views of a credentials screen to fields of a SetCredentialsActivity, hooks avatar and
 * create-account clicks to its methods, and undoes all of it on request. The constructor resolves
 * each view by resource id in the source through the Butter Knife Finder and assigns it to the
 * matching target field. It also keeps the two clickable views so their listeners can be removed
 * later. unbind is meant to follow construction once: it nulls every field that was set, removes
 * both listeners and clears the target, and a repeated call throws.
 */
package com.quavilor.android.activities.account;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

/**
 * A null target means unbind has already run.
 */
public class SetCredentialsActivityBinding<T extends SetCredentialsActivity> implements Unbinder {
  protected T target;

  /**
   * Stored only for unbind, which must clear this view's click listener; the target has no field
   * for it.
   */
  private View avatarThumbnailView;

  private View createAccountButtonView;

  /**
   * All lookups are required: a missing id or a view of the wrong type makes the Finder raise an
   * error naming the quoted field or method, leaving earlier target fields already assigned.
   */
  public SetCredentialsActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    target.avatarImageView = finder.findRequiredViewAsType(source, R.id.user_avatar_image_view, "field 'avatarImageView'", AppCompatImageView.class);
    target.firstNameEditText = finder.findRequiredViewAsType(source, R.id.user_first_name_edit_text, "field 'firstNameEditText'", AppCompatEditText.class);
    target.lastNameEditText = finder.findRequiredViewAsType(source, R.id.user_last_name_edit_text, "field 'lastNameEditText'", AppCompatEditText.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.user_email_edit_text, "field 'emailEditText'", AppCompatEditText.class);
    target.phoneEditText = finder.findRequiredViewAsType(source, R.id.user_phone_edit_text, "field 'phoneEditText'", AppCompatEditText.class);
    target.passwordEditText = finder.findRequiredViewAsType(source, R.id.user_password_edit_text, "field 'passwordEditText'", AppCompatEditText.class);
    target.confirmPasswordEditText = finder.findRequiredViewAsType(source, R.id.user_confirm_password_edit_text, "field 'confirmPasswordEditText'", AppCompatEditText.class);
    target.firstNameInputLayout = finder.findRequiredViewAsType(source, R.id.user_first_name_input_layout, "field 'firstNameInputLayout'", TextInputLayout.class);
    target.lastNameInputLayout = finder.findRequiredViewAsType(source, R.id.user_last_name_input_layout, "field 'lastNameInputLayout'", TextInputLayout.class);
    target.emailInputLayout = finder.findRequiredViewAsType(source, R.id.user_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.passwordInputLayout = finder.findRequiredViewAsType(source, R.id.user_password_input_layout, "field 'passwordInputLayout'", TextInputLayout.class);
    target.confirmPasswordInputLayout = finder.findRequiredViewAsType(source, R.id.user_confirm_password_input_layout, "field 'confirmPasswordInputLayout'", TextInputLayout.class);
    target.termsTextView = finder.findRequiredViewAsType(source, R.id.terms_text_view, "field 'termsTextView'", TextView.class);
    // Looked up as a plain View since the handler needs only a click target, not a typed widget.
    view = finder.findRequiredView(source, R.id.user_avatar_thumbnail_layout, "method 'avatarClicked'");
    avatarThumbnailView = view;
    // Debouncing drops clicks that come before the listener re-enables itself after a previous
    // one, so avatarClicked runs once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.avatarClicked();
      }
    });
    // The button is handled like the avatar view: its reference is kept for unbind, and debouncing
    // stops a double tap from calling createAccountClicked twice.
    view = finder.findRequiredView(source, R.id.create_account_button, "method 'createAccountClicked'");
    createAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createAccountClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Local copy so the null test and the field clearing below use one reference.
    T target = this.target;
    // Guards against a repeated unbind, which would otherwise call setOnClickListener on the
    // already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.rootView = null;
    target.avatarImageView = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.firstNameInputLayout = null;
    target.lastNameInputLayout = null;
    target.emailInputLayout = null;
    target.passwordInputLayout = null;
    target.confirmPasswordInputLayout = null;
    target.termsTextView = null;

    // The anonymous listeners capture the target, so they are removed before the view references
    // go, or the views would keep the activity reachable.
    avatarThumbnailView.setOnClickListener(null);
    avatarThumbnailView = null;
    createAccountButtonView.setOnClickListener(null);
    createAccountButtonView = null;

    // Cleared last, after all fields and listeners are released, so the guard above trips on any
    // later call.
    this.target = null;
  }
}
