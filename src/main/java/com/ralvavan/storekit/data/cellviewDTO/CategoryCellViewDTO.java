/*
 * Builds a category cell's data from a name and image ids: the name fills the title row, the
 * subtitle row stays empty and hidden, the cover is made from all the image ids, and Category is
 * the class handed to the detail screen.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.stitch.domain.model.service.CoverParams;
import com.ralvavan.storekit.data.DescriptionType;

import java.util.List;

/**
 * What a category cell shows: the category's name over a cover made of its images.
 */
public class CategoryCellViewDTO extends StoreKitCellViewDTO {

    private final String _name;
    private final List<String> _imageIdList;

    public CategoryCellViewDTO(String id, String name, List<String> imageIdList, float ratio) {
        super(id, name, null, DescriptionType.name, DescriptionType.none, new CoverParams(imageIdList), Category.class, ratio);
        _name = name;
        _imageIdList = imageIdList;
    }

    public String getName() {
        return _name;
    }

    public List<String> getImageIdList() {
        return _imageIdList;
    }
}
