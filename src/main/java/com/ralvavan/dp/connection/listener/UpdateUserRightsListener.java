package com.ralvavan.dp.connection.listener;

/**
 * Told when the user's rights (acquired issues and titles) have been asked again from the server.
 */
public interface UpdateUserRightsListener {

    /**
     * success is false when the rights could not be asked again.
     */
    void onUserRightsUpdated(boolean success);
}
