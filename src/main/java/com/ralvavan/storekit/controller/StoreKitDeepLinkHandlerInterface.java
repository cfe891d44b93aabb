package com.ralvavan.storekit.controller;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

/**
 * Opens the screen that a link of the store (a widget's reference) points at.
 */
public interface StoreKitDeepLinkHandlerInterface {

    /**
     * @return true when a screen was opened for the link
     */
    boolean handle(Context context, StitchWidgetType type, String reference);
}
