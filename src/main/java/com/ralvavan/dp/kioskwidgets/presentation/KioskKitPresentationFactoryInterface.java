/*
 * Declares one getter per kind of screen presentation. The implementation shown returns the same
 * instance on every call, which lets listeners registered by one screen hear of actions started
 * from another.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

/**
 * The presentations of the kiosk's screens, one of each for the application.
 */
public interface KioskKitPresentationFactoryInterface {

    SubscriptionPresentationInterface getSubscriptionPresentation();

    SearchPresentationInterface getSearchPresentation();

    CategoryPresentationInterface getCategoryPresentation();

    AccountPresentationInterface getAccountPresentation();

    RestorePresentationInterface getRestorePresentation();

    IssuePresentationInterface getIssuePresentation();
}
