// Stand-in for Google Maps' MarkerOptions (play-services-maps).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title;

    public MarkerOptions position(LatLng position) {
        // The position is dropped.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
