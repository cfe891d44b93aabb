package com.ralvavan.storekit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Listener to load information about Issues, Titles and Categories be notified when a category is loaded.
 */
public interface StoreKitCategoryDetailControllerListener {

    /**
     * Notify when the category is loaded.
     *
     * @param category        the category object
     * @param connectionError the error
     */
    void categoryLoaded(Category category, ConnectionError connectionError);

    /**
     * Notify when the category issues are loaded.
     *
     * @param issueKiosks     the issue list of the category
     * @param category        the context category
     * @param connectionError the error
     */
    void categoryIssuesLoaded(List<IssueKiosk> issueKiosks, Category category, ConnectionError connectionError);

    /**
     * Notify when the category titles are loaded.
     *
     * @param titles          the title list of the category
     * @param category        the context category
     * @param connectionError the error
     */
    void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError connectionError);

    /**
     * Notify when the category subcategories are loaded.
     *
     * @param categories      the subcategories list
     * @param category        the context category
     * @param connectionError the error
     */
    void categorySubCategoriesLoaded(List<Category> categories, Category category, ConnectionError connectionError);
}
