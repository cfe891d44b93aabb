package com.ralvavan.utils.zave;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * Told, on the main thread, how the downloads go.
     */
    public interface DownloadListener {
        void onDownloadProgress(String zaveId, int progress);

        /**
         * @param error why the download failed, null when it succeeded
         */
        void onDownloadFinished(String zaveId, @Nullable Exception error);
    }

    /**
     * Held statically. It is replaced whenever a different application context is passed.
     */
    private static ZaveDownloadManager sInstance;

    /**
     * Listeners may add or remove themselves while being notified, because each loop walks a
     * snapshot of the list.
     */
    private final List<DownloadListener> _downloadListeners = new CopyOnWriteArrayList<>();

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
        // One instance per application (a new application gets a new instance).
        if (sInstance == null || sInstance._context != context.getApplicationContext()) {
            sInstance = new ZaveDownloadManager();
            // The application context is kept, not the caller's, so the static field does not hold
            // an Activity alive.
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
        // Without a builder the folder is <files dir>/<id>: for the id "42", files/42.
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
        // The maps are ConcurrentHashMaps, so a null id throws NullPointerException here and in
        // the progress getters.
        return _tasks.get(zaveId);
    }

    /**
     * @return the percentage of the running download of the id, -1 when unknown
     */
    public int getGlobalProgress(String zaveId) {
        Integer progress = _globalProgress.get(zaveId);
        // -1 tells "no running download" apart from 0%, which is set when a download starts.
        return progress == null ? -1 : progress;
    }

    /**
     * @return the percentage of the first part of the running download of the id, -1 when unknown
     */
    public int getFirstPartProgress(String zaveId) {
        Integer progress = _firstPartProgress.get(zaveId);
        return progress == null ? -1 : progress;
    }

    public void addDownloadListener(DownloadListener listener) {
        // A listener is kept once (by equals), however often it is added.
        if (!_downloadListeners.contains(listener)) {
            _downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        _downloadListeners.remove(listener);
    }

    /**
     * Downloads the zip archive at url into the folder of the download id, where it is unzipped,
     * unless that id is being downloaded already.
     *
     * @param partByPart true to fetch the archive's files one by one (by range, keeping those
     *                   already there), false to fetch it whole
     * @param taskInfo   what the task needs to know, kept as its tag
     * @return the running download of the id
     */
    public Task<?, ?, ?> download(final String zaveId, String url, boolean partByPart, TaskInfo taskInfo) {
        // For an id already running, the same task is returned, and the url, partByPart and
        // taskInfo of this call are ignored.
        Task<?, ?, ?> running = _tasks.get(zaveId);
        if (running != null) {
            return running;
        }
        ZaveDownloadTask task = new ZaveDownloadTask(getZavePath(zaveId), partByPart) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the percentage of the whole archive.
                _globalProgress.put(zaveId, values[0]);
                for (DownloadListener listener : _downloadListeners) {
                    listener.onDownloadProgress(zaveId, values[0]);
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                super.onPostExecute(error);
                // Removed before the listeners are told. Inside onDownloadFinished,
                // getTaskFromZaveId then returns null, and a listener can start a new download of
                // the same id.
                _tasks.remove(zaveId);
                _globalProgress.remove(zaveId);
                for (DownloadListener listener : _downloadListeners) {
                    listener.onDownloadFinished(zaveId, error);
                }
            }
        };
        task.setTag(taskInfo);
        // Registered before execute, so a second call during start-up gets this task.
        _tasks.put(zaveId, task);
        // Until the first progress update, getGlobalProgress gives 0, not -1.
        _globalProgress.put(zaveId, 0);
        task.execute(url);
        return task;
    }
}
