/*
 * Turns a store link to an issue, title or category into a start of the detail screen, whose
 * intent StoreKit's intent factory makes, and tells the caller whether it took the link.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.presenter.WidgetTypeMapper;

/**
 * Opens the detail screen of an issue, title or category that a store link points at.
 */
public class NextGenDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {

    @Override
    public boolean handle(Context context, StitchWidgetType type, String reference) {
        // An empty reference or any other widget type is not handled and returns false.
        if (TextUtils.isEmpty(reference)
                || (type != StitchWidgetType.ISSUE && type != StitchWidgetType.TITLE && type != StitchWidgetType.CATEGORY)) {
            return false;
        }
        Intent detailActivityIntent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(context);
        // Same keys as NextGenDetailActivity's EXTRA_ITEM_ID and EXTRA_ITEM_CLASS; the model class
        // goes in as a Serializable.
        detailActivityIntent.putExtra("EXTRA_ITEM_ID", reference);
        detailActivityIntent.putExtra("EXTRA_ITEM_CLASS", WidgetTypeMapper.getModelClass(type));
        context.startActivity(detailActivityIntent);
        return true;
    }
}
