/*
 * Binds LockKeyActivity's view fields and click handlers to the views found in a given source, and
 * undoes that in unbind. The constructor looks up each view by id through the Finder and casts it
 * to the field's type. For the five clickable views it also attaches a debouncing listener that
 * calls the matching activity method. Those five views are kept in private fields, since unbind
 * must clear their listeners after the activity's own fields have been nulled. unbind may run only
 * once; a second call throws.
 */
package com.quavilor.android.activities.key;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class LockKeyActivityUnbinder<T extends LockKeyActivity> implements Unbinder {
    /**
     * Activity whose fields are filled. unbind sets it to null, which marks the bindings as
     * cleared.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the click listeners. Each is the same view object assigned to
     * the matching activity field.
     */
    private View startDateClearView;
    private View expirationDateClearView;
    private View startDateLayoutView;
    private View expirationDateLayoutView;
    private View deleteUserView;

    public LockKeyActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // The description strings name the field and, for clickable views, the handler method. The
        // Finder uses them when reporting a view that cannot be found or has the wrong type.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.blurredAvatarImageView = finder.findRequiredViewAsType(source, R.id.user_blur_avatar_image_view, "field 'blurredAvatarImageView'", AppCompatImageView.class);
        target.avatarImageView = finder.findRequiredViewAsType(source, R.id.user_avatar_image_view, "field 'avatarImageView'", AppCompatImageView.class);
        target.userNameTextView = finder.findRequiredViewAsType(source, R.id.user_name_text_view, "field 'userNameTextView'", AppCompatTextView.class);
        target.startDateTextView = finder.findRequiredViewAsType(source, R.id.start_date_text_view, "field 'startDateTextView'", AppCompatTextView.class);
        // Clickable views are looked up once as plain Views and then cast for the field, so the
        // same instance gets both the field assignment and the listener.
        View startDateClearButtonView = finder.findRequiredView(source, R.id.start_date_clear_button, "field 'startDateClearButton' and method 'startDateClearClicked'");
        target.startDateClearButton = finder.castView(startDateClearButtonView, R.id.start_date_clear_button, "field 'startDateClearButton'", AppCompatImageView.class);
        startDateClearView = startDateClearButtonView;
        // Butter Knife's DebouncingOnClickListener drops further clicks that arrive before it
        // re-enables itself on the main thread. It then calls doClick, which forwards to the
        // activity's handler.
        startDateClearButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.startDateClearClicked();
            }
        });
        target.expirationDateTextView = finder.findRequiredViewAsType(source, R.id.expiration_date_text_view, "field 'expirationDateTextView'", AppCompatTextView.class);
        View expirationDateClearButtonView = finder.findRequiredView(source, R.id.expiration_date_clear_button, "field 'expirationDateClearButton' and method 'expirationDateClearClicked'");
        target.expirationDateClearButton = finder.castView(expirationDateClearButtonView, R.id.expiration_date_clear_button, "field 'expirationDateClearButton'", AppCompatImageView.class);
        expirationDateClearView = expirationDateClearButtonView;
        expirationDateClearButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.expirationDateClearClicked();
            }
        });
        target.userAdminSpinner = finder.findRequiredViewAsType(source, R.id.user_admin_spinner, "field 'userAdminSpinner'", AppCompatSpinner.class);
        target.notificationsLayout = finder.findRequiredViewAsType(source, R.id.notifications_layout, "field 'notificationsLayout'", LinearLayout.class);
        target.notificationSpinner = finder.findRequiredViewAsType(source, R.id.notification_spinner, "field 'notificationSpinner'", AppCompatSpinner.class);
        // The two date input groups are clickable as well as bound; their clicks open the date
        // pickers.
        View startDateLayoutClickView = finder.findRequiredView(source, R.id.start_date_input_group, "field 'startDateLayout' and method 'startDateClicked'");
        target.startDateLayout = finder.castView(startDateLayoutClickView, R.id.start_date_input_group, "field 'startDateLayout'", LinearLayout.class);
        startDateLayoutView = startDateLayoutClickView;
        startDateLayoutClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.startDateClicked();
            }
        });
        View expirationDateLayoutClickView = finder.findRequiredView(source, R.id.expiration_date_input_group, "field 'expirationDateLayout' and method 'expirationDateClicked'");
        target.expirationDateLayout = finder.castView(expirationDateLayoutClickView, R.id.expiration_date_input_group, "field 'expirationDateLayout'", LinearLayout.class);
        expirationDateLayoutView = expirationDateLayoutClickView;
        expirationDateLayoutClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.expirationDateClicked();
            }
        });
        // The delete button's click goes to deleteUserClicked, which asks for confirmation before
        // anything is sent.
        View deleteUserClickView = finder.findRequiredView(source, R.id.delete_user_button, "field 'deleteUserButton' and method 'deleteUserClicked'");
        target.deleteUserButton = finder.castView(deleteUserClickView, R.id.delete_user_button, "field 'deleteUserButton'", AppCompatButton.class);
        deleteUserView = deleteUserClickView;
        deleteUserClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.deleteUserClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is read into a local first, so the cleared-state check and the resets below
        // use one reference.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The activity's view fields are nulled so it no longer refers to the views after
        // unbinding.
        target.toolbar = null;
        target.blurredAvatarImageView = null;
        target.avatarImageView = null;
        target.userNameTextView = null;
        target.startDateTextView = null;
        target.startDateClearButton = null;
        target.expirationDateTextView = null;
        target.expirationDateClearButton = null;
        target.userAdminSpinner = null;
        target.notificationsLayout = null;
        target.notificationSpinner = null;
        target.startDateLayout = null;
        target.expirationDateLayout = null;
        target.deleteUserButton = null;

        // Listeners are detached through the stored views, since the activity's fields were
        // already set to null above.
        startDateClearView.setOnClickListener(null);
        startDateClearView = null;
        expirationDateClearView.setOnClickListener(null);
        expirationDateClearView = null;
        startDateLayoutView.setOnClickListener(null);
        startDateLayoutView = null;
        expirationDateLayoutView.setOnClickListener(null);
        expirationDateLayoutView = null;
        deleteUserView.setOnClickListener(null);
        deleteUserView = null;

        // Cleared last, so a second unbind call fails the check above and throws.
        this.target = null;
    }
}
