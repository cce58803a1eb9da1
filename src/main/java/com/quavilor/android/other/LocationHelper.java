/*
 * Wraps LocationManager so that each caller registers a callback and receives fixes with a
 * reverse-geocoded address. requestLocation builds one LocationListener per callback, records it
 * in listeners and subscribes it to whichever of GPS and network is enabled. stopLocationUpdates
 * looks the listener up by the same callback and unsubscribes it, so the same callback object must
 * be passed to both.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Delivers every fix from the GPS and network providers, with its street address when the
 * Geocoder finds one, until stopLocationUpdates. Callers keep the first fix accurate enough.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationFound(Location location, Address address);
    }

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Maps each callback to its one live listener; the key is needed later to find what to remove.
     */
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation(final LocationCallback callback) {
        // Clearing first means a second request with the same callback replaces its listener
        // instead of adding another.
        stopLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationFound(location, findAddress(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // If neither provider is enabled, nothing is requested and the callback is never
            // called.
            if (locationManager.isProviderEnabled(provider)) {
                // Each provider sends at most about one update every 1000 ms, with no minimum
                // distance.
                locationManager.requestLocationUpdates(provider, 1000, 0, listener);
            }
        }
    }

    public void stopLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private Address findAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // At most one result is asked for; none, or any Geocoder failure, gives a null
            // address.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
