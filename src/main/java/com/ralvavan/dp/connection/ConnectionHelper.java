package com.ralvavan.dp.connection;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.request.manager.AccountRequestManager;
import com.ralvavan.dp.connection.request.manager.StitchRequestManager;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener;

import java.util.Locale;

/**
 * One-call access to the kiosk server for the app's screens: sharing settings, user rights,
 * vouchers.
 */
public class ConnectionHelper {

    private static ConnectionHelper sInstance;

    private final Context _context;
    private final ConnectionManager _connectionManager;
    private final AccountRequestManager _accountRequestManager;

    public static synchronized ConnectionHelper getInstance(Context context) {
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            sInstance = new ConnectionHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private ConnectionHelper(Context context) {
        _context = context;
        // The ConnectionManager is looked up once, so this helper keeps the manager that existed
        // when the helper was made.
        _connectionManager = ConnectionManager.getInstance(context);
        _accountRequestManager = new AccountRequestManager(_connectionManager);
    }

    /**
     * @return the sharing settings of the server's certificate; sharing disabled before the
     * connection is established
     */
    @NonNull
    public SocialSharingData getSocialSharingData() {
        Certificate certificate = _connectionManager.getCertificate();
        return certificate != null ? certificate.getSocialSharingData() : new SocialSharingData(null);
    }

    /**
     * Asks the server for the user's rights again (network only).
     */
    public void updateUserRights(@NonNull final UpdateUserRightsListener listener) {
        // Flags 2 set the network bit without the cache bit, so the listener gets only the
        // server's answer.
        _accountRequestManager.updateUserRights(2, new Callback<Void>() {
            @Override
            public void callback(Void data, int flags, @NonNull ConnectionError error) {
                // true only on success; the error itself is not passed on.
                listener.onUserRightsUpdated(ConnectionError.isSuccess(error));
            }
        });
    }

    /**
     * Redeems a voucher code; the listener gets the id of the granted issue, or the server's error.
     */
    public void useVoucher(@NonNull String voucherCode, @NonNull VoucherListener listener) {
        _accountRequestManager.useVoucher(voucherCode, listener);
    }

    /**
     * Asks the server for the store front ("stitch") of the key in the given language.
     */
    public void getStitchWithKeyAndLocale(@NonNull String stitchKey, @NonNull Locale locale, @NonNull StitchInfoListener listener) {
        // Only the language is sent, e.g. a French (Canada) locale sends "fr".
        new StitchRequestManager(_connectionManager).getStitch(stitchKey, locale.getLanguage(), listener);
    }

    /**
     * Asks the server for every language of the store front ("stitch") of the key (the store
     * fronts without their widgets).
     */
    public void getLocalizedStitchWithKey(@NonNull String stitchKey, @NonNull StitchInfoListener listener) {
        new StitchRequestManager(_connectionManager).getLocalizedStitches(stitchKey, listener);
    }
}
