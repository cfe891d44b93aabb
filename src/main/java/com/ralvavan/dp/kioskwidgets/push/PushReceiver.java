package com.ralvavan.dp.kioskwidgets.push;

import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * What a received push notification needs: the notification's look, the activity it opens and how
 * the announced issue is downloaded. Filled once at application start (ModuleKiosk.initializePush).
 */
public class PushReceiver {

    public static String NOTIFICATION_APP_NAME;

    public static int NOTIFICATION_ICON;

    public static int NOTIFICATION_ICON_SMALL;

    public static Class NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;

    public static TaskInfoPushFactory sTaskInfoFactory;

    public static PushReceiverDownloadParams sDownloadParams;

    /**
     * Which source of a pushed issue is downloaded.
     */
    public static class PushReceiverDownloadParams {

        private final SourceInfo.SourceType _sourceType;

        private final SourceInfo.SourceFormatType _sourceFormatType;

        public PushReceiverDownloadParams(SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType sourceFormatType) {
            _sourceType = sourceType;
            _sourceFormatType = sourceFormatType;
        }
    }
}
