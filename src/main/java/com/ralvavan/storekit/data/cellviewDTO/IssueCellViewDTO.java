/*
 * Wraps an issue for a cell, taking its id and cover from the issue itself and keeping the issue
 * so the cell can read its download state later.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.domain.model.service.CoverParams;
import com.ralvavan.storekit.data.DescriptionType;

/**
 * What an issue cell shows; the cell also follows the issue's download state.
 */
public class IssueCellViewDTO extends StoreKitCellViewDTO {

    private final IssueKiosk _issueKiosk;

    public IssueCellViewDTO(IssueKiosk issueKiosk, String title, String subtitle, DescriptionType titleType, DescriptionType subtitleType, float ratio) {
        // The issue must not be null, since its id is read first; the cover carries the issue's
        // version along with its cover ids.
        super(issueKiosk.getId(), title, subtitle, titleType, subtitleType,
                new CoverParams(issueKiosk.getCoverIdList(), issueKiosk.getVersion()), Issue.class, ratio);
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }
}
