// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a map, which may take taps.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * @return true when the tap was used
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
