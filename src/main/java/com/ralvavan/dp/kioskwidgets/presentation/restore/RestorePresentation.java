/*
 * Restores past purchases in stages. It asks the in-app store for the user's transactions, reports
 * them to the caller, sends them to the restore service, and once all are processed asks the
 * connection layer to refresh the user's rights. Only then does it count a restoration and tell
 * every registered presentation listener, then the caller. Screens that were not registered at
 * that moment catch up later through beNotifiedFromPreviousRestoration, which reads the
 * Occurrences counter. The restore service must be set before restorePurchases reaches a non-empty
 * list.
 */
package com.ralvavan.dp.kioskwidgets.presentation.restore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.Occurrences;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation of the restoring of past purchases.
 */
public class RestorePresentation implements RestorePresentationInterface {

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

    private RestoreServiceInterface _restoreServiceInterface;

    private final List<RestorePresentationListener> _listeners = new ArrayList<RestorePresentationListener>();

    /**
     * Counts completed restorations, so each consumer can be told whether it missed one.
     */
    private final Occurrences _restorations = new Occurrences();

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        _issueManager = issueManager;
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        _titleManager = titleManager;
    }

    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        _subscriptionManager = subscriptionManager;
    }

    @Override
    public void setRestoreServiceInterface(RestoreServiceInterface restoreServiceInterface) {
        _restoreServiceInterface = restoreServiceInterface;
    }

    @Override
    public void addListener(RestorePresentationListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry, and that
        // listener is called once per restoration.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RestorePresentationListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void beNotifiedFromPreviousRestoration(RestoreConsumer consumer) {
        // Example: with two restorations counted, a consumer asking for the first time is recorded
        // at 2 and not called. After a third restoration, its next ask finds 2 below 3, calls it
        // once and records 3; a further ask calls nothing.
        if (_restorations.missedSinceLastTime(consumer.getUniqueConsumerID())) {
            consumer.onNotifyRestoreOccurred();
        }
    }

    @Override
    public void restorePurchases(@NonNull final Context context, @NonNull final RestorePurchasesListener listener) {
        InAppManager.getInstance(context).retrieveTransactions(new InAppManager.TransactionsListener() {
            @Override
            public void onTransactionsRetrieved(List<TransactionData> transactions) {
                // A null list means the store could not be asked. The caller gets a null list with
                // an action-failed error, and nothing is restored or counted.
                if (transactions == null) {
                    listener.onAllTransactionsRetrieved(null,
                            ConnectionErrorFactory.getInstance(context).getError(ConnectionError.ConnectionErrorType.ActionFailedError));
                    return;
                }
                listener.onAllTransactionsRetrieved(transactions, ConnectionError.NO_ERROR);
                // With no transactions the flow ends after the report above. The restore service
                // is not called, rights are not refreshed, and onAllTransactionsRestored never
                // reaches the caller.
                if (transactions.isEmpty()) {
                    return;
                }
                _restoreServiceInterface.restoreTransactions(transactions, new RestorePurchasesListener() {
                    @Override
                    public void onTransactionRestoringFailed(TransactionData transactionData, int currentPurchase, int totalPurchases,
                                                             ConnectionError connectionError) {
                        listener.onTransactionRestoringFailed(transactionData, currentPurchase, totalPurchases, connectionError);
                    }

                    // Left empty: the caller already heard of the list from the store above, so it
                    // is not reported a second time.
                    @Override
                    public void onAllTransactionsRetrieved(List<TransactionData> transactionDataList, ConnectionError connectionError) {
                    }

                    @Override
                    public void onTransactionRestoring(TransactionData transactionData, int index, int total) {
                        listener.onTransactionRestoring(transactionData, index, total);
                    }

                    @Override
                    public void onAllTransactionsRestored(final ConnectionError connectionError) {
                        ConnectionHelper.getInstance(context).updateUserRights(new UpdateUserRightsListener() {
                            @Override
                            public void onUserRightsUpdated(boolean success) {
                                // Runs whatever the success of the rights update. The count rises
                                // before any listener is called, so a consumer asking from inside
                                // a callback already sees this restoration.
                                _restorations.occurred();
                                // Iterates over a copy, so a listener may add or remove listeners
                                // during its callback without a ConcurrentModificationException.
                                for (RestorePresentationListener presentationListener : new ArrayList<RestorePresentationListener>(_listeners)) {
                                    presentationListener.onPurchasesRestored(connectionError);
                                }
                                listener.onAllTransactionsRestored(connectionError);
                            }
                        });
                    }
                });
            }
        });
    }
}
