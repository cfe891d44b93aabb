// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

/**
 * A place in microdegrees.
 */
public class GeoPoint {

    private final int _latitudeE6;
    private final int _longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        _latitudeE6 = latitudeE6;
        _longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return _latitudeE6;
    }

    public int getLongitudeE6() {
        return _longitudeE6;
    }
}
