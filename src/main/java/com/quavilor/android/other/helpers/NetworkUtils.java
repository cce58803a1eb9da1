/*
 * Checks for an active, connected network and shows the standard connection-error dialog.
 */
package com.quavilor.android.other.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.other.DialogUtils;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                QuavilorApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when the device has no default network, which counts as unavailable; a
        // network that exists but is not yet connected also gives false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showConnectionError(Context context) {
        String title = context.getString(R.string.dialog_title_connection_error);
        String message = context.getString(R.string.dialog_message_connection_error);
        DialogUtils.showDialog(context, title, message, null);
    }
}
