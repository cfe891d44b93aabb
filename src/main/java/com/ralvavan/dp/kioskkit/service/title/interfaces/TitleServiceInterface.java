package com.ralvavan.dp.kioskkit.service.title.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;

/**
 * The kiosk's titles, and the user's purchases per title.
 */
public interface TitleServiceInterface {

    void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull Callback<Title> callback);
}
