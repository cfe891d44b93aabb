/*
 * Maps a server LocaleEntity to the domain Locale field by field, turning a missing display name
 * into "".
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.domain.model.Locale

class LocaleMapper : EntityMapper<LocaleEntity, Locale> {
    override fun transform(entity: LocaleEntity): Locale {
        return Locale(
            entity.locale,
            entity.isDefault,
            entity.displayName ?: ""
        )
    }
}
