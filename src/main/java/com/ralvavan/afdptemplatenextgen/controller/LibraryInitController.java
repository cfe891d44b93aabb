/*
 * Starts the library screen: it asks the account service to refresh user rights without waiting
 * for the answer, then retrieves titles with purchases and tells the listener which view to show.
 * The title callback can run more than once, first from cache and then from the server, and a
 * field of the anonymous callback remembers whether a cache answer with items was shown, so a
 * later failure does not replace it with the error view. More than one title selects the title
 * view; zero or one title, or a null list, selects the issue view.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.Internet;

import java.util.List;

public class LibraryInitController implements LibraryInitControllerInterface {

    /**
     * View types passed to onLibraryInitialized to choose what the library screen shows.
     */
    public static final int TITLE_VIEW_TYPE = 0;
    public static final int ISSUE_VIEW_TYPE = 1;
    public static final int ERROR_VIEW_TYPE = 2;

    private TitleServiceInterface _titleService;
    private AccountServiceInterface _accountService;

    public LibraryInitController() {
        _titleService = NextGen.getInstance().getKioskKitServiceFactory().getTitleService();
        _accountService = NextGen.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void initializeLibrary(final OnLibraryInitializedListener listener) {
        updateUserRight();
        _titleService.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>() {

            // Belongs to one initializeLibrary request, since each call creates a new callback.
            boolean cacheHasItems = false;

            @Override
            public void callback(@Nullable List<Title> titles, int flags, @NonNull ConnectionError connectionError) {
                boolean cacheNotEmpty = titles != null && !titles.isEmpty();
                boolean cacheCompleteWithSuccess = (flags & 2) > 0 && ConnectionError.isSuccess(connectionError);
                if ((flags & 1) > 0) {
                    // Cache results are shown when they have items or when offline; an empty cache
                    // while online waits for the network answer that bit 0x10000 says follows.
                    if (cacheNotEmpty || !Internet.checkInternetConnection(NextGen.getInstance().getApplicationContext())) {
                        cacheHasItems = cacheNotEmpty;
                        handleResponse(titles, connectionError, listener);
                    } else if ((flags & 0x10000) == 0) {
                        // An empty cache answer with no follow-up bit ends the wait with a null
                        // list, which handleResponse turns into the issue view.
                        handleResponse(null, connectionError, listener);
                    }
                } else if (cacheCompleteWithSuccess) {
                    handleResponse(titles, connectionError, listener);
                } else if (!cacheHasItems) {
                    // A failed or incomplete network answer shows the error view only when no
                    // cache answer with items was shown before.
                    handleError(connectionError, titles, listener);
                }
            }
        });

    }

    public void handleError(final ConnectionError connectionError, final List<Title> titles, final OnLibraryInitializedListener listener) {
        // The listener is called without a null check, so initializeLibrary needs a non-null
        // listener.
        listener.onLibraryInitialized(ERROR_VIEW_TYPE, titles, connectionError);
    }

    private void handleResponse(final List<Title> titles, @NonNull final ConnectionError connectionError, final OnLibraryInitializedListener listener) {
        // Two or more titles give TITLE_VIEW_TYPE; a single title, an empty list or null gives
        // ISSUE_VIEW_TYPE.
        listener.onLibraryInitialized((titles != null && titles.size() > 1) ? TITLE_VIEW_TYPE : ISSUE_VIEW_TYPE, titles, connectionError);
    }

    private void updateUserRight() {
        // The rights update runs on its own; its result is ignored and title loading does not wait
        // for it.
        _accountService.updateUserRights(2, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void aVoid, int flags, @NonNull ConnectionError connectionError) {
                // Nothing to do
            }
        });
    }

    public interface OnLibraryInitializedListener {
        void onLibraryInitialized(int typeView, List<Title> listTitle, @NonNull ConnectionError connectionError);
    }

}
