/*
 * Forwards each category request unchanged to the category service it is given, so that service
 * must be set before any retrieve call. Results and errors reach the caller's own callback just as
 * the service sends them.
 */
package com.ralvavan.dp.kioskwidgets.manager.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;

import java.util.List;

/**
 * The categories of the kiosk's screens, over the kit's category service.
 */
public class CategoryManagerImpl implements CategoryManagerInterface {

    /**
     * Null until setCategoryService runs; every retrieve method calls straight into it.
     */
    private CategoryServiceInterface _categoryService;

    private Context _context;

    @Override
    public void setCategoryService(CategoryServiceInterface categoryService) {
        _categoryService = categoryService;
    }

    @Override
    public void initialize(Context context) {
        // Keeps the application context, not the one passed in, so an Activity given here is not
        // held for the manager's lifetime.
        _context = context.getApplicationContext();
    }

    @Override
    public void retrieveCategory(@NonNull String categoryId, int flags, @NonNull Callback<Category> callback) {
        _categoryService.retrieveCategory(categoryId, flags, callback);
    }

    @Override
    public void retrieveCategoryIssueIds(@NonNull String categoryId, int limit, int flags, @NonNull Callback<List<String>> callback) {
        // The limit and flags are passed through untouched; this layer adds no paging or caching
        // of its own.
        _categoryService.retrieveCategoryIssueIds(categoryId, limit, flags, callback);
    }

    @Override
    public void retrieveCategoryTitles(@NonNull String categoryId, int flags, @NonNull Callback<List<Title>> callback) {
        _categoryService.retrieveCategoryTitles(categoryId, flags, callback);
    }

    @Override
    public void retrieveSubCategories(@NonNull String categoryId, int flags, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveSubCategories(categoryId, flags, callback);
    }
}
