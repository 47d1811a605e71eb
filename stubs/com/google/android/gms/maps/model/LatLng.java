// Stand-in for Google Play services maps: only the members this project calls; not the real library (no renderer, it only keeps the state).
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
