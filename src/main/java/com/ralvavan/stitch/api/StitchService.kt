/*
 * Declares Retrofit GET endpoints for a nested tree: applications, their store fronts, each store
 * front's locales, and widgets per locale. Relative paths resolve against the base URL, and each
 * @Path argument is URL-encoded into its placeholder, an Int as decimal text. Calls adapted by
 * RxJava2CallAdapterFactory.create() run synchronously on the subscribing thread, emitting the
 * decoded body once, or an HttpException for a non-2xx response.
 */
package com.ralvavan.stitch.api

import com.ralvavan.stitch.api.entity.ApplicationEntity
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

internal interface StitchService {

    @GET("application")
    fun getApplications() : Observable<List<ApplicationEntity>>

    @GET("application/{application_id}/store_front")
    fun getStitches(@Path("application_id") applicationId : String) : Observable<List<StitchEntity>>

    @GET("application/{application_id}/store_front/{store_front_id}")
    fun getStitch(@Path("application_id") applicationId: String, @Path("store_front_id") stitchId: Int) : Observable<StitchEntity>

    @GET("application/{application_id}/store_front/{store_front_id}/locale")
    fun getLocalizedStitches(@Path("application_id") applicationId: String, @Path("store_front_id") stitchId: Int): Observable<List<LocaleEntity>>

    @GET("application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget")
    fun getWidgets(@Path("application_id") applicationId: String, @Path("store_front_id") stitchId: Int, @Path("locale") locale: String) : Observable<List<WidgetEntity>>

    /**
     * Shares its URL with getWidgets; only the converter's target type differs, so the same
     * response decodes to maps.
     */
    @GET("application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget")
    fun getWidgetsMap(@Path("application_id") applicationId: String, @Path("store_front_id") stitchId: Int, @Path("locale") locale: String) : Observable<List<Map<String, Any>>>

    @GET("application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget/{widget_id}")
    fun getWidget(@Path("application_id") applicationId: String, @Path("store_front_id") stitchId: Int, @Path("locale") locale: String, @Path("widget_id") widgetId: Int) : Observable<List<WidgetEntity>>
}
