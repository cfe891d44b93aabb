/*
 * Turns a widget entity rendered as Banner into a SimpleBannerWidget, acting as one link in a
 * chain of WidgetMapper instances. Optional fields that are absent become empty strings, lists or
 * maps. A missing target becomes WidgetTarget._self, and the parallax HTML and element ids are
 * read from parallaxedElement.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.BannerWidget
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SimpleBannerWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class BannerWidgetMapper: WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        var bannerWidget: BannerWidget? = null
        // Both checks must pass. An entity with a null type is never converted here, even when its
        // render is Banner.
        if (entity.data.render == WidgetRender.Banner && entity.type != null) {
            // The type is converted by name through WidgetType.valueOf, which throws
            // IllegalArgumentException if no constant has that name. A null content gives width 0
            // and height 0.
            bannerWidget = SimpleBannerWidget(
                id = entity.id,
                type = WidgetType.valueOf(entity.type.toString()),
                hasBackgroundColor = entity.data.hasBackgroundColor,
                backgroundColor = entity.data.backgroundColor ?: "",
                hidden = entity.data.hidden,
                sticky = entity.data.sticky,
                extraFields = entity.data.extraFields ?: mapOf(),
                reference = entity.data.reference ?: "",
                references = entity.data.references ?: listOf(),
                target = entity.data.target ?: WidgetTarget._self,
                heights = entity.data.heights ?: mapOf(),
                content = Content(
                    width = entity.data.content?.width ?: 0,
                    height = entity.data.content?.height ?: 0
                ),
                images = entity.data.images ?: listOf(),
                hasParallax = entity.data.hasParallax,
                parallax = entity.data.parallaxedElement?.html ?: "",
                elementsToBeParallaxed = entity.data.parallaxedElement?.ids ?: listOf()
            )
        }

        // When this mapper did not build a widget, the entity goes to the next mapper. If next is
        // null, the result is null.
        return bannerWidget ?: next?.transform(entity)
    }
}
