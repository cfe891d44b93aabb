/*
 * Puts a map from the com.amazon.geo.maps library behind the IMapView interface. Markers go into
 * one itemized overlay per pin colour (red, violet, green). Each overlay is added to the map with
 * its first marker and taken off by clearAllMarkers. A tap on a marker opens an info window view
 * over the map and recentres on the marker, and a later map tap closes it. Coordinates are turned
 * into integer microdegrees for the library's GeoPoint, the device location comes from a
 * MyLocationOverlay, and location-change callbacks use the platform LocationManager until the
 * listener is replaced or onDestroy runs. The gesture, control, camera-listener and most lifecycle
 * calls do nothing here.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.MyLocationOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.amazon.geo.maps.Projection;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class MapAmazonMapView extends com.amazon.geo.maps.MapView implements IMapView {

    /**
     * Controller of this map view, used for every camera move and zoom change.
     */
    private MapController _amazonMapConroller = getController();
    /**
     * Overlay that supplies the last location fix; setGeolocalisation puts it on the map.
     */
    private MyLocationOverlay _myLocationMarker = new MyLocationOverlay(getContext(), this);

    private MarkersOverlay _listMarkerRed;
    private MarkersOverlay _listMarkerPurple;
    private MarkersOverlay _listMarkerGreen;
    /**
     * Holds only the most recently added marker item; each addMapMarker call replaces it.
     */
    private OverlayItem _marker;
    /**
     * Current location-update listener, kept so it can be unregistered when replaced or in
     * onDestroy; null until setOnMyLocationChangeListener runs.
     */
    private LocationListener _locationListener;

    public MapAmazonMapView(Context context, String apiKey) {
        super(context, apiKey);

        setBuiltInZoomControls(true);
        displayZoomControls(true);
        setClickable(true);
        // Each colour overlay takes as its insertion index the overlay count at construction minus
        // one, floored at zero. With no overlays yet the index is 0; with three it would be 2,
        // which places the marker overlay before the last overlay present then.
        _listMarkerRed = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_red), Math.max(getOverlays().size() - 1, 0));
        _listMarkerPurple = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_purple), Math.max(getOverlays().size() - 1, 0));
        _listMarkerGreen = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_green), Math.max(getOverlays().size() - 1, 0));
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMapGesturesSettings(boolean scrollGestures, boolean zoomGestures, boolean tiltGestures, boolean rotateGestures) {
        //Nothing to do on Amazon map
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public void setMapControlsSettings(boolean zoomControl, boolean compassControl, boolean locationControl) {
        //Nothing to do on Amazon map
    }

    /**
     * Only a satellite on/off switch exists here: STANDARD turns it off, and SATELLITE, HYBRID and
     * TERRAIN all turn it on; any other value leaves the map unchanged.
     */
    @Override
    public void changeMapType(LEMapDescription.LEMapType mapType) {
        if (mapType == LEMapDescription.LEMapType.STANDARD) {
            this.setSatellite(false);
        } else if (mapType == LEMapDescription.LEMapType.SATELLITE) {
            this.setSatellite(true);
        } else if (mapType == LEMapDescription.LEMapType.HYBRID) {
            this.setSatellite(true);
        } else if (mapType == LEMapDescription.LEMapType.TERRAIN) {
            this.setSatellite(true);
        }
    }

    /**
     * The pin colour picks the overlay; a colour other than RED, VIOLET or GREEN still builds the
     * item but adds it to no overlay.
     */
    @Override
    public void addMapMarker(double latitude, double longitude, String markerTitle, String markerSnippet, MapAnnotationDescription.MapPinColor pinColor) {
        GeoPoint point = new GeoPoint(degreesToMicrodegrees(latitude), degreesToMicrodegrees(longitude));
        _marker = new OverlayItem(point, markerTitle, markerSnippet);
        if (pinColor == MapAnnotationDescription.MapPinColor.RED) {
            _listMarkerRed.addMarkerItem(_marker);
            // The overlay is inserted with its first marker only, so it is drawn and tapped once.
            if (!getOverlays().contains(_listMarkerRed))
                getOverlays().add(_listMarkerRed.getIndexOverlay(), _listMarkerRed);
        } else if (pinColor == MapAnnotationDescription.MapPinColor.VIOLET) {
            _listMarkerPurple.addMarkerItem(_marker);
            if (!getOverlays().contains(_listMarkerPurple))
                getOverlays().add(_listMarkerPurple.getIndexOverlay(), _listMarkerPurple);
        } else if (pinColor == MapAnnotationDescription.MapPinColor.GREEN) {
            _listMarkerGreen.addMarkerItem(_marker);
            if (!getOverlays().contains(_listMarkerGreen))
                getOverlays().add(_listMarkerGreen.getIndexOverlay(), _listMarkerGreen);
        }
    }

    @Override
    public void clearAllMarkers() {
        // The colour overlays are emptied and taken off the map; the location overlay stays.
        _listMarkerRed._ListMarkers.clear();
        _listMarkerPurple._ListMarkers.clear();
        _listMarkerGreen._ListMarkers.clear();
        getOverlays().removeAll(Arrays.asList(_listMarkerRed, _listMarkerPurple, _listMarkerGreen));
    }

    @Override
    public void setGeolocalisation(boolean activate, boolean showMarker) {
        if (activate) {
            _myLocationMarker.enableMyLocation();
            // The overlay is added once; deactivation leaves it in the list.
            if (!getOverlays().contains(_myLocationMarker))
                getOverlays().add(_myLocationMarker);
        } else {
            // Only location tracking stops here; the overlay stays on the map.
            _myLocationMarker.disableMyLocation();
        }
    }

    @Override
    public void setOnCameraChangeListener(final MapOnCameraChangeListener onCameraChangeListener) {
        //Nothing to do on Amazon map
    }

    @Override
    public void onResume() {
        //Nothing to do on Amazon map
    }

    @Override
    public void onPause() {
        //Nothing to do on Amazon map
    }

    @Override
    public void onDestroy() {
        // Location updates asked by setOnMyLocationChangeListener stop with the map
        if (_locationListener != null) {
            ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Nothing to do on Amazon map
    }

    @Override
    public boolean isMyLocationAvailable() {
        // Availability means only that the location overlay holds a last fix, as returned by
        // getMyLocation.
        return (getMyLocation() != null);
    }

    @Override
    public Location getMyLocation() {
        return _myLocationMarker.getLastFix();
    }

    @Override
    public void goToMyLocation() {
        // If current location is available, we center the map on it
        if (getMyLocation() != null) {
            // The fix is converted to microdegrees before animating, and the zoom is then set to
            // the fixed level 17 whatever it was before.
            double currentLati = getMyLocation().getLatitude();
            double currentLong = getMyLocation().getLongitude();
            GeoPoint currentPoint = new GeoPoint(degreesToMicrodegrees(currentLati), degreesToMicrodegrees(currentLong));
            _amazonMapConroller.animateTo(currentPoint);
            _amazonMapConroller.setZoom(17);

        } else {
            Log.d("Location", "Location value is null!!!");
        }
    }

    @Override
    public boolean isGeolocEnabled() {
        return _myLocationMarker.isMyLocationEnabled();
    }

    @Override
    public void animateCameraTo(double latitude, double longitude) {
        GeoPoint point = new GeoPoint(degreesToMicrodegrees(latitude), degreesToMicrodegrees(longitude));
        _amazonMapConroller.animateTo(point);
    }

    @Override
    public void animateCameraTo(double latitude, double longitude, float zoomLevel) {
        GeoPoint point = new GeoPoint(degreesToMicrodegrees(latitude), degreesToMicrodegrees(longitude));
        _amazonMapConroller.animateTo(point);
        // The float zoom is truncated toward zero, so 14.7 becomes zoom level 14.
        _amazonMapConroller.setZoom((int) zoomLevel);
    }

    /**
     * Uses the same animateTo call as animateCameraTo, so the camera moves with animation here
     * too.
     */
    @Override
    public void moveCameraTo(double latitude, double longitude) {
        GeoPoint point = new GeoPoint(degreesToMicrodegrees(latitude), degreesToMicrodegrees(longitude));
        _amazonMapConroller.animateTo(point);
    }

    @Override
    public void moveCameraTo(double latitude, double longitude, float zoomLevel) {
        GeoPoint point = new GeoPoint(degreesToMicrodegrees(latitude), degreesToMicrodegrees(longitude));
        _amazonMapConroller.animateTo(point);
        _amazonMapConroller.setZoom((int) zoomLevel);
    }

    /**
     * Callers get a null position from this map and have to handle it.
     */
    @Override
    public MapCameraPosition getCameraPosition() {
        // The camera position is not available on Amazon's map
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Registers a fresh listener that passes every location fix to the given callback.
     */
    @Override
    public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener mapOnMyLocationChangeListener) {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // A listener set before is replaced: its updates stop
        if (_locationListener != null) {
            locationManager.removeUpdates(_locationListener);
        }
        // Define a listener that responds to location updates
        _locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                mapOnMyLocationChangeListener.onMyLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Register the listener with the Location Manager to receive location updates
        Criteria criteria = new Criteria();
        // An empty Criteria sets no requirements, and false lets getBestProvider pick among all
        // providers, enabled or not.
        String providerName = locationManager.getBestProvider(criteria, false);
        // Zero time and distance ask for every update, until the listener is replaced or the map destroyed.
        locationManager.requestLocationUpdates(providerName, 0, 0, _locationListener);
    }


    /**
     * Methode de conversion des degres en microdegres bien précis
     *
     * @param degrees - valeur en degre
     * @return int - une valeur numeriques en micro degre
     */

    private int degreesToMicrodegrees(double degrees) {
        // Scales degrees by one million and truncates toward zero: 45.5 gives 45500000, and
        // -0.0000015 gives -1 because the fraction is dropped; values within ±180 fit easily in an
        // int.
        return (int) (degrees * 1E6);
    }

    /**
     * Methode de conversion des microdegres en degres
     *
     * @param microdegrees - valeur en micro degre
     * @return double - une valeur numeriques en degre
     */

    private double microdegreesToDegrees(int microdegrees) {
        // Inverse scaling: 45500000 gives back 45.5. Used to recentre the camera on a tapped
        // marker's GeoPoint.
        return (double) microdegrees / 1E6;
    }

    /**
     * Itemized overlay holding the markers of one pin colour, all drawn with the same drawable; it
     * also owns the info window opened by a tap on one of its markers.
     */
    public class MarkersOverlay extends ItemizedOverlay<OverlayItem> {


        /**
         * Backing list read by size() and createItem(); addMarkerItem appends to it, and the outer
         * view's clearAllMarkers empties it directly.
         */
        private ArrayList<OverlayItem> _ListMarkers = new ArrayList<OverlayItem>();
        private int _indexOverlay;
        /**
         * Set when a marker tap opened the info window, and cleared when a later tap closes it.
         */
        private boolean _isTapped;
        private Drawable _marker;

        private MapMarkerInfoWindow _infoWindow;
        private LinearLayout _infoWinLayout;

        public MarkersOverlay(Drawable marker, int indexOverlay) {
            // boundCenterBottom anchors the drawable so its bottom centre sits on the marker's
            // point.
            super(boundCenterBottom(marker));
            _indexOverlay = indexOverlay;
            _marker = marker;
            _isTapped = false;
        }

        public int getIndexOverlay() {
            return _indexOverlay;
        }

        public void setIndexOverlay(int indexOverlay) {
            this._indexOverlay = indexOverlay;
        }

        @Override
        protected OverlayItem createItem(int i) {
            return _ListMarkers.get(i);
        }

        @Override
        public int size() {
            return _ListMarkers.size();
        }

        /**
         * Methode d'ajout d'un marker qui contient un objet de type ItemizedOverlay
         *
         * @param item - a new marker to add
         */

        public void addMarkerItem(OverlayItem item) {
            _ListMarkers.add(item);
            // populate() makes the overlay read size() and createItem() again, so the new item is
            // drawn and can be tapped.
            populate();
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            // For each marker whose point is not the same GeoPoint object as the tapped point, an
            // open info window is removed and the zoom controls restored; the _isTapped check
            // limits the removal to once per opened window.
            for (OverlayItem nextResult : _ListMarkers) {
                if (nextResult.getPoint() != p) {
                    if (_infoWinLayout != null && _isTapped) {
                        _isTapped = false;
                        ((MapView) MapAmazonMapView.this.getView()).removeView(_infoWinLayout);
                        MapAmazonMapView.this.setBuiltInZoomControls(true);
                        MapAmazonMapView.this.displayZoomControls(true);
                    }

                }
            }
            return super.onTap(p, mapView);
        }


        @Override
        protected boolean onTap(int i) {
            // Marks the window as open so the next map tap can close it.
            _isTapped = true;
            OverlayItem item = createItem(i);
            Projection proj = MapAmazonMapView.this.getProjection();
            Point markerPoint = new Point();
            proj.toPixels(item.getPoint(), markerPoint);

            _infoWindow = new MapMarkerInfoWindow(MapAmazonMapView.this.getContext());
            _infoWindow.addInfoWindow(item.getTitle(), item.getSnippet(), true);
            _infoWinLayout = new LinearLayout(MapAmazonMapView.this.getContext());
            _infoWinLayout.setGravity(Gravity.CENTER);
            _infoWinLayout.addView(_infoWindow);
            // The window is half the display width wide, e.g. 540 pixels on a 1080-pixel-wide
            // display, and wraps its content in height. It is anchored at the marker's point with
            // bottom-centre gravity, offset by half the window width and by the window height less
            // the marker drawable's height.
            final Point sizeDevice = DeviceUtils.getDisplaySize(MapAmazonMapView.this.getContext());
            MapView.LayoutParams params = new MapView.LayoutParams(sizeDevice.x / 2, MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), (_infoWindow.getWidth() / 2), _infoWindow.getHeight() - _marker.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ((MapView) MapAmazonMapView.this.getView()).addView(_infoWinLayout, params);

            // Center the selected item (visible on screen "above" the marker) to the marker location
            MapAmazonMapView.this.moveCameraTo(MapAmazonMapView.this.microdegreesToDegrees(item.getPoint().getLatitudeE6()), MapAmazonMapView.this.microdegreesToDegrees(item.getPoint().getLongitudeE6()));

            return super.onTap(i);
        }

    }
}
