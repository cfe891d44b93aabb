/*
 * Builds the pager's pages from the "featuredItems" list of the widget's source map, as
 * FeaturedItemInfo objects made with the widget's id and the given context.
 */
package com.ralvavan.stitch.presentation.entity;

import android.content.Context;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.domain.model.info.FeaturedItemInfo;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The featured items of the store, one page each.
 */
@DatabaseTable
public class StitchWidgetPager extends StitchWidget implements StitchWidgetPagerInterface {

    @Override
    public List<FeaturedItemInfo> getFeaturedItems(Context context) {
        List<FeaturedItemInfo> items = new ArrayList<>();
        // A fresh list is built on each call; without a "featuredItems" entry the loop runs over
        // an empty list and the result is empty.
        for (HashMap<String, Object> item : CollectionsUtils.optHashMapListFromMap(getSource(), "featuredItems", new ArrayList<HashMap<String, Object>>())) {
            FeaturedItemInfo info = new FeaturedItemInfo(context, getId(), item);
            if (info.isEnabled()) {
                items.add(info);
            }
        }
        // Sorted by ascending index, and the sort is stable, so items with equal index keep the
        // server's order: enabled indices 2 and 0 with a disabled 1 give [0, 2].
        Collections.sort(items, new Comparator<FeaturedItemInfo>() {
            @Override
            public int compare(FeaturedItemInfo first, FeaturedItemInfo second) {
                return Integer.compare(first.getIndex(), second.getIndex());
            }
        });
        return items;
    }
}
