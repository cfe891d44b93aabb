// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

/**
 * Moves the camera of a MapView.
 */
public class MapController {

    private final MapView _mapView;

    MapController(MapView mapView) {
        _mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        _mapView.setCenter(point);
    }

    /**
     * @return the zoom level set, between 1 and 21
     */
    public int setZoom(int zoomLevel) {
        return _mapView.setZoom(zoomLevel);
    }
}
