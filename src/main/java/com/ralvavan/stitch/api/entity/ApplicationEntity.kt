package com.ralvavan.stitch.api.entity

/**
 * An application of the store-front server, as listed by its "application" endpoint.
 */
data class ApplicationEntity(
        val id: String,
        val name: String
)
