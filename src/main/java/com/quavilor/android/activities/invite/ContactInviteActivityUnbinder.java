/*
 * Connects the invite form's views to a ContactInviteActivity and later detaches them. The
 * constructor looks up each required view in the source, stores it in the activity's fields and
 * attaches click listeners that forward to the activity's handler methods. Views that carry a
 * listener are also kept in private fields, so that unbind can remove those listeners. unbind must
 * run at most once after construction: it clears every field it set and then drops the target, and
 * a second call throws.
 */
package com.quavilor.android.activities.invite;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ContactInviteActivityUnbinder<T extends ContactInviteActivity> implements Unbinder {
  /**
   * Null only after unbind has run; unbind checks it to refuse a second call.
   */
  protected T target;

  /**
   * Each of these private fields holds a view that has a click listener, so unbind can still reach
   * it after the activity's own fields are cleared; some of these views have no activity field at
   * all.
   */
  private View startDateClearView;

  private View expirationDateClearView;

  private View startDateInputView;

  private View expirationDateInputView;

  private View inviteUserView;

  private View avatarThumbnailView;

  /**
   * Binding order follows the layout fields. Any lookup that finds no view, or finds one of the
   * wrong type, throws and stops the remaining bindings.
   */
  public ContactInviteActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step, and the quoted description is what
    // appears in the error if the view is missing.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.avatarImageView = finder.findRequiredViewAsType(source, R.id.user_avatar_image_view, "field 'avatarImageView'", AppCompatImageView.class);
    target.firstNameEditText = finder.findRequiredViewAsType(source, R.id.user_first_name_edit_text, "field 'firstNameEditText'", AppCompatEditText.class);
    target.lastNameEditText = finder.findRequiredViewAsType(source, R.id.user_last_name_edit_text, "field 'lastNameEditText'", AppCompatEditText.class);
    target.emailInputLayout = finder.findRequiredViewAsType(source, R.id.user_email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.emailEditText = finder.findRequiredViewAsType(source, R.id.user_email_edit_text, "field 'emailEditText'", AppCompatEditText.class);
    target.phoneEditText = finder.findRequiredViewAsType(source, R.id.user_phone_edit_text, "field 'phoneEditText'", AppCompatEditText.class);
    target.startDateTextView = finder.findRequiredViewAsType(source, R.id.start_date_text_view, "field 'startDateTextView'", AppCompatTextView.class);
    // A view that is both a field and a click target is looked up once as a plain View. castView
    // then types it for the field, while the untyped reference is kept for the listener.
    view = finder.findRequiredView(source, R.id.start_date_clear_button, "field 'startDateClearButton' and method 'startDateClearClicked'");
    target.startDateClearButton = finder.castView(view, R.id.start_date_clear_button, "field 'startDateClearButton'", AppCompatImageView.class);
    startDateClearView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // settled, so a quick double tap calls startDateClearClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startDateClearClicked();
      }
    });
    target.expirationDateTextView = finder.findRequiredViewAsType(source, R.id.expiration_date_text_view, "field 'expirationDateTextView'", AppCompatTextView.class);
    view = finder.findRequiredView(source, R.id.expiration_date_clear_button, "field 'expirationDateClearButton' and method 'expirationDateClearClicked'");
    target.expirationDateClearButton = finder.castView(view, R.id.expiration_date_clear_button, "field 'expirationDateClearButton'", AppCompatImageView.class);
    expirationDateClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expirationDateClearClicked();
      }
    });
    target.userAdminSpinner = finder.findRequiredViewAsType(source, R.id.user_admin_spinner, "field 'userAdminSpinner'", AppCompatSpinner.class);
    // The date input groups, the invite button and the avatar thumbnail are click targets only.
    // They get no activity field, so the private field is their only reference.
    view = finder.findRequiredView(source, R.id.start_date_input_group, "method 'startDateClicked'");
    startDateInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startDateClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.expiration_date_input_group, "method 'expirationDateClicked'");
    expirationDateInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expirationDateClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.invite_user_button, "method 'inviteUserClicked'");
    inviteUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteUserClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_avatar_thumbnail_layout, "method 'avatarClicked'");
    avatarThumbnailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.avatarClicked();
      }
    });
  }

  /**
   * Call once, after the activity no longer uses its views; afterwards every bound field on the
   * activity is null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // These assignments only detach the views from the activity; the views themselves stay
    // untouched.
    target.toolbar = null;
    target.avatarImageView = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailInputLayout = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.startDateTextView = null;
    target.startDateClearButton = null;
    target.expirationDateTextView = null;
    target.expirationDateClearButton = null;
    target.userAdminSpinner = null;

    // Each anonymous listener holds the target, so removing it breaks the link from the view back
    // to the activity before the view reference is dropped.
    startDateClearView.setOnClickListener(null);
    startDateClearView = null;
    expirationDateClearView.setOnClickListener(null);
    expirationDateClearView = null;
    startDateInputView.setOnClickListener(null);
    startDateInputView = null;
    expirationDateInputView.setOnClickListener(null);
    expirationDateInputView = null;
    inviteUserView.setOnClickListener(null);
    inviteUserView = null;
    avatarThumbnailView.setOnClickListener(null);
    avatarThumbnailView = null;

    // Cleared last, so that a second call hits the null check above instead of trying to touch
    // views that are already null.
    this.target = null;
  }
}
