/* Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback. */
package com.google.android.gms.maps;

/**
 * Receives the map once SupportMapFragment has it.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
