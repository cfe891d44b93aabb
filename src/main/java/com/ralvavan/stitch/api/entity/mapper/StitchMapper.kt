/*
 * Maps a StitchEntity to a StitchModel by copying id and name, with a null accountId turned into
 * an empty string.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.domain.model.StitchModel

class StitchMapper: EntityMapper<StitchEntity, StitchModel?> {
    override fun transform(entity: StitchEntity): StitchModel? {
        return StitchModel(
            entity.id,
            entity.name,
            entity.accountId ?: ""
        )
    }
}
