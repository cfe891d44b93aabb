/*
 * Builds a CardWidget from a widget entity rendered as Card, and otherwise hands the entity to the
 * next mapper. It copies the same shared fields as the other render mappers, plus the render and a
 * label that defaults to an empty string.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.CardWidget
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class CardWidgetMapper: WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        var cardWidget: CardWidget? = null
        if (entity.data.render == WidgetRender.Card && entity.type != null) {
            cardWidget = CardWidget(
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
                content = if (entity.data.content != null) {
                    // This branch runs only when content is present. A missing width or height
                    // still falls back to 0.
                    Content(
                        width = entity.data.content?.width ?: 0,
                        height = entity.data.content?.height ?: 0
                    )
                } else {
                    // Without content, the widget gets Content's own default values instead of
                    // explicit zeros.
                    Content()
                },
                images = entity.data.images ?: listOf(),
                render = entity.data.render,
                label = entity.data.label ?: ""
            )
        }

        // Returns the card, or whatever the next mapper returns. The result is null when next is
        // null.
        return cardWidget ?: next?.transform(entity)
    }
}
