package com.elsavio.Gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the phone's last known position once, when constructed: the GPS fix, else the network
 * fix. Both coordinates are 0.0 when there is none or location permission is missing. No
 * listener is registered.
 */
public class GPSTracker {

    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            latitude = 0.0;
            longitude = 0.0;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
