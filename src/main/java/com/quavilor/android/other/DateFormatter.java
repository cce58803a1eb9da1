/*
 * Stateless helpers. Each call builds a new SimpleDateFormat, so no formatter is shared across
 * threads. Strings are read through the application context that QuavilorApplication provides.
 */
package com.quavilor.android.other;

import com.quavilor.android.QuavilorApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and resource strings, read through the application context.
 */
public class DateFormatter {

    /**
     * Date text sent to the server; the same form Activity.getUpdatedDate parses back.
     */
    public static String format(Date date) {
        // Locale.US keeps day and month names in English whatever the device language, so the
        // server always receives the same form.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(date);
    }

    /**
     * Formats with the SimpleDateFormat pattern held in a string resource.
     */
    public static String format(int patternRes, Date date) {
        // Uses the device locale, so the same pattern can give different month and day names on
        // different devices.
        return new SimpleDateFormat(getResourceString(patternRes), Locale.getDefault()).format(date);
    }

    public static String getResourceString(int res) {
        return QuavilorApplication.getAppContext().getString(res);
    }

    public static String[] getStringArray(int res) {
        return QuavilorApplication.getAppContext().getResources().getStringArray(res);
    }
}
