package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

import java.util.Arrays;

/**
 * A map of a page, on the Amazon Maps service when the device has it: its pins, type, camera
 * and the user's location as the description sets them, and a button that opens it full screen
 * (LEMapFullScreenAmazonActivity, request code 6000), or closes it when it is the full-screen one.
 * Without a map service the element stays a plain frame; a tap on it tells so.
 */
public class LEMap extends LayoutElement<LEMapDescription> {

    /** Shared library of the Amazon Maps runtime on the devices that have it. */
    private static final String AMAZON_MAPS_LIBRARY = "com.amazon.geo.maps";
    /**
     * Checks only that the package is installed, with no flags; nothing here makes a map from it.
     */
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final LEMapEventWellListener _eventWellListener = new LEMapEventWellListener(this);
    private final Button _fullScreenButton;
    private final Button _quitFullScreenButton;
    private IMapView _mapView;
    private boolean _fullScreenEnable;

    public LEMap(Context context) {
        super(context);
        // The grey frame is all that shows when there is no map service.
        setBackgroundColor(Color.LTGRAY);
        _fullScreenButton = new Button(context);
        _fullScreenButton.setText(R.string.afdpreaderengine_lemap_full_screen);
        _fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a full-screen copy made from the same description. The element must be
                // made with an Activity context, or the cast below fails.
                Intent intent = new Intent(getContext(), LEMapFullScreenAmazonActivity.class);
                intent.putExtra(LEMapFullScreenAmazonActivity.EXTRA_DESCRIPTION, _description);
                ((Activity) getContext()).startActivityForResult(intent, LEMapFullScreenAmazonActivity.REQUEST_CODE_LEMAP);
            }
        });
        _quitFullScreenButton = new Button(context);
        _quitFullScreenButton.setText(R.string.afdpreaderengine_lemap_quit_full_screen);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        _fullScreenButton.setLayoutParams(params);
        // A copy, so the two buttons do not share one params object; both sit at the top right.
        _quitFullScreenButton.setLayoutParams(new FrameLayout.LayoutParams(params));
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWellListener;
    }

    public boolean isAmazonMapsAvailable() {
        String[] libraries = getContext().getPackageManager().getSystemSharedLibraryNames();
        // The platform may return null; then there is no Amazon Maps.
        return libraries != null && Arrays.asList(libraries).contains(AMAZON_MAPS_LIBRARY);
    }

    public boolean isGooglePlayServiceAvailable() {
        try {
            getContext().getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param fullScreenEnable true for the map of the full-screen activity, which offers to quit
     *                         full screen instead of entering it
     */
    public void setFullScreenEnable(boolean fullScreenEnable) {
        _fullScreenEnable = fullScreenEnable;
    }

    public View getQuitFullScreenButton() {
        return _quitFullScreenButton;
    }

    @Override
    public void load() {
        // The base load runs first, so the image request follows its rules.
        super.load();
        loadManually();
    }

    /**
     * Makes the map from the description, when there is a map service.
     */
    public void loadManually() {
        // Builds the map once per load. Without a description or Amazon Maps, the element stays a
        // plain frame.
        if (_mapView != null || _description == null || !isAmazonMapsAvailable()) {
            return;
        }
        _mapView = new MapAmazonMapView(getContext(), getContext().getString(R.string.afdpreaderengine_lemap_amazon_api_key));
        _mapView.initialize(getContext());
        // Null: no saved map state is restored.
        _mapView.onCreate(null);
        // Index 0 puts the map under the buttons added after it.
        addView(_mapView.getView(), 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _mapView.changeMapType(_description.getMapType());
        for (MapAnnotationDescription annotation : _description.getAnnotations()) {
            _mapView.addMapMarker(annotation.getLatitude(), annotation.getLongitude(), annotation.getTitle(), annotation.getSnippet(),
                    annotation.getPinColor());
        }
        // Placed at once, not animated, at the description's zoom.
        _mapView.moveCameraTo(_description.getLatitude(), _description.getLongitude(), _description.getZoom());
        if (_description.isUserLocationEnabled()) {
            _mapView.setGeolocalisation(true, true);
        }
        // Read only here, so setFullScreenEnable must come before load.
        if (_fullScreenEnable) {
            addView(_quitFullScreenButton);
        } else if (_description.isFullScreenEnabled()) {
            addView(_fullScreenButton);
        }
    }

    /**
     * Lays the map out again on the element's bounds.
     */
    public void updateBounds() {
        if (_mapView != null) {
            _mapView.getView().requestLayout();
        }
    }

    /**
     * The activity must forward its resume and pause; without a map these do nothing.
     */
    public void onActivityResume() {
        if (_mapView != null) {
            _mapView.onResume();
        }
    }

    public void onActivityPause() {
        if (_mapView != null) {
            _mapView.onPause();
        }
    }

    @Override
    public void unload() {
        super.unload();
        if (_mapView != null) {
            // Destroyed before its view is removed. removeAllViews also takes the buttons, and the
            // next load adds them again.
            _mapView.onDestroy();
            removeAllViews();
            // Cleared so that the next load builds a new map.
            _mapView = null;
        }
    }
}
