/*
 * Turns a sign-in response into stored session state and then pushes that state to outside
 * services. onLogin saves the user, its validated locks, their keys and the key users, and stores
 * the password-required flag. It then selects the alphabetically first lock as current, or saves
 * credentials without choosing a lock when there are none, and finally sends OneSignal tags,
 * refreshes the user's geofences and sets the Crashlytics user. restoreSession only resends tags
 * for the already stored user, and deletePushTags removes every tag. The widget helper only
 * redraws the home-screen widget as "lock not found".
 */
package com.quavilor.android.other.helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;
import com.quavilor.android.widget.QuavilorWidgetProvider;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class responsible for handling signing in actions.
 */
public class LoginHelper {
    /**
     * After user signs in we need to store the session token, userId and optionally lockId.
     */
    public static void onLogin(AuthenticationResponse authResponse, boolean isPasswordRequired) {
        String token = authResponse.getToken();
        User user = authResponse.getUser();

        // If either is missing, the login stops before anything is saved or selected.
        if (user == null || token == null) return;

        user.save();
        String userId = user.getId();

        setPasswordRequired(userId, isPasswordRequired);

        // A null result skips both saving locks and lock selection, while an empty one skips only
        // the selection.
        List<Lock> lockList = Lock.validateLocks(authResponse.getLocks(), userId);

        if (lockList != null) {
            for (Lock lock : lockList) {
                // Each key's user is saved before the key, and the lock after its keys: saving a
                // user reloads its stored keys, which must find their user's row.
                for (Key key : lock.getKeys()) {
                    key.setLock(lock);
                    if (key.getUser() != null)
                        key.getUser().save();
                    key.save();
                }
                lock.save();
            }
        }

        // select first id
        if (lockList != null && !lockList.isEmpty()) {

            // Pick first lock in alphabetic order
            Collections.sort(lockList, new LockNameComparator());
            // The sort uses case-sensitive compareTo, so "Zeta" comes before "alpha". The list is
            // sorted in place, and this same order reaches syncUserTags.
            com.quavilor.android.other.SessionManager.saveCredentials(token, userId, lockList.get(0).getId());
        } else {
            // saves only user credentials without lock selection
            com.quavilor.android.other.SessionManager.saveCredentialsKeepLock(token, userId);
        }

        // Tags use the user object and sorted list from this response, while syncSenseUser reloads
        // the current user itself.
        syncUserTags(user, lockList);
        syncSenseUser();
        setAnalyticsUser(user);
    }

    private static void syncSenseUser() {
        User user = User.getCurrentUser();
        // GeofenceManager is given the application context, not a caller's context.
        GeofenceManager gm = new GeofenceManager(QuavilorApplication.getAppContext());
        gm.updateUserGeofences(user);
    }

    public static void setAnalyticsUser(User user) {
        // Nothing is sent without a user or when Fabric.isInitialized() returns false.
        if (user != null && Fabric.isInitialized()) {
            Crashlytics.setUserIdentifier(user.getId());
            Crashlytics.setUserName(user.getFullName());
            Crashlytics.setUserEmail(user.getEmail());
        }
    }

    public static void setPasswordRequired(String userId, boolean isRequired) {
        // Stored under "password_required_key" plus the user id, for example
        // "password_required_keyu1" for id "u1", so each user keeps its own flag in the app-wide
        // file.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(passwordRequiredKey(userId), isRequired);
        editor.apply();
    }

    private static SharedPreferences getPreferences() {
        // App-wide file, separate from the per-user "<uuid>-quavilor.preferences.file" files used
        // by GeofenceEventPrefs.
        return QuavilorApplication.getAppContext().getSharedPreferences("quavilor.preferences.file", Context.MODE_PRIVATE);
    }

    private static String passwordRequiredKey(String userId) {
        return "password_required_key" + userId;
    }

    public static void restoreSession() {
        User user = User.getCurrentUser();
        if (user != null) {
            // Resends tags from what is already stored, without touching the session or the lock
            // selection.
            List<Lock> lockList = user.getLocks();
            syncUserTags(user, lockList);
        }
    }

    public static void deletePushTags() {
        // Tags are fetched asynchronously. The handler deletes all returned tag names at once by
        // passing them as a JSON array string, and does nothing when there are no tags.
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject jsonObject) {
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.names();
                    if (jsonArray != null) {
                        OneSignal.deleteTags(jsonArray.toString());
                    }
                }
            }
        });
    }

    private static List<String> getLockIds(List<Lock> lockList) {
        List<String> lockIds = new ArrayList<>();
        // A null list gives an empty one, so callers can loop without checks.
        if (lockList != null) {
            for (Lock lock : lockList) {
                lockIds.add(lock.getId());
            }
        }
        return lockIds;
    }

    public static void syncUserTags(User user, List<Lock> locks) {
        if (user == null) return;
        // Three kinds of tag go out: user_uuid with the user's id, one tag per lock id with its
        // lock notification setting, and one tag per key id with a per-key value.
        OneSignal.sendTag("user_uuid", user.getId());
        GeofencePrefs prefs = new GeofencePrefs(user.getEmail(), QuavilorApplication.getAppContext(), null);
        List<String> lockIds = getLockIds(locks);
        for (String id : lockIds) {
            int lockNotification = prefs.getLockNotificationSetting(id);
            OneSignal.sendTag(id, String.valueOf(lockNotification));
        }
        if (locks != null) {
            for (final Lock lock : locks) {
                int lockSetting = prefs.getLockUsersNotificationSetting(lock.getId());
                // setting 3: each key uses its own notification setting
                if (lockSetting == 3) {
                    List<Key> keys = lock.getKeys();
                    if (keys != null) {
                        for (final Key key : keys) {
                            int notificationSetting = prefs.getNotificationSetting(key.getId());
                            OneSignal.sendTag(key.getId(), String.valueOf(notificationSetting));
                        }
                    }
                } else {
                    // Any other lock setting is copied onto every key's tag; for example, lock
                    // setting 1 tags each key "1".
                    List<Key> keys = lock.getKeys();
                    for (Key key : keys) {
                        OneSignal.sendTag(key.getId(), String.valueOf(lockSetting));
                    }
                }
            }
        }
    }

    public static void showWidgetNotFound(Context context) {
        // Redraws every widget of QuavilorWidgetProvider with the not-found text and hides both
        // buttons, also clearing their click intents so nothing fires from them.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        remoteViews.setTextViewText(R.id.widget_lock_name_text_view, context.getString(R.string.widget_lock_not_found));
        remoteViews.setViewVisibility(R.id.widget_unlock_button, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_lock_button, View.GONE);
        remoteViews.setOnClickPendingIntent(R.id.widget_unlock_button, null);
        remoteViews.setOnClickPendingIntent(R.id.widget_lock_button, null);
        ComponentName componentName = new ComponentName(context, QuavilorWidgetProvider.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Raw Comparator used only to sort onLogin's lock list. Names compare case-sensitively, unlike
     * the case-insensitive first-lock choice in DatabaseSync.
     */
    private static class LockNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Lock lhsLock = (Lock) lhs;
            Lock rhsLock = (Lock) rhs;
            return compareByName(lhsLock, rhsLock);
        }

        public int compareByName(Lock lhsLock, Lock rhsLock) {
            return lhsLock.getName().compareTo(rhsLock.getName());
        }
    }
}
