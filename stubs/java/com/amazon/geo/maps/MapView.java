// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: a plain plane of one colour (lighter for the map, darker for satellite) with its overlays
 * drawn over it. A tap goes to the overlays, the topmost first. Child views with
 * MapView.LayoutParams are placed at their GeoPoint.
 */
public class MapView extends ViewGroup {

    /**
     * Places a child at a point of the map, moved by (x, y) and aligned by Gravity flags.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    private final List<Overlay> _overlays = new ArrayList<>();
    private final MapController _controller = new MapController(this);
    private final Projection _projection = new Projection(this);
    private final GestureDetector _tapDetector;
    private GeoPoint _center = new GeoPoint(0, 0);
    private int _zoom = 1;
    private boolean _satellite;
    private boolean _builtInZoomControls;

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
        _tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                GeoPoint p = _projection.fromPixels((int) e.getX(), (int) e.getY());
                for (int i = _overlays.size() - 1; i >= 0; i--) {
                    if (_overlays.get(i).onTap(p, MapView.this)) {
                        break;
                    }
                }
                return true;
            }
        });
    }

    public MapController getController() {
        return _controller;
    }

    public List<Overlay> getOverlays() {
        return _overlays;
    }

    public Projection getProjection() {
        return _projection;
    }

    public GeoPoint getMapCenter() {
        return _center;
    }

    public int getZoomLevel() {
        return _zoom;
    }

    void setCenter(GeoPoint center) {
        _center = center;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoom) {
        _zoom = Math.max(1, Math.min(21, zoom));
        requestLayout();
        invalidate();
        return _zoom;
    }

    public void setSatellite(boolean satellite) {
        _satellite = satellite;
        invalidate();
    }

    public boolean isSatellite() {
        return _satellite;
    }

    /**
     * This stub only stores the flag and shows no zoom controls, unlike the real MapView.
     */
    public void setBuiltInZoomControls(boolean on) {
        _builtInZoomControls = on;
    }

    /**
     * Empty in this stub: the real call shows the zoom controls.
     */
    public void displayZoomControls(boolean takeFocus) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled here. Dragging or pinching leaves the camera where it is, unlike
        // the real map.
        return _tapDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point p = _projection.toPixels(params.point, null);
                int left = p.x + params.x;
                int top = p.y + params.y;
                if ((params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                    left -= w / 2;
                } else if ((params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    left -= w;
                }
                if ((params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    top -= h;
                } else if ((params.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                    top -= h / 2;
                }
                child.layout(left, top, left + w, top + h);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(_satellite ? Color.rgb(60, 90, 60) : Color.rgb(225, 235, 210));
        for (Overlay overlay : _overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
