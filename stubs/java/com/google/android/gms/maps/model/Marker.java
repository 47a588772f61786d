// Stand-in for Google Maps' Marker (play-services-maps): the title the info window shows.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }
}
