package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * An offer to subscribe to the store.
 */
@DatabaseTable
public class StitchWidgetSubscription extends StitchWidget {
}
