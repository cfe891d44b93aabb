package com.ralvavan.storekit.activity;

import android.content.Context;

/**
 * Gives StoreKit what the application's screens take from it (theme, factories of views), before
 * the first screen after the splash is shown.
 */
public interface StoreKitViewInitializer {

    /**
     * Sets what StoreKit's screens read, using the given context.
     */
    void initializeViews(Context context);
}
