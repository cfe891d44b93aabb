/*
 * Implements the data store by delegating every call straight to RestApi. Arguments pass through
 * unchanged and its Observable is returned as is, so any retry, threading or error handling
 * depends on RestApi.
 */
package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.RestApi
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable

internal class StitchCloudDataStore(private val restApi: RestApi) : StitchDataStore {
    override fun getStitches(applicationId: String): Observable<List<StitchEntity>> = restApi.getStitches(applicationId)
    override fun getStitch(applicationId: String, stitchId: Int): Observable<StitchEntity> = restApi.getStitch(applicationId, stitchId)
    /**
     * Locales come from RestApi's getStitchLocales, the only call whose name differs from its
     * counterpart here.
     */
    override fun getLocales(applicationId: String, stitchId: Int): Observable<List<LocaleEntity>> = restApi.getStitchLocales(applicationId, stitchId)
    override fun getWidgets(applicationId: String, stitchId: Int, locale: String): Observable<List<WidgetEntity>> = restApi.getWidgets(applicationId, stitchId, locale)
}
