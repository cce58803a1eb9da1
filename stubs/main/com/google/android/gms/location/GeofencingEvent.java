// Stand-in for Play services' GeofencingEvent (a host app on the device): reads a transition sent by GeofencingApi.fireTransition.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";

    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(int geofenceTransition) {
        this.geofenceTransition = geofenceTransition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        GeofencingEvent event = new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                Geofence geofence = LocationServices.GeofencingApi.getGeofence(requestId);
                if (geofence != null) event.triggeringGeofences.add(geofence);
            }
        }
        return event;
    }

    public boolean hasError() {
        // Always false with code 0; the real event reports an error the host put in the intent,
        // such as location being turned off.
        return false;
    }

    public int getErrorCode() {
        return 0;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
