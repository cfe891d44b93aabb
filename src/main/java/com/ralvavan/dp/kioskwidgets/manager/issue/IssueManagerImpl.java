package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.Map;

/**
 * The issues of the kiosk's screens, over the kit's issue service.
 */
public class IssueManagerImpl implements IssueManagerInterface {

    /**
     * When true, issues downloaded by earlier versions of the app (legacy folder) count as
     * downloaded too.
     */
    public static boolean CHECK_LEGACY_FOLDER = false;

    /**
     * Opens the reader on an issue.
     */
    public interface OnReaderCalledListener {
        void onReaderCalled(Activity activity, IssueKiosk issue, String additionalURLParameters, String convertingIssuePopUpTitle,
                            String convertingIssuePopUpMessage, Map<String, Object> selectedItem);
    }

    private IssueServiceInterface _issueService;

    private TaskInfoPushFactory _taskInfoFactory;

    private Context _context;

    private OnReaderCalledListener _readerCalledListener;

    private KioskDialogListener _readDialogListener;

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
        _context = context.getApplicationContext();
        _readerCalledListener = readerCalledListener;
        _readDialogListener = readDialogListener;
    }

    @Override
    public void retrieveIssueKiosk(@NonNull String issueId, int flags, @NonNull final Callback<IssueKiosk> callback) {
        _issueService.retrieveIssue(issueId, flags, new Callback<Issue>() {
            @Override
            public void callback(Issue issue, int flags, @NonNull ConnectionError error) {
                callback.callback(issue != null ? new IssueKiosk(issue) : null, flags, error);
            }
        });
    }
}
