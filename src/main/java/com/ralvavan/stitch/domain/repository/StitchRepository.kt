/*
 * Declares the repository contract: the application id plus RxJava Observable streams for all
 * stitches, one stitch by integer id, its locales, and widgets per stitch and locale.
 */
package com.ralvavan.stitch.domain.repository

import com.ralvavan.stitch.domain.model.Locale
import com.ralvavan.stitch.domain.model.StitchModel
import com.ralvavan.stitch.domain.model.Widget

import io.reactivex.Observable

interface StitchRepository {

    val applicationId: String
    fun getStitches(): Observable<List<StitchModel>>

    fun getStitch(stitchId: Int): Observable<StitchModel>
    fun getLocales(stitchId: Int): Observable<List<Locale>>
    fun getWidgets(stitchId: Int, locale: String): Observable<List<Widget>>

}
