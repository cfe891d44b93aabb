/*
 * Reads the string map a push message carries and acts only on messages whose push type is the
 * kiosk's own. Two keys are handled independently. A text posts a notification whose tap opens the
 * launcher activity. An issue id fetches that issue and, if it has a source matching
 * sDownloadParams, starts its download with a task from sTaskInfoFactory. The static fields below
 * are the configuration both paths read, so they must be set before the first message arrives.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.firebase.FirebaseUtils;

import java.util.Map;

/**
 * Handles the push messages of the kiosk (FirebaseUtils.PUSH_INTENT_DATA, a map): a "message" is
 * shown as a notification opening the app, and a "download" (an issue id) starts the download of
 * that issue when the user holds it.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Both keys may appear in one message, and each is acted on.
     */
    public static final String PUSH_KEY_MESSAGE = "message";

    public static final String PUSH_KEY_DOWNLOAD = "download";

    /**
     * Used for the notification channel on Android 8 and later, and passed to the builder on every
     * version.
     */
    private static final String CHANNEL_ID = "kiosk_push";

    /**
     * Used both as the notification's title and as the channel's visible name.
     */
    public static String NOTIFICATION_APP_NAME;

    public static int NOTIFICATION_ICON;

    /**
     * Resource id of the small icon every notification here is built with.
     */
    public static int NOTIFICATION_ICON_SMALL;

    /**
     * Activity class started when the user taps a notification.
     */
    public static Class NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;

    /**
     * Read only inside the issue callback, to build the task for each download a push starts.
     */
    public static TaskInfoPushFactory sTaskInfoFactory;

    /**
     * Chooses which of the retrieved issue's sources is downloaded.
     */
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

        /**
         * @return the first source of the issue of this type and format, null if it has none
         */
        public SourceKiosk getSource(IssueKiosk issueKiosk) {
            // The first match in the iteration order of the map's values wins, so with several
            // matching sources the choice follows the map's ordering.
            for (SourceKiosk sourceKiosk : issueKiosk.getSourcesKiosk().values()) {
                // A format type of UNKNOW matches any format, so only the source type must agree.
                // For example, params (T, UNKNOW) accept a T source in any format, while (T, F)
                // accept only T sources in format F.
                if (sourceKiosk.getType() == _sourceType
                        && (_sourceFormatType == SourceInfo.SourceFormatType.UNKNOW || sourceKiosk.getFormatType() == _sourceFormatType)) {
                    return sourceKiosk;
                }
            }
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // The cast is unchecked; keys and values are treated as strings from here on.
        Map<String, String> data = (Map<String, String>) intent.getSerializableExtra(FirebaseUtils.PUSH_INTENT_DATA);
        // Messages of any other push type are ignored here.
        if (FirebaseUtils.PushType.fromPushData(data) != FirebaseUtils.PushType.RALVAVAN) {
            return;
        }
        // This check and the next are independent: a message with both keys both notifies and
        // downloads.
        if (data.get(PUSH_KEY_MESSAGE) != null) {
            notify(context, data.get(PUSH_KEY_MESSAGE));
        }
        if (data.get(PUSH_KEY_DOWNLOAD) != null) {
            download(context, data.get(PUSH_KEY_DOWNLOAD));
        }
    }

    private void notify(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating a channel with the same id on later
        // messages does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, NOTIFICATION_APP_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is set because the activity is started from the notification, outside any task
        // of the app.
        Intent launcher = new Intent(context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens the launcher activity and dismisses the notification. With request code 0
        // and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent, refreshed with the
        // latest launcher intent.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(NOTIFICATION_ICON_SMALL)
                .setContentTitle(NOTIFICATION_APP_NAME)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launcher, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The id is the text's hash. A later message with the same text replaces the earlier
        // notification, while different texts stack.
        manager.notify(message.hashCode(), notification.build());
    }

    /**
     * The issue is fetched asynchronously through the kiosk's issue manager, and the download
     * starts in the callback.
     */
    private void download(final Context context, String issueId) {
        final IssueManagerInterface issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
        issueManager.retrieveIssueKiosk(issueId, 2, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                // A null issue, or an issue with no matching source, ends the push without any
                // further action; the error is not read.
                SourceKiosk source = issueKiosk != null ? sDownloadParams.getSource(issueKiosk) : null;
                if (source != null) {
                    // The download uses the matched source's id and a task built for this issue
                    // with the receiver's context.
                    issueManager.download(issueKiosk, source.getId(), sTaskInfoFactory.getTaskInfo(issueKiosk, context));
                }
            }
        });
    }
}
