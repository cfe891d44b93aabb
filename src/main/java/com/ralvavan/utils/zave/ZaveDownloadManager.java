package com.ralvavan.utils.zave;

import android.content.Context;

import com.ralvavan.tasks.TasksManagerNotifView;

/**
 * Downloads of issue archives ("zave" files).
 */
public class ZaveDownloadManager {

    /**
     * Gives the folder where the archive of a download id is stored.
     */
    public interface ZaveDestinationPathBuilder {
        String buildPathFromId(Context context, String id);
    }

    private static ZaveDownloadManager sInstance;

    private ZaveDestinationPathBuilder _zaveDestinationPathBuilder;

    private TasksManagerNotifView _tasksManagerNotifView;

    public static synchronized ZaveDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZaveDownloadManager();
        }
        return sInstance;
    }

    public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder zaveDestinationPathBuilder) {
        _zaveDestinationPathBuilder = zaveDestinationPathBuilder;
    }

    /**
     * The notification that shows the progress of the downloads.
     */
    public void setTasksManagerNotifView(TasksManagerNotifView tasksManagerNotifView) {
        _tasksManagerNotifView = tasksManagerNotifView;
    }
}
