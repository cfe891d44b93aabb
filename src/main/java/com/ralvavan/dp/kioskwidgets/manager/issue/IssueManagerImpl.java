package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.StorePurchase;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import com.ralvavan.store.inapp.model.TransactionData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The issues of the kiosk's screens, over the kit's issue service. Every issue it hands out gets
 * its download state bound (IssueKioskUtils.asyncBindIssue), again each time a download of it
 * moves on, so the screens showing it follow. Reading an issue opens the reader once the issue is
 * on the device (downloaded first when needed) or can be streamed.
 */
public class IssueManagerImpl implements IssueManagerInterface, ZaveDownloadManager.DownloadListener {

    /**
     * When true, issues downloaded by earlier versions of the app (legacy folder) count as
     * downloaded too.
     */
    public static boolean CHECK_LEGACY_FOLDER = false;

    /**
     * Opens the reader on an issue.
     */
    public interface OnReaderCalledListener {
        /**
         * This manager always passes null for the URL parameters and both pop-up texts.
         */
        void onReaderCalled(Activity activity, IssueKiosk issue, String additionalURLParameters, String convertingIssuePopUpTitle,
                            String convertingIssuePopUpMessage, Map<String, Object> selectedItem);
    }

    /**
     * A read waiting for its download.
     */
    private static class PendingRead {
        /**
         * Weak, so a read waiting on a long download doesn't hold a closed screen. If the activity
         * is gone, the reader is not opened.
         */
        final WeakReference<Activity> _activity;
        final IssueKiosk _issue;
        final Map<String, Object> _selectedItem;

        PendingRead(Activity activity, IssueKiosk issue, Map<String, Object> selectedItem) {
            _activity = new WeakReference<>(activity);
            _issue = issue;
            _selectedItem = selectedItem;
        }
    }

    private IssueServiceInterface _issueService;

    /**
     * May be null. The download then runs with an empty TaskInfo.
     */
    private TaskInfoPushFactory _taskInfoFactory;

    private Context _context;

    private OnReaderCalledListener _readerCalledListener;

    private KioskDialogListener _readDialogListener;

    /**
     * The issues handed out and still used somewhere, bound again when their downloads move on.
     */
    private final Map<IssueKiosk, Boolean> _issues = Collections.synchronizedMap(new WeakHashMap<IssueKiosk, Boolean>());

    /**
     * The reads waiting for a download, by download id.
     */
    private final Map<String, PendingRead> _pendingReads = new HashMap<>();

    @Override
    public void setIssueService(IssueServiceInterface issueService) {
        _issueService = issueService;
    }

    @Override
    public void setTaskInfoFactory(TaskInfoPushFactory taskInfoFactory) {
        _taskInfoFactory = taskInfoFactory;
    }

    @Override
    public void initialize(Context context, OnReaderCalledListener readerCalledListener, KioskDialogListener readDialogListener) {
        // The application context, because the manager stays registered with the download manager
        // beyond any screen.
        _context = context.getApplicationContext();
        _readerCalledListener = readerCalledListener;
        _readDialogListener = readDialogListener;
        // Progress and finished events of every download reach bindIssues and the waiting reads
        // through this.
        ZaveDownloadManager.getInstance(_context).addDownloadListener(this);
    }

    @Override
    public void setReadDialogListener(KioskDialogListener readDialogListener) {
        _readDialogListener = readDialogListener;
    }

    @Override
    public void retrieveIssueKiosk(@NonNull String issueId, int flags, @NonNull final Callback<IssueKiosk> callback) {
        _issueService.retrieveIssue(issueId, flags, new Callback<Issue>() {
            @Override
            public void callback(Issue issue, int flags, @NonNull ConnectionError error) {
                // A missing issue reaches the callback as null together with the service's error.
                // A found one is tracked so its downloads bind it again.
                IssueKiosk issueKiosk = issue != null ? track(new IssueKiosk(issue)) : null;
                IssueKioskUtils.asyncBindIssue(_context, issueKiosk);
                callback.callback(issueKiosk, flags, error);
            }
        });
    }

    @Override
    public void purchaseIssue(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final KioskKitPurchaseListener listener) {
        _issueService.retrieveIssueProduct(issueKiosk.getId(), new Callback<Product>() {
            @Override
            public void callback(Product product, int flags, @NonNull ConnectionError error) {
                // A failed product lookup is reported as not cancelled. A success with no product
                // goes on, and StorePurchase reports it.
                if (!ConnectionError.isSuccess(error)) {
                    listener.onPurchaseFailed(issueKiosk.getId(), error, false);
                    return;
                }
                // The issue's id names the purchase to the listener. The receipt is checked by the
                // issue service.
                StorePurchase.buy(activity, issueKiosk.getId(), product, new StorePurchase.ReceiptValidator() {
                    @Override
                    public void validatePurchase(@NonNull TransactionData transactionData, @NonNull Callback<Void> callback) {
                        _issueService.validatePurchase(transactionData, callback);
                    }
                }, listener);
            }
        });
    }

    @Override
    public void retrieveIssueKioskList(@NonNull List<String> issueIds, int flags, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssues(issueIds, flags, toIssueKiosks(callback));
    }

    /**
     * @param tag identifies the request for the caller; not needed by this manager
     */
    @Override
    public void retrieveIssueKioskListPurchased(int flags, int limit, int offset, @Nullable Object tag, @NonNull PurchasedIssueFilter filter,
                                                @NonNull PurchasedIssueOrder order, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrievePurchasedIssues(flags, limit, offset, filter, order, toIssueKiosks(callback));
    }

    private Callback<List<Issue>> toIssueKiosks(@NonNull final Callback<List<IssueKiosk>> callback) {
        return new Callback<List<Issue>>() {
            @Override
            public void callback(List<Issue> issues, int flags, @NonNull ConnectionError error) {
                // A null list stays null rather than empty, so callers can tell a failed request
                // from an empty answer.
                List<IssueKiosk> issueKiosks = null;
                if (issues != null) {
                    issueKiosks = new ArrayList<>();
                    for (Issue issue : issues) {
                        // Every answer builds new objects. Two answers about one issue give two
                        // tracked objects, and both are bound by id.
                        issueKiosks.add(track(new IssueKiosk(issue)));
                    }
                }
                IssueKioskUtils.asyncBindIssue(_context, issueKiosks);
                callback.callback(issueKiosks, flags, error);
            }
        };
    }

    private IssueKiosk track(IssueKiosk issueKiosk) {
        // The value only marks presence. The key is weak, so the entry goes once nothing else
        // holds the issue.
        _issues.put(issueKiosk, Boolean.TRUE);
        return issueKiosk;
    }

    /**
     * Downloads the source, with the task information of the manager's factory.
     */
    @Override
    public void download(@NonNull IssueKiosk issue, @NonNull String sourceId) {
        // With no factory set, the download runs with an empty TaskInfo.
        download(issue, sourceId, _taskInfoFactory != null ? _taskInfoFactory.getTaskInfo(issue, _context) : new TaskInfo());
    }

    /**
     * Downloads the source of an issue the user holds (nothing happens for another issue), part by
     * part when the source comes in parts and the kit allows it.
     */
    @Override
    public void download(@NonNull IssueKiosk issue, @NonNull String sourceId, @NonNull TaskInfo taskInfo) {
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        // An issue not held, an unknown source or one without a URL is ignored, with no callback
        // and no error.
        if (!issue.isAcquired() || source == null || source.getUrl() == null) {
            return;
        }
        // Tracked here too, so an issue not handed out by this manager follows its own download.
        track(issue);
        // Part by part only when the kit allows it and the source comes in parts. Otherwise it is
        // one download.
        boolean partByPart = KioskKitController.MULTI_PART_ACCESS && source.getKind() == SourceInfo.SourceKind.MULTI_PART;
        ZaveDownloadManager.getInstance(_context).download(IssueKioskUtils.getZaveId(issue, sourceId), source.getUrl(), partByPart, taskInfo);
        // Bound at once, so the screens show the started download before its first progress.
        IssueKioskUtils.asyncBindIssue(_context, issue);
    }

    /**
     * Opens the reader on the source of an issue the user holds: at once when the source is on
     * the device, after streaming is set up when it is read remotely (forced streaming, or a
     * streamable issue), else once it is downloaded.
     */
    @Override
    public void read(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull String sourceId, @Nullable Map<String, Object> selectedItem) {
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        if (!issue.isAcquired() || source == null) {
            return;
        }
        String zaveId = IssueKioskUtils.getZaveId(issue, sourceId);
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
        // A source counts as readable once its first part is on the device, even if the rest is
        // still coming.
        if (downloadManager.isDownloaded(zaveId, source.getDRM()) || downloadManager.isFirstPartDownloaded(zaveId)) {
            openReader(activity, issue, selectedItem);
            return;
        }
        IssueKioskUtils.bindIssue(_context, issue);
        // Streamed when the source is readable remotely, or when streaming is forced for a
        // single-part source.
        boolean streamed = source.isReadable()
                || (KioskKitController.FORCE_STREAMING && source.getKind() == SourceInfo.SourceKind.SINGLE_PART);
        // Without a URL a streamable source takes the download path.
        if (streamed && source.getUrl() != null) {
            stream(activity, issue, source, selectedItem);
        } else {
            // Keyed by download id. A second read of the same source before the download ends
            // replaces the first one.
            _pendingReads.put(zaveId, new PendingRead(activity, issue, selectedItem));
            download(issue, sourceId);
        }
    }

    /**
     * Sets the stream of the source's remote zip up (off the main thread: it asks the server),
     * then opens the reader; downloads the source instead when the server can't stream it.
     */
    private void stream(final Activity activity, final IssueKiosk issue, final SourceKiosk source, final Map<String, Object> selectedItem) {
        final String zavePath = IssueKioskUtils.getZavePath(_context, issue, source.getId(), false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a pool thread, because setting the stream up asks the server.
                return ZaveStreamManager.initialize(_context, source.getUrl(), zavePath, false).isStreamable();
            }

            @Override
            protected void onPostExecute(Boolean streamable) {
                // Runs on the main thread. When the server can't stream, the read falls back to
                // waiting for a download, like read does.
                if (streamable) {
                    openReader(activity, issue, selectedItem);
                } else {
                    // Same key as in read, so onDownloadFinished finds this read.
                    _pendingReads.put(IssueKioskUtils.getZaveId(issue, source.getId()), new PendingRead(activity, issue, selectedItem));
                    download(issue, source.getId());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openReader(Activity activity, IssueKiosk issue, Map<String, Object> selectedItem) {
        // A finishing activity gets no reader, and the read is dropped.
        if (_readerCalledListener != null && !activity.isFinishing()) {
            _readerCalledListener.onReaderCalled(activity, issue, null, null, null, selectedItem);
        }
    }

    @Override
    public void onDownloadProgress(String zaveId, int progress) {
        bindIssues(zaveId);
    }

    /**
     * Binds the issue again; opens the reader for a read waiting for this download, or shows why
     * the download failed.
     */
    @Override
    public void onDownloadFinished(String zaveId, @Nullable Exception error) {
        bindIssues(zaveId);
        // Removed on success and on failure alike, so a failed download never opens the reader
        // later.
        PendingRead pendingRead = _pendingReads.remove(zaveId);
        if (error == null) {
            // If the activity was collected meanwhile, the read is dropped without a message.
            Activity activity = pendingRead != null ? pendingRead._activity.get() : null;
            if (activity != null) {
                openReader(activity, pendingRead._issue, pendingRead._selectedItem);
            }
        } else {
            // The toast is shown for every failed download, whether or not a read was waiting.
            // With no message, the generic reason is used.
            String reason = error.getMessage() != null ? error.getMessage() : _context.getString(R.string.issue_download_failed_unknown);
            Toast.makeText(_context, _context.getString(R.string.issue_download_failed, reason), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds again the issues handed out that the download is of.
     */
    private void bindIssues(String zaveId) {
        // Matching is by issue id, so every tracked copy of the issue is bound, whichever of its
        // sources is downloading.
        String issueId = IssueKioskUtils.getIssueIdFromZaveId(zaveId);
        List<IssueKiosk> issues = new ArrayList<>();
        // Iterating a synchronized map needs its lock held by hand. The matches are copied so
        // binding runs outside the lock.
        synchronized (_issues) {
            for (IssueKiosk issueKiosk : _issues.keySet()) {
                if (issueKiosk.getId().equals(issueId)) {
                    issues.add(issueKiosk);
                }
            }
        }
        IssueKioskUtils.asyncBindIssue(_context, issues);
    }
}
