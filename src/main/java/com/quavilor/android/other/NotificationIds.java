/*
 * Derives one int per lock and notification type, used both as the notification id and as the
 * PendingIntent request code.
 */
package com.quavilor.android.other;

/**
 * Stable notification ids and PendingIntent request codes per (lock, type).
 */
public class NotificationIds {

    public enum NotificationType {
        LAUNCH_APP,
        ONE_SIGNAL_NOTIFICATION,
        SENSE_RESPONSE,
        LOCK_GEOFENCE_EXIT_RESPONSE,
        FIRMWARE_UPDATE
    }

    /**
     * Ids start at 10000, clear of the fixed ids 2005 and 1321 and the foreground id. A null lock
     * gives one id per type.
     */
    public static int getNotificationId(String lockId, NotificationType type) {
        int lockHash = lockId == null ? 0 : lockId.hashCode();
        // Multiplying by 8 frees three low bits for the five type ordinals, and the mask keeps the
        // sum non-negative; e.g. a null lock with SENSE_RESPONSE gives 10000 + 2 = 10002.
        return 10000 + ((lockHash * 8 + type.ordinal()) & 0x3FFFFFFF);
    }

    public static int getId(String lockId, NotificationType type) {
        return getNotificationId(lockId, type);
    }

    public static int getRequestCode(String lockId, NotificationType type) {
        return getNotificationId(lockId, type);
    }
}
