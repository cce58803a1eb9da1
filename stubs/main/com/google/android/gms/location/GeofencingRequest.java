// Stand-in for Play services' GeofencingRequest (a host app on the device): the geofences to add and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> geofences = new ArrayList<>();
    private int initialTrigger;

    public static class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder addGeofence(Geofence geofence) {
            request.geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger) {
            request.initialTrigger = initialTrigger;
            return this;
        }

        public GeofencingRequest build() {
            // No check and the same instance each time; the real build throws when no geofence was
            // added.
            return request;
        }
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public int getInitialTrigger() {
        return initialTrigger;
    }
}
