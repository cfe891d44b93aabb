package com.ralvavan.stitch.domain.model

/**
 * One language a store front is published in; locale is its tag ("en", "fr-FR").
 */
data class Locale(
        val locale: String,
        val isDefault: Boolean,
        val displayName: String
)
