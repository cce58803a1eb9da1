/*
 * Stores per-lock geofence exit and enter times in the session user's GeofenceEventPrefs and sends
 * matching Google Analytics events. An exit event only records the time. An enter event carries
 * the seconds since that lock's last exit, and a connected event carries the seconds since its
 * last enter, so these durations depend on trackExit and trackEnter having run earlier for the
 * same lock id. Every event's action is "Still" or "Not still", taken from the user's stored flag.
 * With no session user nothing is stored or read, durations are 0 and the action is "Not still",
 * but the events are still sent.
 */
package com.quavilor.android.other.helpers;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;

import java.util.Date;

public class GeofenceAnalytics {

    public static void trackExit(String lockId) {
        recordExit(lockId);

        com.google.android.gms.analytics.Tracker tracker = QuavilorApplication.getTracker();
        String isStill = isStill() ? "Still" : "Not still";
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Exit Geofence").setAction(isStill).setLabel(lockId).build());
    }

    private static void recordExit(String lockId) {
        GeofenceEventPrefs prefs = getPrefs();
        long now = new Date().getTime();
        if (prefs != null) prefs.setExitTime(lockId, now);
    }

    public static void trackEnter(String lockId) {
        // The enter time is stored before the exit gap is measured; they use different keys, so
        // this order does not change the value.
        recordEnter(lockId);

        com.google.android.gms.analytics.Tracker tracker = QuavilorApplication.getTracker();
        long exitDuration = elapsedSinceExit(lockId);
        String isStill = isStill() ? "Still" : "Not still";
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Enter Geofence").setAction(isStill).setLabel(lockId).setValue(exitDuration).build());
    }

    private static long elapsedSinceExit(String lockId) {
        long exitTime = 0;
        GeofenceEventPrefs prefs = getPrefs();

        if (prefs != null) {
            // Reading a duration also resets this lock's manually-modified flag to false.
            prefs.setManuallyModified(lockId, false);
            exitTime = prefs.getExitTime(lockId);
            Date now = new Date();
            // A stored 0 means no exit was recorded and is returned as 0. Otherwise, for example,
            // an exit at 1,000,000 ms with now at 1,090,500 ms gives 90 seconds after integer
            // division.
            if (exitTime != 0) exitTime = (now.getTime() - exitTime) / 1000;
        }

        return exitTime;
    }

    private static void recordEnter(String lockId) {
        GeofenceEventPrefs prefs = getPrefs();
        long now = new Date().getTime();
        if (prefs != null) prefs.setEnterTime(lockId, now);
    }

    public static void trackConnected(String lockId) {

        com.google.android.gms.analytics.Tracker tracker = QuavilorApplication.getTracker();
        long enterDuration = elapsedSinceEnter(lockId);
        String isStill = isStill() ? "Still" : "Not still";
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Connected").setAction(isStill).setLabel(lockId).setValue(enterDuration).build());
    }

    private static long elapsedSinceEnter(String lockId) {
        long elapsed = 0;
        GeofenceEventPrefs prefs = getPrefs();

        if (prefs != null) {
            prefs.setManuallyModified(lockId, false);

            long enterTime = prefs.getEnterTime(lockId);
            Date now = new Date();
            // Same seconds arithmetic as elapsedSinceExit, measured against the enter time that
            // trackEnter stored.
            if (enterTime != 0) elapsed = (now.getTime() - enterTime) / 1000;
        }

        return elapsed;
    }

    /**
     * The prefs file follows the session user, while keys inside use the lock id passed by the
     * caller.
     */
    private static GeofenceEventPrefs getPrefs() {
        GeofenceEventPrefs prefs = null;
        String uuid = SessionManager.getUserUuid();
        if (uuid != null)
            prefs = new GeofenceEventPrefs(QuavilorApplication.getAppContext(), uuid);
        return prefs;
    }

    public static boolean isStill() {
        GeofenceEventPrefs prefs = getPrefs();
        boolean isStill = false;
        if (prefs != null) isStill = prefs.isLastStateStill();
        return isStill;
    }

    public static void trackWidget(Lock lock, LockState newLockState) {
        com.google.android.gms.analytics.Tracker tracker = QuavilorApplication.getTracker();
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Widget").setAction(newLockState.toString()).setLabel(lock.getId()).build());
    }
}
