/*
 * Shows one title's detail screen, using the same layout, detail view and argument key as the
 * category screen. Creating the view starts the controller's title chain with this fragment as
 * listener, and each non-null title or issue list that arrives is handed to the detail view.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.controller.implement.detailview.StoreKitItemDetailController;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.view.detailview.StoreKitItemDetailView;

import java.util.List;

/**
 * Detail screen for one title, identified by id: the title, then its issues.
 */
public class StoreKitTitleFragment extends Fragment implements StoreKitTitleGenericDetailControllerListener {

    protected StoreKitItemDetailView _detailView;

    /**
     * The id goes into the arguments that onCreateView reads, so it survives the fragment being
     * recreated.
     */
    public static StoreKitTitleFragment newInstance(String itemId) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putString(StoreKitIssueFragment.ARG_FRAGMENT_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storekit_detail_item, container, false);
        _detailView = (StoreKitItemDetailView) view.findViewById(R.id.fragment_detail_globalview);
        // Started after the detail view is found, so every answer has a view to show into.
        new StoreKitItemDetailController().loadTitle(getArguments().getString(StoreKitIssueFragment.ARG_FRAGMENT_ITEM_ID), this);
        return view;
    }

    @Override
    public void titleLoaded(Title title, ConnectionError connectionError) {
        // The title may arrive twice, kept then from the server, and each non-null answer is shown
        // again.
        if (title != null) {
            _detailView.showTitle(title);
        }
    }

    @Override
    public void issuesLoaded(List<IssueKiosk> issues, Title title, ConnectionError connectionError) {
        // The issues come in the order of the title's ids; a null list is skipped, an empty one is
        // still shown.
        if (issues != null) {
            _detailView.showIssues(issues);
        }
    }
}
