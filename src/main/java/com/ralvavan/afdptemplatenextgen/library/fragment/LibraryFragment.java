package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * The user's library: the titles of the user's purchases, or the purchased issues when they are
 * of one title, under the last read issues.
 */
public class LibraryFragment extends Fragment implements LibraryInitController.OnLibraryInitializedListener {

    private LibraryListView _libraryListView;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        _libraryListView = (LibraryListView) view.findViewById(R.id.library_list_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here and not in onCreate, because the answer needs _libraryListView, which
        // onCreateView sets.
        new LibraryInitController().initializeLibrary(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a library answer arriving after the view is gone finds nothing to
        // update.
        _libraryListView = null;
    }

    /**
     * The issues of the one title, else the title list (which tells when there is no content or an
     * error).
     */
    @Override
    public void onLibraryInitialized(int typeView, List<Title> listTitle, @NonNull ConnectionError connectionError) {
        // The library answer can arrive after onDestroyView has cleared the list view; it is then
        // dropped.
        if (_libraryListView == null) {
            return;
        }
        LibraryListView.Builder builder = _libraryListView.new Builder().enableLastReadings();
        // Only the issue view type with at least one title shows issues, and those of the first
        // title; a null or empty list falls back to the title list.
        if (typeView == LibraryInitController.ISSUE_VIEW_TYPE && listTitle != null && !listTitle.isEmpty()) {
            builder.enableIssueList(listTitle.get(0).getId());
        } else {
            builder.enableTitleList();
        }
        builder.update();
    }
}
