package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Paged callbacks for a category's items. total gives the total count of items, not the size of
 * the page being delivered.
 */
public interface ItemsForCategoryListener {

    /**
     * Callback when we got all issues
     *
     * @param issues     Issues retrieved
     * @param subcategories Subcategories retrieved
     * @param total        the total count of items
     * @param error        connection error
     */
    void onIssuesForCategoryFinished(List<IssueInfo> issues, List<CategoryInfo> subcategories, int total, ConnectionError error);

    /**
     * Callback when we got all titles
     *
     * @param titles     Titles retrieved
     * @param subcategories Subcategories retrieved
     * @param total        the total count of items
     * @param error        connection error
     */
    void onTitlesForCategoryFinished(List<TitleInfo> titles, List<CategoryInfo> subcategories, int total, ConnectionError error);

    /**
     * Callback when we got all subcategories
     *
     * @param subcategories Subcategories retrieved
     * @param total        the total count of items
     * @param error     connection error, could be null
     * could retrieve the number of items related to categories
     */
    void onSubcategoriesForCategoryFinished(List<CategoryInfo> subcategories, int total, ConnectionError error);

    /**
     * Called when there was an error during the last request
     *
     * @param current the current offset for the items
     * @param error   the error
     */
    void onError(int current, ConnectionError error);

    /**
     * This was the last page
     *
     * @param current the current offset for the items
     * @param error the error
     */
    void onNoItems(int current, ConnectionError error);
}
