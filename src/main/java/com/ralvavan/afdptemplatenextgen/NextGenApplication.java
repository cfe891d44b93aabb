package com.ralvavan.afdptemplatenextgen;

import android.app.Application;

/**
 * The application: makes the kiosk's application object before any screen starts.
 */
public class NextGenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate and before any activity is created.
        NextGen.initialize(this);
    }
}
