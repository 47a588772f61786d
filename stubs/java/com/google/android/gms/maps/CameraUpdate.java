// Stand-in for Google Maps' CameraUpdate (play-services-maps): what moveCamera takes.
package com.google.android.gms.maps;

public class CameraUpdate {
    CameraUpdate() {
    }
}
