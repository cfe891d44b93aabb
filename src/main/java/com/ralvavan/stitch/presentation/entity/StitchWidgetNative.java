package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A view of the application itself.
 */
@DatabaseTable
public class StitchWidgetNative extends StitchWidget {
}
