/* Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions. */
package com.google.android.gms.maps.model;

/**
 * A marker to add to the map.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
