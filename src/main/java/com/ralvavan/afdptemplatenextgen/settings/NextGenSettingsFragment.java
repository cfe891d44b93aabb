/*
 * Keeps the order of the settings views in the fragment's arguments, which the framework restores
 * when it recreates the fragment, and hands it to the base SettingsFragment through
 * getOrderedViewList.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.os.Bundle;

import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the NextGen kiosk; its arguments hold the ordered names of the settings views.
 */
public class NextGenSettingsFragment extends SettingsFragment {

    private static final String ARG_ORDERED_VIEWS = "orderedViews";

    public static NextGenSettingsFragment newInstance(ArrayList<String> orderedViewList) {
        NextGenSettingsFragment fragment = new NextGenSettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ARG_ORDERED_VIEWS, orderedViewList);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected List<String> getOrderedViewList() {
        // Returns the list newInstance stored; a null list given there comes back null.
        return getArguments().getStringArrayList(ARG_ORDERED_VIEWS);
    }
}
