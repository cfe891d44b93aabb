// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * The user's place on a map, from the last location that the device's location providers know,
 * while it is enabled.
 */
public class MyLocationOverlay extends Overlay {

    private final Context _context;
    private boolean _enabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        _context = context;
    }

    /**
     * Always true in this stub, and no location updates are requested. The real overlay starts
     * listening to providers and returns false when none can be used.
     */
    public boolean enableMyLocation() {
        _enabled = true;
        return true;
    }

    public void disableMyLocation() {
        _enabled = false;
    }

    public boolean isMyLocationEnabled() {
        return _enabled;
    }

    /**
     * @return the newest location known to a provider, or null (none, or not enabled)
     */
    public Location getLastFix() {
        if (!_enabled) {
            return null;
        }
        LocationManager manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Location fix = getLastFix();
        if (fix != null) {
            Point p = mapView.getProjection().toPixels(new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6)), null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }
}
