/*
 * Identifies a stitch by id and name, with an optional account id.
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class StitchEntity(
        val id: Int,
        val name: String,
        @Json(name = "account_id") val accountId: String?
)
