package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;

import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * The issues the user read last, and the opening of an issue for reading.
 */
public interface LastReadControllerInterface {

    interface LastReadListener {
        /**
         * @param lastReadItems null when there is no history
         */
        void onLastReadListGot(List<LastReadItemDto> lastReadItems, ConnectionError connectionError);
    }

    /**
     * Answers with the history kept on the device.
     */
    void getLocalLastReadings(LastReadListener listener);

    /**
     * The issues of the given ids, answered in the same listener as the local history.
     */
    void getIssuesByIds(List<String> ids, LastReadListener listener);

    /**
     * The listener handles the dialogs shown while the issue opens.
     */
    void read(Activity activity, String issueId, KioskDialogListener listener);
}
