/*
 * Turns a background push payload into a local notification. The "data" bundle carries a title and
 * a JSON string under "custom", whose nested "a" object supplies the message and an optional
 * target page and lock uuid. Any parse failure, including a missing bundle or malformed JSON, is
 * caught and printed, and the fields read before it keep their values. A notification is posted
 * only when a message was found.
 */
package com.quavilor.android.other.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.quavilor.android.R;
import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.other.NotificationHelper;
import com.quavilor.android.other.NotificationIds;

import org.json.JSONObject;

public class OneSignalBackgroundDataReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");

        String title = null;
        String message = null;
        String relevantPage = null;
        String relevantUuid = null;
        try {
            title = bundle.getString("title");
            Log.i("OneSignalReceiver", "Title: " + bundle.get("title"));
            Log.i("OneSignalReceiver", "Is app active: " + bundle.getBoolean("isActive"));
            Log.i("OneSignalReceiver", "Additional data: " + bundle.getString("custom"));
            JSONObject additionalData = new JSONObject(bundle.getString("custom"));
            // Without the "a" object the receiver returns at once and shows nothing.
            if (!additionalData.has("a")) {
                return;
            }
            JSONObject customObject = additionalData.getJSONObject("a");
            if (customObject.has("message")) {
                message = customObject.getString("message");
                Log.i("OneSignalReceiver", "Message: " + message);
            }
            if (customObject.has("relevant_page")) {
                relevantPage = customObject.getString("relevant_page");
                Log.i("OneSignalReceiver", "Relevant page: " + relevantPage);
            }
            if (customObject.has("relevant_uuid")) {
                relevantUuid = customObject.getString("relevant_uuid");
                Log.i("OneSignalReceiver", "Relevant uuid: " + relevantUuid);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (message != null) {
            // A null or empty title falls back to the app name string.
            String notificationTitle = title != null && !title.isEmpty() ? title : context.getString(R.string.app_name);
            // This is null when the page value is not recognised; see buildLaunchIntent.
            PendingIntent launchIntent = buildLaunchIntent(context, relevantPage, relevantUuid);
            NotificationHelper.showNotificationWithIntent(context, NotificationIds.getId(null, NotificationIds.NotificationType.ONE_SIGNAL_NOTIFICATION), notificationTitle, message, launchIntent);
        }
    }

    private PendingIntent buildLaunchIntent(Context context, String relevantPage, String relevantUuid) {
        // Stays 0 in the activities-page case, so every such intent uses request code 0 and the
        // same component, and FLAG_UPDATE_CURRENT makes a later one replace the extras of an
        // earlier one.
        int intentId = 0;
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        if (relevantPage == null || relevantPage.isEmpty()) {
            intentId = NotificationIds.getId(null, NotificationIds.NotificationType.LAUNCH_APP);
        } else if (relevantPage.equals("activities_page") && relevantUuid != null && !relevantUuid.isEmpty()) {
            launchIntent.putExtra("parameter_extra_page", "activities_page");
            launchIntent.putExtra("parameter_extra_lock_uuid", relevantUuid);
        } else {
            // Any other page value yields no launch intent.
            return null;
        }

        return PendingIntent.getActivity(context, intentId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
