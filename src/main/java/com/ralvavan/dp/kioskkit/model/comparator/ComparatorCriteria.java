package com.ralvavan.dp.kioskkit.model.comparator;

/**
 * How a list of kit models is sorted (one of the sort constants of the comparators, e.g.
 * TitleComparator.NAME_SORT).
 */
public class ComparatorCriteria {

    private final int _sort;

    /**
     * The sort is not checked here; an unknown one fails only in ComparatorUtil.getComparator.
     */
    public ComparatorCriteria(int sort) {
        _sort = sort;
    }

    public int getSort() {
        return _sort;
    }
}
