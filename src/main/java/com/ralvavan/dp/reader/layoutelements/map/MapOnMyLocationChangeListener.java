package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

/**
 * Told of each new location of the user.
 */
public interface MapOnMyLocationChangeListener {
    /**
     * Receives each location as Android's Location, with latitude and longitude in degrees.
     */
    void onMyLocationChanged(Location location);
}
