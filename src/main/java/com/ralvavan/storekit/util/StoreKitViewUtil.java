package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.Intent;

import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;

/**
 * View helpers of the store screens.
 */
public class StoreKitViewUtil {

    /**
     * The kind of a shared issue (shareByViewType).
     */
    public static final int VIEW_TYPE_ISSUE = 1;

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

    /**
     * Shares an issue: the issue is sold in the application, so the address shared is the
     * application's store page.
     */
    public static void shareIssueType(Activity activity, String issueId) {
        shareByViewType(activity, issueId, VIEW_TYPE_ISSUE,
                StoreKit.getInstance().getSocialSharingData().getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE));
    }
}
