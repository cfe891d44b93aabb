// Stand-in for the Amazon Maps API v1 (com.amazon.geo.maps), a runtime of Fire OS devices that no
// registry serves. It keeps the markers, overlays, camera and my-location as the calls set them and
// draws a plain placeholder map (an equirectangular grid-less plane) with the overlays on it.
package com.amazon.geo.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
