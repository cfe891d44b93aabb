package com.ralvavan.utils.web.stream.util;

import com.ralvavan.utils.web.stream.RemoteZip;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.model.FileHeader;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.IOUtils;

/**
 * Fetches, on a background thread, every file of the streamed zave that is not on disk yet, so
 * that the whole issue ends up local, then marks the zave downloaded. It observes the RemoteZip
 * and steps aside while a file is streamed for the reader (notified false before the request,
 * true after it).
 */
public class ZaveStreamDownloadManager implements Observer {

    /**
     * Milliseconds between checks while a reader's stream is running.
     */
    private static final long WAIT_STEP = 100;

    private ZaveStreamManager _manager;
    /**
     * Volatile, because cancel and update are called on other threads and these are read on the
     * download thread.
     */
    private volatile boolean _canceled = false;
    private volatile boolean _streaming = false;

    public ZaveStreamDownloadManager(ZaveStreamManager manager) {
        _manager = manager;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadMissingFiles();
            }
        }, "ZaveStreamDownloadManager");
        // A daemon, so this thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void downloadMissingFiles() {
        RemoteZip zip;
        try {
            zip = _manager.getRemoteZip();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        if (zip == null) {
            return;
        }

        for (FileHeader fileHeader : zip.getAllFilesHeader()) {
            // Waits before each file so that this download does not compete with a reader's
            // stream. A file already started is not paused.
            waitForStreams();
            if (_canceled) {
                return;
            }
            File file = new File(_manager.getZaveDestination() + File.separator + fileHeader.getFileName());
            if (!fileHeader.isDirectory() && !file.exists()) {
                // Reading the stream writes the file; the stream itself is not needed.
                InputStream stream = _manager.getFile(file);
                IOUtils.closeQuietly(stream);
            }
        }

        // Files that failed stay missing, and the zave is then left for a later run.
        if (!_canceled && _manager.checkDownloadIntegrity().isEmpty()) {
            // Reached only when nothing is missing after the loop.
            _manager.markAsDownloaded();
            _manager.setProgressFinish();
        }
    }

    private void waitForStreams() {
        while (_streaming && !_canceled) {
            try {
                Thread.sleep(WAIT_STEP);
            } catch (InterruptedException e) {
                // An interrupt ends only the wait, and the loop goes on to the next file.
                return;
            }
        }
    }

    @Override
    public void update(Observable observable, Object done) {
        // Anything but Boolean.TRUE, null included, counts as a stream in progress.
        _streaming = !Boolean.TRUE.equals(done);
    }

    public void cancel() {
        _canceled = true;
    }
}
