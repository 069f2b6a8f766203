/* Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap. */
package com.google.android.gms.maps;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map handed to onMapReady.
 */
public class GoogleMap {

    /** Called when the my-location button is tapped; false keeps the default behaviour. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Called when the my-location dot is tapped. */
    public interface OnMyLocationClickListener {
        void onMyLocationClick(@NonNull Location location);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationClickListener myLocationClickListener;

    /**
     * addMarker returns nothing in this stub, while the library's returns the Marker; addPolyline
     * and addCircle likewise return void, not a Polyline or Circle.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /** Removes every marker, polyline and circle; the camera stays where it is. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }
}
