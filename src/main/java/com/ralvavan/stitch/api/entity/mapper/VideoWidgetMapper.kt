/*
 * Turns a WidgetEntity of type VIDEO into a VideoWidget and passes any other type to the next
 * mapper in the chain. It fills the same fields as the media mapper, with render fixed to Banner
 * and the same empty fallbacks for null parallax html and ids. It then adds the provider, loop,
 * autoplay and resizable flags straight from the data.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.VideoWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class VideoWidgetMapper : WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        // A null type fails this test, so such an entity goes straight to next.
        val widget = if (entity.type != null && entity.type == WidgetEntityType.VIDEO) {
            VideoWidget(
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
                entity.data.publicProvider,
                entity.data.loop,
                entity.data.autoPlay,
                entity.data.resizable
            )
        } else null
        // With no next mapper, an unmatched entity yields null.
        return widget ?: next?.transform(entity)
    }
}
