/*
 * Holds the element ids and HTML that a banner widget uses for its parallax effect.
 */
package com.ralvavan.stitch.api.entity

data class ParallaxedElementEntity(
    val type: String,
    val ids: List<String> = listOf(),
    val html: String = ""
)
