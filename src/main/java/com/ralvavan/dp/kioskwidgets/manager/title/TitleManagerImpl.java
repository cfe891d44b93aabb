/*
 * Forwards every title request, unchanged, to the title service it is given: one title by bundle
 * id, pages of titles, and a title's issue ids. The service must be set before any retrieve call.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.List;

/**
 * The titles of the kiosk's screens, over the kit's title service.
 */
public class TitleManagerImpl implements TitleManagerInterface {

    /**
     * Null until setTitleService runs; each retrieve method calls it directly, with no caching in
     * between.
     */
    private TitleServiceInterface _titleService;

    private Context _context;

    @Override
    public void setTitleService(TitleServiceInterface titleService) {
        _titleService = titleService;
    }

    @Override
    public void initialize(Context context) {
        _context = context.getApplicationContext();
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleId, int flags, @NonNull Callback<Title> callback) {
        _titleService.retrieveTitleByBundleID(bundleId, flags, callback);
    }

    @Override
    public void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        // The limit and offset go to the service as given; this layer does no paging of its own.
        _titleService.retrieveTitlesWithPurchases(flags, limit, offset, callback);
    }

    @Override
    public void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIds, int flags, boolean withPurchasesOnly, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        // The withPurchasesOnly filter is applied by the service, not here.
        _titleService.retrieveTitlesByBundleIDs(bundleIds, flags, withPurchasesOnly, limit, offset, callback);
    }

    @Override
    public void retrieveTitleIssueIds(@NonNull String titleId, int limit, int flags, @NonNull Callback<List<String>> callback) {
        _titleService.retrieveTitleIssueIds(titleId, limit, flags, callback);
    }
}
