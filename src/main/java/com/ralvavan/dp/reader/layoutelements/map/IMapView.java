/*
 * Lets LEMap drive a map without depending on one map service; LEMap builds it as a
 * MapAmazonMapView. As LEMap uses it, initialize and onCreate come first. Then the view from
 * getView is added to the element, and the type, markers, camera and location are set from the
 * description. onResume and onPause follow the activity, and onDestroy ends the map when the
 * element is unloaded.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * A map view of one of the map services, as LEMap drives it.
 */
public interface IMapView {

    void initialize(Context context);

    View getView();

    void setMapGesturesSettings(boolean scrollGestures, boolean zoomGestures, boolean tiltGestures, boolean rotateGestures);

    void setMapControlsSettings(boolean zoomControl, boolean compassControl, boolean locationControl);

    void changeMapType(LEMapDescription.LEMapType mapType);

    void addMapMarker(double latitude, double longitude, String markerTitle, String markerSnippet, MapAnnotationDescription.MapPinColor pinColor);

    void clearAllMarkers();

    /**
     * LEMap calls it with both true when the description enables the user's location.
     */
    void setGeolocalisation(boolean activate, boolean showMarker);

    void setOnCameraChangeListener(MapOnCameraChangeListener onCameraChangeListener);

    /**
     * LEMap passes null, with no saved state.
     */
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    boolean isMyLocationAvailable();

    Location getMyLocation();

    void goToMyLocation();

    boolean isGeolocEnabled();

    void animateCameraTo(double latitude, double longitude);

    void animateCameraTo(double latitude, double longitude, float zoomLevel);

    void moveCameraTo(double latitude, double longitude);

    void moveCameraTo(double latitude, double longitude, float zoomLevel);

    /**
     * @return the camera, or null when the map service does not tell it
     */
    MapCameraPosition getCameraPosition();

    void setOnMyLocationChangeListener(MapOnMyLocationChangeListener mapOnMyLocationChangeListener);
}
