package com.ralvavan.dp.kioskkit.service.readinghistory;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;

import java.util.List;
import java.util.Map;

/**
 * The issues the user read last, kept as per-user data on the kiosk server.
 */
public class ReadingHistoryService {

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

    protected final ConnectionManager _connectionManager;

    public ReadingHistoryService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }

    /**
     * Forgets the history kept on this device (at log-out: it is the previous user's); the
     * account's history stays on the server.
     */
    public void clearReadingHistory() {
        _connectionManager.getApplicationContext().getSharedPreferences(LOCAL_HISTORY_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
