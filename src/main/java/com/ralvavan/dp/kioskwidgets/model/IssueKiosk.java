package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * An issue as the kiosk's screens show it.
 */
public class IssueKiosk extends Issue {

    private static final long serialVersionUID = 1L;

    public IssueKiosk(Issue issue) {
        super(null);
        _id = issue.getId();
        _name = issue.getName();
        _price = issue.getPrice();
        _acquired = issue.isAcquired();
        _titleName = issue.getTitleName();
    }
}
