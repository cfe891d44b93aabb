package com.ralvavan.utils.theme;

/**
 * Colours of the kiosk's screens.
 */
public interface KioskThemeInterface {

    /**
     * Colour of texts and icons drawn over the primary colour (toolbar).
     */
    int getPrimaryOppositeColor();
}
