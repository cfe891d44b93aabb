/*
 * Robolectric tests of the map layout element on the sample issue's map page, with and without the
 * Amazon maps library. openMapPage registers that library when asked, then installs and opens the
 * issue. It swipes to the map page and returns its first LEMap, leaving _reader and _view set for
 * the taps that follow. The last two tests skip the reader. One builds a MapAmazonMapView directly
 * to check marker clearing and how long location listeners stay registered. The other builds the
 * full-screen activity to check that it finishes on an uncaught exception.
 */
package com.ralvavan.dp.reader;

import static com.ralvavan.dp.reader.SampleIssue.drag;
import static com.ralvavan.dp.reader.SampleIssue.elements;
import static com.ralvavan.dp.reader.SampleIssue.readerView;
import static com.ralvavan.dp.reader.SampleIssue.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MyLocationOverlay;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.map.LEMapFullScreenAmazonActivity;
import com.ralvavan.dp.reader.layoutelements.map.MapAmazonMapView;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The map of the sample issue (second article, second page): pins in Paris and Lille (red), Lyon
 * (violet) and Marseille (green), camera on (46.5, 3.5) at zoom 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * Registered as a system shared library name, so the package manager reports the maps library
     * as present.
     */
    private static final String AMAZON_MAPS = "com.amazon.geo.maps";

    private ReaderActivity _reader;
    private ReaderView _view;

    /**
     * The library is registered before the issue is opened, so it is already present when the
     * reader builds the map page.
     */
    private LEMap openMapPage(boolean amazonMaps) throws Exception {
        if (amazonMaps) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemSharedLibraryName(AMAZON_MAPS);
        }
        SampleIssue.install(RuntimeEnvironment.getApplication());
        _reader = SampleIssue.open().get();
        _view = readerView(_reader);
        // A leftward swipe along the bottom row goes to the second article, at its first page; the
        // upward swipe then moves to that article's second page, where the map is.
        drag(_view, 460, 790, 100, 790);
        drag(_view, 240, 790, 240, 100);
        return elements(_reader, LEMap.class).get(0);
    }

    @Test
    public void withoutMapServiceATapOnTheMapTellsSo() throws Exception {
        LEMap map = openMapPage(false);
        // Without the library the map element holds no child view, so there is no map view to
        // find.
        assertEquals(0, map.getChildCount());

        float[] centre = SampleIssue.centre(map);
        // A tap on the empty map shows the error toast instead of a map.
        tap(_view, centre[0], centre[1]);
        assertEquals(_reader.getString(R.string.afdpreaderengine_lemap_map_error_text_view), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amazonMapShowsThePins_aTapShowsOnePinWindow_andFullScreenOpensForResult() throws Exception {
        LEMap map = openMapPage(true);
        MapAmazonMapView mapView = (MapAmazonMapView) map.getChildAt(0);
        // 46.5 degrees as microdegrees: 46.5 × 1,000,000 = 46500000.
        assertEquals(46500000, mapView.getMapCenter().getLatitudeE6());
        assertEquals(5, mapView.getZoomLevel());
        // One overlay per colour, however many pins it holds.
        assertEquals(3, mapView.getOverlays().size());

        // A tap on the Paris pin (the marker's middle, above the point) shows its window once.
        Point paris = mapView.getProjection().toPixels(new GeoPoint(48856600, 2352200), null);
        // toPixels gives coordinates inside the map view. Adding the view's screen location turns
        // them into screen coordinates, because tap dispatches to the reader view that fills the
        // screen.
        int[] location = new int[2];
        mapView.getLocationOnScreen(location);
        tap(_view, location[0] + paris.x, location[1] + paris.y - 12);
        // Each LinearLayout child of the map view is counted as one open pin window; the first
        // child of its first child holds the title.
        int windows = 0;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof LinearLayout) {
                windows++;
                View window = ((ViewGroup) mapView.getChildAt(i)).getChildAt(0);
                assertEquals("Paris", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());
            }
        }
        // Exactly one window: the single tap must not open one window per overlay, or the same
        // window twice.
        assertEquals(1, windows);

        ((Button) map.getChildAt(1)).performClick();
        // The LEMap's second child is the full-screen button. Its click starts the full-screen
        // activity for a result, with the map's description in the intent.
        ShadowActivity.IntentForResult fullScreen = shadowOf(_reader).getNextStartedActivityForResult();
        assertEquals(LEMapFullScreenAmazonActivity.REQUEST_CODE_LEMAP, fullScreen.requestCode);
        assertEquals(6000, fullScreen.requestCode);
        LEMapDescription description = (LEMapDescription) fullScreen.intent.getSerializableExtra(LEMapFullScreenAmazonActivity.EXTRA_DESCRIPTION);
        // All four pins travel in the description, not just those of one colour.
        assertEquals(4, description.getAnnotations().size());

        // Building the activity from that intent shows the same map again, still split into three
        // colour overlays.
        LEMapFullScreenAmazonActivity activity = Robolectric.buildActivity(LEMapFullScreenAmazonActivity.class, fullScreen.intent).setup().get();
        LEMap fullScreenMap = (LEMap) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, ((MapAmazonMapView) fullScreenMap.getChildAt(0)).getOverlays().size());
        // The quit button finishes the activity.
        fullScreenMap.getQuitFullScreenButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearedPinsStayOffWithTheLocationShown_andLocationUpdatesStopWithTheMap() {
        // No reader here: the map view is built directly with an arbitrary key.
        Context context = RuntimeEnvironment.getApplication();
        MapAmazonMapView mapView = new MapAmazonMapView(context, "key");
        // Geolocation is turned on before any marker, so the location overlay already exists when
        // the pins are cleared.
        mapView.setGeolocalisation(true, true);
        mapView.addMapMarker(48.8566, 2.3522, "Paris", "", MapAnnotationDescription.MapPinColor.RED);
        mapView.clearAllMarkers();
        mapView.addMapMarker(43.2965, 5.3698, "Marseille", "", MapAnnotationDescription.MapPinColor.RED);
        // Clearing removed the Paris pin but kept the location overlay. What remains is one red
        // overlay holding only Marseille, followed by the MyLocationOverlay.
        assertEquals(2, mapView.getOverlays().size());
        assertEquals(1, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
        assertTrue(mapView.getOverlays().get(1) instanceof MyLocationOverlay);

        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Setting a listener twice leaves a single location-update registration with the system
        // manager, not two.
        mapView.setOnMyLocationChangeListener(location -> { });
        mapView.setOnMyLocationChangeListener(location -> { });
        assertEquals(1, locations.getLocationUpdateListeners().size());
        // Destroying the map view removes that registration.
        mapView.onDestroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theFullScreenMapClosesOnAnUncaughtException_evenWithoutAPreviousHandler() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemSharedLibraryName(AMAZON_MAPS);
        // The default handler is saved and then cleared, so the activity has no previous handler
        // to pass the exception to. The finally block puts it back for later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            LEMapFullScreenAmazonActivity activity = Robolectric.buildActivity(LEMapFullScreenAmazonActivity.class).setup().get();
            assertFalse(activity.isFinishing());
            // Calling the activity's handler directly, with no real crash, is enough to make it
            // finish.
            activity.uncaughtException(Thread.currentThread(), new IllegalStateException("map failure"));
            assertTrue(activity.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
