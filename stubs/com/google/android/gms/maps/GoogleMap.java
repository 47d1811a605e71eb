// Stand-in for Google Play services maps: only the members this project calls; not the real library (no renderer, it only keeps the state).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers added and where the camera was last sent.
 */
public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition cameraPosition;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
