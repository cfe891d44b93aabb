package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

/**
 * Helpers of the kiosk module.
 */
public class KioskUtils {

    /**
     * Opens an issue in the reader. The reader screen comes with the reader's issue; until then an
     * issue cannot be opened and the request is dropped.
     *
     * @param additionalURLParameters     parameters added to the issue's content address
     * @param convertingIssuePopUpTitle   title of the pop-up shown while the issue is prepared
     * @param convertingIssuePopUpMessage message of that pop-up
     * @param selectedItem                the element of the issue to open at, if any
     */
    public static void startReader(Activity activity, IssueKiosk issue, String additionalURLParameters,
                                   String convertingIssuePopUpTitle, String convertingIssuePopUpMessage,
                                   Map<String, Object> selectedItem) {
    }
}
