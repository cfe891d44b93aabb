package com.ralvavan.dp.reader.services.search.listeners;

import android.os.ResultReceiver;

/**
 * The one that has an issue indexed: where the progress goes, and whether to stop for an issue of
 * higher priority.
 */
public interface PriorityListener {

    /**
     * @return the receiver of the progress (result code 4, percentage under
     *         "AndroidRalvavan.IndexationInProgress"), or null
     */
    ResultReceiver getResultReceiver();

    /**
     * @return true to stop indexing now; the issue is resumed later
     */
    boolean stopIndexation();
}
