/*
 * Extends the highlighted-issue view with loading by id and a restore-purchases button.
 * updateModel asks the inherited issue manager for the issue, and each issue the callback receives
 * goes through the parent's updateIssue, so the inherited cover, texts and buttons work on it. The
 * restore button is disabled while a restore runs. It is enabled again when the listener reports a
 * failed or empty listing, or the end of the restore.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * The detail of an issue, loaded by its id: the highlighted issue with its buttons, and a button
 * that restores the purchases of the user's store account.
 */
public class StoreKitIssueDetailView extends StoreKitHighlightIssueView {

    private Button _restoreButton;

    public StoreKitIssueDetailView(Context context) {
        super(context);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is looked up even in the layout editor, but it gets no listener there, since
        // restoring reaches the StoreKit singleton.
        _restoreButton = (Button) findViewById(R.id.sk_issue_restore_button);
        if (isInEditMode()) {
            return;
        }
        _restoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });
    }

    /**
     * Loads the issue (the cached one first, when there is one, then the server's) and shows it.
     */
    public void updateModel(@NonNull String issueId) {
        // Each issue the callback receives is shown at once and replaces any issue shown before.
        // This holds however many times the callback runs.
        _issueManager.retrieveIssueKiosk(issueId, 0x103, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                if (issueKiosk != null) {
                    updateIssue(issueKiosk);
                } else if (_issueKiosk == null && (flags & 2) != 0) {
                    // An error is shown only while no issue is on screen and bit 2 of the flags is
                    // set. A failure after an issue is shown stays silent.
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the purchases of the store account to the server again; the screens listening to the
     * restore presentation (this one's fragment) refresh, and the outcome is told in a message.
     */
    private void restorePurchases() {
        // Disabled first so a second tap cannot start another restore while this one runs. Only
        // the listing and final callbacks below enable it again.
        _restoreButton.setEnabled(false);
        StoreKit.getInstance().getKioskKitPresentationFactory().getRestorePresentation().restorePurchases(getContext(), new RestorePurchasesListener() {

            @Override
            public void onAllTransactionsRetrieved(List<TransactionData> transactionDataList, ConnectionError connectionError) {
                // A null list shows the listing error's message, and an empty list shows the
                // nothing-to-restore string. In both cases the button comes back here.
                if (transactionDataList == null || transactionDataList.isEmpty()) {
                    _restoreButton.setEnabled(true);
                    Toast.makeText(getContext(), transactionDataList == null ? connectionError.getMessage()
                            : getResources().getString(R.string.restore_nothing), Toast.LENGTH_LONG).show();
                }
            }

            // Progress and single failures are not shown; only the overall outcome is.
            @Override
            public void onTransactionRestoring(TransactionData transactionData, int index, int total) {
            }

            @Override
            public void onTransactionRestoringFailed(TransactionData transactionData, int currentPurchase, int totalPurchases,
                                                     ConnectionError connectionError) {
            }

            @Override
            public void onAllTransactionsRestored(ConnectionError connectionError) {
                // The end of the restore gives the button back whether it succeeded or not.
                _restoreButton.setEnabled(true);
                Toast.makeText(getContext(), ConnectionError.isSuccess(connectionError) ? getResources().getString(R.string.restore_done)
                        : connectionError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
