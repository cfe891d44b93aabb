package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the subscriptions (buying a subscription, being told of one).
 */
public class SubscriptionPresentation implements SubscriptionPresentationInterface {

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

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
}
