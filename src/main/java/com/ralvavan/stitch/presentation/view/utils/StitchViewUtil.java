package com.ralvavan.stitch.presentation.view.utils;

import android.view.View;

import com.ralvavan.stitch.presentation.R;

/**
 * View helpers of the store screens.
 */
public class StitchViewUtil {

    /**
     * Shows or hides the progress bar (id sk_progressBar) inside the view, if it has one.
     */
    public static void setProgressBar(View view, boolean visible) {
        // findViewById also matches the view itself; a view without the bar is left as it is.
        View progressBar = view.findViewById(R.id.sk_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
