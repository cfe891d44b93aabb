package com.ralvavan.storekit.data.cellviewDTO.builder;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;

/**
 * Makes the cells' DTOs of issues: the issue's name as title, its state or price as subtitle, and
 * the cover at the builder's ratio.
 */
public class StoreKitCellViewDTOBuilder {

    /**
     * Width over height of a magazine cover, when the title gives none.
     */
    private static final float DEFAULT_RATIO = 0.75F;

    /**
     * Passed to the issue utilities to work out the best source and the state.
     */
    private final Context _context;

    /**
     * Changing it with setRatio affects only the DTOs built afterwards.
     */
    private float _ratio;

    public StoreKitCellViewDTOBuilder(Context context) {
        // With the default ratio, a cover 600 wide is 800 high.
        this(context, DEFAULT_RATIO);
    }

    /**
     * @param ratio the covers' width over their height
     */
    public StoreKitCellViewDTOBuilder(Context context, float ratio) {
        _context = context;
        _ratio = ratio;
    }

    public void setRatio(float ratio) {
        _ratio = ratio;
    }

    public IssueCellViewDTO buildIssueDTO(IssueKiosk issueKiosk) {
        // a bought issue with no source to read has no state to show
        SourceKiosk source = IssueKioskUtils.getBestSource(_context, issueKiosk, SourceInfo.SourceType.CONTENT);
        // An issue that is not bought still gets its state, computed with a null source.
        String state = source != null || !issueKiosk.isAcquired() ? IssueKioskUtils.getIssueState(_context, issueKiosk, source) : null;
        // The subtitle type is always price, whatever the state text turns out to be.
        return new IssueCellViewDTO(issueKiosk, issueKiosk.getName(), state, DescriptionType.name, DescriptionType.price, _ratio);
    }
}
