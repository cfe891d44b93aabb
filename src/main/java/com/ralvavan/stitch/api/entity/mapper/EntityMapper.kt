package com.ralvavan.stitch.api.entity.mapper

/**
 * Maps an entity of the store-front server to a domain model; a list drops what maps to null.
 */
interface EntityMapper<E, M> {

    fun transform(entity: E): M

    /**
     * mapNotNull drops entities mapped to null, so the result may be shorter.
     */
    fun transform(entities: List<E>): List<M & Any> = entities.mapNotNull { transform(it) }
}
