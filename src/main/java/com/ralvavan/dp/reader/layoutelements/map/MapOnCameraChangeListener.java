package com.ralvavan.dp.reader.layoutelements.map;

/**
 * Told when the camera of a map moves.
 */
public interface MapOnCameraChangeListener {
    /**
     * Receives the camera's centre in degrees and its zoom.
     */
    void onCameraChange(MapCameraPosition position);
}
