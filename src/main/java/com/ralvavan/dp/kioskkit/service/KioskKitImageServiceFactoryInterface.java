package com.ralvavan.dp.kioskkit.service;

/**
 * Gives the kit's image services (covers, previews).
 */
public interface KioskKitImageServiceFactoryInterface {
}
