package com.ralvavan.stitch.presentation.view.bannerview.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Makes the drawable shown in a banner while its image loads.
 */
public interface BannerPlaceHolderViewFactoryInterface {

    /**
     * Gives the placeholder drawable for a banner in the given context.
     */
    Drawable create(Context context);
}
