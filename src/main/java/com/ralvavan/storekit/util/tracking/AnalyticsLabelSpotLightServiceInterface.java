/*
 * Declares how a spotlight card's analytics label is obtained, for a card and its issue: the label
 * is handed to a listener that must not be null, not returned.
 */
package com.ralvavan.storekit.util.tracking;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;

/**
 * Gives the analytics label of a spotlight card.
 */
public interface AnalyticsLabelSpotLightServiceInterface {

    void getSpotlightLabel(StitchWidgetCardInterface cardWidget, IssueKiosk issueKiosk, @NonNull ILabelRetriever listener);
}
