package com.ralvavan.dp.connection.model.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a purchased-issues request to some titles (none = all titles).
 */
public class PurchasedIssueFilter {

    private final List<String> _titleIds = new ArrayList<String>();

    public void addTitleId(String titleId) {
        _titleIds.add(titleId);
    }

    public List<String> getTitleIds() {
        return _titleIds;
    }
}
