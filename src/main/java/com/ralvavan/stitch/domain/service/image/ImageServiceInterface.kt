/*
 * Image service contract: exposes a url provider and removes image urls either by size with one or
 * more ids, or by url.
 */
package com.ralvavan.stitch.domain.service.image

import android.graphics.Point

/**
 * Interface for all image services.
 */

interface ImageServiceInterface {

    val urlProvider: UrlProviderInterface

    fun removeImageUrl(size: Point, id: String)
    fun removeImageUrl(size: Point, ids: List<String>)
    fun removeImageUrl(url: String)

}
