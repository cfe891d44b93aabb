// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pins drawn with one marker drawable; a tap on a pin's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable _defaultMarker;
    private final List<Item> _items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        _defaultMarker = defaultMarker;
    }

    /**
     * @return the drawable, with bounds that put the middle of its bottom edge on the point
     */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items again from size() and createItem().
     */
    protected final void populate() {
        _items.clear();
        for (int i = 0; i < size(); i++) {
            _items.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point p = new Point();
        for (Item item : _items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            _defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(p, null);
        Point pin = new Point();
        for (int i = _items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(_items.get(i).getPoint(), pin);
            Rect bounds = new Rect(_defaultMarker.getBounds());
            bounds.offset(pin.x, pin.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
