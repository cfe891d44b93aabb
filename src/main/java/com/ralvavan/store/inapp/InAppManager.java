package com.ralvavan.store.inapp;

/**
 * In-app purchase settings.
 */
public class InAppManager {

    /**
     * Whether bought items are consumed (bought again each time) rather than owned once.
     */
    public static boolean INAPP_IS_CONSUMABLE = false;
}
