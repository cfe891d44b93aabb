package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * What the buttons of a highlighted issue need: its title, and the actions the user may take on
 * it.
 */
public interface SKHighlightButtonsControllerInterface {

    /**
     * The title has subscription offers the user does not have yet.
     */
    int ACTION_SUBSCRIBE = 1;

    /**
     * The title is given with 0 actions when it failed to load or when it is null.
     */
    interface TitleListener {
        /**
         * Called with the cached title first when there is one, then with the server's.
         *
         * @param actionAuthorisation the actions allowed on the title (ACTION_* bits)
         */
        void onTitleGot(Title title, int actionAuthorisation, ConnectionError connectionError);
    }

    /**
     * Subscription products are asked only after a title has loaded.
     */
    void getTitle(@NonNull String titleBundleId, @NonNull TitleListener listener);
}
