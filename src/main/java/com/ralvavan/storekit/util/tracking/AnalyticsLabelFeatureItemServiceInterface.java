package com.ralvavan.storekit.util.tracking;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;

/**
 * Gives the analytics label of a featured item.
 */
public interface AnalyticsLabelFeatureItemServiceInterface {

    /**
     * The label goes to the listener rather than being returned, so it may arrive after this call.
     */
    void getFeatureItemLabel(CellViewItem cellViewItem, ILabelRetriever listener);
}
