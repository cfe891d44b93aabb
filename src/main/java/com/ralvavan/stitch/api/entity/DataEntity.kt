package com.ralvavan.stitch.api.entity

import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.WidgetTarget

/**
 * The "data" of a widget. Which fields a widget has depends on its type and render; absent ones
 * keep these defaults, and the mappers give the nullable ones their domain defaults.
 */
data class DataEntity(
        val render: WidgetRender? = null,
        val hasBackgroundColor: Boolean = false,
        val backgroundColor: String? = null,
        val hidden: Boolean = false,
        val sticky: Boolean = false,
        val extraFields: Map<String, Any>? = null,
        val reference: String? = null,
        val references: List<String>? = null,
        val target: WidgetTarget? = null,
        val heights: Map<String, Int>? = null,
        val content: ContentEntity? = null,
        val images: List<String>? = null,
        val hasParallax: Boolean = false,
        val parallaxedElement: ParallaxedElementEntity? = null,
        val label: String? = null,
        val autoFill: Boolean = false,
        val hasSeeAllButton: Boolean = false,
        val minNumberOfElements: Int = 0,
        val hasLimit: Boolean = false,
        val limit: Int = 0,
        val active: Boolean = false,
        val cache: Boolean = false,
        val publicProvider: Boolean = false,
        val loop: Boolean = false,
        val autoPlay: Boolean = false,
        val resizable: Boolean = false,
        val elements: List<WidgetEntity>? = null,
        val hideSubscribed: Boolean = false
)

/**
 * Size of a widget's content (a video's frame, an HTML page).
 */
data class ContentEntity(
        val width: Int,
        val height: Int
)
