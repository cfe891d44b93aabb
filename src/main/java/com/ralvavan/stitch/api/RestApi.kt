/*
 * Exposes a Retrofit-generated StitchService through plain methods, each returning the service's
 * RxJava 2 Observable unchanged. Construction builds the client eagerly from baseUrl and the given
 * or default OkHttpClient. The lazy Moshi converter is first read during that same construction,
 * so it is built then.
 */
package com.ralvavan.stitch.api

import com.ralvavan.stitch.api.adapters.ParallaxedElementAdapter
import com.ralvavan.stitch.api.entity.ApplicationEntity
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

internal class RestApi(
        val baseUrl : String,
        private val okHttpClient : OkHttpClient = OkHttpClient.Builder().build()
) {

    private val moshiConverterFactory by lazy {
        // Moshi consults adapters in the order added, so the custom adapter handles
        // ParallaxedElementEntity before KotlinJsonAdapterFactory could claim it.
        val moshi = Moshi.Builder()
                .add(ParallaxedElementAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
        return@lazy MoshiConverterFactory.create(moshi)
    }

    /**
     * Must stay below moshiConverterFactory: initializers run top to bottom, and reading the lazy
     * delegate before its field is set would throw. Retrofit rejects a baseUrl whose path lacks a
     * trailing "/", so that fails here.
     */
    private val _service: StitchService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(moshiConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(StitchService::class.java)


    fun getApplications() : Observable<List<ApplicationEntity>> {
        return _service.getApplications()
    }

    fun getStitches(appId : String) : Observable<List<StitchEntity>> {
        return _service.getStitches(appId)
    }

    fun getStitch(appId: String, stitchId: Int) : Observable<StitchEntity> {
        return _service.getStitch(appId, stitchId)
    }

    fun getStitchLocales(appId: String, stitchId: Int) : Observable<List<LocaleEntity>> {
        return _service.getLocalizedStitches(appId, stitchId)
    }

    fun getWidgets(appId : String, stitchId : Int, locale : String) : Observable<List<WidgetEntity>> {
        return _service.getWidgets(appId, stitchId, locale)
    }

    /**
     * Same endpoint as getWidgets, but widgets stay untyped maps, where Moshi reads JSON numbers
     * as Double.
     */
    fun getWidgetsMap(appId : String, stitchId : Int, locale : String) : Observable<List<Map<String, Any>>> {
        return _service.getWidgetsMap(appId, stitchId, locale)
    }
}
