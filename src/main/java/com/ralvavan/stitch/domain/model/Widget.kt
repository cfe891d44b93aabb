/*
 * Domain model of store-front widgets as a class hierarchy: the abstract Widget holds the fields
 * every kind shares, all of them non-null, so whoever builds a widget must give a default for each
 * field that the server's DataEntity leaves null. BannerWidget adds the parallax layer,
 * SimpleMediaWidget extends it with active and cache, and VideoWidget extends that with its
 * playback flags, so a VideoWidget is also a SimpleMediaWidget and a BannerWidget. A `when` over
 * these types must therefore test VideoWidget before SimpleMediaWidget, and SimpleMediaWidget
 * before BannerWidget, or the narrower branches are never reached. SimpleBannerWidget,
 * NativeWidget and PagerWidget set their own render, while the other kinds take it from the
 * caller. SubscriptionWidget nests further Widgets in elements, so a store front can form a tree.
 * None of these classes is a data class or overrides equals, so two widgets with the same fields
 * are still unequal unless they are the same instance.
 */
package com.ralvavan.stitch.domain.model

/**
 * A widget of a store front: the fields every widget has. The subclasses add those of their kind.
 */
abstract class Widget(
        val id: Int,
        val type: WidgetType,
        val hasBackgroundColor: Boolean,
        val backgroundColor: String,
        val hidden: Boolean,
        val sticky: Boolean,
        val extraFields: Map<String, Any>,
        val reference: String,
        val references: List<String>,
        val target: WidgetTarget,
        val heights: Map<String, Int>,
        val content: Content,
        val images: List<String>,
        val render: WidgetRender
)

/**
 * A banner: background images, and an optional parallax layer given either as HTML (parallax) or
 * as image ids (elementsToBeParallaxed).
 */
abstract class BannerWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender,
        val hasParallax: Boolean,
        val parallax: String,
        val elementsToBeParallaxed: List<String>
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render)

/**
 * Banner without media: unlike the other banners, it takes no render parameter and always passes
 * WidgetRender.Banner, so any render the entity carried is dropped at this point. That is why an
 * HTML_WEB or VIDEO banner must be caught earlier, and in WidgetMapper's chain the media and video
 * links sit ahead of the banner link. Its argument list runs straight from images to hasParallax.
 * A caller that copies the argument order of SimpleMediaWidget, which has render in that slot,
 * would not compile here, because the types do not match.
 */
class SimpleBannerWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        hasParallax: Boolean, parallax: String, elementsToBeParallaxed: List<String>
) : BannerWidget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, WidgetRender.Banner, hasParallax, parallax, elementsToBeParallaxed)

/**
 * A banner showing a web page (HTML_WEB); active and cache are the page's settings.
 */
open class SimpleMediaWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender, hasParallax: Boolean, parallax: String, elementsToBeParallaxed: List<String>,
        val active: Boolean,
        val cache: Boolean
) : BannerWidget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render, hasParallax, parallax, elementsToBeParallaxed)

/**
 * A banner playing a video: from a public provider (in a web view) or a file of its own.
 */
class VideoWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender, hasParallax: Boolean, parallax: String, elementsToBeParallaxed: List<String>,
        active: Boolean, cache: Boolean,
        val publicProvider: Boolean,
        val loop: Boolean,
        val autoPlay: Boolean,
        val resizable: Boolean
) : SimpleMediaWidget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference,
        references, target, heights, content, images, render, hasParallax, parallax, elementsToBeParallaxed, active,
        cache)

/**
 * Card with a label, built directly on Widget rather than on BannerWidget, so it has no parallax
 * fields and a check for BannerWidget never matches it. Its render is whatever the caller passes
 * in. Because label is non-null, a card whose entity has no label must get a default value before
 * this constructor is called.
 */
class CardWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender,
        val label: String
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render)

/**
 * A grid of the referenced elements; autoFill fills it up to minNumberOfElements.
 */
class GridWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender,
        val autoFill: Boolean,
        val hasSeeAll: Boolean,
        val minNumberOfElements: Int,
        val label: String
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render)

/**
 * A list of the referenced elements, at most limit of them when hasLimit.
 */
class ListWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender,
        val hasSeeAll: Boolean,
        val hasLimit: Boolean,
        val limit: Int,
        val label: String
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render)

/**
 * A view of the application itself (VIEW), named by its reference.
 */
class NativeWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, WidgetRender.Native)

/**
 * The featured items (FEATURED_ITEM) shown as pages to swipe.
 */
class PagerWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, WidgetRender.Pager)

/**
 * The offer to subscribe to the store, made of widgets of its own; hideSubscribed hides it from a
 * user who has subscribed.
 */
class SubscriptionWidget(
        id: Int, type: WidgetType, hasBackgroundColor: Boolean, backgroundColor: String, hidden: Boolean,
        sticky: Boolean, extraFields: Map<String, Any>, reference: String, references: List<String>,
        target: WidgetTarget, heights: Map<String, Int>, content: Content, images: List<String>,
        render: WidgetRender,
        val elements: List<Widget>,
        val hideSubscribed: Boolean
) : Widget(id, type, hasBackgroundColor, backgroundColor, hidden, sticky, extraFields, reference, references,
        target, heights, content, images, render)
