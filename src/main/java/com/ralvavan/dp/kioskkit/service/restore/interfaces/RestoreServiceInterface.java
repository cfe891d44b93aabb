package com.ralvavan.dp.kioskkit.service.restore.interfaces;

/**
 * Restores the user's store purchases on the kiosk server.
 */
public interface RestoreServiceInterface {
}
