package com.ralvavan.dp.kioskwidgets.presentation.restore;

import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the restoring of past purchases.
 */
public class RestorePresentation implements RestorePresentationInterface {

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

    private RestoreServiceInterface _restoreServiceInterface;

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
}
