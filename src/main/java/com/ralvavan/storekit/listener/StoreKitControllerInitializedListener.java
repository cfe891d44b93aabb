package com.ralvavan.storekit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Controller initialized listener.
 * <p/>
 * Interface to be notified of the result of the store kit controller initialization.
 */
public interface StoreKitControllerInitializedListener {

    /**
     * Called when initialization completes; an error object is still supplied and must not be
     * null.
     */
    void storeKitControllerInitialized(@NonNull ConnectionError connectionError);

    void storeKitControllerNotInitialized(@NonNull ConnectionError connectionError);

    /**
     * Separate path for network failure, so it carries no error object.
     */
    void storeKitControllerNetworkErrorOnInitialization();
}
