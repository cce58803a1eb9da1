/*
 * Static fields, each read once at class load from a system property with a default. The non-final
 * fields can be reassigned before first use.
 */
package com.quavilor.android.other;

/**
 * App-wide settings. The server and push hosts are settings: runs and tests point them at a
 * stand-in server (system properties, or assign the fields before the first request).
 */
public class AppConfig {
    /** REST base; Retrofit needs the trailing "/". */
    public static String apiBaseUrl = System.getProperty("quavilor.apiBaseUrl", "https://api.vendor.example/");

    /** Push (Pusher) socket host and port; plain ws when not encrypted. */
    public static String pushHost = System.getProperty("quavilor.pushHost", "ws.vendor.example");
    /**
     * Integer.getInteger falls back to 443 when the property is absent or is not a valid integer.
     */
    public static int pushPort = Integer.getInteger("quavilor.pushPort", 443);
    /**
     * Boolean.parseBoolean is true only for the text "true", in any case, so any other property
     * value turns encryption off.
     */
    public static boolean pushEncrypted = Boolean.parseBoolean(System.getProperty("quavilor.pushEncrypted", "true"));

    /** Outside production QuavilorApi sends basic auth. */
    public static boolean isProduction = Boolean.parseBoolean(System.getProperty("quavilor.isProduction", "true"));

    /** The client_id query value of the unauthenticated account calls. */
    public static String apiKeys = System.getProperty("quavilor.apiKeys", "YOUR_CLIENT_ID");

    /**
     * Action strings namespaced by the app package, so they cannot clash with other apps' intent
     * actions.
     */
    public static final String startForegroundAction = "com.quavilor.android.action.START_FOREGROUND";
    public static final String stopForegroundAction = "com.quavilor.android.action.STOP_FOREGROUND";
    /** Clear of NotificationHelper's 2005 and 1321 and of NotificationIds. */
    public static final int foregroundNotificationId = 101;

    public static final long[] vibratePattern = {0, 100, 100, 100};
}
