package com.ralvavan.stitch.presentation.service;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;

/**
 * StitchKit's analytics labels when the application gives none: nothing has a label, so no
 * listener is called.
 */
public class EmptyAnalyticsLabelService implements AnalyticsLabelServiceInterface {

    /**
     * Never calls the listener, so a caller waiting for a widget label gets none.
     */
    @Override
    public void getWidgetLabel(StitchWidgetInterface stitchWidgetInterface, @NonNull ILabelRetriever listener) {
    }

    /**
     * No view has a name either; the listener is never called.
     */
    @Override
    public void getViewName(@NonNull String id, @NonNull Class viewClass, @NonNull ILabelRetriever listener) {
    }
}
