package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;

/**
 * A banner that shows the web page of its reference.
 */
@DatabaseTable
public class StitchWidgetMediaBanner extends StitchWidgetBanner implements StitchWidgetMediaBannerInterface {
}
