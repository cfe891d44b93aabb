/*
 * Lists the getters of the kit's services. Each returns one service; the documentation above asks
 * that it be the same instance on every call.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * Gives the kit's services, one instance each.
 */
public interface KioskKitServiceFactoryInterface {

    TitleServiceInterface getTitleService();

    AccountServiceInterface getAccountService();

    /**
     * Unlike the other getters, this one returns the concrete ReadingHistoryService type, so an
     * implementation must hand out that class or a subclass of it.
     */
    ReadingHistoryService getReadingHistoryService();

    IssueServiceInterface getIssueService();

    CategoryServiceInterface getCategoryService();

    SubscriptionServiceInterface getSubscriptionService();

    RestoreServiceInterface getRestoreService();
}
