package com.ralvavan.utils.zave;

import java.io.File;
import java.io.IOException;

/**
 * The local folder of one zave (an issue archive), which records whether all its files are on
 * disk with a marker file.
 */
public class ZaveFile {

    private static final String DOWNLOADED_MARKER = ".downloaded";

    private static final String FIRST_PART_MARKER = ".firstpart";

    private File _marker;

    private File _firstPartMarker;

    /**
     * @param path the zave's local folder
     * @param drm  the zave's DRM; telling whether the files are on disk does not need it
     */
    public ZaveFile(String path, String drm) {
        _marker = new File(path, DOWNLOADED_MARKER);
        _firstPartMarker = new File(path, FIRST_PART_MARKER);
    }

    public boolean isDownloaded() {
        // Only the marker is looked at, not the files it stands for.
        return _marker.exists();
    }

    public void markAsDownloaded() {
        mark(_marker);
    }

    /**
     * The first part of a multi-part zave is enough to start reading.
     */
    public boolean isFirstPartDownloaded() {
        return _firstPartMarker.exists();
    }

    public void markFirstPartAsDownloaded() {
        mark(_firstPartMarker);
    }

    private static void mark(File marker) {
        try {
            // The folder is created first so the marker can be written before the folder exists.
            // createNewFile leaves an existing marker alone, so marking twice is harmless.
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        } catch (IOException e) {
            // A failed mark is only printed, and the zave then reads as not downloaded.
            e.printStackTrace();
        }
    }
}
