/*
 * Runs the splash-screen setup of a kiosk app. initializeServices registers tracking event
 * factories and an event bus, then builds the kiosk-kit service, manager and presentation
 * factories in that order, handing each one to the StoreKit singleton before the Stitch services
 * are registered. Managers receive their services from the service factory, and presentations then
 * receive those managers, so each step relies on the one before it. Connection start-up asks the
 * KioskKitController whether it is initialized. The result reaches the initialized listener either
 * as a success, after user rights are refreshed, or as a not-initialized error.
 */
package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.ModuleSKControllerFactory;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryImpl;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.model.service.error.ConnectionErrorFactoryInterface;
import com.ralvavan.stitch.domain.service.interfaces.StitchService;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.service.StitchCoordinatorImpl;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.tracking.AnalyticsLabelServiceInterface;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchReferenceEvent;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClientAbstract;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.CCStitchService;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.StitchSearchEvent;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.bannerview.generic.BannerPlaceHolderViewFactory;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WidgetHtmlBannerWebClient;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.Map;

/**
 * Works through state inherited from SplashscreenStoreKitController: _context,
 * _initializedListener, _kkController and _onConnectionEstablishedCallback are all read or written
 * here, not declared.
 */
public class SplashScreenModuleController extends SplashscreenStoreKitController {

    /**
     * The listener may be null; every callback below checks it for null before use, so a null
     * listener only silences the notifications.
     */
    public SplashScreenModuleController(Context context, StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);
    }

    @Override
    protected void initializeServices() {
        // The seven tracking event factories are registered before any other setup step in this
        // method runs.
        registerTrackingEventFactories();

        // The bus is registered only when the locator has none, so a bus that was registered
        // earlier is kept rather than replaced.
        if (ServiceLocator.getInstance().getService(BusProviderInterface.class) == null) {
            ServiceLocator.getInstance().register(BusProviderInterface.class, new BusProvider());
        }
        // The service factory is built first because both the manager wiring and the presentation
        // wiring below read services from it.
        final KioskKitServiceFactoryImpl kkServiceFactory = new KioskKitServiceFactoryImpl(_context);
        StoreKit.getInstance().setKioskKitServiceFactory(kkServiceFactory);
        final KioskKitManagerFactoryImpl kkManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // The managers are wired to their services and initialized before the manager factory is
        // published to StoreKit.
        initializeKioskKitManagerFactory(kkServiceFactory, kkManagerFactory);
        StoreKit.getInstance().setKioskKitManagerFactory(kkManagerFactory);

        KioskKitPresentationFactoryImpl kioskKitPresentationFactoryImpl = new KioskKitPresentationFactoryImpl(_context);
        // This must follow initializeKioskKitManagerFactory, because presentations receive the
        // manager instances that step has already given services and initialized.
        initializeKioskKitPresentationFactory(kkServiceFactory, kkManagerFactory, kioskKitPresentationFactoryImpl);
        StoreKit.getInstance().setKioskKitPresentationFactory(kioskKitPresentationFactoryImpl);

        // Stitch services are set up last, once all three kiosk-kit factories are in StoreKit.
        initializeStitchServices();
    }

    @Override
    protected void initializeStitchServices() {
        // When doesAppContainStitch returns false, the whole block is skipped and none of the
        // Stitch-related services are registered.
        if (KioskParams.doesAppContainStitch(_context)) {

            // The Stitch service is a CCStitchService built on the shared ConnectionHelper for
            // this context.
            ServiceLocator.getInstance().register(StitchService.class, new CCStitchService(ConnectionHelper.getInstance(_context)));

            // The same coordinator instance is set on StoreKit and registered in the locator, so
            // both lookups return one object.
            StitchCoordinatorImpl stitchCoordinator = new StitchCoordinatorImpl(_context);
            StoreKit.getInstance().setStitchCoordinator(stitchCoordinator);
            ServiceLocator.getInstance().register(StitchCoordinatorInterface.class, stitchCoordinator);

            // The controller factory must be set on StoreKit here, because the next statement
            // reads it back through getStoreKitControllerFactory.
            ModuleSKControllerFactory sKControllerFactory = new ModuleSKControllerFactory(_context);
            StoreKit.getInstance().setStoreKitControllerFactory(sKControllerFactory);

            // ITracking is looked up once, at registration time, and that tracking controller
            // object is the one stored.
            ServiceLocator.getInstance().register(ITracking.class, StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController());
            // In contrast to ITracking, the stitch controller is registered as a ServiceFactory,
            // so it is fetched from StoreKit's controller factory only when create is called.
            ServiceLocator.getInstance().register(StitchControllerInterface.class, new ServiceLocator.ServiceFactory<StitchControllerInterface>() {
                @Override
                public StitchControllerInterface create() {
                    return StoreKit.getInstance().getStoreKitControllerFactory().getStitchController();
                }
            });
            ServiceLocator.getInstance().register(AnalyticsLabelServiceInterface.class, new AnalyticsLabelService());
            ServiceLocator.getInstance().register(BannerPlaceHolderViewFactoryInterface.class, new BannerPlaceHolderViewFactory());
            // Registered as a factory, so each create call builds a new WidgetHtmlBannerWebClient.
            ServiceLocator.getInstance().register(WidgetHtmlBannerWebClientAbstract.class, new ServiceLocator.ServiceFactory<WidgetHtmlBannerWebClientAbstract>() {
                @Override
                public WidgetHtmlBannerWebClientAbstract create() {
                    return new WidgetHtmlBannerWebClient();
                }
            });
            ServiceLocator.getInstance().register(ConnectionErrorFactoryInterface.class, ConnectionErrorFactory.getInstance(_context));

            // The StoreKit config preferences are applied only after every Stitch service above
            // has been registered.
            setStoreKitConfigPreferences(_context);
        }
    }

    /**
     * Maps each of seven tracking event types to a ServiceFactory whose create returns the
     * matching ModuleTrackingImpl event, building a new event object on every call.
     */
    private void registerTrackingEventFactories() {
        ServiceLocator.getInstance().register(VideoEvent.class, new ServiceLocator.ServiceFactory<VideoEvent>() {
            @Override
            public VideoEvent create() {
                return new ModuleTrackingImpl.ModuleVideoEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchSearchEvent.class, new ServiceLocator.ServiceFactory<StitchSearchEvent>() {
            @Override
            public StitchSearchEvent create() {
                return new ModuleTrackingImpl.ModuleSearchEvent();
            }
        });
        ServiceLocator.getInstance().register(KioskElementEvent.class, new ServiceLocator.ServiceFactory<KioskElementEvent>() {
            @Override
            public KioskElementEvent create() {
                return new ModuleTrackingImpl.ModuleKioskElementEvent();
            }
        });
        ServiceLocator.getInstance().register(SEContainerEvent.class, new ServiceLocator.ServiceFactory<SEContainerEvent>() {
            @Override
            public SEContainerEvent create() {
                return new ModuleTrackingImpl.ModuleSEContainerEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchReferenceEvent.class, new ServiceLocator.ServiceFactory<StitchReferenceEvent>() {
            @Override
            public StitchReferenceEvent create() {
                return new ModuleTrackingImpl.ModuleStitchRefEvent();
            }
        });
        ServiceLocator.getInstance().register(StitchWidgetEvent.class, new ServiceLocator.ServiceFactory<StitchWidgetEvent>() {
            @Override
            public StitchWidgetEvent create() {
                return new ModuleTrackingImpl.ModuleWidgetEvent();
            }
        });
        ServiceLocator.getInstance().register(GlobalStitchEvent.class, new ServiceLocator.ServiceFactory<GlobalStitchEvent>() {
            @Override
            public GlobalStitchEvent create() {
                return new ModuleTrackingImpl.ModuleStitchEvent();
            }
        });
    }
    /**
     * Gives each manager its service from the service factory and then initializes it. The issue
     * manager also gets the push-info factory from ModuleKiosk and a ReaderCalledListener, and
     * null is passed as the third initialize argument.
     */
    private void initializeKioskKitManagerFactory(KioskKitServiceFactoryInterface kkServiceFactory, KioskKitManagerFactoryInterface kkManagerFactory) {

        // The issue service and task-info factory are set before initialize is called on the issue
        // manager.
        kkManagerFactory.getIssueManager().setIssueService(kkServiceFactory.getIssueService());
        kkManagerFactory.getIssueManager().setTaskInfoFactory(ModuleKiosk.getInstance().getPushInfoFactory());
        kkManagerFactory.getIssueManager().initialize(_context, new ReaderCalledListener(), null);
        kkManagerFactory.getCategoryManager().setCategoryService(kkServiceFactory.getCategoryService());
        kkManagerFactory.getTitleManager().setTitleService(kkServiceFactory.getTitleService());
        // The category manager is initialized only after its category service has been set.
        kkManagerFactory.getCategoryManager().initialize(_context);

        kkManagerFactory.getTitleManager().setTitleService(kkServiceFactory.getTitleService());
        kkManagerFactory.getTitleManager().initialize(_context);

        // The subscription manager follows the same order: its service is set first, then it is
        // initialized.
        kkManagerFactory.getSubscriptionManager().setSubscriptionService(kkServiceFactory.getSubscriptionService());
        kkManagerFactory.getSubscriptionManager().initialize(_context);
    }

    /**
     * Only calls setters: it hands the manager instances, plus two services, to six presentations
     * and initializes none of them.
     */
    private void initializeKioskKitPresentationFactory(KioskKitServiceFactoryInterface kkServiceFactory, KioskKitManagerFactoryInterface kkManagerFactory, KioskKitPresentationFactoryInterface kkPresentationFactory) {

        //SubsciptionPresentation
        kkPresentationFactory.getSubscriptionPresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getSubscriptionPresentation().setTitleManager(kkManagerFactory.getTitleManager());
        kkPresentationFactory.getSubscriptionPresentation().setSubscriptionManager(kkManagerFactory.getSubscriptionManager());

        //SearchPresentation
        kkPresentationFactory.getSearchPresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getSearchPresentation().setTitleManager(kkManagerFactory.getTitleManager());
        kkPresentationFactory.getSearchPresentation().setCategoryManager(kkManagerFactory.getCategoryManager());

        //CategoryPresentation
        kkPresentationFactory.getCategoryPresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getCategoryPresentation().setTitleManager(kkManagerFactory.getTitleManager());
        kkPresentationFactory.getCategoryPresentation().setCategoryManager(kkManagerFactory.getCategoryManager());

        //AccountPresentation
        kkPresentationFactory.getAccountPresentation().setAccountService(kkServiceFactory.getAccountService());
        kkPresentationFactory.getAccountPresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getAccountPresentation().setTitleManager(kkManagerFactory.getTitleManager());
        kkPresentationFactory.getAccountPresentation().setSubscriptionManager(kkManagerFactory.getSubscriptionManager());

        //RestorePresentation
        kkPresentationFactory.getRestorePresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getRestorePresentation().setTitleManager(kkManagerFactory.getTitleManager());
        kkPresentationFactory.getRestorePresentation().setSubscriptionManager(kkManagerFactory.getSubscriptionManager());
        kkPresentationFactory.getRestorePresentation().setRestoreServiceInterface(kkServiceFactory.getRestoreService());

        //IssuePresentation
        kkPresentationFactory.getIssuePresentation().setIssueManager(kkManagerFactory.getIssueManager());
        kkPresentationFactory.getIssuePresentation().setTitleManager(kkManagerFactory.getTitleManager());

    }

    /**
     * When the kiosk is not yet initialized, stores the KioskKitController singleton in
     * _kkController and passes this controller to isInitialized. When it is already initialized,
     * it reports success at once with NO_ERROR.
     */
    @Override
    public void initializeConnection() {
        if (!isKioskInitialized()) {
            _kkController = KioskKitController.getInstance(_context);
            _kkController.isInitialized(this);
        } else {
            onInitializeSucceed(ConnectionError.NO_ERROR);
        }
    }

    /**
     * Stops the pending network-error runnable and records that the connection callback arrived.
     * On success, user rights are refreshed before initialization is reported.
     */
    @Override
    public void onConnectionEtablished(final ConnectionError error) {
        stopNetworkErrorRunnable();
        _onConnectionEstablishedCallback = true;
        if (ConnectionError.isSuccess(error)) {
            // The success flag of the rights update is not read; the original connection error is
            // forwarded to onInitializeSucceed in either case.
            ConnectionHelper.getInstance(_context).updateUserRights(new UpdateUserRightsListener() {
                @Override
                public void onUserRightsUpdated(boolean success) {
                    SplashScreenModuleController.this.onInitializeSucceed(error);
                }
            });
        } else {
            // Failures are reported while the kiosk controller does not count as initialized.
            if (_initializedListener != null && !isKioskInitialized()) {
                _initializedListener.storeKitControllerNotInitialized(error);
            }
        }
    }

    /**
     * Does nothing unless a listener is set and the kiosk controller reports it is initialized. In
     * that case initializeKKServices runs before the listener is told, so the listener sees the
     * services already set up.
     */
    public void onInitializeSucceed(ConnectionError error) {
        if (_initializedListener != null && isKioskInitialized()) {
            initializeKKServices();
            _initializedListener.storeKitControllerInitialized(error);
        }
    }

    /**
     * Asks the KioskKitController singleton on every call rather than caching the answer, so it
     * reflects the controller's current state.
     */
    public boolean isKioskInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }

    public boolean isKioskKitInitialized() {
        return KioskKitController.getInstance(_context).isKioskKitControllerInitialized();
    }


    /**
     * True only when identity-provider data exists and has a non-null entity id.
     * getIdentityProviderData is called once for the null check and again for the entity id.
     */
    public boolean isSamlLoginEnable() {
        return KioskKitController.getInstance(_context).getIdentityProviderData() != null && KioskKitController.getInstance(_context).getIdentityProviderData().getEntityId() != null;
    }

    /**
     * True only when login is forced and the kiosk is not linked. For example, forced login with a
     * linked kiosk gives false, and an unforced login gives false whatever the link state.
     */
    public static boolean needUserConnection(Context context) {
        return StoreKitParams.isLoginForced(context) && !KioskKitController.getInstance(context).isLinked();
    }

    /**
     * The listener given to the issue manager at initialization. It forwards all six arguments
     * unchanged to KioskUtils.startReader, and being static it holds no reference to the
     * controller.
     */
    private static class ReaderCalledListener implements IssueManagerImpl.OnReaderCalledListener {
        @Override
        public void onReaderCalled(Activity activity, IssueKiosk issue, String additionalURLParameters, String convertingIssuePopUpTitle, String convertingIssuePopUpMessage, Map<String, Object> selectedItem) {
            KioskUtils.startReader(activity, issue, additionalURLParameters, convertingIssuePopUpTitle, convertingIssuePopUpMessage, selectedItem);
        }
    }

}
