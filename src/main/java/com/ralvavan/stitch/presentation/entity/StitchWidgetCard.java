package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetCardInterface;

/**
 * A card: one issue, or the first issue of a category, shown with a label.
 */
@DatabaseTable
public class StitchWidgetCard extends StitchWidget implements StitchWidgetCardInterface {
}
