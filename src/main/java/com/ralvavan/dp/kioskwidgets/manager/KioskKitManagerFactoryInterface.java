/*
 * Declares the getters through which callers obtain the issue, title, category and subscription
 * managers; the implementation shown returns one shared instance of each.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * The managers shared by the kiosk's screens.
 */
public interface KioskKitManagerFactoryInterface {

    IssueManagerInterface getIssueManager();

    TitleManagerInterface getTitleManager();

    CategoryManagerInterface getCategoryManager();

    SubscriptionManagerInterface getSubscriptionManager();
}
