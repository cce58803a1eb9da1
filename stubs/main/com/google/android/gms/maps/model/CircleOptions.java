// Stand-in for Play services' maps CircleOptions (a host app on the device).
package com.google.android.gms.maps.model;

public class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;
    /**
     * Defaults to 0; the real default stroke color is opaque black.
     */
    int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }
}
