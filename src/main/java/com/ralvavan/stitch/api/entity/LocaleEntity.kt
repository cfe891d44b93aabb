package com.ralvavan.stitch.api.entity

/**
 * One language a store front is published in ("en", "fr-FR").
 */
data class LocaleEntity(
        val locale: String,
        val isDefault: Boolean = false,
        val displayName: String? = null
)
