package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

/**
 * Gives the comparator of a sort criteria.
 */
public class ComparatorUtil {

    /**
     * @return the comparator of the criteria's sort, for the models that sort takes
     * @throws IllegalArgumentException for a sort no comparator knows
     */
    @SuppressWarnings("unchecked")
    public static <T> Comparator<T> getComparator(ComparatorCriteria criteria) {
        // The cast is unchecked. Asking for a T other than the sort's model type fails only later,
        // with a ClassCastException inside compare.
        switch (criteria.getSort()) {
            case TitleComparator.NAME_SORT:
                // A new comparator on each call.
                return (Comparator<T>) new TitleComparator();
            default:
                throw new IllegalArgumentException("no comparator for sort " + criteria.getSort());
        }
    }
}
