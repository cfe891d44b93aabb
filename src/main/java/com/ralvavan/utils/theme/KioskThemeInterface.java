package com.ralvavan.utils.theme;

/**
 * Colours of the kiosk's screens.
 */
public interface KioskThemeInterface {

    /**
     * Colour of texts and icons drawn over the primary colour (toolbar).
     */
    int getPrimaryOppositeColor();

    /**
     * Colours of the titles and subtitles of the store's cells.
     */
    int getPrimaryTitleColor();

    int getPrimarySubtitleColor();

    /**
     * Dark variant of the primary colour (icons over covers).
     */
    int getPrimaryDarkColor();
}
