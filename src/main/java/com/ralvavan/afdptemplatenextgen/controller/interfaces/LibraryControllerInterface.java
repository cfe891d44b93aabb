package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.data.StoreKitItem;

import java.util.List;

/**
 * Loads the library: the titles with purchases, and the purchased issues of a title page by page.
 */
public interface LibraryControllerInterface {

    interface PaginatedListener {
        /**
         * @param list all the issues loaded so far, as list items
         */
        void onIssueListGot(List<StoreKitItem> list, int flags, ConnectionError connectionError);

        /**
         * Called when it changes whether another page remains.
         */
        void onMoreToLoadChanged(boolean moreToLoad);
    }

    interface LibraryTitleListener {
        void onTitleGot(Title title, ConnectionError connectionError);
    }

    /**
     * The title comes back through the listener, not as a return value.
     */
    void getTitle(String titleBundleId, LibraryTitleListener listener);

    /**
     * Each call loads the page after the last one this controller loaded, so the paging state
     * belongs to the controller.
     */
    void getNextPage(String titleId, int pageSize, PaginatedListener listener);

    /**
     * Loads again every page loaded so far, from the first one.
     */
    void getAllPreviousPages(String titleId, int pageSize, PaginatedListener listener);

    /**
     * The titles may come twice, from the cache and then from the network, as the listener's flags
     * tell.
     */
    void getAllTitles(TitlesControllerInterface.TitleControllerListener listener);

    void getReadingHistoryIds(ReadingHistoryService.OnHistoryIdsRetrieveListener listener);
}
