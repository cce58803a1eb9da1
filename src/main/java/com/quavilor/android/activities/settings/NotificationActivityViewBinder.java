/*
 * Fills a NotificationActivity's fields with its toolbar, the lock and user notification spinners,
 * the security layout, and the lock reminder info text and switch, and sends save-button taps to
 * saveClicked. Every lookup is required, so a layout that lacks one of these ids, or holds a
 * different view type there, fails during construction. unbind() clears the same set of fields,
 * removes the save listener and drops the target.
 */
package com.quavilor.android.activities.settings;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class NotificationActivityViewBinder<T extends NotificationActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind() can remove the listener; this binder assigns no activity field for the
   * button.
   */
  private View saveButton;

  public NotificationActivityViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLockNotificationSpinner = finder.findRequiredViewAsType(source, R.id.lock_notification_spinner, "field 'mLockNotificationSpinner'", AppCompatSpinner.class);
    target.mUserNotificationSpinner = finder.findRequiredViewAsType(source, R.id.user_notification_spinner, "field 'mUserNotificationSpinner'", AppCompatSpinner.class);
    target.mSecurityLayout = finder.findRequiredViewAsType(source, R.id.security_layout, "field 'mSecurityLayout'", LinearLayout.class);
    target.mLockReminderInfoTextView = finder.findRequiredViewAsType(source, R.id.lock_reminder_info_text_view, "field 'mLockReminderInfoTextView'", AppCompatTextView.class);
    target.mLockReminderSwitch = finder.findRequiredViewAsType(source, R.id.lock_reminder_switch, "field 'mLockReminderSwitch'", SwitchCompat.class);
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
    // Calling unbind twice throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mLockNotificationSpinner = null;
    target.mUserNotificationSpinner = null;
    target.mSecurityLayout = null;
    target.mLockReminderInfoTextView = null;
    target.mLockReminderSwitch = null;

    saveButton.setOnClickListener(null);
    saveButton = null;

    this.target = null;
  }
}
