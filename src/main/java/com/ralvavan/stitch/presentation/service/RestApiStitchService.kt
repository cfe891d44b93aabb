/*
 * Turns the repository's store fronts, locales and widgets into StitchInfo objects for
 * StitchService callers. Each call builds one RxJava chain: a repository read, a mapping step,
 * then delivery. Widgets are flattened into string-keyed maps that StitchWidgetInfo is built from.
 * On failure, the listener gets a null result and a ConnectionError built by connectionError.
 * getStitches hands its Single back to the caller instead of using a listener.
 */
package com.ralvavan.stitch.presentation.service

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.ralvavan.stitch.domain.model.BannerWidget
import com.ralvavan.stitch.domain.model.CardWidget
import com.ralvavan.stitch.domain.model.GridWidget
import com.ralvavan.stitch.domain.model.ListWidget
import com.ralvavan.stitch.domain.model.Locale as StitchLocale
import com.ralvavan.stitch.domain.model.StitchModel
import com.ralvavan.stitch.domain.model.VideoWidget
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.WidgetRender
import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.model.info.StitchWidgetInfo
import com.ralvavan.stitch.domain.model.service.error.ConnectionError
import com.ralvavan.stitch.domain.model.service.error.ConnectionError.ConnectionErrorType
import com.ralvavan.stitch.domain.repository.StitchRepository
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener
import com.ralvavan.utils.Internet
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executor

/**
 * StitchKit's StitchService: the store fronts of one application of the store-front server, read
 * through stitchRepository. A store front's key is its id on that server. The calls run on an I/O
 * thread (Retrofit's RxJava adapter calls the server on the subscribing thread) and the listeners
 * hear on the main thread.
 *
 * stitchRepositoryFactory makes the repository of another application or store-front server; this
 * service keeps to stitchRepository.
 */
class RestApiStitchService(
    private val applicationContext: Application,
    val stitchRepository: StitchRepository,
    @Suppress("UNUSED_PARAMETER") stitchRepositoryFactory: (applicationId: String, stitchUrl: String) -> StitchRepository
) : StitchService {

    /**
     * Each task is posted to a new Handler on the main looper, so observeOn(mainThread) runs the
     * listener calls on the UI thread in posting order.
     */
    private val mainThread = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })

    /**
     * firstOrError keeps only the repository's first emission, and an empty completion becomes an
     * error. Each entry gets a null locale. There is no observeOn here, so the subscriber hears on
     * an io thread.
     */
    override fun getStitches(): Single<List<StitchInfo>> =
        stitchRepository.getStitches().firstOrError()
            .map { stitches -> stitches.map { stitchInfo(it, null) } }
            .subscribeOn(Schedulers.io())

    /**
     * The store front in each of its languages, to onStitchInfoListRetrieved.
     */
    override fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener) {
        // toInt runs before the chain exists, so a non-numeric id (including "") throws
        // NumberFormatException in the caller and the listener is never called. On success the
        // config map is empty and the error is NO_ERROR.
        stitchRepository.getLocales(stitchId.toInt())
            .map { locales -> locales.map { localizedStitchInfo(stitchId, it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread)
            .subscribe(
                { stitchListener.onStitchInfoListRetrieved(it, emptyMap(), ConnectionError.NO_ERROR) },
                { stitchListener.onStitchInfoListRetrieved(null, null, connectionError(it)) })
    }

    /**
     * Two calls run in sequence: the store front first, then its widgets by the store front's
     * numeric id. The locale is sent as a BCP 47 tag, for example Locale("fr", "FR") becomes
     * "fr-FR", and that tag is also the StitchInfo's locale.
     */
    override fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener) {
        stitchRepository.getStitch(stitchId.toInt())
            .flatMap { stitch -> stitchRepository.getWidgets(stitch.id, locale.toLanguageTag()).map { widgets ->
                stitchInfo(stitch, locale.toLanguageTag()).apply {
                    // Every widget is wrapped with the application context and the map built by
                    // widgetMap, keeping the server's order.
                    widgetInfoList = widgets.map { StitchWidgetInfo(applicationContext, widgetMap(it)) }
                } } }
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread)
            .subscribe(
                { stitchListener.onStitchInfoRetrieved(it, emptyMap(), ConnectionError.NO_ERROR) },
                { stitchListener.onStitchInfoRetrieved(null, null, connectionError(it)) })
    }

    /**
     * The numeric id becomes the StitchInfo id as text, for example 42 becomes "42". The locale is
     * null for entries from getStitches.
     */
    private fun stitchInfo(stitch: StitchModel, locale: String?) =
        StitchInfo(stitch.id.toString(), locale).apply { displayName = stitch.name }

    /**
     * A widget as the kiosk server gives it, the map that the store's widgets (StitchWidget) read.
     */
    private fun widgetMap(widget: Widget): Map<String, Any> = hashMapOf<String, Any>(
        "id" to widget.id, "type" to widget.type.name, "hasBackgroundColor" to widget.hasBackgroundColor,
        "backgroundColor" to widget.backgroundColor, "hidden" to widget.hidden, "sticky" to widget.sticky,
        "extraFields" to widget.extraFields, "reference" to widget.reference, "references" to widget.references,
        "target" to widget.target.name, "heights" to widget.heights, "images" to widget.images,
        "content" to mapOf("width" to widget.content.width, "height" to widget.content.height)
    ).apply {
        // An unknown render is left out of the map entirely rather than written as "Unknown".
        if (widget.render != WidgetRender.Unknown) put("render", widget.render.name)
        // The when is a statement, not an expression, so widget types it does not list add no
        // extra keys.
        when (widget) {
            is CardWidget -> put("label", widget.label)
            is GridWidget -> put("label", widget.label)
            is ListWidget -> put("label", widget.label)
            is BannerWidget -> {
                put("hasParallax", widget.hasParallax)
                // With no elements to parallax, the parallax value is sent as "text/html".
                // Otherwise the element list is sent with type "image", and widget.parallax is not
                // used.
                put("parallaxedElement", if (widget.elementsToBeParallaxed.isEmpty()) mapOf("type" to "text/html", "value" to widget.parallax)
                        else mapOf("type" to "image", "value" to widget.elementsToBeParallaxed))
            }
        }
        // This check is separate from the when, so the video keys are added in addition to
        // anything the when put.
        if (widget is VideoWidget) putAll(mapOf("publicProvider" to widget.publicProvider, "loop" to widget.loop,
                "autoPlay" to widget.autoPlay, "resizable" to widget.resizable))
    }

    /**
     * The id is the caller's string as given, not re-read from the server, so the whole list
     * shares the requested key.
     */
    private fun localizedStitchInfo(stitchId: String, locale: StitchLocale) =
        StitchInfo(stitchId, locale.locale).apply {
            isDefault = locale.isDefault
            displayName = locale.displayName
        }

    /**
     * The error of a failed call, typed as the kiosk server's (ConnectionManager), keeping the
     * HTTP code and the cause.
     */
    private fun connectionError(throwable: Throwable): ConnectionError {
        // The order of the cases matters. retrofit2.HttpException is not an IOException, so it
        // must be matched before the `!is IOException` case or it would become
        // DecodedResponseError. For example, 503 gives ServerError503, 404 gives ServerError, a
        // parsing exception gives DecodedResponseError, and a socket timeout gives
        // ConnectionCouldNotBeEstablishedError when the device reports a connection, otherwise
        // NoConnectionError.
        val error = ConnectionError()
        error.setType(applicationContext, when {
            throwable is HttpException && throwable.code() == 503 -> ConnectionErrorType.ServerError503
            throwable is HttpException -> ConnectionErrorType.ServerError
            throwable !is IOException -> ConnectionErrorType.DecodedResponseError
            Internet.checkInternetConnection(applicationContext) -> ConnectionErrorType.ConnectionCouldNotBeEstablishedError
            else -> ConnectionErrorType.NoConnectionError
        })
        // Only HTTP failures carry a status code, so other errors keep ConnectionError's default
        // code.
        if (throwable is HttpException) {
            error.httpResponseCode = throwable.code()
        }
        error.internalError = throwable
        return error
    }
}
