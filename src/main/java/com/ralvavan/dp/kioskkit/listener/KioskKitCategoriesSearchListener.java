/*
 * Callback that receives the categories matching a search, with the search term passed alongside
 * them and a ConnectionError for the outcome.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

public interface KioskKitCategoriesSearchListener {

    void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerm, ConnectionError error);

}
