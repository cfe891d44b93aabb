package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.CoverParams;
import com.ralvavan.storekit.data.DescriptionType;

import java.util.Date;
import java.util.List;

/**
 * What a title cell shows: the title's name, and its creation date on the subtitle row.
 */
public class TitleCellViewDTO extends StoreKitCellViewDTO {

    private final String _name;
    private final Date _creationDate;

    /**
     * @param coverIdList the image ids of the title's cover
     */
    public TitleCellViewDTO(String id, String name, Date creationDate, List<String> coverIdList, float ratio) {
        // The date row shows only when a creation date is given; otherwise it is hidden. No
        // subtitle text is passed.
        super(id, name, null, DescriptionType.name, creationDate != null ? DescriptionType.date : DescriptionType.none,
                new CoverParams(coverIdList), Title.class, ratio);
        _name = name;
        // The date is kept here, apart from the parent's null subtitle.
        _creationDate = creationDate;
    }

    public String getName() {
        return _name;
    }

    public Date getCreationDate() {
        return _creationDate;
    }
}
