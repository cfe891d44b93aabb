package com.ralvavan.storekit.controller.interfaces.detailview;

/**
 * Makes the intents that open the store's detail screens.
 */
public interface StoreKitIntentFactoryInterface {
}
