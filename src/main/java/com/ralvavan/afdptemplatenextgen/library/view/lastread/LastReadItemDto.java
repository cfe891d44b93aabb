package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * One issue of the last read list, with the time it was last opened.
 */
public class LastReadItemDto {

    private final IssueKiosk _issueKiosk;
    /**
     * The last access time in ms, as the reading history keeps it.
     */
    private String _lastAccess;

    public LastReadItemDto(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public String getLastAccess() {
        return _lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        // Stays null until set.
        _lastAccess = lastAccess;
    }
}
