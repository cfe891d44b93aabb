// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk.utils;

import com.zaltero.gsdk.PDFException;

import java.io.File;

/**
 * A file that documents are read from. Making one needs no licence: it only checks that the file
 * can be read (mode 1).
 */
public class FileHandler {

    public static final int FILEMODE_READONLY = 1;

    private long _handle;

    /** Wraps a handle of the native side; reached by reflection. */
    private FileHandler(long handle) {
        _handle = handle;
    }

    public static FileHandler create(String path, int mode) throws PDFException {
        if (path == null || mode != FILEMODE_READONLY) {
            throw new PDFException(PDFException.ERRCODE_PARAM);
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new PDFException(PDFException.ERRCODE_FILE);
        }
        return new FileHandler(file.getAbsolutePath().hashCode() | 1L);
    }

    public long getHandle() {
        return _handle;
    }

    public void release() {
        _handle = 0;
    }
}
