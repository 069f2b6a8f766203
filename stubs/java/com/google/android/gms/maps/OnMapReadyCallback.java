/*
 * Plain stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback. The
 * real maps library is served only in AndroidX builds that do not load beside android.support,
 * and without Play services its map never calls back (see /work/shared/PLAN.md).
 */
package com.google.android.gms.maps;

/**
 * Receives the map once SupportMapFragment has it.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
