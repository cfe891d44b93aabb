package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

/**
 * Folders where the kiosk keeps its files.
 */
public class KioskConstants {

    /**
     * Folder of the downloaded issues.
     */
    public static String PATH_DIR;

    /**
     * Folder of the cached covers.
     */
    public static String COVERS_DIR;

    public static void initPathDir(Context context) {
        // Issues go under the files folder, so clearing the cache does not remove them.
        PATH_DIR = makeDir(new File(context.getFilesDir(), "issues"));
    }

    public static void initCoversDir(Context context) {
        // Covers go under the cache folder, which the system may clear.
        COVERS_DIR = makeDir(new File(context.getCacheDir(), "covers"));
    }

    /**
     * @return the folder where the issue of the given download id is stored
     */
    public static String buildIssueFilePath(Context context, String id) {
        // Built on first use, so callers don't need to call initPathDir first.
        if (PATH_DIR == null) {
            initPathDir(context);
        }
        return PATH_DIR + File.separator + id;
    }

    /**
     * @return the folder where earlier versions of the app stored the issue of the given id: at the
     * root of the app's files, named by the issue id alone
     */
    public static String buildLegacyIssueFilePath(Context context, String id) {
        // This folder is not created here.
        return context.getFilesDir().getAbsolutePath() + File.separator + id;
    }

    private static String makeDir(File dir) {
        // The path is returned whether or not the folder could be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
