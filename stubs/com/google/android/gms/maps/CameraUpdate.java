// Stand-in for Google Play services maps: only the members this project calls; not the real library (no renderer, it only keeps the state).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
