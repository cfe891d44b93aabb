/*
 * Builds the kit's seven services (titles, account, reading history, issues, categories,
 * subscriptions, restore) in the constructor, each from the context it is given. The getters do no
 * work: every call hands back the instance made there, so callers of one factory always share the
 * same service objects. Any service's constructor that fails makes the whole factory fail.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.account.AccountService;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.CategoryService;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.IssueService;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskkit.service.restore.RestoreService;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionService;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleService;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * The kit's services over the kiosk server, made once each when the factory is.
 */
public class KioskKitServiceFactoryImpl implements KioskKitServiceFactoryInterface {

    /**
     * Each field is set once in the constructor and never replaced, so every getter's result is
     * fixed for the factory's whole life.
     */
    private final TitleServiceInterface _titleService;
    private final AccountServiceInterface _accountService;
    /**
     * Held as the concrete ReadingHistoryService rather than an interface, to match the type the
     * factory interface returns.
     */
    private final ReadingHistoryService _readingHistoryService;
    private final IssueServiceInterface _issueService;
    private final CategoryServiceInterface _categoryService;
    private final SubscriptionServiceInterface _subscriptionService;
    private final RestoreServiceInterface _restoreService;

    /**
     * All services are made up front, not on first use, so the context must be ready to serve
     * every one of them when the factory is built.
     */
    public KioskKitServiceFactoryImpl(Context context) {
        _titleService = new TitleService(context);
        _accountService = new AccountService(context);
        _readingHistoryService = new ReadingHistoryService(context);
        _issueService = new IssueService(context);
        _categoryService = new CategoryService(context);
        _subscriptionService = new SubscriptionService(context);
        _restoreService = new RestoreService(context);
    }

    @Override
    public TitleServiceInterface getTitleService() {
        // Returns the same instance on every call, as do the other getters below.
        return _titleService;
    }

    @Override
    public AccountServiceInterface getAccountService() {
        return _accountService;
    }

    @Override
    public ReadingHistoryService getReadingHistoryService() {
        return _readingHistoryService;
    }

    @Override
    public IssueServiceInterface getIssueService() {
        return _issueService;
    }

    @Override
    public CategoryServiceInterface getCategoryService() {
        return _categoryService;
    }

    @Override
    public SubscriptionServiceInterface getSubscriptionService() {
        return _subscriptionService;
    }

    @Override
    public RestoreServiceInterface getRestoreService() {
        return _restoreService;
    }
}
