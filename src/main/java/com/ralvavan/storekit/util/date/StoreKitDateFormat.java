package com.ralvavan.storekit.util.date;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Dates as the store's cells show them, in the user's locale.
 */
public class StoreKitDateFormat {

    /**
     * @return the date in the medium format of the device's settings, "" when there is none
     */
    public static String customFormat(Context context, Date date) {
        // The format is taken at each call, so it follows a change of the device's date settings.
        return date == null ? "" : DateFormat.getMediumDateFormat(context).format(date);
    }
}
