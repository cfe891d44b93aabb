/*
 * Turns a WidgetEntity of type HTML_WEB into a SimpleMediaWidget and hands any other type to the
 * next mapper in the chain. Null optional fields become empty strings, lists or maps, a _self
 * target or a default Content, so the widget never receives those nulls. The render mode is fixed
 * to Banner rather than read from the entity's data.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SimpleMediaWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class MediaWidgetMapper: WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        // Only HTML_WEB builds a widget here; a VIDEO entity, for example, gives null and falls
        // through to next.
        val widget = if(entity.type == WidgetEntityType.HTML_WEB) {
            SimpleMediaWidget(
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
                WidgetRender.Banner,
                entity.data.hasParallax,
                entity.data.parallaxedElement?.html ?: "",
                entity.data.parallaxedElement?.ids ?: emptyList(),
                entity.data.active,
                entity.data.cache,
            )
        } else null
        // When this link does not match and next is null, the result is null.
        return widget ?: next?.transform(entity)
    }
}
