// Stand-in for Play services' maps LatLng (a host app on the device).
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; the real LatLng clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
