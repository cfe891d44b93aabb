/*
 * Loads a title's purchased issues page by page and keeps every page received so far, so each
 * answer to the listener carries the whole accumulated list of cells rather than only the new
 * page. getNextPage picks request flags from current connectivity and either loads one more page
 * through loadList or, right after the device comes back online, replays every earlier page size
 * from offset zero through getAllPreviousPages. loadList shares _offset, _paginatedItemList,
 * _pauseLoading and _ratio across calls; _ratio is set by getTitle and only affects cells built
 * after that callback has run. The class also fetches all titles with purchases sorted by name and
 * forwards reading history id lookups.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.TitleComparator;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryControllerImpl implements LibraryControllerInterface {
    /**
     * As a constant true, every logDebug call writes to the log.
     */
    protected static final boolean DEBUG = true;
    protected Context _context;
    protected IssueManagerInterface _issueManager;
    protected TitleManagerInterface _titleManager;
    protected ReadingHistoryService _readingHistoryService;

    private PurchasedIssueFilter _purchasedIssueFilter;
    private PurchasedIssueOrder _purchasedIssueOrder;

    /**
     * Offset of the next page to request; it only advances after a successful answer that reports
     * more to load while loading is not paused.
     */
    protected int _offset;
    /**
     * Stays 0 until getTitle answers, and while it is 0 the cell builder keeps its own ratio.
     */
    protected float _ratio;
    /**
     * Copy-on-write so the list can be walked to build cells while callbacks append or refresh
     * pages.
     */
    protected List<PaginatedItem> _paginatedItemList;

    /**
     * Starts true so the first getNextPage call never triggers a replay of previous pages.
     */
    protected boolean _wasConnected = true;
    /**
     * Set by an empty cache answer and cleared by a non-empty cache answer or a successful answer
     * with bit 2; while set, _offset does not move and no repeat request is made.
     */
    boolean _pauseLoading = false;

    public LibraryControllerImpl(Context context) {
        _context = context;
        _issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
        _readingHistoryService = NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService();

        _purchasedIssueFilter = new PurchasedIssueFilter();
        _purchasedIssueOrder = new PurchasedIssueOrder(PurchasedIssueOrder.PurchasedColumnOrderEnum.publicationDate, false);
        _paginatedItemList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void getTitle(final String titleBundleId, final LibraryTitleListener listener) {
        _titleManager.retrieveTitleByBundleID(titleBundleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int flags, @NonNull ConnectionError connectionError) {
                if (listener != null) {
                    HashMap<String, String> metadata = new HashMap<>();
                    if(title != null) {
                        // A null title leaves an empty metadata map for the ratio calculation.
                        metadata = title.getMetaDatas();
                    }
                    _ratio = StoreKitViewUtil.getRatioDimensions(metadata);

                    logDebug(">>> onTitleGot :" + (title != null ? title.getName() : "null"));
                    listener.onTitleGot(title, connectionError);
                }
            }
        });

    }

    @Override
    public void getNextPage(String titleId, int pageSize, PaginatedListener listener) {
        int flag;

        boolean currentConnected = Internet.checkInternetConnection(_context);
        if (currentConnected) {
            flag = 8451;
        } else {
            flag = 1;
        }

        // Only the change from offline to online replays all earlier pages, so pages first loaded
        // from cache get reloaded with the online flags; in every other case a single page is
        // requested.
        if (!_wasConnected && currentConnected) {
            getAllPreviousPages(titleId, pageSize, listener);
        } else {
            loadList(titleId, flag, pageSize, listener);
        }
        // Stored after the request starts, so the next call compares against the state seen by
        // this one.
        _wasConnected = currentConnected;
    }

    /**
     * Replays the limits of the stored pages in their stored order, restarting at offset 0, and
     * starts each request only from the previous one's final answer. Pages are not cleared: since
     * offsets repeat from 0 with the same limits, each answer refreshes the matching stored page
     * by pageId. Only the last page's answer, or the first one that reports no more, reaches the
     * caller.
     */
    @Override
    public void getAllPreviousPages(final String titleId, final int pageSize, final PaginatedListener listener) {

        logDebug("----------- Start requesting all previous pages -----------");

        // Reinit moreToLoad
        if (listener != null)
            listener.onMoreToLoadChanged(false);

        // Reinit offset
        _offset = 0;

        // Prepare FLAGS
        int flag;
        boolean currentConnected = Internet.checkInternetConnection(_context);
        if (currentConnected) {
            flag = 8451;
        } else {
            flag = 1;
        }
        final int finalFlag = flag;

        // With no stored pages there is nothing to replay, so one page of pageSize is loaded from
        // offset 0.
        if (!_paginatedItemList.isEmpty()) {
            List<Integer> limits = new ArrayList<>();
            // Make a list of limits from all previous pages
            for (PaginatedItem item : _paginatedItemList) {
                limits.add(item.limit);
            }

            // Shared by the runnable and every request listener, so each recursive run() moves on
            // to the next limit.
            final Iterator<Integer> iterator = limits.iterator();

            Runnable loadAllPreviousPages = new Runnable() {
                @Override
                public void run() {
                    if (iterator.hasNext()) {
                        PaginatedListener requestListener = new PaginatedListener() {
                            // Holds the latest moreToLoad for the current page; loadList reports
                            // it before the list, so it is current when onIssueListGot arrives.
                            private boolean more = false;

                            @Override
                            public void onIssueListGot(List<StoreKitItem> list, int flags, ConnectionError connectionError) {
                                // A cached answer is followed by the server's (0x10000): only a
                                // page's last answer goes on to the next page.
                                if ((flags & 0x10000) != 0) {
                                    return;
                                }
                                if (listener != null) {
                                    // Stops early when a page reports no more: for limits [10, 10,
                                    // 10] where the second page reports no more, the second answer
                                    // goes to the caller and the third page is never requested.
                                    if (!more || !iterator.hasNext()) {
                                        logDebug(" ====> End requesting, notify listener: more=" + more + "  list=" + list.size());
                                        listener.onIssueListGot(list, flags, connectionError);

                                        if (ConnectionError.isSuccess(connectionError)) {
                                            listener.onMoreToLoadChanged(more);
                                        }
                                    } else {
                                        // Request the next previous page
                                        run();
                                    }
                                }
                            }

                            @Override
                            public void onMoreToLoadChanged(boolean moreToLoad) {
                                more = moreToLoad;
                            }
                        };

                        loadList(titleId, finalFlag, iterator.next(), requestListener);
                    }

                }
            };

            loadAllPreviousPages.run();

        } else {
            logDebug("List is empty (?) start from beginning");
            loadList(titleId, finalFlag, pageSize, listener);
        }
    }

    private void loadList(String titleId, int flag, final int limit, final PaginatedListener listener) {

        _purchasedIssueFilter.addTitleId(titleId);

        // Captured before the request because _offset can change before the callback runs, and the
        // page is keyed by this value.
        final int offsetRequest = _offset;
        _issueManager.retrieveIssueKioskListPurchased(flag, limit, offsetRequest, null, _purchasedIssueFilter, _purchasedIssueOrder, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issueKiosks, int flags, @NonNull ConnectionError connectionError) {

                boolean notEmpty = issueKiosks != null && !issueKiosks.isEmpty();
                // A page's stored issues are replaced only when the answer has bit 2 set and no
                // connection error.
                boolean success = (flags & 2) > 0 && ConnectionError.isSuccess(connectionError);

                // Bit 1 marks a cache response, bit 0x20000 means more to load
                StringBuilder builder = new StringBuilder();
                builder.append((!ConnectionError.isSuccess(connectionError) ? "Error " : ""));
                builder.append("From " + ((flags & 1) > 0 ? "Cache" : "Webservice"));
                // For cache answers, more-to-load is decided by emptiness alone: a non-empty cache
                // page forces bit 0x20000 on, an empty one forces it off and pauses loading.
                if ((flags & 1) > 0) {
                    if (notEmpty) {
                        _pauseLoading = false;
                        flags |= 0x20000;
                        builder.append(" not empty ");
                    } else {
                        _pauseLoading = true;
                        flags &= ~0x20000;
                        builder.append(" is empty ");
                    }
                }
                // A successful answer with bit 2 resumes loading, even after an empty cache answer
                // for the same page.
                if ((flags & 2) > 0 && ConnectionError.isSuccess(connectionError)) {
                    _pauseLoading = false;
                }

                builder.append(" moreToLoad=" + ((flags & 0x20000) > 0));

                boolean moreToLoad = (flags & 0x20000) > 0;

                PaginatedItem item = new PaginatedItem(limit, offsetRequest, issueKiosks);
                // Pages are matched by offset and limit; a match keeps its place in the list and
                // only takes the new issues on success, so a failed refresh keeps the older issues
                // on screen.
                boolean found = refreshPaginatedList(item, success);
                if(found) {
                    if(success) {
                        builder.append(" item refreshed ! ");
                    }
                    else {
                        builder.append(" item no change ");
                    }
                }
                if (!found) {
                    builder.append(" item added");
                    // New pages are appended, so list order follows the order in which pages first
                    // arrived.
                    _paginatedItemList.add(item);
                }

                List<StoreKitItem> result = new ArrayList<>();
                StoreKitCellViewDTOBuilder builderDTO = new StoreKitCellViewDTOBuilder(_context);

                if(_ratio > 0) {
                    builderDTO.setRatio(_ratio);
                }

                // The whole accumulated list is turned into cells again on every answer, page by
                // page in list order.
                for (Iterator<PaginatedItem> it = _paginatedItemList.iterator(); it.hasNext(); ) {
                    for (IssueKiosk issue : it.next().issueList) {
                        IssueCellViewDTO cellViewDTO = builderDTO.buildIssueDTO(issue);
                        result.add(new NextGenItem(cellViewDTO.getId(), cellViewDTO, 52));
                    }
                }

                //Manage next offset
                if (moreToLoad && !_pauseLoading) {
                    // _offset moves at most to offsetRequest + limit, so two answers to one
                    // request (cache then server) advance it once: with offset 0 and limit 20 the
                    // first successful answer sets it to 20, and the second sees 20 < 20 as false
                    // and leaves it.
                    int minimumNextOffset = offsetRequest + limit;

                    if (ConnectionError.isSuccess(connectionError) && _offset < minimumNextOffset) {
                        _offset += limit;
                    }
                }

                builder.append(" offset=" + offsetRequest);
                builder.append(" limit=" + limit);

                logDebug(builder.toString());

                // A short page that still reports more is requested again with the same limit from
                // the new offset, and the listener only hears from that final request; for limit
                // 20 with 15 items received, _offset is now 20 and a request for offset 20, limit
                // 20 follows.
                if (moreToLoad && !_pauseLoading && issueKiosks != null && issueKiosks.size() < limit) {
                    builder.append("\\n").append(" !! LESS ITEM Received. REQUEST AGAIN");
                    loadList(titleId, flag, limit, listener);
                } else {
                    if (listener != null) {
                        if (ConnectionError.isSuccess(connectionError)) {
                            // moreToLoad is reported before the list so a listener, such as the
                            // replay listener above, already has it when the list arrives.
                            listener.onMoreToLoadChanged(moreToLoad);
                        }
                        //Call it at last
                        listener.onIssueListGot(result, flags, connectionError);
                    }
                }
            }
        });
    }

    /**
     * One received page keyed by pageId from its offset and limit; offset 40 with limit 20 gives
     * page_40_20. A null issue list becomes an empty one, so building cells never meets null.
     */
    private class PaginatedItem {
        String pageId;
        int limit;
        int offset;
        CopyOnWriteArrayList<IssueKiosk> issueList;

        public PaginatedItem(int limit, int offset, List<IssueKiosk> issueList) {
            pageId = "page_" + String.valueOf(offset) + "_" + String.valueOf(limit);
            this.limit = limit;
            this.offset = offset;
            if (issueList != null)
                this.issueList = new CopyOnWriteArrayList<>(issueList);
            else
                this.issueList = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Try to find existing pageId and refresh it
     */
    private boolean refreshPaginatedList(PaginatedItem item, boolean replaceIssueList) {
        // Returns true on any pageId match, whether or not the issues were replaced; the first
        // match wins.
        if(_paginatedItemList != null) {
            for (PaginatedItem existingItem : _paginatedItemList) {
                if (item.pageId.equals(existingItem.pageId)) {
                    if(replaceIssueList) {
                        existingItem.issueList = item.issueList;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void logDebug(String log) {
        if (DEBUG) {
            Log.d("LibraryController", log);
        }
    }

    @Override
    public void getAllTitles(final TitlesControllerInterface.TitleControllerListener listener) {
        _titleManager.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable final List<Title> titleList, int flags, @NonNull ConnectionError connectionError) {
                if (listener != null) {
                    if (titleList != null && !titleList.isEmpty()) {
                        // The list from the callback is sorted in place by name, and only when it
                        // has items; a null or empty list is passed on as it came.
                        Collections.sort(titleList, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                    }
                    listener.onAllTitlesGot(titleList, flags, connectionError);
                }
            }
        });
    }

    @Override
    public void getReadingHistoryIds(final ReadingHistoryService.OnHistoryIdsRetrieveListener listenerReadingHistory) {
        _readingHistoryService.getReadingHistoryIds(listenerReadingHistory);
    }

}
