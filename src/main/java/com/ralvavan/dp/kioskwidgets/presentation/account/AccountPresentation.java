/*
 * Holds the account service and the issue, title and subscription managers, injected through the
 * setters of its interface. Each setter replaces the previous reference, and no setter checks for
 * null.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the user's account.
 */
public class AccountPresentation implements AccountPresentationInterface {

    /**
     * Null until setAccountService is called. The factory creates this presentation with no
     * dependencies, so the setters must run before anything uses these fields.
     */
    private AccountServiceInterface _accountService;

    private IssueManagerInterface _issueManager;

    private TitleManagerInterface _titleManager;

    private SubscriptionManagerInterface _subscriptionManager;

    @Override
    public void setAccountService(AccountServiceInterface accountService) {
        _accountService = accountService;
    }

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
