/*
 * Builds and posts the app's notifications, or returns them unposted. On Android O and later, each
 * method first creates the channel it will post to. Most methods give the notification a content
 * intent that opens LaunchActivity, carrying the lock uuid when that lock is known locally.
 * Variants add an action button with a wearable copy, a caller-chosen channel with expandable
 * text, or an ongoing notification that is returned instead of posted.
 */
package com.quavilor.android.other;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.quavilor.android.R;
import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.model.entities.Lock;

public class NotificationHelper {
    private static final Integer ALERT_NOTIFICATION_ID = 2005;

    /**
     * Delegates to showNotificationWithIntent, with a PendingIntent that launches the app for the
     * given lock.
     */
    public static void showNotification(Context context, int id, String title, String message, String lockUuid) {
        showNotificationWithIntent(context, id, title, message, createLaunchPendingIntent(context, lockUuid));
    }

    public static void showNotificationWithIntent(Context context, int id, String title, String message, PendingIntent pendingIntent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // NotificationChannel exists only from API 26. On those versions a notification on a
        // channel that was never created is not shown, so the channel is created before every
        // post.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, "lock_channel", "Lock channel notification");
        }

        // PRIORITY_LOW takes effect only below API 26; from API 26 on, the channel's default
        // importance applies instead. Auto-cancel removes the notification when the user taps it.
        Notification notificationCompat = new NotificationCompat.Builder(context, "lock_channel")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.primary_color))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(id, notificationCompat);

    }

    /**
     * Tapping the body launches the app for lockUuid, and the action button fires the caller's
     * intent. The same action is added to a WearableExtender using bigIcon, so it also shows on a
     * paired watch. No auto-cancel is set, so a tap leaves the notification in place.
     */
    public static void showActionNotification(Context context, int id, String title, String message, String bigText,  int smallIcon, int bigIcon, String actionTitle, PendingIntent intent, String lockUuid) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        PendingIntent contentIntent = createLaunchPendingIntent(context, lockUuid);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, "lock_channel", "Lock channel notification");
        }

        Notification notificationCompat = new NotificationCompat.Builder(context, "lock_channel")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.primary_color))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .addAction(smallIcon,actionTitle,intent)
                .extend(new NotificationCompat.WearableExtender().addAction(new NotificationCompat.Action(bigIcon, actionTitle, intent)))
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(id, notificationCompat);
    }

    /**
     * Lets the caller choose the channel id and name. The message is also set as BigTextStyle
     * text, so long text can be expanded instead of being cut to one line.
     */
    public static void showChannelNotification(Context context, int id, String title, String message, String lockUuid, String channel_id, String channelName) {

        PendingIntent contentIntent = createLaunchPendingIntent(context, lockUuid);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelWithImportance(context, channel_id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notificationCompat = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.primary_color))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setSound(soundUri)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(id, notificationCompat);
    }

    /**
     * Returns the notification without posting it, so the caller decides how to show it. Ongoing
     * means the user cannot swipe it away; it stays until it is cancelled in code.
     */
    public static Notification buildTapToUnlockNotification(Context context, String title, String message) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, "taptounlock", "Tap To Unlock Notification");
        }
        return new NotificationCompat.Builder(context, "taptounlock")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.primary_color))
                .setOngoing(true)
                .build();
    }

    private static void createChannel(Context ctx, String channelId, String channelName) {
        // By default, set channel importance to IMPORTANCE_DEFAULT
        createChannelWithImportance(ctx, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Callers invoke this only behind an API 26 check, because NotificationChannel cannot be used
     * on older versions. The Integer importance is unboxed by the constructor, so a null
     * importance would throw.
     */
    private static void createChannelWithImportance(Context ctx, String channelId, String channelName, Integer importance) {
        NotificationChannel channel = new NotificationChannel(channelId,channelName,importance);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The lock uuid extra is added only when Lock.getLock finds that lock, so LaunchActivity gets
     * no extra for an unknown uuid.
     */
    private static PendingIntent createLaunchPendingIntent(Context context, String lockUuid) {
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        if (Lock.getLock(lockUuid) != null) {
            launchIntent.putExtra("parameter_extra_lock_uuid", lockUuid);
        }

        // PendingIntents that share a request code and target match regardless of extras. The
        // request code therefore decides whether two calls share one PendingIntent, and when they
        // do, FLAG_UPDATE_CURRENT overwrites the older one's extras with these.
        return PendingIntent.getActivity(context, NotificationIds.getRequestCode(lockUuid, NotificationIds.NotificationType.LAUNCH_APP), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
