package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.support.v4.app.Fragment;

/**
 * The user's library.
 */
public class LibraryFragment extends Fragment {

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }
}
