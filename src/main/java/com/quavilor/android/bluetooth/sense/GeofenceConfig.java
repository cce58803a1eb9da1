/*
 * Immutable value holding one fence's id, centre, radius, expiry, transition mask and armed flag;
 * toGeofence copies these into a Play services Geofence.Builder.
 * GeofenceManager.updateUserGeofences registers only configs whose enabledStatus is 1. The id
 * becomes the request id that BluetoothLeConnectionService later resolves back to a lock.
 */
package com.quavilor.android.bluetooth.sense;

import com.google.android.gms.location.Geofence;

/**
 * One stored geofence: the fields GeofencePrefs keeps, and the Play services fence built from them.
 */
public class GeofenceConfig {

    private final String geofenceId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    /**
     * Passed straight to setExpirationDuration, so it is in milliseconds, and
     * Geofence.NEVER_EXPIRE keeps the fence without a time limit.
     */
    private final long expirationDuration;
    /**
     * A bit mask of Geofence transition constants, passed unchanged to setTransitionTypes.
     */
    private final int transitionType;
    // 1 = armed
    private final int enabledStatus;

    public GeofenceConfig(String geofenceId, double latitude, double longitude, float radius,
                          long expirationDuration, int transitionType, int enabledStatus) {
        this.geofenceId = geofenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
        this.enabledStatus = enabledStatus;
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public int getEnabledStatus() {
        return enabledStatus;
    }

    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(geofenceId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionType)
                .build();
    }
}
