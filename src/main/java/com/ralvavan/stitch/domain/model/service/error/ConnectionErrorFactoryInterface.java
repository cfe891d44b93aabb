package com.ralvavan.stitch.domain.model.service.error;

import android.content.Context;

/**
 * Builds ConnectionError instances and their user-facing text; looked up through the
 * ServiceLocator by ConnectionError.setType.
 */
public interface ConnectionErrorFactoryInterface {

    /**
     * Return a ConnectionError object from stitch error id
     *
     * @param serverErrorCode error number received by stitch
     */
    ConnectionError getError(int serverErrorCode);

    /**
     * Return a ConnectionError object from ConnectionErrorType, with and empty additional message.
     *
     * @param errorType enum type
     */
    ConnectionError getError(ConnectionError.ConnectionErrorType errorType);

    /**
     * Same as the type-only overload but also records a numeric code.
     */
    ConnectionError getError(ConnectionError.ConnectionErrorType errorType, int errorCode);


    /**
     * Localized message shown to the user for a given type.
     */
    String getStringByErrorType(Context context, ConnectionError.ConnectionErrorType connectionErrorType);
}
