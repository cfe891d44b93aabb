package com.ralvavan.utils.zave;

import android.content.Context;

import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerNotifView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads of issue archives ("zave" files), each known by its download id; tells what is on
 * disk and what is being downloaded.
 */
public class ZaveDownloadManager {

    /**
     * Gives the folder where the archive of a download id is stored.
     */
    public interface ZaveDestinationPathBuilder {
        String buildPathFromId(Context context, String id);
    }

    private static ZaveDownloadManager sInstance;

    private Context _context;

    private ZaveDestinationPathBuilder _zaveDestinationPathBuilder;

    private TasksManagerNotifView _tasksManagerNotifView;

    /**
     * The running download task of each download id.
     */
    private final Map<String, Task<?, ?, ?>> _tasks = new ConcurrentHashMap<>();

    /**
     * Percentages of the running downloads: of the whole archive, and of its first part.
     */
    private final Map<String, Integer> _globalProgress = new ConcurrentHashMap<>();
    private final Map<String, Integer> _firstPartProgress = new ConcurrentHashMap<>();

    public static synchronized ZaveDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZaveDownloadManager();
            sInstance._context = context.getApplicationContext();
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

    /**
     * @return the folder of the download id, from the path builder (the app's files folder when
     * none is set)
     */
    private String getZavePath(String zaveId) {
        if (_zaveDestinationPathBuilder != null) {
            return _zaveDestinationPathBuilder.buildPathFromId(_context, zaveId);
        }
        return new File(_context.getFilesDir(), zaveId).getAbsolutePath();
    }

    /**
     * @return true when all the files of the download id are in its folder
     */
    public boolean isDownloaded(String zaveId, String drm) {
        return isDownloaded(zaveId, getZavePath(zaveId), drm);
    }

    /**
     * @return true when all the files of the download id are in the given folder
     */
    public boolean isDownloaded(String zaveId, String path, String drm) {
        return new ZaveFile(path, drm).isDownloaded();
    }

    /**
     * @return true when the first part of a multi-part download is on disk (enough to start
     * reading)
     */
    public boolean isFirstPartDownloaded(String zaveId) {
        return new ZaveFile(getZavePath(zaveId), null).isFirstPartDownloaded();
    }

    /**
     * @return the running download of the id, null when none runs
     */
    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _tasks.get(zaveId);
    }

    /**
     * @return the percentage of the running download of the id, -1 when unknown
     */
    public int getGlobalProgress(String zaveId) {
        Integer progress = _globalProgress.get(zaveId);
        return progress == null ? -1 : progress;
    }

    /**
     * @return the percentage of the first part of the running download of the id, -1 when unknown
     */
    public int getFirstPartProgress(String zaveId) {
        Integer progress = _firstPartProgress.get(zaveId);
        return progress == null ? -1 : progress;
    }
}
