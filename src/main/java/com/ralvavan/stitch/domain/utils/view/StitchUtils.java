package com.ralvavan.stitch.domain.utils.view;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Device;

import java.util.Map;

/**
 * Device helpers of the store.
 */
public class StitchUtils {

    /**
     * @return true on a phone, false on a tablet
     */
    public static boolean isSmartphone(Context context) {
        // Any device kind other than PHONE counts as a tablet.
        return Device.getDeviceType(context) == Device.DeviceType.PHONE;
    }

    /**
     * @param widgetInfo a widget of the server, whose "heights" give its height per device kind
     *                   ({"phone": 200, "tablet": 300})
     * @return the widget's height on this device, in dips; 0 when none is given
     */
    public static int parseHeights(Context context, Map<String, Object> widgetInfo) {
        Map<String, Object> heights = CollectionsUtils.optHashMapFromMap(widgetInfo, "heights", null);
        // No "heights" map, or no entry for this device's kind, gives 0.
        return CollectionsUtils.optIntFromMap(heights, isSmartphone(context) ? "phone" : "tablet", 0);
    }
}
