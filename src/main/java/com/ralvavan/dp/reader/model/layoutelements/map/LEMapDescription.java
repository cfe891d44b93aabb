/*
 * Reads a map element's type, camera, flags and pins, after the base class has read its placement.
 * Every key is optional. By default the map is standard, centred at 0,0 with zoom 10, does not
 * follow the user and allows full screen. Each "annotations" entry becomes a
 * MapAnnotationDescription, kept in array order.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map: its type ("mapType"), the camera ("latitude", "longitude", "zoom"), its pins
 * ("annotations"), whether it follows the user ("userLocation") and offers a full-screen view
 * ("fullScreen"). Serializable, so the full-screen map gets it as an extra.
 */
public class LEMapDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    public enum LEMapType {
        STANDARD, SATELLITE, HYBRID, TERRAIN
    }

    private final LEMapType _mapType;
    private final double _latitude;
    private final double _longitude;
    private final float _zoom;
    private final boolean _userLocation;
    private final boolean _fullScreen;
    /**
     * ArrayList and MapAnnotationDescription are both Serializable, so the pins travel with the
     * element when it is serialised.
     */
    private final ArrayList<MapAnnotationDescription> _annotations = new ArrayList<>();

    public LEMapDescription(JSONObject json, Constants.Size pageSize) throws JSONException {
        super(json, pageSize);
        // Upper-casing with Locale.US maps "satellite" to SATELLITE. A name outside the four types
        // throws IllegalArgumentException.
        _mapType = LEMapType.valueOf(json.optString("mapType", "standard").toUpperCase(Locale.US));
        _latitude = json.optDouble("latitude", 0);
        _longitude = json.optDouble("longitude", 0);
        // The JSON double is narrowed to float: 12.5 stays 12.5, while very fine fractions lose
        // precision.
        _zoom = (float) json.optDouble("zoom", 10);
        _userLocation = json.optBoolean("userLocation", false);
        _fullScreen = json.optBoolean("fullScreen", true);
        JSONArray annotations = json.optJSONArray("annotations");
        for (int i = 0; annotations != null && i < annotations.length(); i++) {
            _annotations.add(new MapAnnotationDescription(annotations.getJSONObject(i)));
        }
    }

    public LEMapType getMapType() {
        return _mapType;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public float getZoom() {
        return _zoom;
    }

    public boolean isUserLocationEnabled() {
        return _userLocation;
    }

    public boolean isFullScreenEnabled() {
        return _fullScreen;
    }

    public List<MapAnnotationDescription> getAnnotations() {
        return _annotations;
    }
}
