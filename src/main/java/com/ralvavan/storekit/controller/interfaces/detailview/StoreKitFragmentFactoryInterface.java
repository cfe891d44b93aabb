package com.ralvavan.storekit.controller.interfaces.detailview;

/**
 * Makes the fragments of the store's detail screens.
 */
public interface StoreKitFragmentFactoryInterface {
}
