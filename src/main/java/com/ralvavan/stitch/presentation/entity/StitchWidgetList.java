package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;

/**
 * A row of issues, titles or categories that scrolls sideways.
 */
@DatabaseTable
public class StitchWidgetList extends StitchWidget implements StitchWidgetListInterface {
}
