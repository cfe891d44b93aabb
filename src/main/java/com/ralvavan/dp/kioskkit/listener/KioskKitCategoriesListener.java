package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

/**
 * Public interface callback for Categories
 */
public interface KioskKitCategoriesListener {

    /**
     * callback method for categories localy persisted
     *
     * @param persistedCategories List of persisted categories
     * @param total               Total categories number
     * @param error               Returned error
     */

    void onRequestCategoriesPersisted(List<Category> persistedCategories, final int total, final ConnectionError error);

    /**
     * callback method for categories downloaded
     *
     * @param requestedCategories List of downloaded categories
     * @param total               Total categories number
     * @param error               Returned error
     */
    void onRequestCategoriesGot(List<Category> requestedCategories, final int total, ConnectionError error);

    /**
     * callback method from requestIssuesAndCategories local method
     *
     * @param persistenceId       Persisted id
     * @param persistedIssues     list of issues
     * @param persistedCategories list of categories
     * @param total               Total categories number
     * @param error               Returned error
     */
    void onRequestIssuesAndCategoriesPersisted(final String persistenceId, final List<Issue> persistedIssues, final List<Category> persistedCategories, final int total, final ConnectionError error);


    /**
     * callback method from requestIssuesAndCategories distant method
     *
     * @param persistenceId     Persisted id
     * @param requestedIssues   list of issues
     * @param requestCategories list of categories
     * @param total             Total categories number
     * @param error             Returned error
     */
    void onRequestIssuesAndCategoriesGot(final String persistenceId, final List<Issue> requestedIssues, final List<Category> requestCategories, final int total, final ConnectionError error);

    /**
     * callback method from requestTitlesAndCategories local method
     *
     * @param persistenceId       Persisted id
     * @param persistedTitles     list of titles
     * @param persistedCategories list of categories
     * @param total               Total categories number
     * @param error               Returned error
     */
    void onRequestTitlesAndCategoriesPersisted(final String persistenceId, final List<Title> persistedTitles, final List<Category> persistedCategories, final int total, final ConnectionError error);

    /**
     * callback method from requestTitlesAndCategories distant method
     *
     * @param persistenceId     Persisted id
     * @param requestedTitles   list of titles
     * @param requestCategories list of categories
     * @param total             Total categories number
     * @param error             Returned error
     */
    void onRequestTitlesAndCategoriesGot(final String persistenceId, final List<Title> requestedTitles, final List<Category> requestCategories, final int total, final ConnectionError error);

    /**
     * callback method from requestSubCategories local method
     *
     * @param persistenceId        Persisted id
     * @param restoredSubcategories List of subcategories restored
     * @param total                Total categories number
     * @param error                ConnectionError error type
     */
    void onRequestSubcategoriesPersisted(final String persistenceId, final List<Category> restoredSubcategories, final int total, final ConnectionError error);

    /**
     * callback method from requestSubCategories distant method
     *
     * @param persistenceId         Persisted id
     * @param requestedSubcategories List of subcategories requested
     * @param total                 Total categories number
     * @param error                 ConnectionError error type
     */
    void onRequestSubcategoriesGot(String persistenceId, final List<Category> requestedSubcategories, final int total, final ConnectionError error);

    /**
     * callback for metadataValue distant method
     *
     * @param metadataValues Metadata values HashMap
     * @param error          Returned error
     */
    void onMetadataValuesGot(HashMap<String, Object> metadataValues, ConnectionError error);

    /**
     * callback when there are no items
     *
     * @param nbPurchasedIssues number of issues purchased
     * @param error             Returned error
     */
    void onNoItems(int nbPurchasedIssues, ConnectionError error);

    /**
     * callback on error
     *
     * @param nbPurchasedIssues number of issues purchased
     * @param error             Returned error
     */
    void onError(int nbPurchasedIssues, ConnectionError error);

    /**
     * callback for issues metadata
     *
     * @param metadataValues HashMap of metadata
     * @param error          Returned error
     */
    void onIssuesMetadataGot(HashMap<String, Object> metadataValues, ConnectionError error);


}//END INTERFACE
