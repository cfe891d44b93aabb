package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.ReaderActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the kiosk module.
 */
public class KioskUtils {

    /**
     * Opens an issue in the reader, on the folder where its download was stored.
     *
     * @param additionalURLParameters     parameters added to the issue's content address
     * @param convertingIssuePopUpTitle   title of the pop-up shown while the issue is prepared
     * @param convertingIssuePopUpMessage message of that pop-up
     * @param selectedItem                the element of the issue to open at, if any
     */
    public static void startReader(Activity activity, IssueKiosk issue, String additionalURLParameters,
                                   String convertingIssuePopUpTitle, String convertingIssuePopUpMessage,
                                   Map<String, Object> selectedItem) {
        Intent intent = new Intent(activity, ReaderActivity.class);
        // Null when the issue has no content source; the extra is then present with a null value.
        intent.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, getIssueFolder(activity, issue));
        intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, issue.getId());
        intent.putExtra(ReaderActivity.EXTRA_ISSUE_NAME, issue.getName());
        intent.putExtra(ReaderActivity.EXTRA_ADDITIONAL_URL_PARAMETERS, additionalURLParameters);
        intent.putExtra(ReaderActivity.EXTRA_CONVERTING_ISSUE_POPUP_TITLE, convertingIssuePopUpTitle);
        intent.putExtra(ReaderActivity.EXTRA_CONVERTING_ISSUE_POPUP_MESSAGE, convertingIssuePopUpMessage);
        // Without a selected item the extra is left out rather than set to null.
        if (selectedItem != null) {
            // Copied into a HashMap because putExtra needs a Serializable. The copy is shallow, so
            // its values must be serializable too.
            intent.putExtra(ReaderActivity.EXTRA_SELECTED_ITEM, new HashMap<>(selectedItem));
        }
        activity.startActivity(intent);
    }

    /**
     * @return the folder of the issue's best content source, as LastReadController chooses the
     *         source to read and the downloads store it; null when the issue has no content source
     */
    private static String getIssueFolder(Context context, IssueKiosk issue) {
        // Only CONTENT sources are considered.
        SourceKiosk source = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        return source == null ? null : IssueKioskUtils.getZavePath(context, issue, source.getId(), true);
    }
}
