package com.ralvavan.utils.zave;

import com.ralvavan.framework.utils.net.OkHttpZipFileDownloader;
import com.ralvavan.framework.utils.net.ProgressListener;
import com.ralvavan.framework.utils.net.download.ProgressEvent;
import com.ralvavan.framework.utils.net.download.RemoteZipDownloader;
import com.ralvavan.tasks.Task;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Downloads the archive of one zave (issue source) into its folder, where it is found unzipped:
 * part by part (each file of the remote zip by range, what is already there is kept) or as one
 * archive unzipped on the way. Publishes the percentage done; gives the failure, null on success.
 */
class ZaveDownloadTask extends Task<String, Integer, Exception> {

    private final String _zavePath;
    private final boolean _partByPart;
    /**
     * The last percentage published, so each is published once.
     */
    private int _progress = -1;

    /**
     * @param zavePath   the zave's folder
     * @param partByPart true to fetch the files one by one out of the remote zip
     */
    ZaveDownloadTask(String zavePath, boolean partByPart) {
        _zavePath = zavePath;
        _partByPart = partByPart;
    }

    /**
     * Any failure, including the empty-folder check below, is returned rather than thrown. A null
     * result means the zave was downloaded and marked.
     */
    @Override
    protected Exception process(String url) {
        try {
            if (_partByPart) {
                RemoteZipDownloader downloader = new RemoteZipDownloader(url, _zavePath);
                downloader.getProgressEvent().add(new Function1<ProgressEvent, Unit>() {
                    @Override
                    public Unit invoke(ProgressEvent progressEvent) {
                        onProgress(progressEvent.getPercentProgress());
                        return Unit.INSTANCE;
                    }
                });
                downloader.download();
            } else {
                File zave = new File(_zavePath);
                OkHttpZipFileDownloader downloader = new OkHttpZipFileDownloader();
                downloader.addProgressListener(new ProgressListener() {
                    @Override
                    public void onStart(long lengthOfFile) {
                    }

                    @Override
                    public void onProgress(int progress, int maxProgress, float percentageProgress) {
                        // The qualifier is needed because the listener's own three-argument
                        // onProgress hides the task's one-argument method by name, so an
                        // unqualified call would not compile.
                        ZaveDownloadTask.this.onProgress(percentageProgress);
                    }

                    @Override
                    public void onFinish(int progress, int maxProgress, boolean isSuccess) {
                    }
                });
                // The zave path is split into its parent folder and last name, the form
                // downloadFile takes.
                downloader.downloadFile(url, zave.getParent(), zave.getName());
            }
            // File.list gives null when the path is not a folder or cannot be read, so both null
            // and empty count as nothing unzipped.
            String[] files = new File(_zavePath).list();
            if (files == null || files.length == 0) {
                // not a zip: nothing came out of it
                throw new IOException("No file in the archive " + url);
            }
            // The marker is written only after the check. Writing it first would leave the folder
            // non-empty even when the download produced nothing.
            new ZaveFile(_zavePath, null).markAsDownloaded();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private void onProgress(float percent) {
        // Progress is truncated and capped at 99, so the download itself never publishes 100: 42.9
        // gives 42, and 99.7 or 100.0 gives 99. Only values above the last one are published, so a
        // repeated or lower report is dropped.
        int progress = Math.min(99, (int) percent);
        if (progress > _progress) {
            _progress = progress;
            publishProgress(progress);
        }
    }
}
