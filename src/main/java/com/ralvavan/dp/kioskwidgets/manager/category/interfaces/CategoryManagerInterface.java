/*
 * Contract for the kiosk's category lookups: a category, its issue ids, its titles and its
 * subcategories, each answered asynchronously through a Callback.
 */
package com.ralvavan.dp.kioskwidgets.manager.category.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;

import java.util.List;

/**
 * The categories of the kiosk's screens.
 */
public interface CategoryManagerInterface {

    /**
     * Set the service before any retrieve method is called, because the implementation forwards to
     * it.
     */
    void setCategoryService(CategoryServiceInterface categoryService);

    /**
     * Takes any Context; the implementation keeps only its application context.
     */
    void initialize(Context context);

    void retrieveCategory(@NonNull String categoryId, int flags, @NonNull Callback<Category> callback);

    /**
     * The ids of the category's issues, newest first, at most limit of them.
     */
    void retrieveCategoryIssueIds(@NonNull String categoryId, int limit, int flags, @NonNull Callback<List<String>> callback);

    void retrieveCategoryTitles(@NonNull String categoryId, int flags, @NonNull Callback<List<Title>> callback);

    void retrieveSubCategories(@NonNull String categoryId, int flags, @NonNull Callback<List<Category>> callback);
}
