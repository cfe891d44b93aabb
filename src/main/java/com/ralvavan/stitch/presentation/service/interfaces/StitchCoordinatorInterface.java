package com.ralvavan.stitch.presentation.service.interfaces;

import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;

import java.util.Locale;

/**
 * Finds the store fronts ("stitches"): from what the store keeps (memory, local database) or from
 * the server. Answers come through StitchCoordinatorListener.
 */
public interface StitchCoordinatorInterface {

    /**
     * Looks a store front up by its key, in the user's language: kept one, else the server's.
     */
    void getStitchWithKey(String key, StitchCoordinatorListener listener);

    /**
     * Gives the kept store front of the key and language (null when there is none) through
     * onStitchRetrieved.
     *
     * @param databaseOnly true to read the local database, false to look in memory first
     */
    void getStitchWithKeyAndLocale(String key, Locale locale, boolean databaseOnly, StitchCoordinatorListener listener);

    /**
     * @return true once the server has been asked for the store front in this session (until it
     * fails or the caches are cleared)
     */
    boolean hasStitchWithKeyAlreadyBeenRequested(String key, Locale locale);

    /**
     * Asks the server for the store front, keeps it, then gives it through onStitchRetrieved.
     */
    void requestStitchWithKeyAndLocale(String key, Locale locale, StitchCoordinatorListener listener);

    /**
     * True once the server has been asked for the key's languages in this session, until the
     * request fails or the caches are cleared. null and "" count as one key.
     */
    boolean hasLocalizedStitchListAlreadyBeenRequested(String key);

    /**
     * Gives the kept languages of the key (store fronts without widgets) through
     * onStitchListRetrieved.
     */
    void getLocalizedStitchList(String key, boolean databaseOnly, StitchCoordinatorListener listener);

    /**
     * Asks the server for every language of the key, then gives them through onStitchListRetrieved.
     */
    void requestLocalizedStitchList(String key, StitchCoordinatorListener listener);

    /**
     * Empties the local database and the memory, and forgets the requests made.
     */
    void clearCaches();
}
