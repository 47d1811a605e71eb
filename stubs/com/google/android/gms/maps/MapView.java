// Stand-in for Google Play services maps: only the members this project calls; not the real library (no renderer, it only keeps the state).
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map view of the maps layout; getMap gives its map at once.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return map;
    }
}
