package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;

import java.util.Map;

/**
 * View helpers of the store screens.
 */
public class StoreKitViewUtil {

    /**
     * The kind of a shared issue (shareByViewType).
     */
    public static final int VIEW_TYPE_ISSUE = 1;

    /**
     * Keys of the cover size in a title's metadata.
     */
    public static final String METADATA_COVER_WIDTH = "coverWidth";
    public static final String METADATA_COVER_HEIGHT = "coverHeight";

    /**
     * The width to height ratio of covers when the metadata gives none (portrait magazine).
     */
    public static final float DEFAULT_COVER_RATIO = 0.75f;

    /**
     * Offers the apps that share text to send the store address of an item.
     *
     * @param item     the shared item, null for the application itself
     * @param viewType the kind of the shared item, 0 for the application itself
     * @param url      the item's address in the store, shared after the name of an issue
     */
    public static void shareByViewType(Activity activity, Object item, int viewType, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Only an IssueKiosk gets its name on the line before the address. Any other item, and
        // null, shares the address alone.
        shareIntent.putExtra(Intent.EXTRA_TEXT, item instanceof IssueKiosk ? ((IssueKiosk) item).getName() + "\n" + url : url);
        // The chooser asks the user for the sharing app each time and is titled with the share
        // action's string.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.action_share)));
    }

    /**
     * Shares an issue, named as its detail shows it (the issue the detail has cached): the issue is
     * sold in the application, so the address shared is the application's store page.
     */
    public static void shareIssueType(final Activity activity, String issueId) {
        // The address shared is the application's store page, the same for every issue. The issue
        // only adds its name before it.
        StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager().retrieveIssueKiosk(issueId, 1, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                shareByViewType(activity, issueKiosk, VIEW_TYPE_ISSUE,
                        StoreKit.getInstance().getSocialSharingData().getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE));
            }
        });
    }

    /**
     * @return the width to height ratio of the covers the metadata gives the size of, 0 when it
     * gives none (e.g. width 600, height 800 gives 0.75)
     */
    public static float getRatioDimensions(Map<String, String> metadata) {
        if (metadata == null) {
            return 0;
        }
        try {
            // A missing key hands parseFloat a null, which throws NullPointerException. That and
            // unreadable text both give 0.
            float width = Float.parseFloat(metadata.get(METADATA_COVER_WIDTH));
            float height = Float.parseFloat(metadata.get(METADATA_COVER_HEIGHT));
            // Zero or negative sizes give 0 rather than a zero or negative ratio. "NaN" also fails
            // both comparisons.
            return width > 0 && height > 0 ? width / height : 0;
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param ratio the covers' width to height ratio, 0 for the default one
     * @return the size in pixels of one cell of a grid of nbColumns over the width: the cover and
     * the title and subtitle rows under it
     */
    public static Point getGridItemSizeFromWidth(Context context, int nbColumns, int width, float ratio) {
        // Integer division leaves the remaining pixels unused, e.g. width 1000 over 3 columns
        // gives 333 each. Fewer than 1 column counts as 1.
        int itemWidth = width / Math.max(1, nbColumns);
        // Height is width over ratio, e.g. 333 wide at the default 0.75 gives 444.
        int coverHeight = Math.round(itemWidth / (ratio > 0 ? ratio : DEFAULT_COVER_RATIO));
        // Both text rows always count, at their fixed resource heights.
        int textHeight = context.getResources().getDimensionPixelSize(R.dimen.cellview_title_height)
                + context.getResources().getDimensionPixelSize(R.dimen.cellview_subtitle_height);
        return new Point(itemWidth, coverHeight + textHeight);
    }
}
