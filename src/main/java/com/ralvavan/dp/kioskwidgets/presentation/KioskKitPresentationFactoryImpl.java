/*
 * Creates one instance of each of the six presentations when the factory is constructed and
 * returns that same instance from every getter. All screens asking this factory therefore share
 * whatever state each presentation holds, such as its listener lists. The presentations start with
 * no managers and receive them through their setters after being taken from here.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentation;
import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentation;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentation;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentation;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentation;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentation;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

/**
 * One presentation of each kind, made with the factory; the splash gives them their managers.
 */
public class KioskKitPresentationFactoryImpl implements KioskKitPresentationFactoryInterface {

    /**
     * Field initializers run before the constructor body, so every presentation exists before any
     * getter can be called. Among these, only the restore and subscription presentations keep
     * listeners and counts of past events; the others hold only their managers.
     */
    private final SubscriptionPresentationInterface _subscriptionPresentation = new SubscriptionPresentation();

    private final SearchPresentationInterface _searchPresentation = new SearchPresentation();

    private final CategoryPresentationInterface _categoryPresentation = new CategoryPresentation();

    private final AccountPresentationInterface _accountPresentation = new AccountPresentation();

    private final RestorePresentationInterface _restorePresentation = new RestorePresentation();

    private final IssuePresentationInterface _issuePresentation = new IssuePresentation();

    public KioskKitPresentationFactoryImpl(Context context) {
    }

    @Override
    public SubscriptionPresentationInterface getSubscriptionPresentation() {
        // Returns the instance made with the factory, never a new one; the same holds for each
        // getter below.
        return _subscriptionPresentation;
    }

    @Override
    public SearchPresentationInterface getSearchPresentation() {
        return _searchPresentation;
    }

    @Override
    public CategoryPresentationInterface getCategoryPresentation() {
        return _categoryPresentation;
    }

    @Override
    public AccountPresentationInterface getAccountPresentation() {
        return _accountPresentation;
    }

    @Override
    public RestorePresentationInterface getRestorePresentation() {
        return _restorePresentation;
    }

    @Override
    public IssuePresentationInterface getIssuePresentation() {
        return _issuePresentation;
    }
}
