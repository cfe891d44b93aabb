package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;

/**
 * Callbacks for a category's content, one per kind of child: subcategories, issues and titles.
 * Each callback also passes back the metadata of its call.
 */
public interface CategoryContentListener {

    /**
     * Callback when we got all subcategories
     *
     * @param subcategories Subcategories retrieved
     * @param metadata  Metadata for current operation, could be null or empty
     * @param error     connection error, could be null
     * could retrieve the number of items related to categories
     */
    void onSubcategoriesForCategoryFinished(List<CategoryInfo> subcategories, HashMap<String, Object> metadata, ConnectionError error);

    /**
     * Callback when we got all issues
     *
     * @param issues     Issues retrieved
     * @param subcategories Subcategories retrieved
     * @param metadata     the ZavePart metadata,
     * the metadata uses for each key "identifiers" which contain the ids for the asked categories
     *                   and the value {@link com.ralvavan.stitch.domain.model.ZipInfo} where to download the info.json
     * @param error        connection error
     */
    void onIssuesForCategoryFinished(List<IssueInfo> issues, List<CategoryInfo> subcategories, HashMap<String, Object> metadata, ConnectionError error);

    /**
     * Callback when we got all titles
     *
     * @param titles     Titles retrieved
     * @param subcategories Subcategories retrieved
     * @param metadata     the ZavePart metadata,
     * the metadata uses for each key "identifiers" which contain the ids for the asked categories
     *                   and the value {@link com.ralvavan.stitch.domain.model.ZipInfo} where to download the info.json
     * @param error        connection error
     */
    void onTitlesForCategoryFinished(List<TitleInfo> titles, List<CategoryInfo> subcategories, HashMap<String, Object> metadata, ConnectionError error);
}
