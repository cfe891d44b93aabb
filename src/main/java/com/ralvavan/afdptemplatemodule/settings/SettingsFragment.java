package com.ralvavan.afdptemplatemodule.settings;

import android.support.v4.app.Fragment;

/**
 * Content of the settings screen hosted by SettingsActivity.
 */
public abstract class SettingsFragment extends Fragment {
}
