/*
 * Resolves readable analytics labels for featured items, stitch widgets, spotlight cards and
 * detail views, and hands them to an ILabelRetriever. Each public entry point looks at a link
 * type, widget type or class and picks one of the protected retrieve*Name helpers, or answers at
 * once with a string it already has. The helpers ask the category, issue or title managers or the
 * stitch coordinator, and forward the name from the first usable answer. When a lookup yields
 * nothing, or no branch matches, the listener is not called at all, so callers must not wait on
 * it.
 */
package com.ralvavan.storekit.util.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.ILabelRetriever;
import com.ralvavan.storekit.StoreKit;

import java.util.List;

public class AnalyticsLabelService implements AnalyticsLabelServiceInterface, AnalyticsLabelFeatureItemServiceInterface,
        AnalyticsLabelSpotLightServiceInterface {

    /**
     * The managers and the coordinator are read from the StoreKit singleton when the object is
     * built, so StoreKit must be set up before any instance exists; they are protected so
     * subclasses can swap them.
     */
    protected CategoryManagerInterface _categoryManager = StoreKit.getInstance()
            .getKioskKitManagerFactory().getCategoryManager();
    protected IssueManagerInterface _issueManager = StoreKit.getInstance()
            .getKioskKitManagerFactory().getIssueManager();
    protected TitleManagerInterface _titleManager = StoreKit.getInstance()
            .getKioskKitManagerFactory().getTitleManager();
    protected StitchCoordinatorInterface _stitchCoordinator  = StoreKit.getInstance().getStitchCoordinator();

    /**
     * Chooses a lookup from the featured item's link type and resolves the name behind its link
     * source.
     */
    @Override
    public void getFeatureItemLabel(CellViewItem cellViewItem, ILabelRetriever listener) {
        if (cellViewItem.getData().getLinkType() == FeaturedItemInfo.FeaturedItemLinkType.category) {
            retrieveCategoryName(cellViewItem.getData().getLinkSource(), listener);
        } else if (cellViewItem.getData().getLinkType() == FeaturedItemInfo.FeaturedItemLinkType.issue) {
            retrieveIssueName(cellViewItem.getData().getLinkSource(), listener);
        } else if (cellViewItem.getData().getLinkType() == FeaturedItemInfo.FeaturedItemLinkType.title) {
            retrieveTitleName(cellViewItem.getData().getLinkSource(), listener);
        } else {
            // Any other link type uses the raw link source itself as the label, synchronously.
            listener.onLabelRetrieved(cellViewItem.getData().getLinkSource());
        }
    }

    /**
     * Only the STITCH, ISSUE, TITLE, CATEGORY and SUBSCRIPTION types produce a label; for any
     * other type the listener is never notified.
     */
    @Override
    public void getWidgetLabel(StitchWidgetInterface stitchWidgetInterface, @NonNull ILabelRetriever listener) {
        if (stitchWidgetInterface.getType() == StitchWidgetType.STITCH) {
            retrieveStitchName(stitchWidgetInterface.getReference(), listener);
        } else if (stitchWidgetInterface.getType() == StitchWidgetType.ISSUE) {
            retrieveIssueName(stitchWidgetInterface.getReference(), listener);
        } else if (stitchWidgetInterface.getType() == StitchWidgetType.TITLE) {
            retrieveTitleName(stitchWidgetInterface.getReference(), listener);
        } else if (stitchWidgetInterface.getType() == StitchWidgetType.CATEGORY) {
            retrieveCategoryName(stitchWidgetInterface.getReference(), listener);
        } else if (stitchWidgetInterface.getType() == StitchWidgetType.SUBSCRIPTION) {
            if (stitchWidgetInterface != null) {
                // Subscriptions get no lookup: the label is the string form of the widget's
                // references.
                listener.onLabelRetrieved(stitchWidgetInterface.getReferences().toString());
            }
        }
    }

    @Override
    public void getSpotlightLabel(StitchWidgetCardInterface cardWidget, IssueKiosk issueKiosk, @NonNull ILabelRetriever listener) {
        // A non-empty card label takes precedence. Otherwise a category card resolves the category
        // name, and every other card falls back to the issue's title name.
        if (TextUtils.isEmpty(cardWidget.getLabel())) {
            // Manage the case when spotlight is a category
            if (StitchWidgetType.CATEGORY.equals(cardWidget.getType())) {
                // The card reference is used as a category id here; every other card type needs a
                // non-null issueKiosk for its title name.
                retrieveCategoryName(cardWidget.getReference(), listener);
            } else {
                listener.onLabelRetrieved(issueKiosk.getTitleName());
            }
        } else {
            listener.onLabelRetrieved(cardWidget.getLabel());
        }
    }

    /**
     * Maps a detail view's model class to a lookup. Issue and IssueKiosk both go through the issue
     * lookup. An empty id, a null class or any other class returns without notifying the listener.
     */
    @Override
    public void getViewName(@NonNull String id, @NonNull Class viewClass, @NonNull ILabelRetriever listener) {
        if (TextUtils.isEmpty(id) || viewClass == null) {
            return;
        }

        if (viewClass.equals(Issue.class) || viewClass.equals(IssueKiosk.class)) {
            retrieveIssueName(id, listener);
        } else if (viewClass.equals(Title.class)) {
            retrieveTitleName(id, listener);
        } else if (viewClass.equals(Category.class)) {
            retrieveCategoryName(id, listener);
        }
    }

    /**
     * Resolves a title's name from its bundle id. The callback ignores the error argument and acts
     * only on a non-null title.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    protected void retrieveTitleName(String id, final ILabelRetriever listener) {
        Callback<Title> callback = new Callback<Title>() {
            // Each call creates its own callback, so this flag guards just that lookup: if the
            // manager answers more than once, the listener hears only the first non-null title.
            boolean isNotified = false;

            @Override
            public void callback(@Nullable Title title, int type, @NonNull ConnectionError connectionError) {
                if (title != null && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(title.getName());
                }
            }
        };

        // Passes the same fixed value 259 that the category and issue lookups use.
        _titleManager.retrieveTitleByBundleID(id, 259, callback);
    }

    /**
     * Same pattern as the title lookup, for a category id; a null category never reaches the
     * listener.
     */
    protected void retrieveCategoryName(String id, final ILabelRetriever listener) {
        Callback<Category> callback = new Callback<Category>() {
            boolean isNotified = false;

            @Override
            public void callback(@Nullable Category category, int type, @NonNull ConnectionError connectionError) {
                if (category != null && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(category.getName());
                }
            }
        };

        _categoryManager.retrieveCategory(id, 259, callback);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    protected void retrieveIssueName(String id, final ILabelRetriever listener) {
        Callback<IssueKiosk> callback = new Callback<IssueKiosk>() {
            boolean isNotified = false;

            @Override
            public void callback(@Nullable IssueKiosk issue, int type, @NonNull ConnectionError connectionError) {
                if (issue != null && !isNotified) {
                    isNotified = true;
                    // Label is the title name, an underscore, then the issue name: title "Weekly"
                    // with issue "No 12" gives "Weekly_No 12".
                    listener.onLabelRetrieved(issue.getTitleName() + "_" + issue.getName());
                }
            }
        };

        _issueManager.retrieveIssueKiosk(id, 259, callback);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    protected void retrieveStitchName(String id, final ILabelRetriever listener) {
        StitchCoordinatorListener stitchListener = new StitchCoordinatorListener() {
            boolean isNotified = false;

            @Override
            public void onStitchListRetrieved(List<Stitch> stitches, ConnectionError error) {

            }

            @Override
            public void onStitchRetrieved(Stitch stitch, ConnectionError error) {
                // A stitch with an empty display name is treated like a missing one, so the
                // listener waits for a later answer that has a name.
                if (stitch != null && !TextUtils.isEmpty(stitch.getDisplayName()) && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(stitch.getDisplayName());
                }
            }

            @Override
            public void onStitchPersisted(Stitch stitch, ConnectionError error) {

            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitches, ConnectionError error) {

            }
        };

        _stitchCoordinator.getStitchWithKey(id, stitchListener);
    }
}
