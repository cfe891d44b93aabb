package com.ralvavan.storekit.lifecycle;

import android.app.Activity;

/**
 * Told when the whole application goes to the background and comes back.
 */
public interface LifecycleListener {

    void onApplicationInBackground(Activity activity);

    void onApplicationBackInForeground(Activity activity);
}
