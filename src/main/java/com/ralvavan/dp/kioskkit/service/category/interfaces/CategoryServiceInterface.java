package com.ralvavan.dp.kioskkit.service.category.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;

/**
 * The kiosk's categories and their content.
 */
public interface CategoryServiceInterface {

    void retrieveCategory(@NonNull String categoryId, int flags, @NonNull Callback<Category> callback);
}
