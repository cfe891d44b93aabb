package com.ralvavan.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files of a downloaded document for reading. A document without DRM is read as it is
 * stored.
 */
public class InputStreamFactory {

    private static InputStreamFactory sInstance;

    public static synchronized InputStreamFactory getInstance() {
        if (sInstance == null) {
            sInstance = new InputStreamFactory();
        }
        return sInstance;
    }

    public InputStream createInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
}
