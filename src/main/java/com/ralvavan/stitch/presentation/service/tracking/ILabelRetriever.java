package com.ralvavan.stitch.presentation.service.tracking;

/**
 * Receives an analytics label once it is known.
 */
public interface ILabelRetriever {

    /**
     * Called with the readable name found for the widget or view asked about.
     */
    void onLabelRetrieved(String label);
}
