package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * The titles of the kiosk's screens.
 */
public interface TitleManagerInterface {

    void setTitleService(TitleServiceInterface titleService);

    void initialize(Context context);

    void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull Callback<Title> callback);
}
