// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

/**
 * A pin of an ItemizedOverlay.
 */
public class OverlayItem {

    private final GeoPoint _point;
    private final String _title;
    private final String _snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        _point = point;
        _title = title;
        _snippet = snippet;
    }

    public GeoPoint getPoint() {
        return _point;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }
}
