package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for categories requested by a list of ids. total is the total of the list, which may
 * differ from the number of entries returned.
 */
public interface CategoriesByIdsListener {

    /**
     * Called when categories are retrieved for a list of id
     * @param categories the {@link List} of {@link CategoryInfo}
     * @param total the total of the list
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onCategoriesByIdsFinished(List<CategoryInfo> categories, int total, ConnectionError connectionError);
}
