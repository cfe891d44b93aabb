package com.ralvavan.stitch.presentation.entity;

import com.ralvavan.stitch.domain.model.info.StitchInfo;

/**
 * A store front ("stitch") as the store shows it.
 */
public class Stitch {

    private final String _displayName;

    public Stitch(StitchInfo stitchInfo) {
        _displayName = stitchInfo.getDisplayName();
    }

    public String getDisplayName() {
        return _displayName;
    }
}
