package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;

/**
 * The issues of the kiosk's screens.
 */
public interface IssueManagerInterface {

    void setIssueService(IssueServiceInterface issueService);

    /**
     * @param taskInfoFactory builds the download information of an issue
     */
    void setTaskInfoFactory(TaskInfoPushFactory taskInfoFactory);

    /**
     * @param readerCalledListener opens the reader when an issue is read
     * @param readDialogListener   told about the dialogs shown while an issue is opened; may be null
     */
    void initialize(Context context, IssueManagerImpl.OnReaderCalledListener readerCalledListener, KioskDialogListener readDialogListener);

    void retrieveIssueKiosk(@NonNull String issueId, int flags, @NonNull Callback<IssueKiosk> callback);

    /**
     * Buys the issue in the in-app store; the listener hears of it once the server has given the
     * issue's rights and the user's rights have been asked again.
     */
    void purchaseIssue(@NonNull Activity activity, @NonNull IssueKiosk issueKiosk, @NonNull KioskKitPurchaseListener listener);
}
