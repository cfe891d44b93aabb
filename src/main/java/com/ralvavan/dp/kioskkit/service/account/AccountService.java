/*
 * Forwards account operations to an AccountRequestManager built over the connection manager, and
 * turns each request's Callback into the caller's listener. Creating an account and resetting a
 * password only pass the error through. Linking and unlinking change the account kept in the
 * connection manager's user data only on success. They then ask for the rights again and tell the
 * listener only once that request has called back, whether it succeeded or not. A failed link or
 * unlink reaches the listener at once, with the user data untouched.
 */
package com.ralvavan.dp.kioskkit.service.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.UserData;
import com.ralvavan.dp.connection.request.manager.AccountRequestManager;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Collections;
import java.util.Map;

/**
 * Account service over the kiosk server's account requests.
 */
public class AccountService implements AccountServiceInterface {

    private final ConnectionManager _connectionManager;
    /**
     * Built on the same connection manager whose user data the callbacks below update.
     */
    private final AccountRequestManager _accountRequestManager;

    public AccountService(Context context) {
        _connectionManager = ConnectionManager.getInstance(context);
        _accountRequestManager = new AccountRequestManager(_connectionManager);
    }

    @NonNull
    @Override
    public UserData getUserData() {
        // Reads the user data from the connection manager on every call; this class keeps no copy
        // of its own.
        return _connectionManager.getUserData();
    }

    @Override
    public boolean isLinked() {
        return _connectionManager.getUserData().isLinked();
    }

    @Override
    public void updateUserRights(int flags, @NonNull Callback<Void> callback) {
        // Passes the flags and callback through unchanged; the rights land in the user data the
        // same way as after a link.
        _accountRequestManager.updateUserRights(flags, callback);
    }

    @Override
    public void linkDeviceWithUser(@NonNull String login, @NonNull String password, @NonNull OnAccountLinkedListener listener) {
        // Both link methods share linkCallback, so they differ only in the request they send.
        _accountRequestManager.linkDevice(login, password, linkCallback(listener));
    }

    @Override
    public void linkDeviceWithSamlResponse(@NonNull String samlResponse, @NonNull OnAccountLinkedListener listener) {
        _accountRequestManager.linkDeviceWithSamlResponse(samlResponse, linkCallback(listener));
    }

    /**
     * Keeps the linked account, then refreshes the rights, which now hold the account's.
     */
    private Callback<String> linkCallback(@NonNull final OnAccountLinkedListener listener) {
        return new Callback<String>() {
            @Override
            public void callback(String cryptedMail, int flags, @NonNull ConnectionError error) {
                // On failure the stored account and rights stay as they were, and no rights
                // request is sent.
                if (!ConnectionError.isSuccess(error)) {
                    listener.onAccountLinked(error);
                    return;
                }
                // The account is stored before the rights are asked, so when the listener runs,
                // both the account and the rights reflect the new link.
                _connectionManager.getUserData().setAccount(new Account(cryptedMail));
                refreshRights(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets NO_ERROR even if the rights refresh failed: the link
                        // itself succeeded, and the rights were emptied instead.
                        listener.onAccountLinked(ConnectionError.NO_ERROR);
                    }
                });
            }
        };
    }

    @Override
    public void unlinkDeviceWithUser(@NonNull final OnAccountUnlinkedListener listener) {
        _accountRequestManager.unlinkDevice(new Callback<String>() {
            @Override
            public void callback(String data, int flags, @NonNull final ConnectionError error) {
                if (!ConnectionError.isSuccess(error)) {
                    listener.onAccountUnlinked(error);
                    return;
                }
                // An Account with a null mail is what this class stores for a device with no
                // linked account.
                _connectionManager.getUserData().setAccount(new Account(null));
                refreshRights(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccountUnlinked(ConnectionError.NO_ERROR);
                    }
                });
            }
        });
    }

    @Override
    public void createAccount(@NonNull String mail, @NonNull String password, @NonNull Map<String, Object> parameters, boolean sendMail, @NonNull final OnAccountCreationListener listener) {
        _accountRequestManager.createAccount(mail, password, parameters, sendMail, new Callback<String>() {
            @Override
            public void callback(String data, int flags, @NonNull ConnectionError error) {
                // The error goes straight to the listener; creating an account does not link it or
                // change the stored user data.
                listener.onAccountCreationFinished(error);
            }
        });
    }

    @Override
    public void resetPassword(@NonNull String mail, @NonNull final OnResetPasswordListener listener) {
        _accountRequestManager.resetPassword(mail, new Callback<String>() {
            @Override
            public void callback(String data, int flags, @NonNull ConnectionError error) {
                // Only reports the outcome; the stored user data is not touched.
                listener.onResetPassword(error);
            }
        });
    }

    /**
     * Asks the rights again (network only); without an answer the previous account's rights
     * must not stay, so they are dropped.
     */
    private void refreshRights(@NonNull final Runnable then) {
        _accountRequestManager.updateUserRights(2, new Callback<Void>() {
            @Override
            public void callback(Void data, int flags, @NonNull ConnectionError error) {
                if (!ConnectionError.isSuccess(error)) {
                    // Both sets are emptied together, so after a failed refresh no right from
                    // before remains in either.
                    _connectionManager.getUserData().setRights(Collections.<String>emptySet(), Collections.<String>emptySet());
                }
                // Runs on success and on failure alike, so link and unlink always answer their
                // listener once the rights request calls back.
                then.run();
            }
        });
    }
}
