// Stand-in for Play services' GeofencingApi (a host app on the device): keeps the geofences it is
// given with their PendingIntent, so a run can read them back and fire a transition through it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    // GEOFENCE_NOT_AVAILABLE: the host refuses geofences while the device's location is off.
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    /**
     * No permission check and no cap on how many geofences are kept; the real API throws
     * SecurityException without ACCESS_FINE_LOCATION and refuses more than 100 geofences per app.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<>(new Status(GEOFENCE_NOT_AVAILABLE));
        }
        // The request's initial trigger is ignored, so nothing fires on adding; the real API sends
        // an enter transition at once when the device is already inside and INITIAL_TRIGGER_ENTER
        // is set.
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String requestId : requestIds) {
            geofences.remove(requestId);
            intents.remove(requestId);
        }
        return new PendingResult<>(new Status(0));
    }

    // Removes every geofence added with this PendingIntent.
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (String requestId : new ArrayList<>(intents.keySet())) {
            if (intents.get(requestId).equals(pendingIntent)) {
                geofences.remove(requestId);
                intents.remove(requestId);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<>(geofences.values());
    }

    // Sends the geofence's stored PendingIntent as the host would on a transition; GeofencingEvent.fromIntent reads it.
    public void fireTransition(Context context, String requestId, int transition) throws PendingIntent.CanceledException {
        PendingIntent pendingIntent;
        synchronized (this) {
            pendingIntent = intents.get(requestId);
        }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] { requestId });
        pendingIntent.send(context, 0, fillIn);
    }

    synchronized Geofence getGeofence(String requestId) {
        return geofences.get(requestId);
    }
}
