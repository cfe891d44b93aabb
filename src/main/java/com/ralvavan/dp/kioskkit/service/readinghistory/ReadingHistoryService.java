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

    protected final ConnectionManager _connectionManager;

    public ReadingHistoryService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
