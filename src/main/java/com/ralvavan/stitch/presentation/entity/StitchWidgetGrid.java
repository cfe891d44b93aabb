package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A grid of issues, titles or categories.
 */
@DatabaseTable
public class StitchWidgetGrid extends StitchWidgetList {
}
