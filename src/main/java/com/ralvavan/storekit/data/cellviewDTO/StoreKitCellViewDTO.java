package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.stitch.domain.model.service.CoverParams;
import com.ralvavan.storekit.data.DescriptionType;

import java.io.Serializable;

/**
 * What a store cell shows of an item: its texts, its cover and the item it opens when tapped.
 */
public class StoreKitCellViewDTO {

    private final String _id;
    private final String _title;
    private final String _subtitle;
    private final DescriptionType _titleType;
    private final DescriptionType _subtitleType;
    private final CoverParams _coverParams;
    /**
     * Kept as Serializable because Class implements it, so it can travel as a serializable extra
     * to the detail screen.
     */
    private final Serializable _itemClass;
    /**
     * Example: 0.75 gives a cover 300 wide and 400 high.
     */
    private final float _ratio;

    /**
     * @param itemClass the model class of the item, handed to the detail screen
     * @param ratio     the cover's width over its height
     */
    public StoreKitCellViewDTO(String id, String title, String subtitle, DescriptionType titleType, DescriptionType subtitleType,
                               CoverParams coverParams, Class<?> itemClass, float ratio) {
        _id = id;
        _title = title;
        _subtitle = subtitle;
        _titleType = titleType;
        _subtitleType = subtitleType;
        _coverParams = coverParams;
        _itemClass = itemClass;
        // Fields are set once and the DTO has no setters. The texts may be null.
        _ratio = ratio;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public DescriptionType getTitleType() {
        return _titleType;
    }

    public DescriptionType getSubtitleType() {
        return _subtitleType;
    }

    public CoverParams getCoverParams() {
        return _coverParams;
    }

    public Serializable getItemClass() {
        return _itemClass;
    }

    public float getRatio() {
        return _ratio;
    }
}
