package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Where a map's camera looks: its centre in degrees and its zoom level.
 */
public class MapCameraPosition {

    /**
     * Fields are final, so a position handed to listeners cannot be changed after it is made.
     */
    public final double latitude;
    public final double longitude;
    public final float zoom;

    public MapCameraPosition(double latitude, double longitude, float zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }
}
