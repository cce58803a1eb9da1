// Stand-in for Play services' maps Marker (a host app on the device): keeps its position.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
