package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Builds the task information used to download an issue announced by a push notification.
 */
public interface TaskInfoPushFactory {

    /**
     * Called from the retrieval callback, once for each pushed issue that has a matching source.
     */
    TaskInfo getTaskInfo(IssueKiosk issueKiosk, Context context);
}
