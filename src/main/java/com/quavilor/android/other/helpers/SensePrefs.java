/*
 * Static accessors over one app-wide private preferences file. Strings default to null and
 * booleans to false, and writes use apply.
 */
package com.quavilor.android.other.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavilor.android.QuavilorApplication;

/**
 * This class interacts with global shared preferences for Sense.
 */
public class SensePrefs {

    private static SharedPreferences getPrefs() {
        return QuavilorApplication.getAppContext().getSharedPreferences("quavilor.android.sense", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static String getString(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs.getString(key, null);
    }

    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        editor.apply();
    }

    private static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    /**
     * DatabaseSync stores here the pending request of a key that belongs to the signed-in user,
     * skipping "unsupported"; a later call overwrites the earlier id.
     */
    public static void setPriorityRequestId(String id) {
        putString("priority_request_id", id);
    }

    public static String getPriorityRequestId() {
        return getString("priority_request_id");
    }

    /**
     * This flag is only read here; the class has no setter for it.
     */
    public static boolean isConnectionStatusDebugging() {
        return getBoolean("connection_status_debugging");
    }
}
