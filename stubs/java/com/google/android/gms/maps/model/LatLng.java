// Stand-in for Google Maps' LatLng (play-services-maps): the position a marker and the camera are given.
package com.google.android.gms.maps.model;

public class LatLng {
    /**
     * Coordinates are not kept.
     */
    public LatLng(double latitude, double longitude) {
    }
}
