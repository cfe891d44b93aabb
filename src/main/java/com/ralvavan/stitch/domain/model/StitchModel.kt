package com.ralvavan.stitch.domain.model

/**
 * A store front of the store-front server: its id, name and the account it belongs to.
 */
data class StitchModel(
        val id: Int,
        val name: String,
        val accountId: String
)
