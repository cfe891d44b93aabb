package com.ralvavan.framework.utils.datetime;

/**
 * Time helpers.
 */
public class DateTimeUtils {

    /**
     * @param offset milliseconds to add to this device's clock to get the server's
     * @return the current UTC time in milliseconds since the epoch, as the server counts it
     */
    public static long getUTCTimeWithOffset(long offset) {
        // Example: a device clock of 1000 with offset 250 gives 1250.
        return System.currentTimeMillis() + offset;
    }
}
