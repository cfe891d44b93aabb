/*
 * Runs StoreKit's view set-up: on the first call it gives the shared StoreKit object its theme,
 * factories, link handler and placeholders, then on every call registers StoreKit's widget factory
 * in the service locator. The theme is a private class holding four colours read from the
 * application's resources.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * Gives StoreKit the NextGen kiosk's theme, taken from the application's colours, its factories
 * (intents, fragments, store widgets), its link handler and its placeholders.
 */
public class NextGenViewInitializer implements StoreKitViewInitializer {

    @Override
    public void initializeViews(Context context) {
        // The theme is set once per application object; a splash shown again keeps it.
        StoreKit storeKit = StoreKit.getInstance();
        // The theme doubles as the sign of a finished set-up: all seven settings are made
        // together, so once it is set none of them is replaced on later calls.
        if (storeKit.getKioskTheme() == null) {
            storeKit.setKioskTheme(new NextGenKioskTheme(context));
            storeKit.setIntentFactory(new NextGenIntentFactory());
            storeKit.setFragmentFactory(new NextGenFragmentFactory());
            storeKit.setDeepLinkHandler(new NextGenDeepLinkHandler());
            storeKit.setStoreKitWidgetFactory(new NextGenWidgetFactory());
            storeKit.setRoundItemPlaceHolderView(ContextCompat.getDrawable(context, R.drawable.placeholder_round_item));
            storeKit.setSquareItemPlaceHolderView(ContextCompat.getDrawable(context, R.drawable.placeholder_square_item));
        }
        // the store fronts' screens take their widgets' views from the locator
        ServiceLocator.getInstance().register(WidgetFactoryInterface.class, storeKit.getStoreKitWidgetFactory());
    }

    /**
     * Colours are read once, when the theme is made, and kept as plain ints for as long as
     * StoreKit holds the theme.
     */
    private static class NextGenKioskTheme implements KioskThemeInterface {

        private final int _primaryOppositeColor;
        private final int _primaryTitleColor;
        private final int _primarySubtitleColor;
        private final int _primaryDarkColor;

        NextGenKioskTheme(Context context) {
            // NextGenDetailActivity uses this colour for its toolbar title and to tint the up
            // arrow; the title and subtitle colours come from the cell resources.
            _primaryOppositeColor = ContextCompat.getColor(context, R.color.kiosk_primary_opposite);
            _primaryTitleColor = ContextCompat.getColor(context, R.color.kiosk_cell_title);
            _primarySubtitleColor = ContextCompat.getColor(context, R.color.kiosk_cell_subtitle);
            _primaryDarkColor = ContextCompat.getColor(context, R.color.kiosk_primary_dark);
        }

        @Override
        public int getPrimaryOppositeColor() {
            return _primaryOppositeColor;
        }

        @Override
        public int getPrimaryTitleColor() {
            return _primaryTitleColor;
        }

        @Override
        public int getPrimarySubtitleColor() {
            return _primarySubtitleColor;
        }

        @Override
        public int getPrimaryDarkColor() {
            return _primaryDarkColor;
        }
    }
}
