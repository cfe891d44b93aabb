/*
 * Hosts one LEMap that fills the screen, built from the LEMapDescription passed in the launching
 * intent and switched to full-screen mode. While the activity lives, it replaces the process-wide
 * default uncaught-exception handler with itself, so a crash on any thread closes the activity
 * before the earlier handler gets the exception. onDestroy puts the earlier handler back. Resume
 * and pause are passed on to the map, and the map's quit button acts like the back key.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.maps.MapActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Simple activity containing a Full Screen LEMap
 */
public class LEMapFullScreenAmazonActivity extends MapActivity implements Thread.UncaughtExceptionHandler {
    public static final int REQUEST_CODE_LEMAP = 6000;

    /**
     * Intent key under which the caller stores the serializable map description read in onCreate.
     */
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";

    /**
     * Previous default UncaughtExceptionHandler, restored on destroy
     */
    private Thread.UncaughtExceptionHandler _previousUncaughtExceptionHandler;

    private LEMap _leMap;
    private LEMapDescription _layoutElemMapDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep old UncaughtExceptionHandler
        // and set the custom one
        _previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Intent intent = getIntent();
        // Without extras the description stays null and is handed to the map as null.
        if (intent != null && intent.getExtras() != null)
        {
            _layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
        }

        _leMap = new LEMap(this);
        _leMap.setLayoutElementDescription(_layoutElemMapDesc);
        _leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _leMap.setFullScreenEnable(true);
        _leMap.loadManually();
        _leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The map view, with the match-parent layout params set above, becomes the whole content
        // of the activity.
        setContentView(_leMap);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // restore original UncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // _leMap is set by this point, since onCreate runs before onResume in the activity
        // lifecycle.
        _leMap.onActivityResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        _leMap.onActivityPause();
    }

    /**
     * Method invoked on an uncaught exception: closes the activity and forwards to the previous handler, if any
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + ex.getMessage() + ", the associated activity will be closed");
        ex.printStackTrace();
        // The activity is finished before the exception is passed on to the earlier handler.
        finish();
        // Forwarded only when a default handler existed before onCreate.
        if (_previousUncaughtExceptionHandler != null)
            _previousUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
