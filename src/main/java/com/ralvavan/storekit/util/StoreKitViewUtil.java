package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.kiosk.R;

/**
 * View helpers of the store screens.
 */
public class StoreKitViewUtil {

    /**
     * Offers the apps that share text to send the store address of an item.
     *
     * @param item     the shared item, null for the application itself
     * @param viewType the kind of the shared item, 0 for the application itself
     * @param url      the item's address in the store
     */
    public static void shareByViewType(Activity activity, Object item, int viewType, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.action_share)));
    }
}
