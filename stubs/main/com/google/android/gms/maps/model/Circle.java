// Stand-in for Play services' maps Circle (a host app on the device): keeps what it is given.
package com.google.android.gms.maps.model;

public class Circle {

    private LatLng center;
    private double radius;
    /**
     * Colours are fixed here; the library's Circle also has setFillColor and setStrokeColor.
     */
    private final int fillColor;
    private final int strokeColor;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isVisible() {
        return visible;
    }
}
