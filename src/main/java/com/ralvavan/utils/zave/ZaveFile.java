package com.ralvavan.utils.zave;

import java.io.File;
import java.io.IOException;

/**
 * The local folder of one zave (an issue archive), which records whether all its files are on
 * disk with a marker file.
 */
public class ZaveFile {

    private static final String DOWNLOADED_MARKER = ".downloaded";

    private File _marker;

    /**
     * @param path the zave's local folder
     * @param drm  the zave's DRM; telling whether the files are on disk does not need it
     */
    public ZaveFile(String path, String drm) {
        _marker = new File(path, DOWNLOADED_MARKER);
    }

    public boolean isDownloaded() {
        return _marker.exists();
    }

    public void markAsDownloaded() {
        try {
            _marker.getParentFile().mkdirs();
            _marker.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
