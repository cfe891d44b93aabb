/*
 * Turns a WidgetEntity of type FEATURED_ITEM into a PagerWidget and passes every other type down
 * the mapper chain. It fills the same base fields as the native mapper, with the same fallbacks
 * for null data.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.PagerWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class PagerWidgetMapper: WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        val widget = if(entity.type == WidgetEntityType.FEATURED_ITEM) {
            // Content falls back to its no-argument constructor when the entity carries none;
            // width and height are copied only when content is present.
            PagerWidget(
                entity.id,
                WidgetType.valueOf(entity.type.toString()),
                entity.data.hasBackgroundColor,
                entity.data.backgroundColor ?: "",
                entity.data.hidden,
                entity.data.sticky,
                entity.data.extraFields ?: emptyMap(),
                entity.data.reference ?: "",
                entity.data.references ?: emptyList(),
                entity.data.target ?: WidgetTarget._self,
                entity.data.heights ?: emptyMap(),
                entity.data.content?.let { Content(it.width, it.height) } ?: Content(),
                entity.data.images ?: emptyList(),
            )
        } else null
        // A null next ends the chain, so an unmatched entity maps to null.
        return widget ?: next?.transform(entity)
    }
}
