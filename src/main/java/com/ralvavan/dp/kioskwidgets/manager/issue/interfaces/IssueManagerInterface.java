package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.tasks.TaskInfo;

import java.util.List;
import java.util.Map;

/**
 * The issues of the kiosk's screens.
 */
public interface IssueManagerInterface {

    /**
     * Must be set before any other call, since every request goes to this service.
     */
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

    /**
     * Gives null with the service's error when the server has no such issue. A found issue is
     * bound with its download state.
     */
    void retrieveIssueKiosk(@NonNull String issueId, int flags, @NonNull Callback<IssueKiosk> callback);

    /**
     * Buys the issue in the in-app store; the listener hears of it once the server has given the
     * issue's rights and the user's rights have been asked again.
     */
    void purchaseIssue(@NonNull Activity activity, @NonNull IssueKiosk issueKiosk, @NonNull KioskKitPurchaseListener listener);

    /**
     * The issues of the ids that the server knows, in no given order.
     */
    void retrieveIssueKioskList(@NonNull List<String> issueIds, int flags, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * One page of the issues the user holds; the flag 0x20000 of the answer tells there are more.
     */
    void retrieveIssueKioskListPurchased(int flags, int limit, int offset, @Nullable Object tag, @NonNull PurchasedIssueFilter filter,
                                         @NonNull PurchasedIssueOrder order, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * @param readDialogListener told about the dialogs shown while an issue is opened; may be null
     */
    void setReadDialogListener(KioskDialogListener readDialogListener);

    /**
     * Opens the reader on the source of the issue, when the user holds it.
     *
     * @param selectedItem the element of the issue to open at, if any
     */
    void read(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull String sourceId, @Nullable Map<String, Object> selectedItem);

    /**
     * Downloads the source of the issue, when the user holds it.
     */
    void download(@NonNull IssueKiosk issue, @NonNull String sourceId);

    /**
     * Same checks as download without TaskInfo: an issue not held, an unknown source or one
     * without a URL is ignored.
     */
    void download(@NonNull IssueKiosk issue, @NonNull String sourceId, @NonNull TaskInfo taskInfo);
}
