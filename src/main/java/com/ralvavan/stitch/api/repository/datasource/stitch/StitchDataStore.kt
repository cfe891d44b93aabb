/*
 * Declares the entity-level source the repository reads from. Each call is scoped by applicationId
 * and returns an Observable of raw API entities that the repository maps into domain models.
 */
package com.ralvavan.stitch.api.repository.datasource.stitch

import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable

internal interface StitchDataStore {
    fun getStitches(applicationId: String): Observable<List<StitchEntity>>
    fun getStitch(applicationId: String, stitchId: Int): Observable<StitchEntity>
    fun getLocales(applicationId: String, stitchId: Int): Observable<List<LocaleEntity>>
    fun getWidgets(applicationId: String, stitchId: Int, locale: String): Observable<List<WidgetEntity>>
}
