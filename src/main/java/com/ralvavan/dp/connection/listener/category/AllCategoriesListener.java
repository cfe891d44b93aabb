package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for all categories. total is the total of the list, so it can be larger than
 * categories.size() when the results come paged.
 */
public interface AllCategoriesListener {

    /**
     * Called when all categories are retrieved
     * @param categories the {@link List} of {@link CategoryInfo}
     * @param total the total of the list
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onAllCategoriesFinished(List<CategoryInfo> categories, int total, ConnectionError connectionError);
}
