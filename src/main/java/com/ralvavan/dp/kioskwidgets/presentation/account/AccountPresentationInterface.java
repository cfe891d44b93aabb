/*
 * Setter-only contract through which the account presentation receives the account service and the
 * three shared managers it works over.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * Presentation of the user's account: what the screens ask, over the shared managers.
 */
public interface AccountPresentationInterface {

    /**
     * The setters may be called in any order; each stores a single dependency.
     */
    void setAccountService(AccountServiceInterface accountService);

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);
}
