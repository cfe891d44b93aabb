package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Gives the analytics labels (readable names) of what the store shows.
 */
public interface AnalyticsLabelServiceInterface {

    /**
     * The label comes through the listener, maybe later or not at all; EmptyAnalyticsLabelService
     * never answers.
     */
    void getWidgetLabel(StitchWidgetInterface stitchWidgetInterface, @NonNull ILabelRetriever listener);

    void getViewName(@NonNull String id, @NonNull Class viewClass, @NonNull ILabelRetriever listener);
}
