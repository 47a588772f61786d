// Stand-in for Google Maps' GoogleMap (play-services-maps): takes the marker, camera move and info window adapter; draws no tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
    }

    /**
     * Dropped, so the adapter is never asked for views.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
