package com.ralvavan.stitch.domain.model.service.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.utils.ServiceLocator;

/**
 * Outcome of a service call. A success is the shared NO_ERROR instance or any error whose type is
 * NoError.
 */
public class ConnectionError {

    /**
     * This error will be used for success responses.
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, "");

    /**
     * Http response code
     */
    private int _httpResponseCode = -1;
    private ConnectionErrorType _type;
    private String _message;
    private String _additionalMessage;
    private Object _internalError;

    /**
     * Default constructor
     */
    public ConnectionError() {
        super();
    }

    public ConnectionError(ConnectionErrorType type, String message, int httpResponseCode) {
        this._type = type;
        this._message = message;
        this._httpResponseCode = httpResponseCode;
    }

    public ConnectionError(ConnectionErrorType type, String message) {
        this(type, message, -1);
    }

    /**
     * @return true if connection was a success.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean isSuccess(@NonNull ConnectionError connectionError) {
        return (connectionError.getType() == ConnectionErrorType.NoError);
    }

    /**
     * @return the type
     */
    @NonNull
    public final ConnectionErrorType getType() {
        return _type;
    }

    /**
     * @param type the type to set
     */
    public final void setType(@NonNull Context context, @NonNull ConnectionErrorType type) {
        this._type = type;
        ConnectionErrorFactoryInterface connectionErrorFactoryInterface = ServiceLocator.getInstance().getService(ConnectionErrorFactoryInterface.class);
        if (connectionErrorFactoryInterface != null) {
            this._message = connectionErrorFactoryInterface.getStringByErrorType(context, type);
        }
    }

    /**
     * True when any http code was recorded (the default is -1), when the type is ServerError503,
     * or when an internal error is attached. A 200 response code also counts.
     */
    public boolean isServerError() {
        return (_httpResponseCode >= 0 || getType() == ConnectionErrorType.ServerError503 || _internalError != null);
    }

    @Nullable
    public Object getInternalError() {
        return _internalError;
    }

    public void setInternalError(@Nullable Object internalError) {
        _internalError = internalError;
    }

    /**
     * @return the message
     */
    @NonNull
    public final String getMessage() {
        return _message;
    }

    /**
     * @return the _additionalMessage
     */
    @Nullable
    public String getAditionalMessage() {
        return _additionalMessage;
    }

    /**
     * @param aditionalMessage the _additionalMessage to set
     */
    public final void setAditionalMessage(@Nullable String aditionalMessage) {
        this._additionalMessage = aditionalMessage;
    }

    /**
     * @return the _httpResponseCode
     */
    public int getHttpResponseCode() {
        return _httpResponseCode;
    }

    /**
     * @param _httpResponseCode the _httpResponseCode to set
     */
    public void setHttpResponseCode(int _httpResponseCode) {
        this._httpResponseCode = _httpResponseCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Output looks like "ConnectionError{ServerError, message, extra}"; empty message parts
        // are left out. The http code and internal error are not printed.
        final StringBuilder stringBuilder = new StringBuilder(128);
        stringBuilder.append("ConnectionError{");
        {
            stringBuilder.append(getType());
            if (!TextUtils.isEmpty(_message)) {
                stringBuilder.append(", ");
                stringBuilder.append(_message);
            }
            if (!TextUtils.isEmpty(_additionalMessage)) {
                stringBuilder.append(", ");
                stringBuilder.append(_additionalMessage);
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field, including the internal error object, so two errors built the same
        // way but with different internal errors differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionError that = (ConnectionError) o;

        if (_httpResponseCode != that._httpResponseCode) return false;
        if (_type != that._type) return false;
        if (_message != null ? !_message.equals(that._message) : that._message != null) return false;
        if (_additionalMessage != null ? !_additionalMessage.equals(that._additionalMessage) : that._additionalMessage != null)
            return false;
        return _internalError != null ? _internalError.equals(that._internalError) : that._internalError == null;

    }

    @Override
    public int hashCode() {
        int result = _type != null ? _type.hashCode() : 0;
        result = 31 * result + (_message != null ? _message.hashCode() : 0);
        result = 31 * result + (_additionalMessage != null ? _additionalMessage.hashCode() : 0);
        result = 31 * result + _httpResponseCode;
        result = 31 * result + (_internalError != null ? _internalError.hashCode() : 0);
        return result;
    }

    /**
     * Each type carries a numeric code. Codes are not ordered and one is negative (-6), so
     * ordinal() and the code must never be mixed up.
     */
    public enum ConnectionErrorType {
        /**
         * This must always be kept in first position
         */
        NoError(0),
        /**
         * Returned when no Internet
         */
        NoConnectionError(1),
        /**
         * Session already exist on server side
         */
        SessionExistError(2),
        /**
         * No sessions..
         */
        NoSessionError(3),
        /**
         * User Session can't be retrieve from database
         */
        UserSessionExistError(4),
        /**
         * Wrong paramerer not coherent...
         */
        BadParameterError(5),
        /**
         * Bad marketplace..
         */
        BadMarketPlaceError(-6),
        /**
         * Bad application ID
         */
        BadApplicationError(6),
        /**
         * Technical Server error
         */
        ServerError(7),
        /**
         * No valid certificate on server
         */
        MissingAppCertificateError(8),
        /**
         * Missing data base to be setted up
         */
        DBError(101),
        /**
         * Action failed by server
         */
        ActionFailedError(102),
        /**
         * Mandatory field missing
         */
        MissingFieldsError(103),
        /**
         * Get a time out. too long to get response
         */
        TimeOutError(104),
        /**
         * Malformated data
         */
        MalformedDataError(105),
        /**
         * Data corrupted
         */
        CorruptFileError(106),
        /**
         * Bad Parameter, really bad parameter
         */
        BadParameter(107),
        /**
         * Impossible to reach the server, not able to .. connect
         */
        NoServerConnectionError(201),
        /**
         * Bad Login
         */
        BadLoginError(202),
        /**
         * Invalid Login
         */
        InvalidLoginError(203),
        /**
         * Password invalid
         */
        InvalidPasswordError(204),
        /**
         * User already exist
         */
        LoginAlreadeyUsedError(205),
        /**
         * User creation is a failed
         */
        UserCreationFailedError(206),
        /**
         * Tried to send a mail yes but a failed
         */
        SendMailFailedError(208),
        /**
         * Max user number for one device
         */
        UserLimitReachedError(209),
        /**
         * User not found
         */
        UserNotFoundError(212),
        /**
         * Device already known on server
         */
        DeviceAlreadyLinkedError(216),
        /**
         * Bundle already exist
         */
        BundleIdAlreadyUsedError(301),
        /**
         * Application name already exist
         */
        AppNameAlreadyUsedError(302),
        /**
         * We don't have such Application
         */
        NoAppFoundError(303),
        /**
         * Title not found by the 3 int server side
         */
        NoTitleFoundError(304),
        /**
         * Issue not found on server side
         */
        IssueNotFoundError(305),
        /**
         * No product to create with this issue
         */
        AddIssueNoProductFoundError(306),
        /**
         * Remote issue not found while another issue have this product ID
         */
        ProductAlreadySetError(307),
        /**
         * Code 308.
         */
        TypeOfIssueAlreadyExistsError(308),
        /**
         * The issue IDf is not acquired by the user so it can't be reloaded
         */
        IssueNotAcquiredError(309),
        /**
         * The issue is not part of the application
         */
        IssueNotPartOfApplicationError(310),
        /**
         * The source Id is not linked to a source or we can't find te source from this id
         */
        NoSourceFoundError(311),
        /**
         * Send manifest with mendatory field missing
         */
        MarlformedBundleError(312),
        /**
         * The Manifest send is valid, but the signature embed isn't valid
         */
        ManifestMismatchError(401),
        /**
         * The receipt have been already used
         */
        ReceiptAlreadyUsedError(403),
        /**
         * Code 500.
         */
        LocationUnavailable(500),
        /**
         * Voucher name already in use
         */
        VoucherAlreadyUsedError(601),
        /**
         * VoucherCode is Bad, the user don't have this issueId on database
         */
        BadVoucherCodeError(602),
        /**
         * The Voucher code I given is not for this app.
         */
        VoucherWrongApplication(604),
        /**
         * The payload I have is not good, missing argument ...
         */
        MalformedVoucherError(605),
        /**
         * Impossible to delete an inexisting asset
         */
        NoAssetFound(701),
        /**
         * If icon asset number limit is 10, and you have already 10 icons
         */
        LimitReached(702),
        /**
         * The Date of obsolencence is already set on the asset
         */
        ExpirationDateReached(703),
        /**
         * The asset you are trying to add is obsolete, you can't...
         */
        ObsoleteAsset(704),
        /**
         * No Asset Type found on server side from this assetType parser side
         */
        NoAssetTypeFound(705),
        /**
         * Asset already linked to resource
         */
        AssetAlreadyLinked(706),
        /**
         * Impossible to access the URL
         */
        ConnectionCouldNotBeEstablishedError(999),
        /**
         * Unknown error happen !
         */
        UnknownError(1000),
        /**
         * Something happen with the product
         */
        UnknownProductError(2000),
        /**
         * Alert the user that he canceled the StoreKit dialog
         */
        UserCancelNoError(2001),
        /**
         * We have no titles to see in the shelf
         */
        NoTitlesError(2002),
        /**
         * We have no issues available to be seen
         */
        NoIssuesError(2003),
        /**
         * Do not retrieve connected assets
         */
        DemoEnable(2004),
        /**
         * One or more of the parameters had an invalid value or an required parameter was missing from the request.
         */
        MissingInitializationError(2005),
        /**
         * A parameter data field input was decoded with an incorrect type
         */
        DecodedResponseError(2006),
        /**
         * Error while buying a bought product
         */
        IssueAlreadyBoughtError(2007),
        /**
         * Error while buying a bought subscription product
         */
        SubscriptionAlreadyBoughtError(2008),
        /**
         * Error while restoring no transactions
         */
        NoTransactionsToRestore(2009),
        /**
         * Error when retrieving products sku
         */
        InAppProductSkuError(2010),
        /**
         * Consumable product bought multiple times
         */
        ConsumableAlreadyBoughtError(2011),
        /**
         * We have no categories to see in the shelf
         */
        NoCategoriesError(2012),
        /**
         * Something happen with the push server
         */
        PushServiceError(2020),
        /**
         * Indicates that Google Play services is missing or unavailable on this device.
         */
        PushServiceMissing(2021),
        /**
         * Indicates that Google Play services is out of date on this device.
         */
        PushServiceUpdateRequired(2022),
        /**
         * Indicates that Google Play services is disabled on this device.
         */
        PushServiceDisabled(2023),
        /**
         * Indicates that registration_ids is invalid
         */
        PushServiceInvalid(2024),
        /**
         * Server is not up and running.
         */
        ServerError503(2025);

        /**
         * Numeric code; getConnectionErrorType maps it back to a type.
         */
        private final int _connectionError;

        ConnectionErrorType(int connectionError) {
            _connectionError = connectionError;
        }

        /**
         * Linear search over all values. Unknown codes map to UnknownError rather than null.
         */
        public static ConnectionErrorType getConnectionErrorType(int errorValue) {
            for (ConnectionErrorType type : values()) {
                if (type._connectionError == errorValue) {
                    return type;
                }
            }
            return UnknownError;
        }

        public int getConnectionError() {
            return _connectionError;
        }
    }
}
