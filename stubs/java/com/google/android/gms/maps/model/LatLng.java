/*
 * Plain stand-in for Google Play services' com.google.android.gms.maps.model.LatLng. The real maps
 * library is served only in AndroidX builds that do not load beside android.support, and without
 * Play services its map never calls back (see /work/shared/PLAN.md).
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
