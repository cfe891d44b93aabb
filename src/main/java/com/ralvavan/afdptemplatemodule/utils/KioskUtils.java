package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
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
        intent.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, getIssueFolder(activity, issue));
        intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, issue.getId());
        intent.putExtra(ReaderActivity.EXTRA_ISSUE_NAME, issue.getName());
        intent.putExtra(ReaderActivity.EXTRA_ADDITIONAL_URL_PARAMETERS, additionalURLParameters);
        intent.putExtra(ReaderActivity.EXTRA_CONVERTING_ISSUE_POPUP_TITLE, convertingIssuePopUpTitle);
        intent.putExtra(ReaderActivity.EXTRA_CONVERTING_ISSUE_POPUP_MESSAGE, convertingIssuePopUpMessage);
        if (selectedItem != null) {
            intent.putExtra(ReaderActivity.EXTRA_SELECTED_ITEM, (Serializable) new HashMap<>(selectedItem));
        }
        activity.startActivity(intent);
    }

    /**
     * @return the issue's downloaded folder: of the folders that downloads name
     *         "_&lt;issueId&gt;_&lt;sourceId&gt;", the first (by name) that holds a document, else the
     *         first one, else where the first would be
     */
    private static String getIssueFolder(Context context, IssueKiosk issue) {
        String prefix = "_" + issue.getId() + "_";
        File[] folders = new File(KioskConstants.buildIssueFilePath(context, prefix)).getParentFile().listFiles();
        File found = null;
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (folder.getName().startsWith(prefix) && (found == null || !hasDocument(found) && hasDocument(folder))) {
                    found = folder;
                }
            }
        }
        return found != null ? found.getAbsolutePath() : KioskConstants.buildIssueFilePath(context, prefix);
    }

    private static boolean hasDocument(File folder) {
        return new File(folder, AVEDocument.DOCUMENT_FILE_NAME).exists();
    }
}
