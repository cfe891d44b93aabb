/*
 * Widget kinds as received in JSON; mappers turn a kind into WidgetType by its name.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

enum class WidgetEntityType {
    CATEGORY,
    FEATURED_ITEM,
    HTML_WEB,
    ISSUE,
    VIEW,
    /**
     * JSON STORE_MODEL parses to STITCH, so later name lookups use "STITCH".
     */
    @Json(name = "STORE_MODEL")
    STITCH,
    TITLE,
    UNKNOWN,
    VIDEO,
    SUBSCRIPTION
}
