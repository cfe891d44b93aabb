/*
 * Callback pair for a single category lookup by id, with separate methods for the persisted result
 * and the fetched result, each carrying a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

public interface KioskKitCategoryListener {

    void onRequestCategoryByIdPersisted(Category category, ConnectionError error);

    void onRequestCategoryByIdGot(Category category, ConnectionError error);

}
