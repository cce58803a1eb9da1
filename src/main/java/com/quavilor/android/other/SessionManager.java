/*
 * Keeps session state in a private SharedPreferences file named after the package, behind a single
 * static instance. Reads come from an in-memory map loaded from the preferences. Writes go to that
 * map at once and to a lazily created editor, which commit applies and then discards. loadSession
 * must run before anything else, because the context and preferences are only set in init. A
 * preference change listener reloads the map from storage after every change. performLogout tells
 * the server, wipes the stored session and local caches, and returns the user to the welcome
 * screen.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.model.QuavilorEncryptedDatabase;
import com.quavilor.android.other.helpers.LoginHelper;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import com.quavilor.android.retrofit.classes.AccessToken;
import com.quavilor.android.service.tapToUnlock.TapToUnlockService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created eagerly, but it has no context or prefs until loadSession calls init; any static
     * accessor used before then fails on null prefs.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    private Context context;
    private SharedPreferences prefs;
    /**
     * Holds the puts of the current batch. It is null between batches, and getEditor recreates it
     * on the next put.
     */
    private SharedPreferences.Editor editor;

    /**
     * Keyed by SessionKey string values. Values are Strings or Integers as stored, and the whole
     * map is replaced on each reload.
     */
    private Map<String, Object> cache = new HashMap<>();

    private LockChangeListener lockChangeListener;

    public enum SessionKey {
        LOGGED_IN("logged_in"),
        ACCESS_TOKEN("access_token"),
        USER_UUID("user_uuid"),
        LOCK_UUID("lock_uuid"),
        DASHBOARD_PAGE("dashboard_page"),
        PUSH_TOKEN("push_token"),
        REGISTER_PUSH_TOKEN("register_push_token"),
        VERSION_CODE("version_code");

        private String value;

        SessionKey(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public interface LockChangeListener {
        void onLockUuidChanged();
    }

    public static boolean isNetworkAvailable() {
        // Uses the context stored by init, so it also requires loadSession to have run.
        ConnectivityManager cm = (ConnectivityManager) INSTANCE.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;
        return false;
    }

    public static void logout(Context context) {
        performLogout(context, false);
    }

    /**
     * When the session has not expired, a logout call is sent with the current token and its
     * result is ignored; an expired session skips the call. The call reads getAccessToken here,
     * before clearAll below removes the token.
     */
    public static void performLogout(final Context context, boolean sessionExpired) {
        if (!sessionExpired) {
            QuavilorClient client = QuavilorApplication.getClient();
            if (client != null) {
                client.logout(getAccessToken()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
            }
        }
        LoginHelper.deletePushTags();

        LoginHelper.showWidgetNotFound(context);

        QuavilorApplication.clearClient();
        QuavilorApi.clearCache();
        clearSessionAndPrefs();
        // clearAll removes every stored key and the whole cache, including keys that
        // clearSessionAndPrefs just wrote.
        SessionManager.clearAll();
        QuavilorEncryptedDatabase.clear();

        try {
            // The version code is written back after the wipe so it survives logout. If package
            // info cannot be read, the exception is swallowed and no version code remains stored.
            setVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("session_expired", sessionExpired);
        // The welcome screen gets the sessionExpired flag as an extra.
        context.startActivity(intent);
        //remove geofences
        new GeofenceManager(QuavilorApplication.getAppContext()).removeAllGeofences();

        Log.i("Geofence", "Removed all user geofences");
        //stop the tap to unlock service
        TapToUnlockService.stop(QuavilorApplication.getAppContext());
    }

    public static void clearSessionAndPrefs() {
        // A null value makes put remove the push token key.
        setPushToken(null);
        setRegisterPushToken(false);
    }

    public static void setLockChangeListener(LockChangeListener lockChangeListener) {
        getInstance().lockChangeListener = lockChangeListener;
    }

    public static void saveCredentialsKeepLock(String access, String uid) {
        // Reuses the stored lock uuid; if there is none, the null value removes the key again.
        saveCredentials(access, uid, getLockUuid());
    }

    public static void saveCredentials(String access, String uid, String lid) {
        // All three values go into one editor batch applied once. The LOCK_UUID put notifies the
        // lock change listener before the batch is applied, even if the uuid did not change.
        getInstance().put(SessionKey.ACCESS_TOKEN, access).
                put(SessionKey.LOCK_UUID, lid).
                put(SessionKey.USER_UUID, uid).
                commit();
    }

    public static void setPushToken(String pushToken) {
        getInstance().put(SessionKey.PUSH_TOKEN, pushToken).commit();
    }

    public static void setRegisterPushToken(boolean register) {
        // Stored as the strings "yes" or "no" because put only stores Strings and Integers; a
        // Boolean would be ignored.
        getInstance().put(SessionKey.REGISTER_PUSH_TOKEN, register ? "yes" : "no").commit();
    }

    public static String getAccessToken() {
        return getInstance().get(SessionKey.ACCESS_TOKEN);
    }

    public static AccessToken getAccessTokenObject() {
        String code = getInstance().get(SessionKey.ACCESS_TOKEN);
        // Pairs the stored token with the token type "OAuth"; the token is null when no session is
        // saved.
        return new AccessToken(code, "OAuth");
    }

    public static String getUserUuid() {
        return getInstance().get(SessionKey.USER_UUID);
    }

    public static String getLockUuid() {
        return getInstance().get(SessionKey.LOCK_UUID);
    }

    public static void setLockUuid(String lid) {
        getInstance().put(SessionKey.LOCK_UUID, lid).commit();
    }

    public static void setVersionCode(int versionCode) {
        getInstance().put(SessionKey.VERSION_CODE, versionCode).commit();
    }

    /**
     * Helper methods
     */
    public static Boolean isLoggedIn() {
        // Only the access token and the user uuid are checked; both must be present.
        if (getAccessToken() != null && getUserUuid() != null) {
            return true;
        }
        return false;
    }

    public static void loadSession(Context context) {
        getInstance().init(context);
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // Registering the listener means any change to this preference file, including this
        // class's own applies, reloads the cache.
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        reloadCache();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(SessionKey key) {
        if (!cache.containsKey(key.toString())) {
            return null;
        }
        try {
            return (T) cache.get(key.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Updates the cache immediately, but storage only after commit. A null value removes the key.
     * Strings are stored as is, and an Integer goes through String.valueOf and back, so 42 becomes
     * "42" and then putInt 42. Any other type changes neither storage nor cache.
     */
    public SessionManager put(SessionKey key, Object value) {
        String k = key.toString();
        String v = String.valueOf(value);

        if (value == null) {
            getEditor().remove(k);
            cache.remove(k);

        } else if (value instanceof String) {
            getEditor().putString(k, v);
            cache.put(k, v);

        } else if (value instanceof Integer) {
            int newValue = Integer.valueOf(v);
            getEditor().putInt(k, newValue);
            cache.put(k, newValue);
        }

        // Fires for every LOCK_UUID put, including null and unchanged values, and before the
        // change is committed.
        if (lockChangeListener != null) {
            if (key == SessionKey.LOCK_UUID) {
                lockChangeListener.onLockUuidChanged();
            }
        }

        return this;
    }

    /**
     * apply writes in the background. Clearing the editor makes the next put start a new batch.
     */
    private void commit() {
        getEditor().apply();
        editor = null;
    }

    public static void clearAll() {
        // clear() on the editor removes every stored key when commit applies it. The cache is
        // emptied directly because reloading from storage may happen only later.
        getInstance().getEditor().clear();
        getInstance().commit();
        getInstance().cache.clear();
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    private void reloadCache() {
        // Copies prefs.getAll() into a new map, so later puts edit that copy and never the
        // preferences' own map.
        cache = new HashMap<>(prefs.getAll());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        reloadCache();
    }
}
