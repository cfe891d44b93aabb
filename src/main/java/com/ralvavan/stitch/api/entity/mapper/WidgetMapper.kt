package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.domain.model.Widget

/**
 * Maps widget entities through a chain of mappers, each handling one kind of widget and passing
 * the others to its next link. The links that match on the type come before those that match on
 * the render, so that an HTML_WEB or VIDEO banner becomes a media widget, not a plain banner.
 */
open class WidgetMapper {

    protected var next: WidgetMapper? = null

    open fun transform(entity: WidgetEntity): Widget? = chain().transform(entity)

    /**
     * @return the widgets in the order of their index, without those no link maps
     */
    fun transform(entities: List<WidgetEntity>?): List<Widget> {
        val chain = chain()
        // A null list maps to empty. sortedBy is stable, so widgets with equal index keep the
        // server's order.
        return entities.orEmpty().sortedBy { it.index }.mapNotNull { chain.transform(it) }
    }

    /**
     * reduceRight links from the end. Each mapper's next is the chain after it; ListWidgetMapper's
     * stays null and ends the chain.
     */
    private fun chain(): WidgetMapper = listOf(
            MediaWidgetMapper(), VideoWidgetMapper(), NativeWidgetMapper(), PagerWidgetMapper(),
            SubscriptionWidgetMapper(), BannerWidgetMapper(), CardWidgetMapper(), GridWidgetMapper(),
            ListWidgetMapper()
    ).reduceRight { link, rest -> link.apply { next = rest } }
}
