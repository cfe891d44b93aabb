/*
 * Keeps store fronts in two layers, memory maps and StitchDao, and fetches missing ones through
 * the StitchService found in the ServiceLocator. A typical path is getStitchWithKey, then
 * getStitchWithKeyAndLocale (memory, then database), then requestStitchWithKeyAndLocale when
 * nothing is kept. A server answer is stored in memory and the database, then handed to the
 * requester and to every listener that asked while the request was running. All shared state is
 * plain HashMap and HashSet with no locking. clearCaches resets all of it at once.
 */
package com.ralvavan.stitch.presentation.service;

import android.content.Context;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;
import com.ralvavan.stitch.presentation.dao.StitchDao;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds the store fronts: those kept in memory and in the local database (StitchDao) first, then
 * those of the StitchService registered in the ServiceLocator, which it keeps.
 */
public class StitchCoordinatorImpl implements StitchCoordinatorInterface {

    private static final String LOG_TAG = "StitchCoordinatorImpl";

    /**
     * Built from the application context rather than the context passed in, so the DAO is tied to
     * the application's lifetime.
     */
    private final StitchDao _dao;

    /** Store fronts by id ("key locale"). */
    private final Map<String, Stitch> _stitches = new HashMap<>();

    /** Languages of each key, as the server gave them. */
    private final Map<String, List<Stitch>> _localizedLists = new HashMap<>();

    /**
     * Ids sent to the server in this session. An id is added when the request starts and removed
     * when the answer has no store front.
     */
    private final Set<String> _requestedStitches = new HashSet<>();

    /** Listeners waiting for the answer of a running request, by store front id. */
    private final Map<String, List<StitchCoordinatorListener>> _waitingListeners = new HashMap<>();

    /**
     * List keys sent to the server, with null stored as "". A key is dropped again when the answer
     * is a null list.
     */
    private final Set<String> _requestedLists = new HashSet<>();

    public StitchCoordinatorImpl(Context context) {
        _dao = new StitchDao(context.getApplicationContext());
    }

    /**
     * The default locale is read once, so the fallback request asks for the same language as the
     * lookup. Only onStitchRetrieved is forwarded. A database read error also gives a null stitch
     * here, so it leads to a server request instead of reaching the caller. A wrapper queued
     * behind a running request that then hears null starts its own request.
     */
    @Override
    public void getStitchWithKey(final String key, final StitchCoordinatorListener listener) {
        final Locale locale = Locale.getDefault();
        getStitchWithKeyAndLocale(key, locale, false, new StitchCoordinatorListener() {
            @Override
            public void onStitchRetrieved(Stitch stitch, ConnectionError error) {
                if (stitch != null) {
                    listener.onStitchRetrieved(stitch, error);
                } else {
                    // The original listener is passed on, so it also hears onStitchPersisted from
                    // the request.
                    requestStitchWithKeyAndLocale(key, locale, listener);
                }
            }

            @Override
            public void onStitchListRetrieved(List<Stitch> stitches, ConnectionError error) {
            }

            @Override
            public void onStitchPersisted(Stitch stitch, ConnectionError error) {
            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) {
            }
        });
    }

    @Override
    public void getStitchWithKeyAndLocale(String key, Locale locale, boolean databaseOnly, StitchCoordinatorListener listener) {
        // For example, key "42" with a French locale gives "42 fr".
        String id = id(key, locale);
        // With databaseOnly set, memory is skipped and the database is always read.
        Stitch stitch = databaseOnly ? null : _stitches.get(id);
        ConnectionError error = ConnectionError.NO_ERROR;
        if (stitch == null) {
            try {
                stitch = _dao.load(id);
            } catch (SQLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not read the store front " + id, e);
                error = new ConnectionError(ConnectionError.ConnectionErrorType.DBError, e.getMessage());
            }
        }
        // A listener joins a running request only when nothing was found and the database read
        // succeeded. The id has a waiting-list entry only between the start of a request and its
        // answer. A database error is answered at once with DBError.
        if (stitch == null && ConnectionError.isSuccess(error) && _waitingListeners.containsKey(id)) {
            // nothing kept yet: the answer of the running request comes instead
            _waitingListeners.get(id).add(listener);
        } else {
            listener.onStitchRetrieved(stitch, error);
        }
    }

    @Override
    public boolean hasStitchWithKeyAlreadyBeenRequested(String key, Locale locale) {
        return _requestedStitches.contains(id(key, locale));
    }

    @Override
    public void requestStitchWithKeyAndLocale(String key, Locale locale, final StitchCoordinatorListener listener) {
        final String id = id(key, locale);
        // The id is marked before the call, so hasStitchWithKeyAlreadyBeenRequested is already
        // true while the request runs.
        _requestedStitches.add(id);
        // An existing list is kept, so listeners already waiting are not lost when a second
        // request for the same id starts.
        if (!_waitingListeners.containsKey(id)) {
            _waitingListeners.put(id, new ArrayList<StitchCoordinatorListener>());
        }
        stitchService().getStitchWithKeyAndLocale(key == null ? "" : key, locale, new StitchInfoListener() {
            @Override
            public void onStitchInfoListRetrieved(List<StitchInfo> stitchInfoList, Map<String, Object> configMap, ConnectionError error) {
            }

            @Override
            public void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> configMap, ConnectionError error) {
                Stitch stitch = null;
                // The stitch is cached under its own getId(), and that is the key later memory
                // lookups by id(key, locale) use.
                if (stitchInfo != null && stitchInfo.getId() != null) {
                    stitch = new Stitch(stitchInfo);
                    _stitches.put(stitch.getId(), stitch);
                    try {
                        // Only the requesting listener hears onStitchPersisted. If saving fails,
                        // the failure is logged, the stitch stays in memory and is still
                        // delivered, but onStitchPersisted is not called.
                        _dao.save(stitch);
                        listener.onStitchPersisted(stitch, ConnectionError.NO_ERROR);
                    } catch (SQLException e) {
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not keep the store front " + stitch.getId(), e);
                    }
                } else {
                    // asked again next time
                    _requestedStitches.remove(id);
                }
                // The requester hears first, then every waiting listener in the order it joined,
                // all with the same stitch and error.
                listener.onStitchRetrieved(stitch, error);
                // Removing the list means later lookups of this id answer at once instead of
                // joining.
                List<StitchCoordinatorListener> waitingListeners = _waitingListeners.remove(id);
                if (waitingListeners != null) {
                    for (StitchCoordinatorListener waitingListener : waitingListeners) {
                        waitingListener.onStitchRetrieved(stitch, error);
                    }
                }
            }
        });
    }

    @Override
    public boolean hasLocalizedStitchListAlreadyBeenRequested(String key) {
        return _requestedLists.contains(key == null ? "" : key);
    }

    @Override
    public void getLocalizedStitchList(String key, boolean databaseOnly, StitchCoordinatorListener listener) {
        // Always answers immediately. Unlike getStitchWithKeyAndLocale, it never waits for a
        // running list request. A database failure gives a DBError with whatever list is in hand.
        List<Stitch> stitches = databaseOnly ? null : _localizedLists.get(key);
        ConnectionError error = ConnectionError.NO_ERROR;
        if (stitches == null) {
            try {
                stitches = _dao.loadAll(key);
            } catch (SQLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not read the languages of " + key, e);
                error = new ConnectionError(ConnectionError.ConnectionErrorType.DBError, e.getMessage());
            }
        }
        listener.onStitchListRetrieved(stitches, error);
    }

    @Override
    public void requestLocalizedStitchList(final String key, final StitchCoordinatorListener listener) {
        final String listKey = key == null ? "" : key;
        _requestedLists.add(listKey);
        stitchService().getLocalizedStitchWithKey(listKey, new StitchInfoListener() {
            @Override
            public void onStitchInfoListRetrieved(List<StitchInfo> stitchInfoList, Map<String, Object> configMap, ConnectionError error) {
                List<Stitch> stitches = null;
                // An empty list is cached as empty. A null list is not cached and the key is
                // forgotten, so hasLocalizedStitchListAlreadyBeenRequested becomes false and a
                // later call asks the server again. The list is kept in memory only and is never
                // written to the DAO here.
                if (stitchInfoList != null) {
                    stitches = new ArrayList<>();
                    for (StitchInfo stitchInfo : stitchInfoList) {
                        stitches.add(new Stitch(stitchInfo));
                    }
                    _localizedLists.put(listKey, stitches);
                } else {
                    _requestedLists.remove(listKey);
                }
                listener.onStitchListRetrieved(stitches, error);
            }

            @Override
            public void onStitchInfoRetrieved(StitchInfo stitchInfo, Map<String, Object> configMap, ConnectionError error) {
            }
        });
    }

    @Override
    public void clearCaches() {
        _stitches.clear();
        _localizedLists.clear();
        _requestedStitches.clear();
        _waitingListeners.clear();
        _requestedLists.clear();
        try {
            _dao.clear();
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Can not empty the store fronts' database", e);
        }
    }

    /**
     * Looked up on every call, so whatever service is registered at that moment is used.
     */
    private static StitchService stitchService() {
        return ServiceLocator.getInstance().getService(StitchService.class);
    }

    /**
     * The id of a store front: its key and language (as StitchInfo makes it).
     */
    private static String id(String key, Locale locale) {
        // Only the language is used. For example, "42" with fr-FR and "42" with fr-CA both give
        // "42 fr", so they share one cache entry.
        return (key == null ? "" : key) + " " + locale.getLanguage();
    }
}
