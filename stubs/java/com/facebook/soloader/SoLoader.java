// Stand-in for SoLoader (com.facebook.soloader:soloader), Fresco's loader of the native libraries
// packed in an APK. The real one reads the app's native-library folder, which the Robolectric host
// has none of (it fails on a null path at init); the app asks Fresco for Java memory, so no native
// library of Fresco is needed.
package com.facebook.soloader;

import android.content.Context;

import java.io.IOException;

/**
 * Loads native libraries through the platform.
 */
public class SoLoader {

    /**
     * Nothing to unpack: libraries are found on the platform's library path.
     */
    public static void init(Context context, int flags) throws IOException {
    }

    /**
     * @return true when the library was loaded (throws UnsatisfiedLinkError when it is missing)
     */
    public static boolean loadLibrary(String shortName) {
        System.loadLibrary(shortName);
        return true;
    }
}
