package com.ralvavan.dp.kioskkit.service.title.interfaces;

/**
 * The kiosk's titles, and the user's purchases per title.
 */
public interface TitleServiceInterface {
}
