package com.ralvavan.framework.utils;

import android.content.Context;

import com.ralvavan.utils.Debug;

/**
 * Start-up of the framework: takes the application's build settings.
 */
public class AFramework {

    /**
     * Turns the framework's logs on for debug builds.
     *
     * @param buildConfig the BuildConfig class of the application; its DEBUG field is read
     */
    public static void init(Context context, Class buildConfig) {
        try {
            // getBoolean(null) reads a static field. A missing or inaccessible DEBUG leaves logs
            // off instead of failing start-up.
            Debug.LOGENABLED = buildConfig.getField("DEBUG").getBoolean(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Debug.LOGENABLED = false;
        }
    }
}
