package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * Gives StoreKit the NextGen kiosk's theme, taken from the application's colours, and the
 * factories of its detail screens.
 */
public class NextGenViewInitializer implements StoreKitViewInitializer {

    @Override
    public void initializeViews(Context context) {
        // The theme is set once per application object; a splash shown again keeps it.
        if (StoreKit.getInstance().getKioskTheme() == null) {
            StoreKit.getInstance().setKioskTheme(new NextGenKioskTheme(context));
        }
        if (StoreKit.getInstance().getIntentFactory() == null) {
            StoreKit.getInstance().setIntentFactory(new NextGenIntentFactory());
            StoreKit.getInstance().setFragmentFactory(new NextGenFragmentFactory());
        }
    }

    private static class NextGenKioskTheme implements KioskThemeInterface {

        private final int _primaryOppositeColor;

        NextGenKioskTheme(Context context) {
            _primaryOppositeColor = ContextCompat.getColor(context, R.color.kiosk_primary_opposite);
        }

        @Override
        public int getPrimaryOppositeColor() {
            return _primaryOppositeColor;
        }
    }
}
