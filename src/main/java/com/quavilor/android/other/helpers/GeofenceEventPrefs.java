/*
 * Reads and writes per-lock geofence state in one user's private SharedPreferences file: a
 * manually-modified flag and the exit and enter times, each under a key prefixed with the lock id.
 * Writes use apply, so later reads see the value at once while the disk write happens in the
 * background. Absent keys read as false or 0, which callers treat as unset.
 */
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

    /**
     * GeofenceAnalytics writes false here each time it measures a duration.
     */
    public void setManuallyModified(String lockId, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefixedKey("com.quavilor.android.notification.KEY_MANUALLY_MODIFIED", lockId), value);
        editor.apply();
    }

    public boolean isManuallyModified(String lockId) {
        return prefs.getBoolean(prefixedKey("com.quavilor.android.notification.KEY_MANUALLY_MODIFIED", lockId), false);
    }

    public void setExitTime(String lockId, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefixedKey("com.quavilor.android.notification.KEY_EXITED_GEOFENCE", lockId), time);
        editor.apply();
    }

    public long getExitTime(String lockId) {
        // 0 is the default for a lock with no recorded exit.
        return prefs.getLong(prefixedKey("com.quavilor.android.notification.KEY_EXITED_GEOFENCE", lockId), 0);
    }

    /**
     * Lock id "abc" gives "abc-com.quavilor.android.notification.KEY_EXITED_GEOFENCE"; a null id
     * leaves the key unprefixed.
     */
    private String prefixedKey(String key, String lockId) {
        String composedKey = lockId != null ? lockId + "-" : "";
        return composedKey + key;
    }

    public void setEnterTime(String lockId, long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefixedKey("com.quavilor.android.notification.KEY_ENTERED_GEOFENCE", lockId), time);
        editor.apply();
    }

    public long getEnterTime(String lockId) {
        return prefs.getLong(prefixedKey("com.quavilor.android.notification.KEY_ENTERED_GEOFENCE", lockId), 0);
    }

    /**
     * This key has no lock prefix, so it holds one flag for the whole user file; nothing in this
     * class writes it.
     */
    public boolean isLastStateStill() {
        return prefs.getBoolean("com.quavilor.android.notification.KEY_LAST_STATE_STILL", false);
    }
}
