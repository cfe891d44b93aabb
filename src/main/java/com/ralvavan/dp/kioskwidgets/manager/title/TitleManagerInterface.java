package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.List;

/**
 * The titles of the kiosk's screens.
 */
public interface TitleManagerInterface {

    /**
     * Must be called before any retrieve, which the implementation sends to this service.
     */
    void setTitleService(TitleServiceInterface titleService);

    /**
     * Only the application context of the given one is kept.
     */
    void initialize(Context context);

    /**
     * The title and the service's error reach the callback unchanged.
     */
    void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull Callback<Title> callback);

    /**
     * The titles of which the user holds issues; a limit of -1 asks for all of them.
     */
    void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull Callback<List<Title>> callback);

    /**
     * @param withPurchasesOnly keeps only the titles of which the user holds issues
     */
    void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIds, int flags, boolean withPurchasesOnly, int limit, int offset, @NonNull Callback<List<Title>> callback);

    /**
     * The ids of the title's issues, newest first, at most limit of them.
     */
    void retrieveTitleIssueIds(@NonNull String titleId, int limit, int flags, @NonNull Callback<List<String>> callback);
}
