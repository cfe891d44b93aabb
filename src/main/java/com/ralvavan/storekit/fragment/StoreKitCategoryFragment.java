/*
 * Shows one category's detail screen, its id kept in the fragment arguments under the issue
 * fragment's key. Creating the view starts the controller's category chain with this fragment as
 * listener; each part that arrives non-null is handed to the detail view, and the errors are not
 * used. A kept answer and the server's answer may both arrive, so the same part can be shown
 * twice.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.controller.implement.detailview.StoreKitItemDetailController;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.storekit.view.detailview.StoreKitItemDetailView;

import java.util.List;

/**
 * Detail screen for one category, identified by id: the category, then its issues, titles and
 * sub-categories.
 */
public class StoreKitCategoryFragment extends Fragment implements StoreKitCategoryDetailControllerListener {

    /**
     * Set in onCreateView, before the load starts; the listener methods all write into it.
     */
    protected StoreKitItemDetailView _detailView;

    public static StoreKitCategoryFragment newInstance(String itemId) {
        StoreKitCategoryFragment fragment = new StoreKitCategoryFragment();
        // The id travels in the arguments so it is still there when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(StoreKitIssueFragment.ARG_FRAGMENT_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storekit_detail_item, container, false);
        // The detail view is set before the load starts, so the listener methods already have it
        // whenever the answers come.
        _detailView = (StoreKitItemDetailView) view.findViewById(R.id.fragment_detail_globalview);
        // Each new view builds a fresh controller and starts a fresh load, reading the id put in
        // by newInstance.
        new StoreKitItemDetailController().loadCategory(getArguments().getString(StoreKitIssueFragment.ARG_FRAGMENT_ITEM_ID), this);
        return view;
    }

    @Override
    public void categoryLoaded(Category category, ConnectionError connectionError) {
        // A null category is skipped, leaving what the view already shows.
        if (category != null) {
            _detailView.showCategory(category);
        }
    }

    @Override
    public void categoryIssuesLoaded(List<IssueKiosk> issueKiosks, Category category, ConnectionError connectionError) {
        // A null list is skipped, while an empty list is still passed to the view.
        if (issueKiosks != null) {
            _detailView.showIssues(issueKiosks);
        }
    }

    @Override
    public void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError connectionError) {
        if (titles != null) {
            _detailView.showTitles(titles);
        }
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> categories, Category category, ConnectionError connectionError) {
        if (categories != null) {
            _detailView.showSubCategories(categories);
        }
    }
}
