package com.ralvavan.dp.connection.model.request;

/**
 * Sort order of a purchased-issues request.
 */
public class PurchasedIssueOrder {

    /**
     * The columns the server sorts purchased issues by (names as the server knows them).
     */
    public enum PurchasedColumnOrderEnum {
        publicationDate
    }

    private final PurchasedColumnOrderEnum _column;
    private final boolean _ascending;

    public PurchasedIssueOrder(PurchasedColumnOrderEnum column, boolean ascending) {
        _column = column;
        _ascending = ascending;
    }

    public PurchasedColumnOrderEnum getColumn() {
        return _column;
    }

    public boolean isAscending() {
        return _ascending;
    }
}
