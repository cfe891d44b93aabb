/*
 * Stitch service contract: getStitches returns all StitchInfo as an RxJava Single, while one
 * stitch by string key arrives through a StitchInfoListener callback, with or without an explicit
 * java.util.Locale.
 */
package com.ralvavan.stitch.domain.service.interfaces

import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener

import io.reactivex.Single

import java.util.Locale

interface StitchService {

    fun getStitches(): Single<List<StitchInfo>>

    fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener)
    fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener)

}
