package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Where bitmaps that are no longer shown are kept to be drawn into again.
 */
public class BitmapBin {

    public interface BitmapBinImpl {

        /**
         * @return a bitmap of that size and config, reused when one is kept
         */
        @NonNull
        Bitmap claim(int width, int height, @NonNull Bitmap.Config config);

        /**
         * After offering, the caller must not use the bitmap: claim may hand it out and it may be
         * drawn into.
         */
        void offer(@NonNull Bitmap bitmap);

        /**
         * Lets go of every kept bitmap.
         */
        void gc();
    }
}
