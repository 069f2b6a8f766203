/* Stand-in for Google Play services' com.google.android.gms.maps.model.CircleOptions. */
package com.google.android.gms.maps.model;

/**
 * A circle to add to the map.
 */
public final class CircleOptions {

    /**
     * The stub keeps these values with none of the library's getters.
     */
    private LatLng center;
    private double radius;
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
