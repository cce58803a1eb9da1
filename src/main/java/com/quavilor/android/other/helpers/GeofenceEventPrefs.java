package com.quavilor.android.other.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user shared preferences for geofence notifications.
 */
public class GeofenceEventPrefs {

    private SharedPreferences prefs;

    /**
     * One private preferences file per user, named "<uuid>-quavilor.preferences.file".
     */
    public GeofenceEventPrefs(Context ctx, String userUuid) {
        prefs = ctx.getSharedPreferences(userUuid + "-quavilor.preferences.file", Context.MODE_PRIVATE);
    }

    public void setManuallyModified(String userUuid, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefixedKey("com.quavilor.android.notification.KEY_MANUALLY_MODIFIED", userUuid), value);
        editor.apply();
    }

    public boolean isManuallyModified(String userUuid) {
        return prefs.getBoolean(prefixedKey("com.quavilor.android.notification.KEY_MANUALLY_MODIFIED", userUuid), false);
    }

    public void setExitTime(String userUuid, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefixedKey("com.quavilor.android.notification.KEY_EXITED_GEOFENCE", userUuid), time);
        // apply() writes to disk asynchronously, but reads in this process see the value at once.
        editor.apply();
    }

    /**
     * 0 means no time was recorded; callers treat it that way.
     */
    public long getExitTime(String userUuid) {
        return prefs.getLong(prefixedKey("com.quavilor.android.notification.KEY_EXITED_GEOFENCE", userUuid), 0);
    }

    /**
     * Uuid "abc" gives "abc-com.quavilor.android.notification.KEY_EXITED_GEOFENCE"; a null uuid
     * leaves the key unprefixed.
     */
    private String prefixedKey(String key, String userUuid) {
        String composedKey = userUuid != null ? userUuid + "-" : "";
        return composedKey + key;
    }

    public void setEnterTime(String userUuid, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefixedKey("com.quavilor.android.notification.KEY_ENTERED_GEOFENCE", userUuid), time);
        editor.apply();
    }

    public long getEnterTime(String userUuid) {
        return prefs.getLong(prefixedKey("com.quavilor.android.notification.KEY_ENTERED_GEOFENCE", userUuid), 0);
    }

    public boolean isLastStateStill() {
        // This key has no uuid prefix, and nothing in this class writes it.
        return prefs.getBoolean("com.quavilor.android.notification.KEY_LAST_STATE_STILL", false);
    }
}
