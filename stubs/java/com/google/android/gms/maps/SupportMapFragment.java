// Stand-in for Google Maps' SupportMapFragment (play-services-maps): an empty fragment whose map takes markers and camera moves but draws no tiles.
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, not later.
        callback.onMapReady(map);
    }
}
