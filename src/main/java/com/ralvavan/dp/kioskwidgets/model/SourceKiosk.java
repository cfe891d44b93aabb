/*
 * Holds a source's download flags and two progress percentages on top of the copied Source, so the
 * widgets can show whether a download is starting, running, cancelling, finished or readable.
 * Setters only store their value, with one link between fields: marking the source downloaded also
 * sets its global progress to the completed value.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

/**
 * A source of an issue with its download state, as bound from the download manager.
 */
public class SourceKiosk extends Source {

    private static final long serialVersionUID = 1L;

    private boolean _downloadStarted;
    private boolean _downloading;
    private boolean _downloaded;
    private boolean _downloadCancelling;
    private boolean _readable;
    /**
     * Percentages, 0 to 100.
     */
    private int _globalDownloadProgress;
    /**
     * Progress of the first part alone, kept apart from the global progress and never changed by
     * setDownloaded.
     */
    private int _firstPartDownloadProgress;

    /**
     * Copies the given source's own fields through the Source copy constructor; all download flags
     * start false and both progress values start at 0.
     */
    public SourceKiosk(Source source) {
        super(source);
    }

    public boolean isDownloadStarted() {
        return _downloadStarted;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        _downloadStarted = downloadStarted;
    }

    public boolean isDownloading() {
        return _downloading;
    }

    public void setDownloading(boolean downloading) {
        _downloading = downloading;
    }

    public boolean isDownloaded() {
        return _downloaded;
    }

    /**
     * A downloaded source has all its files: its global progress is complete.
     */
    public void setDownloaded(boolean downloaded) {
        _downloaded = downloaded;
        // Only a true value touches the progress: setDownloaded(false) leaves the global progress
        // as it was, so a caller resetting a source must also call setGlobalDownloadProgress.
        if (downloaded) {
            _globalDownloadProgress = IssueKioskUtils.DOWNLOAD_COMPLETED;
        }
    }

    public boolean isDownloadCancelling() {
        return _downloadCancelling;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        _downloadCancelling = downloadCancelling;
    }

    public boolean isReadable() {
        return _readable;
    }

    public void setReadable(boolean readable) {
        _readable = readable;
    }

    public int getGlobalDownloadProgress() {
        return _globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        _globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return _firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }
}
