package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The featured items of the store, one page each.
 */
@DatabaseTable
public class StitchWidgetPager extends StitchWidget {
}
