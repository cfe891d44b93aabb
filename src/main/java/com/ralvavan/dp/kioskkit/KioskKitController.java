package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.connection.model.certificate.Certificate;
import com.ralvavan.dp.connection.request.manager.ApplicationRequestManager;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the kiosk kit: opens the connection to the kiosk server once (certificate,
 * session, device registration) and tells every caller when it is there.
 */
public class KioskKitController {

    /**
     * Issues may be downloaded part by part.
     */
    public static boolean MULTI_PART_ACCESS = false;
    /**
     * Issues are read by streaming their single-part content instead of the best source.
     */
    public static boolean FORCE_STREAMING = false;

    private static Handler sHandler;
    private static KioskKitController sInstance;

    private final Context _context;
    private final ConnectionManager _connectionManager;
    private boolean _initialized;
    /**
     * Callers waiting for the handshake under way; null when none is under way.
     */
    private List<OnConnectionEstablishedListener> _pendingListeners;

    /**
     * Makes the handler the kit answers on, on the main thread.
     */
    public static synchronized void initHandler() {
        if (sHandler == null) {
            // Bound to the main looper, so posts run on the main thread whichever thread calls the
            // kit.
            sHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static synchronized KioskKitController getInstance(Context context) {
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            initHandler();
            // The handler is made first, so it exists before any isInitialized call can post to
            // it.
            sInstance = new KioskKitController(context.getApplicationContext());
        }
        return sInstance;
    }

    private KioskKitController(Context context) {
        _context = context;
        _connectionManager = ConnectionManager.getInstance(context);
    }

    /**
     * Calls the listener once, on the main thread, when the connection is established (NO_ERROR)
     * or could not be (the error). The first call starts the handshake; a failed one is tried
     * again by the next call.
     */
    public void isInitialized(@NonNull final OnConnectionEstablishedListener listener) {
        if (_initialized) {
            // Posted rather than called inline, so the listener never runs inside the caller's own
            // call.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionEtablished(ConnectionError.NO_ERROR);
                }
            });
            return;
        }
        // A handshake is already under way. The listener joins it and hears the same result, and
        // no second handshake starts.
        if (_pendingListeners != null) {
            _pendingListeners.add(listener);
            return;
        }
        // The list exists before the first request is sent, so calls made while it runs join it.
        _pendingListeners = new ArrayList<OnConnectionEstablishedListener>();
        _pendingListeners.add(listener);

        final ApplicationRequestManager requestManager = new ApplicationRequestManager(_connectionManager);
        requestManager.getCertificate(new Callback<Certificate>() {
            @Override
            public void callback(Certificate certificate, int flags, @NonNull ConnectionError error) {
                // When the certificate fails, registration is never tried and the certificate's
                // error is reported.
                if (!ConnectionError.isSuccess(error)) {
                    onHandshakeFinished(error);
                    return;
                }
                // The device registration opens the session first.
                requestManager.registerDevice(new Callback<Void>() {
                    @Override
                    public void callback(Void data, int flags, @NonNull ConnectionError error) {
                        onHandshakeFinished(error);
                    }
                });
            }
        });
    }

    private void onHandshakeFinished(ConnectionError error) {
        // Set before any listener runs, so a listener that checks the state sees this result. On
        // failure it stays false, and the next isInitialized starts over.
        _initialized = ConnectionError.isSuccess(error);
        List<OnConnectionEstablishedListener> listeners = _pendingListeners;
        // Cleared before the loop, so a listener that calls isInitialized starts a new handshake
        // instead of adding to the list being walked.
        _pendingListeners = null;
        for (OnConnectionEstablishedListener listener : listeners) {
            listener.onConnectionEtablished(error);
        }
    }

    /**
     * @return whether the handshake with the server succeeded
     */
    public boolean isKioskKitControllerInitialized() {
        return _initialized;
    }

    @Nullable
    public IdentityProviderData getIdentityProviderData() {
        Certificate certificate = _connectionManager.getCertificate();
        // Null until getCertificate has stored a certificate.
        return certificate != null ? certificate.getIdentityProviderData() : null;
    }

    public boolean isLinked() {
        return _connectionManager.getUserData().isLinked();
    }

    @NonNull
    public SocialSharingData getSocialSharingData() {
        return ConnectionHelper.getInstance(_context).getSocialSharingData();
    }

    /**
     * Redeems a voucher code. On success the user's rights are asked again before the listener
     * hears of the granted issue, so they hold it.
     */
    public void useVoucher(@NonNull String voucherCode, @NonNull final KioskKitVoucherListener listener) {
        if (!_initialized) {
            // Refused before the handshake succeeded, without asking the server. No issue is known
            // yet, so the issue id is null.
            listener.onUseVoucherFailed(null, _connectionManager.getConnectionError(ConnectionError.ConnectionErrorType.MissingInitializationError.getConnectionError()));
            return;
        }
        final ConnectionHelper connectionHelper = ConnectionHelper.getInstance(_context);
        connectionHelper.useVoucher(voucherCode, new VoucherListener() {
            @Override
            public void onVoucherFinished(final String issueStoreId, ConnectionError connectionError) {
                if (!ConnectionError.isSuccess(connectionError)) {
                    listener.onUseVoucherFailed(issueStoreId, connectionError);
                    return;
                }
                connectionHelper.updateUserRights(new UpdateUserRightsListener() {
                    @Override
                    public void onUserRightsUpdated(boolean success) {
                        // Completion is reported whatever the rights update returns.
                        listener.onUseVoucherCompleted(issueStoreId);
                    }
                });
            }
        });
    }
}
