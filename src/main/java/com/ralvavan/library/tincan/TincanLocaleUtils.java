package com.ralvavan.library.tincan;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Language tags for the texts of xAPI statements.
 */
public class TincanLocaleUtils {

    /**
     * The tag of the device's language, e.g. "fr-FR", or "und" when the language is unknown.
     */
    public static String makeDefaultLanguageTag() {
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getLanguage())) {
            // "und" is the BCP 47 tag for an undetermined language.
            return "und";
        }
        // Example: French in France gives "fr-FR"; French with no country gives "fr".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
