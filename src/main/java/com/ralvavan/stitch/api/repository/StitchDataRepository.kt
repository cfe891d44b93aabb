/*
 * Serves the domain StitchRepository by asking dataFactory for a cloud store and mapping each
 * emitted entity or list into domain models. Every call passes the applicationId fixed at
 * construction, so one instance serves one application. Errors from the store reach the subscriber
 * unmapped.
 */
package com.ralvavan.stitch.api.repository

import com.ralvavan.stitch.api.entity.mapper.LocaleMapper
import com.ralvavan.stitch.api.entity.mapper.StitchMapper
import com.ralvavan.stitch.api.entity.mapper.WidgetMapper
import com.ralvavan.stitch.api.repository.datasource.stitch.StitchDataFactory
import com.ralvavan.stitch.domain.model.Locale
import com.ralvavan.stitch.domain.model.StitchModel
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.repository.StitchRepository
import io.reactivex.Observable

internal class StitchDataRepository(override val applicationId: String,
                                    private val dataFactory: StitchDataFactory) : StitchRepository {
    private val _stitchMapper = StitchMapper()
    private val localeMapper = LocaleMapper()

    override fun getStitches(): Observable<List<StitchModel>> {
        // The store is requested from the factory on each call, and this class keeps no reference
        // to it.
        val cloudStore = dataFactory.createCloudDataStore()
        return cloudStore.getStitches(applicationId).map { _stitchMapper.transform(it) }
    }

    override fun getStitch(stitchId: Int): Observable<StitchModel> {
        val cloudStore = dataFactory.createCloudDataStore()
        return cloudStore.getStitch(applicationId, stitchId).map { _stitchMapper.transform(it) }
    }

    override fun getLocales(stitchId: Int): Observable<List<Locale>> {
        val cloudStore = dataFactory.createCloudDataStore()
        return cloudStore.getLocales(applicationId, stitchId).map { localeMapper.transform(it) }
    }

    /**
     * Unlike the other methods, it builds a new WidgetMapper on each call instead of holding one
     * in a field.
     */
    override fun getWidgets(stitchId: Int, locale: String): Observable<List<Widget>> =
            dataFactory.createCloudDataStore().getWidgets(applicationId, stitchId, locale).map { WidgetMapper().transform(it) }
}
