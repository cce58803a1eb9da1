/*
 * Builds every dialog with AlertDialog.Builder. Most methods are aliases that end up in showDialog
 * (title, message and an OK button) or in the five-argument showConfirmationDialog (OK and
 * Cancel), filling in a title or message from string resources. The error helpers add the
 * dialog_title_error title. The response helpers pull the server's message through ClientUtils and
 * fall back to the generic error. Every method that shows a dialog needs a context that can host
 * one, normally an Activity.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.quavilor.android.R;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.retrofit.ClientUtils;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The app's dialogs. A listener passed in runs on the positive button unless said otherwise.
 */
public class DialogUtils {

    /**
     * Created but not shown; the caller shows and dismisses it.
     */
    public static AlertDialog createProgressDialog(Context context, String message, boolean cancelable) {
        // setView places an indeterminate ProgressBar below the message; cancelable decides
        // whether Back dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(new ProgressBar(context))
                .setCancelable(cancelable)
                .create();
    }

    public static AlertDialog showProgressDialog(Context context, String message, boolean cancelable) {
        return createProgressDialog(context, message, cancelable);
    }

    /**
     * Title (may be null), message and an OK button running the listener (may be null).
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // A null title leaves the dialog without a title row, and a null listener still lets OK
        // dismiss the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Behaves exactly like showDialog.
        showDialog(context, title, message, listener);
    }

    public static void showMessageDialog(Context context, String message) {
        // No title and no listener, so OK only dismisses.
        showDialog(context, null, message, null);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }

    public static void showErrorDialog(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }

    public static void showErrorDialog(Context context, String message) {
        // Adds the shared error title from resources; most of the error helpers below end up here.
        showDialog(context, context.getString(R.string.dialog_title_error), message, null);
    }

    public static void showErrorMessage(Context context, String message) {
        showErrorDialog(context, message);
    }

    public static void showGenericError(Context context) {
        // showErrorDialog(Context), showGenericErrorDialog and this method all show the
        // generic_error string under the error title.
        showErrorDialog(context, context.getString(R.string.generic_error));
    }

    public static void showGenericErrorDialog(Context context) {
        showGenericError(context);
    }

    public static void showErrorDialog(Context context) {
        showGenericError(context);
    }

    /**
     * A request that got no reply.
     */
    public static void showFailureDialog(Context context) {
        // Shows the connection_failed_try_again text under the error title, unlike
        // showNoConnectionDialog, which has its own title and message.
        showErrorDialog(context, context.getString(R.string.connection_failed_try_again));
    }

    public static void showNoConnectionDialog(Context context) {
        // Both strings come from the connection-error resources, and OK only dismisses.
        showDialog(context, context.getString(R.string.dialog_title_connection_error),
                context.getString(R.string.dialog_message_connection_error), null);
    }

    public static void showNoNetworkError(Context context) {
        showNoConnectionDialog(context);
    }

    /**
     * The server's error message from the body, else the generic error.
     */
    public static void showResponseError(Context context, ResponseBody errorBody) {
        // Falls back to the generic error when the body is null or when getErrorMessage returns
        // null for it.
        String message = errorBody == null ? null : ClientUtils.getErrorMessage(errorBody);
        if (message != null) {
            showErrorDialog(context, message);
        } else {
            showGenericError(context);
        }
    }

    public static void showResponseError(Context context, Response<?> response) {
        // errorBody() is null for a successful response, so passing one in shows the generic
        // error.
        showResponseError(context, response.errorBody());
    }

    public static void showResponseErrorDialog(Context context, Response<?> response) {
        showResponseError(context, response);
    }

    public static void showErrorDialog(Context context, Response<?> response) {
        showResponseError(context, response);
    }

    /**
     * OK runs positive, Cancel runs negative; either may be null.
     */
    public static void showConfirmationDialog(Context context, CharSequence title, CharSequence message,
                                              DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        // Each button dismisses the dialog after its listener runs; a null listener just
        // dismisses.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .show();
    }

    /**
     * The listener runs on both buttons; its which tells them apart.
     */
    public static void showConfirmationDialog(Context context, String title, String message, String positiveText,
                                              String negativeText, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener; for example, tapping the negative text calls it with
        // which equal to DialogInterface.BUTTON_NEGATIVE.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }

    /**
     * Asks before a BlinkUp flash; every caller flashes on OK.
     */
    public static void showConfirmationDialog(Context context, DialogInterface.OnClickListener listener) {
        // No title and no Cancel listener, so Cancel only dismisses.
        showConfirmationDialog(context, null, context.getString(R.string.dialog_message_confirm_blink_up), listener, null);
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Shorthand for the five-argument form with no Cancel listener, as is the two-text version
        // below.
        showConfirmationDialog(context, title, message, listener, null);
    }

    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        showConfirmationDialog(context, null, message, listener, null);
    }

    /**
     * BUTTON_POSITIVE picks another image, BUTTON_NEGATIVE removes the current one.
     */
    public static void showAvatarOptions(Context context, DialogInterface.OnClickListener listener) {
        // No title or message, only two buttons sharing one listener, which must therefore check
        // which.
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.dialog_button_choose_photo, listener)
                .setNegativeButton(R.string.dialog_button_remove_photo, listener)
                .show();
    }

    public static void showImageError(Context context) {
        showErrorDialog(context, context.getString(R.string.dialog_message_image_error));
    }

    public static void showBridgeNotConnectedDialog(Context context) {
        showErrorDialog(context, context.getString(R.string.dialog_message_bridge_not_connected));
    }

    public static void showLockNotFoundError(Context context) {
        showErrorDialog(context, context.getString(R.string.widget_lock_not_found));
    }

    /**
     * The locks' names; the listener's which is the chosen lock's index.
     */
    public static void showLockPickerDialog(Context context, List<Lock> locks, DialogInterface.OnClickListener listener) {
        // Names are copied in list order, so which maps straight back to locks.get(which); for
        // example, tapping the third name gives which = 2.
        String[] names = new String[locks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = locks.get(i).getName();
        }
        // Tapping an item calls the listener and closes the list; an empty lock list shows a
        // dialog with no items.
        new AlertDialog.Builder(context)
                .setItems(names, listener)
                .show();
    }
}
