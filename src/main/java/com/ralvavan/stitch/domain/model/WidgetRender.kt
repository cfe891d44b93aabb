package com.ralvavan.stitch.domain.model

import com.ralvavan.stitch.domain.model.info.WidgetInfo

/**
 * How a widget is drawn: the renders of WidgetInfo, and Unknown for a widget that gives none.
 */
enum class WidgetRender {
    List,
    Grid,
    Card,
    Banner,
    Pager,
    Native,
    Container,
    /**
     * StitchWidget.create names only some renders; Banner, Unknown and any other render it does
     * not name give a banner widget.
     */
    Unknown
}

/**
 * The widget types and link targets are those of the store's widgets (WidgetInfo).
 */
typealias WidgetType = WidgetInfo.WidgetType

typealias WidgetTarget = WidgetInfo.WidgetTarget

/**
 * Size of a widget's content; 0 x 0 when the server gives none.
 */
data class Content(
        val width: Int = 0,
        val height: Int = 0
)
