package com.ralvavan.storekit.factory.interfaces;

/**
 * Makes the builders of the data shown by the store's cells.
 */
public interface StoreKitDTOBuilderFactoryInterface {
}
