/*
 * Loads the detail of a title or of a category as a chain of manager requests, each started from
 * the callback of the one before. Both chains share the factory read when the controller is built
 * and the isLastAnswer check, which lets every answer reach the listener but starts the next
 * requests only from the final one. loadIssues, used by both chains, turns an id list into issues
 * sorted back into the ids' order.
 */
package com.ralvavan.storekit.controller.implement.detailview;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The detail of a title (the title, then its issues) or of a category (the category, then its
 * issues, titles and sub-categories) through the kit's managers. Each part is told with the kept
 * copy first when there is one, then with the server's; the parts that follow are asked once, on
 * the last answer.
 */
public class StoreKitItemDetailController {

    /** The issues shown, newest first. */
    private static final int ISSUE_LIMIT = 100;

    /**
     * Read once, when the controller is built.
     */
    private final KioskKitManagerFactoryInterface _managers = StoreKit.getInstance().getKioskKitManagerFactory();

    public void loadTitle(@NonNull String titleId, @NonNull final StoreKitTitleGenericDetailControllerListener listener) {
        _managers.getTitleManager().retrieveTitleByBundleID(titleId, 0x103, new Callback<Title>() {
            @Override
            public void callback(final Title title, int flags, @NonNull ConnectionError error) {
                // The listener hears every answer, kept or final, before the check below.
                listener.titleLoaded(title, error);
                // Stopping on a kept answer keeps the issue request from being sent once per
                // answer; a null title ends the chain, as there is no id to ask with.
                if (title == null || !isLastAnswer(flags)) {
                    return;
                }
                // The id comes from the loaded title, not from the id the caller passed.
                _managers.getTitleManager().retrieveTitleIssueIds(title.getId(), ISSUE_LIMIT, 0x103, new Callback<List<String>>() {
                    @Override
                    public void callback(List<String> issueIds, int flags, @NonNull ConnectionError error) {
                        loadIssues(issueIds, flags, error, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {
                                listener.issuesLoaded(issues, title, error);
                            }
                        });
                    }
                });
            }
        });
    }

    public void loadCategory(@NonNull String categoryId, @NonNull final StoreKitCategoryDetailControllerListener listener) {
        final CategoryManagerInterface categories = _managers.getCategoryManager();
        categories.retrieveCategory(categoryId, 0x103, new Callback<Category>() {
            @Override
            public void callback(final Category category, int flags, @NonNull ConnectionError error) {
                // Every category answer reaches the listener, while the three requests below start
                // only from the final one.
                listener.categoryLoaded(category, error);
                if (category == null || !isLastAnswer(flags)) {
                    return;
                }
                // The issues, titles and sub-categories are asked at once; their callbacks do not
                // depend on each other, so the listener may hear them in any order.
                categories.retrieveCategoryIssueIds(category.getId(), ISSUE_LIMIT, 0x103, new Callback<List<String>>() {
                    @Override
                    public void callback(List<String> issueIds, int flags, @NonNull ConnectionError error) {
                        loadIssues(issueIds, flags, error, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {
                                listener.categoryIssuesLoaded(issues, category, error);
                            }
                        });
                    }
                });
                categories.retrieveCategoryTitles(category.getId(), 0x103, new Callback<List<Title>>() {
                    @Override
                    public void callback(List<Title> titles, int flags, @NonNull ConnectionError error) {
                        listener.categoryTitlesLoaded(titles, category, error);
                    }
                });
                categories.retrieveSubCategories(category.getId(), 0x103, new Callback<List<Category>>() {
                    @Override
                    public void callback(List<Category> subCategories, int flags, @NonNull ConnectionError error) {
                        listener.categorySubCategoriesLoaded(subCategories, category, error);
                    }
                });
            }
        });
    }

    /**
     * The issues of the ids, in the ids' order, asked on the ids' last answer; no ids are handed on
     * as no issues.
     */
    private void loadIssues(final List<String> issueIds, int flags, ConnectionError error, final Callback<List<IssueKiosk>> callback) {
        // A missing id list is reported at once with its own flags and error, whichever answer it
        // is.
        if (issueIds == null) {
            callback.callback(null, flags, error);
        } else if (isLastAnswer(flags)) {
            _managers.getIssueManager().retrieveIssueKioskList(issueIds, 0x103, new Callback<List<IssueKiosk>>() {
                @Override
                public void callback(List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {
                    if (issues != null) {
                        // Sorting in place by each id's position restores the ids' order: ids [c,
                        // a, b] with issues a, b, c give positions 1, 2, 0, so the result is c, a,
                        // b. An issue whose id is not in the list gets -1 and goes first.
                        Collections.sort(issues, new Comparator<IssueKiosk>() {
                            @Override
                            public int compare(IssueKiosk first, IssueKiosk second) {
                                return issueIds.indexOf(first.getId()) - issueIds.indexOf(second.getId());
                            }
                        });
                    }
                    // A null list is handed on unsorted, with the issue request's own flags and
                    // error.
                    callback.callback(issues, flags, error);
                }
            });
        }
    }

    /** False for a kept answer that the server's will follow. */
    private static boolean isLastAnswer(int flags) {
        // Only that one bit counts: flags 0x10001 give false, flags 0x0001 give true.
        return (flags & 0x10000) == 0;
    }
}
