/*
 * Runs on each delivered broadcast and restores app state that does not survive a restart: it
 * re-registers the signed-in user's enabled geofences, redraws every home-screen widget, and on
 * releases before Android 8.0 starts the wearable listener service. The three steps are
 * independent, so the geofence step can return early when there is no session or no current user
 * and the widget and service steps still run.
 */
package com.quavilor.android.other.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.service.wearable.QuavilorWearableListenerService;
import com.quavilor.android.widget.QuavilorWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        reconnectSenseLocks(context);
        refreshWidget(context);
        startWearableService(context);
    }

    private void startWearableService(Context context) {
        // On these older releases ContextCompat.startForegroundService falls back to a plain
        // service start; on 8.0 and later this method starts nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(context, QuavilorWearableListenerService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    private void reconnectSenseLocks(Context context) {
        if (SessionManager.isLoggedIn()) {
            GeofenceManager geofenceManager = new GeofenceManager(context);
            User currentUser = User.getCurrentUser();
            String userEmail;
            if (currentUser != null) {
                userEmail = currentUser.getEmail();
            } else {
                // A session flag without a stored user leaves no email to key the geofence
                // preferences with, so nothing is registered.
                return;
            }
            GeofencePrefs geofencePrefs = new GeofencePrefs(userEmail, context, null);
            List<Lock> locks = currentUser.getLocks();

            ArrayList<Geofence> geofences = new ArrayList<>();
            for (Lock lk : locks) {
                GeofenceConfig geofence = geofencePrefs.getGeofence(lk.getId());
                // Only stored configs whose enabled status equals 1 are registered; a lock with no
                // saved config, or with any other status value, is skipped.
                if (geofence != null && geofence.getEnabledStatus() == 1) {
                    geofences.add(geofence.toGeofence());
                }
            }

            // An empty list is never passed on, so with two locks that are both disabled the
            // manager is not called at all.
            if (geofences.size() > 0) {
                geofenceManager.addGeofences(geofences, false);
            }
        }
    }

    private void refreshWidget(Context context) {
        QuavilorWidgetProvider.updateAllWidgets(context);
    }
}
