/*
 * Turns a WidgetEntity of type SUBSCRIPTION into a SubscriptionWidget, including its nested
 * elements and hideSubscribed flag, and otherwise defers to the next mapper in the chain. Unlike
 * the media mappers, it reads the render mode from the data and uses Unknown when that is absent.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.SubscriptionWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class SubscriptionWidgetMapper: WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        val widget = if(entity.type == WidgetEntityType.SUBSCRIPTION) {
            // The nested elements are mapped through a fresh WidgetMapper instance and its
            // elements overload, not through this mapper or its next link.
            SubscriptionWidget(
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
                entity.data.content?.let {
                    Content(it.width, it.height) } ?: Content(),
                entity.data.images ?: emptyList(),
                entity.data.render ?: WidgetRender.Unknown,
                elements = WidgetMapper().transform(entity.data.elements),
                entity.data.hideSubscribed
            )
        } else null
        // Null is returned when this link does not match and next is null or itself returns null.
        return widget ?: next?.transform(entity)
    }
}
