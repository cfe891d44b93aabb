package com.ralvavan.framework.utils.io;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers of the download and unzip code.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with all its content.
     *
     * @return true if the path was deleted
     */
    public static boolean deleteDirectory(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getPath());
            }
        }
        return file.delete();
    }

    /**
     * @return the free megabytes of the file system holding path
     */
    public static float megabytesAvailable(String path) {
        StatFs stat = new StatFs(path);
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize() / (1024f * 1024f);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing to do: the stream is given up
            }
        }
    }
}
