package com.ralvavan.dp.kioskkit.service.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.UserData;
import com.ralvavan.dp.connection.request.manager.AccountRequestManager;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;

/**
 * Account service over the kiosk server's account requests.
 */
public class AccountService implements AccountServiceInterface {

    private final ConnectionManager _connectionManager;
    private final AccountRequestManager _accountRequestManager;

    public AccountService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
        _accountRequestManager = new AccountRequestManager(_connectionManager);
    }

    @NonNull
    @Override
    public UserData getUserData() {
        return _connectionManager.getUserData();
    }

    @Override
    public boolean isLinked() {
        return _connectionManager.getUserData().isLinked();
    }

    @Override
    public void updateUserRights(int flags, @NonNull Callback<Void> callback) {
        _accountRequestManager.updateUserRights(flags, callback);
    }
}
