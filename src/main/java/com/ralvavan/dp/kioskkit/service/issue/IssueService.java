package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;

/**
 * Issue service over the kiosk server's requests.
 */
public class IssueService implements IssueServiceInterface {

    protected final ConnectionManager _connectionManager;

    public IssueService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
    }
}
