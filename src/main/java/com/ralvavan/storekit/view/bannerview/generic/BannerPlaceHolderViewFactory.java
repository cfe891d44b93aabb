/*
 * Supplies the drawable a banner shows while it waits. Each request is handed to the StoreKit
 * singleton with the caller's context, so the placeholder's look is decided there.
 */
package com.ralvavan.storekit.view.bannerview.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.storekit.StoreKit;

/**
 * Banners wait with StoreKit's banner placeholder, tinted with the theme.
 */
public class BannerPlaceHolderViewFactory implements BannerPlaceHolderViewFactoryInterface {

    @Override
    public Drawable create(Context context) {
        return StoreKit.getInstance().getBannerPlaceHolderView(context);
    }
}
