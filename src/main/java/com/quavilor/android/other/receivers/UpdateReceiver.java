/*
 * Rebuilds local storage after the app is updated. It clears the session and preferences, and if a
 * leftover database file named "Quavilor.db" exists it deletes that file, clears all stored
 * session data and removes every registered geofence. It then initialises DBFlow, redraws widgets
 * and, before Android 8.0, starts the wearable listener service.
 */
package com.quavilor.android.other.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.model.DBFlowHelper;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.service.wearable.QuavilorWearableListenerService;
import com.quavilor.android.widget.QuavilorWidgetProvider;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // DB setup flow
        SessionManager.clearSessionAndPrefs();
        // Runs before DBFlow initialisation, so the old file is already gone when the database
        // layer starts.
        migrateLegacyDatabase(context);
        DBFlowHelper.initDBFlow(context);

        refreshWidget(context);

        startWearableService(context);
    }

    private void startWearableService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(context, QuavilorWearableListenerService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    private void migrateLegacyDatabase(Context context) {
        // When no legacy file exists, SessionManager.clearAll and the geofence removal are both
        // skipped.
        if (legacyDatabaseExists(context)) {
            deleteLegacyDatabase(context);
            SessionManager.clearAll();
            new GeofenceManager(context).removeAllGeofences();
        }
    }

    private boolean legacyDatabaseExists(Context context) {
        return context.getDatabasePath("Quavilor.db").exists();
    }

    private void deleteLegacyDatabase(Context context) {
        context.deleteDatabase("Quavilor.db");
    }

    private void refreshWidget(Context context) {
        QuavilorWidgetProvider.updateAllWidgets(context);
    }
}
