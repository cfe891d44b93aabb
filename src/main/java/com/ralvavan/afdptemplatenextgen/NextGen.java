package com.ralvavan.afdptemplatenextgen;

import android.app.Application;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.stitch.domain.service.image.CoverManager;
import com.ralvavan.stitch.domain.service.image.ImageServiceInterface;
import com.ralvavan.stitch.domain.service.image.KyashuGlobals;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.ServiceLocator;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The NextGen kiosk application object: the StoreKit of the app, made once by the Application.
 */
public class NextGen extends ModuleKiosk {

    /**
     * The only constructor is private, so initialize is the one way to make the application
     * object.
     */
    private NextGen(Application application) {
        super(application);
    }

    /**
     * Makes the application object. It can be reached through getInstance only once its
     * constructors are over, so nothing they call may ask for it.
     */
    public static void initialize(Application application) {
        // Each call makes a new object and replaces the one held before.
        sInstance = new NextGen(application);
    }

    public static NextGen getInstance() {
        // The cast holds only when the StoreKit instance was made by initialize; any other
        // StoreKit object throws ClassCastException.
        return (NextGen) StoreKit.getInstance();
    }

    /**
     * The NextGen factory, which also makes the library's controllers.
     */
    @Override
    protected void setControllerFactory() {
        // The factory must be set first, because the next line reads the analytics setting through
        // it.
        setKioskControllerFactory(new NextGenControllerFactory(_context));

        AnalyticsSettingsView.enableAppTracking(getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
    }

    @Override
    public NextGenControllerFactoryInterface getKioskControllerFactory() {
        // The cast holds because setControllerFactory always sets a NextGenControllerFactory.
        return (NextGenControllerFactoryInterface) super.getKioskControllerFactory();
    }

    @Override
    public Class getBuildConfig() {
        // The app's own BuildConfig, so DEBUG is this application's flag and not a library's.
        return BuildConfig.class;
    }

    /**
     * Besides the kiosk's set-up: the image service of the store's covers and banners, and Fresco
     * that shows them.
     */
    @Override
    protected void initializeApplication() {
        // The kiosk's set-up runs before the image service and Fresco are added.
        super.initializeApplication();

        // One image service for the app, so its url cache is shared; it is made on first use, so
        // it takes the image server set by then.
        ServiceLocator.getInstance().register(ImageServiceInterface.class, new ServiceLocator.ServiceFactory<ImageServiceInterface>() {
            private ImageServiceInterface _imageService;

            @Override
            public ImageServiceInterface create() {
                // Later calls return the first CoverManager, so a server url changed after that is
                // not picked up.
                if (_imageService == null) {
                    _imageService = new CoverManager(KyashuGlobals.getServerUrl(_context));
                }
                return _imageService;
            }
        });

        // Images are kept in Java memory and resized in Java, so Fresco needs none of its native
        // libraries.
        Fresco.initialize(_context, ImagePipelineConfig.newBuilder(_context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
    }

    /**
     * A notification opens the app's own splash screen.
     */
    @Override
    protected void defineNoticationActivityLauncher() {
        // A static field, so it holds for every notification in the process.
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = NextGenKioskSplashscreenActivity.class;
    }
}
