/*
 * Turns kiosk-server error codes or error types into ConnectionError objects that carry a message
 * for the user, read from the app's string resources. A numeric code is first mapped to a
 * ConnectionErrorType, then goes through the type overload, which looks the message up in
 * getStringByErrorType with the held context. One shared instance lives in a static field and is
 * handed out by a synchronized getInstance. Several types share one message, NoError gets an empty
 * one, and any type not listed falls back to the generic unknown message.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.stitch.domain.model.service.error.ConnectionErrorFactoryInterface;

/**
 * Makes the connection errors of the kiosk server's codes, with the message shown to the user.
 */
public class ConnectionErrorFactory implements ConnectionErrorFactoryInterface {

    /**
     * Shared instance; only read and replaced inside the synchronized getInstance.
     */
    private static ConnectionErrorFactory sInstance;

    /**
     * Always the application context, because getInstance passes getApplicationContext.
     */
    private final Context _context;

    public static synchronized ConnectionErrorFactory getInstance(Context context) {
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            // The contexts are compared by reference, so a different application context object
            // replaces the instance.
            sInstance = new ConnectionErrorFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    private ConnectionErrorFactory(Context context) {
        _context = context;
    }

    @Override
    public ConnectionError getError(int serverErrorCode) {
        // For example, a server code whose type is TimeOutError yields an error holding the
        // connection_error_timeout text.
        return getError(ConnectionErrorType.getConnectionErrorType(serverErrorCode));
    }

    @Override
    public ConnectionError getError(ConnectionErrorType errorType) {
        // Errors built here carry no numeric code; the three-argument overload keeps the one
        // given.
        return new ConnectionError(errorType, getStringByErrorType(_context, errorType));
    }

    @Override
    public ConnectionError getError(ConnectionErrorType errorType, int errorCode) {
        return new ConnectionError(errorType, getStringByErrorType(_context, errorType), errorCode);
    }

    /**
     * Resolves with the context argument rather than the field; the getError overloads pass the
     * field.
     */
    @Override
    public String getStringByErrorType(Context context, ConnectionErrorType connectionErrorType) {
        switch (connectionErrorType) {
            // An empty message, so a non-error shows no text.
            case NoError:
                return "";
            case NoConnectionError:
                return context.getString(R.string.connection_error_no_connection);
            case NoServerConnectionError:
            case ConnectionCouldNotBeEstablishedError:
            case ServerError503:
                return context.getString(R.string.connection_error_server_unreachable);
            case TimeOutError:
                return context.getString(R.string.connection_error_timeout);
            case NoSessionError:
            case SessionExistError:
            case UserSessionExistError:
                return context.getString(R.string.connection_error_session);
            case BadLoginError:
            case InvalidLoginError:
            case InvalidPasswordError:
            case UserNotFoundError:
                return context.getString(R.string.connection_error_login);
            case MissingFieldsError:
                return context.getString(R.string.connection_error_missing_fields);
            case LoginAlreadeyUsedError:
                return context.getString(R.string.connection_error_login_used);
            case SendMailFailedError:
                return context.getString(R.string.connection_error_send_mail);
            case IssueNotAcquiredError:
                return context.getString(R.string.connection_error_issue_not_acquired);
            case VoucherAlreadyUsedError:
                return context.getString(R.string.connection_error_voucher_used);
            case BadVoucherCodeError:
                return context.getString(R.string.connection_error_voucher_bad);
            case VoucherWrongApplication:
                return context.getString(R.string.connection_error_voucher_wrong_application);
            case MalformedVoucherError:
                return context.getString(R.string.connection_error_voucher_malformed);
            case ReceiptAlreadyUsedError:
                return context.getString(R.string.connection_error_receipt_used);
            case AddIssueNoProductFoundError:
                return context.getString(R.string.connection_error_no_product);
            case ServerError:
            case DBError:
            case ActionFailedError:
            case DecodedResponseError:
            case MissingAppCertificateError:
            case BadApplicationError:
            case BadMarketPlaceError:
                return context.getString(R.string.connection_error_server);
            // Any type not listed above, including ones added to the enum later, gets the
            // unknown-error message.
            default:
                return context.getString(R.string.connection_error_unknown);
        }
    }
}
