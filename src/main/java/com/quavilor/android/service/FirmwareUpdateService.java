/*
 * Posts a firmware-update notification for the lock named in the start intent 15 seconds after the
 * start, then stops the service.
 */
package com.quavilor.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quavilor.android.R;
import com.quavilor.android.other.NotificationHelper;
import com.quavilor.android.other.NotificationIds;

public class FirmwareUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String lockUuid = intent.getStringExtra("lock_uuid");
        // The id is built from the lock uuid and the firmware-update type, which ties the
        // notification to that lock.
        final int notificationId = NotificationIds.getNotificationId(lockUuid, NotificationIds.NotificationType.FIRMWARE_UPDATE);
        // This Handler uses the looper of the thread running onStartCommand, the main thread, so
        // the delayed run also happens there.
        Handler handler = new Handler();
        // Shows the notification after a 15 second delay, then stops the service
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.showChannelNotification(
                        FirmwareUpdateService.this,
                        notificationId,
                        getString(R.string.notification_title_bolt_setup),
                        getString(R.string.notification_message_bolt_setup),
                        lockUuid,
                        "update_bolt_channel",
                        "Update Quavilor notification");
                stopSelf();
            }
        }, 15000);
        // If the process dies during the delay, the service is not recreated and the notification
        // never appears.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
