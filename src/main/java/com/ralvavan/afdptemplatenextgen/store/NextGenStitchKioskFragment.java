package com.ralvavan.afdptemplatenextgen.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Store built from the store model (stitch) of a tile id.
 */
public class NextGenStitchKioskFragment extends Fragment {

    private static final String ARG_TILE_ID = "tileId";

    private static final String ARG_IS_CHILD = "isChild";

    /**
     * @param isChild true for a store opened from another store screen, false for the home's
     */
    public static NextGenStitchKioskFragment newInstance(String tileId, boolean isChild) {
        NextGenStitchKioskFragment fragment = new NextGenStitchKioskFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TILE_ID, tileId);
        arguments.putBoolean(ARG_IS_CHILD, isChild);
        fragment.setArguments(arguments);
        return fragment;
    }
}
