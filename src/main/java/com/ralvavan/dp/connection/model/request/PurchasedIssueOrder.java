package com.ralvavan.dp.connection.model.request;

/**
 * The order of the user's purchased issues in an answer.
 */
public class PurchasedIssueOrder {

    /**
     * The columns the server sorts purchased issues by.
     */
    public enum PurchasedColumnOrderEnum {
        /**
         * The only column the server can be asked to sort by.
         */
        publicationDate
    }

    private final PurchasedColumnOrderEnum _column;
    private final boolean _ascending;

    /**
     * @param ascending false for the latest first
     */
    public PurchasedIssueOrder(PurchasedColumnOrderEnum column, boolean ascending) {
        _column = column;
        _ascending = ascending;
    }

    public PurchasedColumnOrderEnum getColumn() {
        return _column;
    }

    /**
     * true: oldest publication first, e.g. for a chronological list.
     */
    public boolean isAscending() {
        return _ascending;
    }
}
