/*
 * Initializes the Stitch SDK once: an initialize overload creates the single StitchKit, whose
 * constructor builds one RestApi on the given OkHttpClient. It then registers the stitch service,
 * analytics label, image, coordinator, controller, view factory and HTML web client
 * implementations in ServiceLocator. After that it fills the Pixels cache from the display metrics
 * and starts Fresco. While sInstance is set, further initialize calls do nothing, so the first
 * configuration stays in effect.
 */
package com.ralvavan.stitch.presentation

import android.app.Application

import com.ralvavan.framework.utils.view.Pixels
import com.ralvavan.stitch.api.RestApi
import com.ralvavan.stitch.api.repository.StitchDataRepository
import com.ralvavan.stitch.api.repository.datasource.stitch.StitchDataFactory
import com.ralvavan.stitch.config.StitchConfig
import com.ralvavan.stitch.domain.service.image.CoverManager
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.presentation.controller.implement.StitchControllerImpl
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface
import com.ralvavan.stitch.presentation.factory.impl.AbstractWidgetViewFactoryInterface
import com.ralvavan.stitch.presentation.service.EmptyAnalyticsLabelService
import com.ralvavan.stitch.presentation.service.RestApiStitchService
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract
import com.ralvavan.utils.ServiceLocator
import com.facebook.drawee.backends.pipeline.Fresco

import okhttp3.Interceptor
import okhttp3.OkHttpClient

class StitchKit private constructor(
    applicationContext: Application,
    applicationId: String,
    stitchUrl: String,
    kyashuUrl: String,
    okHttpClient: OkHttpClient
) {
    init {
        val locator = ServiceLocator.getInstance()
        // One RestApi, and with it one OkHttpClient and its interceptors, is shared by every
        // StitchDataRepository created below.
        val api = RestApi(stitchUrl, okHttpClient)
        locator.register(
            StitchService::class.java,
            RestApiStitchService(
                applicationContext = applicationContext,
                stitchRepository = StitchDataRepository(
                    applicationId = applicationId,
                    dataFactory = StitchDataFactory(api = api)
                ),
                stitchRepositoryFactory = { _, _ ->
                    StitchDataRepository(
                        applicationId = applicationId,
                        dataFactory = StitchDataFactory(api = api)
                    )
                }
            )
        )
        // Analytics labels are served by EmptyAnalyticsLabelService.
        locator.register(AnalyticsLabelServiceInterface::class.java, EmptyAnalyticsLabelService())
        locator.register(ImageServiceInterface::class.java, CoverManager(kyashuUrl))
        locator.register(StitchCoordinatorInterface::class.java, StitchCoordinatorImpl(applicationContext))
        locator.register(StitchControllerInterface::class.java, StitchControllerImpl(applicationContext))
        // These two are registered as ServiceLocator.ServiceFactory lambdas rather than ready
        // instances; each lambda builds a new object whenever it runs.
        locator.register(AbstractWidgetViewFactoryInterface::class.java, ServiceLocator.ServiceFactory {
            StitchKitViewFactory()
        })
        locator.register(WidgetHtmlBannerWebClientAbstract::class.java, ServiceLocator.ServiceFactory {
            StitchKitHtmlWebClient()
        })

        // The Pixels cache is initialized from the application's display metrics.
        Pixels.initCache(applicationContext.resources.displayMetrics)

        // Fresco is initialized last, after all registrations.
        Fresco.initialize(applicationContext)
    }

    companion object {

        /**
         * Non-null after the first initialize call; it is a public var, so other code can also
         * replace or clear it.
         */
        var sInstance: StitchKit? = null

        @JvmStatic
        fun initialize(
            context: Application,
            config: StitchConfig,
            vararg networkInterceptors: Interceptor
        ) {
            // A later call with a different config is silently ignored.
            if (sInstance == null) {
                sInstance = StitchKit(
                    applicationContext = context,
                    applicationId = config.appId,
                    stitchUrl = config.endpoints.stitch,
                    kyashuUrl = config.endpoints.kyashu,
                    okHttpClient = OkHttpClient.Builder()
                        .addInterceptor {
                            // This application interceptor copies each request and adds
                            // config.auth.header with config.auth.apiKey. The network interceptors
                            // are added afterwards in argument order, so in OkHttp they see
                            // requests that already carry that header.
                            it.proceed(it.request()
                                .newBuilder()
                                .addHeader(config.auth.header, config.auth.apiKey)
                                .build()
                            )
                        }
                        .apply { networkInterceptors.forEach(this::addNetworkInterceptor) }
                        .build()
                )
            }
        }

        /**
         * This overload adds no auth header; it uses the client as given, or a plain
         * OkHttpClient() when none is passed.
         */
        @JvmStatic
        fun initialize(
            context: Application,
            applicationId: String,
            stitchUrl: String,
            kyashuUrl: String,
            okHttpClient: OkHttpClient = OkHttpClient()
        ) {
            // The same guard applies: an existing instance keeps its first setup.
            if (sInstance == null) {
                sInstance = StitchKit(
                    applicationContext = context,
                    applicationId = applicationId,
                    stitchUrl = stitchUrl,
                    kyashuUrl = kyashuUrl,
                    okHttpClient = okHttpClient
                )
            }
        }

    }

}
