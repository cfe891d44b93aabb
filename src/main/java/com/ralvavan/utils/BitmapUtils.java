package com.ralvavan.utils;

import android.graphics.BitmapFactory;

/**
 * Bitmap sizing helpers.
 */
public class BitmapUtils {

    /**
     * @return the largest power of two that keeps both sides of the decoded image at least the
     *         requested size, from the image size read in the options' bounds pass
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Example: for 4000x3000 asking 1000x750, the halves (2000x1500) still fit at 1 and 2 but
        // not at 4, so the result is 4 and the decode is 1000x750. A zero or negative request
        // gives 1.
        while (reqWidth > 0 && reqHeight > 0 && halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
