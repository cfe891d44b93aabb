package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event

/**
 * A download that reports its start, progress and end as events.
 */
interface Downloader {
    val startEvent: Event<ProgressEvent>
    val progressEvent: Event<ProgressEvent>
    val finishEvent: Event<ProgressEvent>

    /**
     * Subscribe to the events before calling, or the start may be missed.
     */
    fun download()
}
