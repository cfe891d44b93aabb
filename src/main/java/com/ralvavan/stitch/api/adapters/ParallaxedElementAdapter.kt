/*
 * Moshi adapter that maps a decoded JSON object to ParallaxedElementEntity by its "type":
 * "text/html" keeps a string value, "image" a string list, a missing value defaulting to empty.
 */
package com.ralvavan.stitch.api.adapters

import com.ralvavan.stitch.api.entity.ParallaxedElementEntity
import com.squareup.moshi.FromJson

internal class ParallaxedElementAdapter {
    @FromJson
    fun fromJson(parallaxedElementMap: Map<String, Any>?): ParallaxedElementEntity? {
        if (parallaxedElementMap == null) {
            return null
        }

        return if (parallaxedElementMap.isNotEmpty()) {
            // A missing or null type becomes "", which falls to else, so null, empty or unknown
            // input yields null.
            val type = (parallaxedElementMap["type"] as String? ?: "")
            when (type) {
                "text/html" -> ParallaxedElementEntity(type, listOf(), parallaxedElementMap["value"] as String? ?: "")
                "image" -> ParallaxedElementEntity(type, parallaxedElementMap["value"] as List<String>? ?: listOf(), "")
                else -> null
            }
        }
        else {
            null
        }
    }
}
