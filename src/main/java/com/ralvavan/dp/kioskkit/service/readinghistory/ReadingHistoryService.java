package com.ralvavan.dp.kioskkit.service.readinghistory;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.request.manager.RemoteUserDataRequestManager;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The issues the user read last, kept as per-user data on the kiosk server (one entry per issue:
 * key = issue id, value = last access time in ms), the last MAX_HISTORY_SIZE ones. A copy is kept
 * on the device, so the history is there offline; it is brought up to date with the server's
 * entries (all of them the first time, then those written since the last time).
 */
public class ReadingHistoryService {

    /**
     * Each listener is called once per request, always with the device's copy and never with a
     * null list or map.
     */
    public interface OnHistoryIdsRetrieveListener {
        void onIdsRetrieved(List<String> issueIds);
    }

    public interface OnHistoryRetrieveListener {
        void onHistoryRetrieved(Map<String, String> history);
    }

    /**
     * The history of the user kept on this device.
     */
    protected static final String LOCAL_HISTORY_PREFERENCES = "reading_history";
    /**
     * The date of the latest server entry, in preferences of its own.
     */
    private static final String KEY_LAST_SYNC = "reading_history_last_sync";
    /**
     * How many issues the history keeps: reading one more forgets the oldest.
     */
    public static final int MAX_HISTORY_SIZE = 10;
    /**
     * Entries per page when the whole history is fetched.
     */
    private static final int PAGE_SIZE = 20;
    private static final RemoteUserDataInfo.Types TYPE = RemoteUserDataInfo.Types.READING_HISTORY;

    protected final ConnectionManager _connectionManager;

    /**
     * Holds only issue id to long pairs: localIds lists every key as a read issue and casts every
     * value to Long.
     */
    private final SharedPreferences _history;

    /**
     * The sync date lives in its own file so it is never taken for an issue id.
     */
    private final SharedPreferences _sync;

    public ReadingHistoryService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
        _history = context.getSharedPreferences(LOCAL_HISTORY_PREFERENCES, Context.MODE_PRIVATE);
        _sync = context.getSharedPreferences(LOCAL_HISTORY_PREFERENCES + "_sync", Context.MODE_PRIVATE);
    }

    private RemoteUserDataRequestManager requestManager() {
        return new RemoteUserDataRequestManager(_connectionManager);
    }

    /**
     * The ids of the read issues, the last read first, after the device's copy is brought up to
     * date (the device's copy alone when the server can't be reached).
     */
    public void getReadingHistoryIds(@NonNull final OnHistoryIdsRetrieveListener listener) {
        // 0 means the device has never been synced, so the whole history is fetched; otherwise
        // only entries after this date are asked for.
        final long lastSync = _sync.getLong(KEY_LAST_SYNC, 0);
        Callback<List<RemoteUserDataInfo>> onEntries = new Callback<List<RemoteUserDataInfo>>() {
            // Counts the entries received over all pages, so the next page starts after them.
            private int _offset;

            @Override
            public void callback(List<RemoteUserDataInfo> entries, int flags, @NonNull ConnectionError error) {
                // Entries are merged even when the answer carries an error.
                if (entries != null) {
                    merge(entries);
                    _offset += entries.size();
                }
                // 0x20000 in the answer's flags means more pages follow; another page is asked for
                // only after a successful answer.
                if (ConnectionError.isSuccess(error) && (flags & 0x20000) != 0) {
                    requestManager().getAllRemoteUserData(2, null, TYPE, PAGE_SIZE, _offset, this);
                } else {
                    // On the last page or on any failure, the listener gets the device's copy,
                    // newest first.
                    listener.onIdsRetrieved(localIds());
                }
            }
        };
        // Without an initialized connection, no request is sent.
        if (!_connectionManager.isInitialized()) {
            listener.onIdsRetrieved(localIds());
        } else if (lastSync == 0) {
            requestManager().getAllRemoteUserData(2, null, TYPE, PAGE_SIZE, 0, onEntries);
        } else {
            requestManager().getAllRemoteUserDataSince(2, null, TYPE, lastSync, onEntries);
        }
    }

    /**
     * The last access of each of the issues (ms, as text) that has one, from the server, else from
     * the device's copy.
     */
    public void getReadingHistory(@NonNull final List<String> issueIds, @NonNull final OnHistoryRetrieveListener listener) {
        // An empty id list needs no request.
        if (issueIds.isEmpty() || !_connectionManager.isInitialized()) {
            listener.onHistoryRetrieved(localHistory(issueIds));
            return;
        }
        requestManager().getRemoteUserDataByKeys(2, null, TYPE, issueIds, new Callback<List<RemoteUserDataInfo>>() {
            @Override
            public void callback(List<RemoteUserDataInfo> entries, int flags, @NonNull ConnectionError error) {
                if (entries != null) {
                    merge(entries);
                }
                // The answer is read back from the device after the merge, so issues without a
                // date on either side are left out.
                listener.onHistoryRetrieved(localHistory(issueIds));
            }
        });
    }

    /**
     * Records the issue as read now, on the device and on the server; past MAX_HISTORY_SIZE
     * issues, the oldest are deleted from both.
     */
    public void saveReadingHistory(@NonNull String issueId) {
        // Both the value and the update date are the current time in ms; the device keeps the
        // update date.
        RemoteUserDataInfo entry = new RemoteUserDataInfo(issueId, String.valueOf(System.currentTimeMillis()), System.currentTimeMillis());
        // Written synchronously before localIds, so the new issue is counted and ranked first.
        _history.edit().putLong(issueId, entry.getUpdateDate()).commit();
        List<String> ids = localIds();
        // With 12 read issues, ids 10 and 11 (the oldest two) are dropped; with 10 or fewer, the
        // sublist is empty. It is copied because subList is a view of ids.
        List<String> oldest = new ArrayList<>(ids.subList(Math.min(ids.size(), MAX_HISTORY_SIZE), ids.size()));
        SharedPreferences.Editor editor = _history.edit();
        for (String id : oldest) {
            editor.remove(id);
        }
        editor.apply();
        if (!_connectionManager.isInitialized()) {
            return;
        }
        requestManager().putRemoteUserData(TYPE, Collections.singletonList(entry), new Callback<Void>() {
            @Override
            public void callback(Void data, int flags, @NonNull ConnectionError error) {
                // The device's copy keeps the entry either way.
            }
        });
        // The delete request is sent only when something was trimmed.
        if (!oldest.isEmpty()) {
            requestManager().deleteRemoteUserData(TYPE, oldest, new Callback<RemoteUserDataInfo>() {
                @Override
                public void callback(RemoteUserDataInfo data, int flags, @NonNull ConnectionError error) {
                    // The device has forgotten them either way.
                }
            });
        }
    }

    /**
     * Forgets the history kept on this device (at log-out: it is the previous user's); the
     * account's history stays on the server, and the next look at it fetches all of it.
     */
    public void clearReadingHistory() {
        _history.edit().clear().apply();
        // With no sync date left, the next getReadingHistoryIds fetches the whole history.
        _sync.edit().clear().apply();
    }

    /**
     * Keeps the later date of each issue, and the date of the latest entry as the next sync start.
     */
    private void merge(List<RemoteUserDataInfo> entries) {
        SharedPreferences.Editor editor = _history.edit();
        long lastSync = _sync.getLong(KEY_LAST_SYNC, 0);
        for (RemoteUserDataInfo entry : entries) {
            // An entry only replaces a stored date that is earlier.
            if (entry.getUpdateDate() > _history.getLong(entry.getKey(), 0)) {
                editor.putLong(entry.getKey(), entry.getUpdateDate());
            }
            // The sync date moves to the latest entry even when that entry was not newer on the
            // device.
            lastSync = Math.max(lastSync, entry.getUpdateDate());
        }
        editor.apply();
        _sync.edit().putLong(KEY_LAST_SYNC, lastSync).apply();
    }

    private List<String> localIds() {
        final Map<String, ?> history = _history.getAll();
        List<String> ids = new ArrayList<>(history.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                // Descending by date: 1500 sorts before 1200. The cast needs every stored value to
                // be a long.
                return Long.compare((Long) history.get(second), (Long) history.get(first));
            }
        });
        return ids;
    }

    private Map<String, String> localHistory(List<String> issueIds) {
        Map<String, String> history = new HashMap<>();
        for (String issueId : issueIds) {
            if (_history.contains(issueId)) {
                history.put(issueId, String.valueOf(_history.getLong(issueId, 0)));
            }
        }
        return history;
    }
}
