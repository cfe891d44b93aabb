/*
 * Builds a GridWidget from a widget entity rendered as Grid, and otherwise passes the entity down
 * the mapper chain. Besides the shared widget fields, it copies autoFill and minNumberOfElements
 * unchanged. It also stores hasSeeAllButton under the name hasSeeAll.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.GridWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class GridWidgetMapper: WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        var gridWidget: GridWidget? = null
        // A Grid render with a null type is skipped here and goes on to next.
        if (entity.data.render == WidgetRender.Grid && entity.type != null) {
            gridWidget = GridWidget(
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
                    // Content with null width or height keeps 0 for the missing side.
                    Content(
                        width = entity.data.content?.width ?: 0,
                        height = entity.data.content?.height ?: 0
                    )
                } else {
                    // Content's defaults are used when the entity has no content.
                    Content()
                },
                images = entity.data.images ?: listOf(),
                render = entity.data.render,
                autoFill = entity.data.autoFill,
                hasSeeAll = entity.data.hasSeeAllButton,
                minNumberOfElements = entity.data.minNumberOfElements,
                label = entity.data.label ?: ""
            )
        }

        // Falls through to next when this is not a Grid. The result is null if the chain ends
        // without a match.
        return gridWidget ?: next?.transform(entity)
    }
}
