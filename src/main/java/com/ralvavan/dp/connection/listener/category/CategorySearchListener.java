package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a category search. Implementations receive the matching categories together with
 * the connection error of the call.
 */
public interface CategorySearchListener {

    /**
     * Called when search is finished and categories retrieved
     * @param categories the {@link List} of {@link CategoryInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onSearchFinished(List<CategoryInfo> categories, ConnectionError connectionError);
}
