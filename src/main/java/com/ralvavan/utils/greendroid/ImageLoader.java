package com.ralvavan.utils.greendroid;

/**
 * Loading of remote images.
 */
public class ImageLoader {

    /**
     * Folder where downloaded images are cached.
     */
    public static String CACHE_SDCARD_DIR_PATH;
}
