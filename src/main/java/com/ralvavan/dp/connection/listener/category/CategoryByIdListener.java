package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Callback for a single category lookup by id. categoryInfo should be used only when the
 * connection error reports success.
 */
public interface CategoryByIdListener {

    /**
     * Called when a category is retrieved
     * @param categoryInfo the {@link CategoryInfo}
     * @param connectionError the {@link com.ralvavan.stitch.domain.model.service.error.ConnectionError} of the call
     */
    void onCategoryByIdFinished(CategoryInfo categoryInfo, ConnectionError connectionError);
}
