package com.ralvavan.stitch.presentation.controller.interfaces;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;
import java.util.Locale;

public interface StitchControllerInterface {

    /**
     * Callbacks for a single stitch; stitchLoaded can be called more than once for the same
     * request.
     */
    interface StitchListener {
        /**
         * Called when a Stitch is loaded, or cache data are received.
         *
         * @param fromCache Indicates if the result is the cache data, or server data.
         */
        void stitchLoaded(final Stitch stitch, final boolean fromCache, final ConnectionError error);

        /**
         * called on error
         *
         * @param error - error
         */
        void onError(ConnectionError error);

    }

    /**
     * Callbacks for the languages available for one stitch key.
     */
    interface LocalizationListener {

        /**
         * Called when the list of every available language is loaded.
         *
         * @param localeList list of available languages.
         */
        void stitchListWithKeyLoaded(List<Locale> localeList, ConnectionError error);

        /**
         * called on error
         *
         * @param error - error
         */
        void onError(ConnectionError error);
    }

    /**
     * Load stitch by key, using the default language.
     *
     * @param stitchKey Stitch reference.
     * @param listener  Callback when loading is finish.
     */
    void loadStitch(final String stitchKey, StitchListener listener);

    /**
     * Load Stitch by key, using the language "stitchLocale".
     *
     * @param stitchKey    Stitch reference.
     * @param stitchLocale Stitch language.
     * @param listener     Callback when loading is finish.
     */
    void loadStitch(final String stitchKey, final Locale stitchLocale, StitchListener listener);

    /**
     * Load localized Stitch with the same key.
     */
    void loadStitchList(final String stitchKey, LocalizationListener listener);

    /**
     * clear all database caches, and invalidate all memories caches
     */
    void clearCaches();
}
