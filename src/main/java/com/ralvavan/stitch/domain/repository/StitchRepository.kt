package com.ralvavan.stitch.domain.repository

import com.ralvavan.stitch.domain.model.Locale
import com.ralvavan.stitch.domain.model.StitchModel

import io.reactivex.Observable

interface StitchRepository {

    val applicationId: String
    /**
     * Emits the full list of stitches for this repository's applicationId.
     */
    val stitches: Observable<List<StitchModel>>

    /**
     * Looks up one stitch by its numeric id.
     */
    fun getStitch(stitchId: Int): Observable<StitchModel>
    fun getLocales(stitchId: Int): Observable<List<Locale>>

}
