package com.ralvavan.storekit.controller;

/**
 * Opens the screen that a deep link points at.
 */
public interface StoreKitDeepLinkHandlerInterface {
}
