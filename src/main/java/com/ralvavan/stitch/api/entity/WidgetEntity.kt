/*
 * Raw widget record whose type and data feed the WidgetMapper chain.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class WidgetEntity(
    val id: Int,
    val type: WidgetEntityType?,
    val index: Int,
    @Json(name = "localized_store_front_id") val localizedStitchId: Long,
    val data: DataEntity
)
