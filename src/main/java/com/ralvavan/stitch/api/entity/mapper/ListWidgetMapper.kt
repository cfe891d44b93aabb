/*
 * Builds a ListWidget from a widget entity rendered as List, and otherwise delegates to the next
 * mapper. Along with the shared widget fields, it copies hasLimit and limit unchanged. It renames
 * hasSeeAllButton to hasSeeAll, and a missing label becomes an empty string.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.ListWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class ListWidgetMapper: WidgetMapper() {

    override fun transform(entity: WidgetEntity): Widget? {
        var listWidget: ListWidget? = null
        // The render must be List and the type must be non-null before WidgetType.valueOf runs.
        if (entity.data.render == WidgetRender.List && entity.type != null) {
            listWidget = ListWidget(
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
                    // Missing width or height inside present content falls back to 0.
                    Content(
                        width = entity.data.content?.width ?: 0,
                        height = entity.data.content?.height ?: 0
                    )
                } else {
                    // Absent content becomes a default Content.
                    Content()
                },
                images = entity.data.images ?: listOf(),
                render = entity.data.render,
                hasSeeAll = entity.data.hasSeeAllButton,
                hasLimit = entity.data.hasLimit,
                limit = entity.data.limit,
                label = entity.data.label ?: ""
            )
        }

        // Returns the list widget, the next mapper's result, or null when next is null.
        return listWidget ?: next?.transform(entity)
    }
}
