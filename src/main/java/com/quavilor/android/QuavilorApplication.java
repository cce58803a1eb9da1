/*
 * Keeps process-wide state in static fields: the application context, an authenticated API client
 * and a Tracker. onCreate fills the context and opens the session and database; getClient depends
 * on that session being loaded, and the cached client stays in use until clearClient is called.
 */
package com.quavilor.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.quavilor.android.model.DBFlowHelper;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;

public class QuavilorApplication extends Application {
    private static Context appContext;
    private static QuavilorClient client;
    private static Tracker tracker;

    /**
     * The session store and the database are opened before any screen, service or receiver runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this line runs, so getAppContext is only usable after the Application has
        // been created.
        appContext = getApplicationContext();
        SessionManager.loadSession(this);
        DBFlowHelper.initDBFlow(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The client authenticated with the session's token, built on first use; null when logged out.
     */
    public static QuavilorClient getClient() {
        if (!SessionManager.isLoggedIn()) {
            return null;
        }
        // Built once and reused on every later call, so a new token takes effect only after
        // clearClient resets this field.
        if (client == null) {
            client = QuavilorApi.createServiceAuthenticated(QuavilorClient.class);
        }
        return client;
    }

    /**
     * Drops the client at logout, so the next session's token gets a new one.
     */
    public static void clearClient() {
        client = null;
    }

    /**
     * synchronized, so two threads calling at once still share a single Tracker.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
