package com.ralvavan.dp.connection.model.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the user's purchased issues a request asks for: those of the titles added (all titles
 * while none is).
 */
public class PurchasedIssueFilter {

    private final List<String> _titleIds = new ArrayList<>();

    /**
     * A title already in the filter is not added twice.
     */
    public void addTitleId(String titleId) {
        // null ids are ignored. contains keeps the list free of duplicates and in adding order, at
        // linear cost per add.
        if (titleId != null && !_titleIds.contains(titleId)) {
            _titleIds.add(titleId);
        }
    }

    public List<String> getTitleIds() {
        return _titleIds;
    }
}
