/*
 * Turns a WidgetEntity of type VIEW into a NativeWidget and hands any other type to the next
 * mapper in the chain. Null optional fields become empty strings, lists and maps, a _self target
 * and a default Content. Unlike the media and video mappers, it passes no render, parallax or
 * cache values.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityType
import com.ralvavan.stitch.domain.model.Content
import com.ralvavan.stitch.domain.model.NativeWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetTarget
import com.ralvavan.stitch.domain.model.WidgetType

class NativeWidgetMapper: WidgetMapper() {
    override fun transform(entity: WidgetEntity): Widget? {
        val widget = if(entity.type == WidgetEntityType.VIEW) {
            // The WidgetType is looked up by the entity type's name, so VIEW must exist under that
            // same name there.
            NativeWidget(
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
        return widget ?: next?.transform(entity)
    }
}
