/*
 * Fluent contract for image url providers: each setter returns the provider for chaining, and
 * results are read through getImageUrl(optimize), imageUrl, cacheImageUrl or coverUrl. The url
 * strings may be null.
 */
package com.ralvavan.stitch.domain.service.image

import android.graphics.Point

import com.ralvavan.stitch.domain.model.service.CoverParams
import com.ralvavan.stitch.domain.model.service.CoverUrl
import com.ralvavan.stitch.domain.model.service.Kyashu

interface UrlProviderInterface {

    fun setSize(size: Point): UrlProviderInterface
    fun setId(id: String): UrlProviderInterface
    fun setIds(ids: List<String>): UrlProviderInterface
    fun setFormat(format: Kyashu.Format): UrlProviderInterface
    fun setColor(color: String): UrlProviderInterface
    fun setScaleType(scaleType: Kyashu.ScaleType): UrlProviderInterface
    fun setVersion(version: Int): UrlProviderInterface
    fun setCoverParams(coverParams: CoverParams): UrlProviderInterface

    fun getImageUrl(optimize: Boolean): String?
    val imageUrl: String?
    val cacheImageUrl: String?
    val coverUrl: CoverUrl

}
