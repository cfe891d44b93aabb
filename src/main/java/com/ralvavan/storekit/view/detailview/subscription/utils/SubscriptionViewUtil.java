/*
 * Fetches the subscription products of a title through the kit's subscription presentation, lists
 * them in a dialog and buys the one picked. displaySubscription asks for the products, and its
 * callback shows a toast on error or on an empty list; otherwise it builds one label per product
 * and opens a dialog whose item click passes the chosen product to subscribe. subscribe casts the
 * context to an Activity and starts the purchase. On completion it sends a tracking event of type
 * EVENT_TYPE_SUBSCRIBED; on failure it shows the error unless the user cancelled. The lazily
 * created single instance holds no state of its own.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.utils.ServiceLocator;

import java.util.List;

/**
 * The subscription offers of a title, shown from a store screen: picking one buys it through the
 * subscription presentation, whose listeners (the screens showing the title's issues) refresh.
 */
public class SubscriptionViewUtil {

    /**
     * Event type of a subscription bought (tracking).
     */
    public static final int EVENT_TYPE_SUBSCRIBED = 6;

    private static SubscriptionViewUtil sInstance;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized SubscriptionViewUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SubscriptionViewUtil();
        }
        return sInstance;
    }

    /**
     * Shows the title's offers in a dialog; a title with none, or offers that could not be
     * loaded, are told in a message.
     *
     * @param context      the activity of the screen
     * @param fromViewName the screen the offers are shown from, for tracking
     */
    public void displaySubscription(@NonNull final Context context, @NonNull String titleBundleId, final String fromViewName) {
        final SubscriptionPresentationInterface presentation = StoreKit.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        presentation.retrieveSubscriptionProducts(titleBundleId, new Callback<List<Product>>() {
            @Override
            public void callback(final List<Product> products, int flags, @NonNull ConnectionError error) {
                // The error is checked before the products, so a failed call shows its message
                // even if a list came with it.
                if (!ConnectionError.isSuccess(error)) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                } else if (products == null || products.isEmpty()) {
                    Toast.makeText(context, R.string.subscription_none, Toast.LENGTH_LONG).show();
                } else {
                    // Labels are built in product order, so the dialog's row index maps straight
                    // back to a product: tapping the third row gives which = 2 and buys
                    // products.get(2).
                    String[] offers = new String[products.size()];
                    for (int i = 0; i < offers.length; i++) {
                        offers[i] = context.getString(R.string.subscription_offer, products.get(i).getName(), products.get(i).getPrice());
                    }
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.subscription_dialog_title)
                            .setItems(offers, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The product list and presentation captured by the callback
                                    // are reused here, so the purchase goes through the same
                                    // presentation that listed the offers.
                                    subscribe(context, presentation, products.get(which), fromViewName);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        });
    }

    private void subscribe(final Context context, SubscriptionPresentationInterface presentation, Product product, final String fromViewName) {
        // The context must be an Activity; a plain context passes the listing step and only fails
        // at this cast, once an offer is tapped.
        presentation.subscribe((Activity) context, product, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String itemId, String transactionId) {
                KioskElementEvent event = ServiceLocator.getInstance().getService(KioskElementEvent.class);
                // Tracking is skipped unless both the event service is registered and the
                // controller factory exists; the purchase itself still counts as done.
                if (event != null && StoreKit.getInstance().getStoreKitControllerFactory() != null) {
                    // The event taken from the service locator is filled in place: the bought
                    // item's id as reference and the screen the offers came from.
                    event.setReference(itemId).setCurrentViewName(fromViewName).setType(EVENT_TYPE_SUBSCRIBED);
                    StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController().onTrackEvent(event);
                }
            }

            @Override
            public void onPurchaseFailed(String itemId, ConnectionError connectionError, boolean isPurchaseCancelled) {
                // A purchase the user cancelled ends quietly; other failures show the error's
                // message.
                if (!isPurchaseCancelled) {
                    Toast.makeText(context, connectionError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
