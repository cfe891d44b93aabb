// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.graphics.Point;

/**
 * Places of a MapView to its pixels and back: degrees times 256 * 2^zoom / 360 pixels, from the
 * centre of the view.
 */
public class Projection {

    private final MapView _mapView;

    Projection(MapView mapView) {
        _mapView = mapView;
    }

    private double pixelsPerMicrodegree() {
        return 256 * Math.pow(2, _mapView.getZoomLevel()) / 360e6;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = _mapView.getMapCenter();
        out.x = (int) Math.round(_mapView.getWidth() / 2. + (in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerMicrodegree());
        out.y = (int) Math.round(_mapView.getHeight() / 2. - (in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerMicrodegree());
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = _mapView.getMapCenter();
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - _mapView.getHeight() / 2.) / pixelsPerMicrodegree()),
                (int) Math.round(center.getLongitudeE6() + (x - _mapView.getWidth() / 2.) / pixelsPerMicrodegree()));
    }
}
