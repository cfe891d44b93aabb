/*
 * Holds one instance of each of the four kiosk managers, created when the factory is built, and
 * returns that same instance from its getter on every call. The managers are made with no
 * arguments, and this class does not wire services into them or initialize them.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.manager.category.CategoryManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.SubscriptionManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * One manager of each kind, made with the factory; they get their services and are initialized by
 * whoever sets the factory up (the splash).
 */
public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface {

    /**
     * Created once per factory, so two factories give two separate sets of managers.
     */
    private final IssueManagerInterface _issueManager = new IssueManagerImpl();

    private final TitleManagerInterface _titleManager = new TitleManagerImpl();

    private final CategoryManagerInterface _categoryManager = new CategoryManagerImpl();

    private final SubscriptionManagerInterface _subscriptionManager = new SubscriptionManagerImpl();

    public KioskKitManagerFactoryImpl(Context context) {
    }

    @Override
    public IssueManagerInterface getIssueManager() {
        // Returns the same object on each call, so every screen that gets it from this factory
        // shares its state.
        return _issueManager;
    }

    @Override
    public TitleManagerInterface getTitleManager() {
        return _titleManager;
    }

    @Override
    public CategoryManagerInterface getCategoryManager() {
        return _categoryManager;
    }

    @Override
    public SubscriptionManagerInterface getSubscriptionManager() {
        return _subscriptionManager;
    }
}
