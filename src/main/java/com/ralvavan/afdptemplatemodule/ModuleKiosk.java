/*
 * Base application object for a kiosk app, built on StoreKit, that sets up the kiosk controller
 * factory, crash reporting, push handling and download paths. The constructor creates the
 * controller factory, applies the saved analytics preference, starts crash reporting and then
 * sends the "splashscreen" analytics view, which needs the factory to already exist.
 * initializeApplication writes a series of static globals, including market id, licence types,
 * directories, the image cache path and push receiver settings, that other modules read later. The
 * protected hooks for push, notification resources and the launcher activity let subclasses change
 * the defaults without rewriting that sequence.
 */
package com.ralvavan.afdptemplatemodule;

import android.app.Application;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.MyFabric;

/**
 * ModuleKiosk for NextGen Kiosk Project.
 */
public abstract class ModuleKiosk extends StoreKit {

    /**
     * Set once by setKioskControllerFactory, and read by the analytics call in the constructor.
     */
    KioskControllerFactoryInterface _kioskControllerFactory;

    private String[] _orderedCategoriesIdsTab;

    protected ModuleKiosk(Application application) {
        super(application);

        // This runs inside the superclass chain, so any subclass override runs before the
        // subclass's own field initializers.
        setControllerFactory();

        initCrashlytics();

        getKioskControllerFactory().getAnalyticsController().sendView("splashscreen");

    }

    public static ModuleKiosk getInstance() {
        // sInstance comes from StoreKit; the cast fails if the running instance is not a
        // ModuleKiosk.
        return (ModuleKiosk) sInstance;
    }

    public String[] getOrderedCategoriesIdsTab() {
        return _orderedCategoriesIdsTab;
    }

    public void setOrderedCategoriesIdsTab(String[] orderedCategoriesIdsTab) {
        _orderedCategoriesIdsTab = orderedCategoriesIdsTab;
    }

    public KioskControllerFactoryInterface getKioskControllerFactory() {
        return _kioskControllerFactory;
    }

    public void setKioskControllerFactory(KioskControllerFactoryInterface kioskControllerFactory) {
        // The first factory wins, and a second call leaves it in place. The exception is only
        // printed, never thrown, so startup goes on.
        if (_kioskControllerFactory == null) {
            _kioskControllerFactory = kioskControllerFactory;
        } else {
            new RuntimeException("Kiosk Controller's factory " + _kioskControllerFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    @Override
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        super.setKioskKitManagerFactory(kioskKitManagerFactory);

        // The super call may leave the manager factory null, so the issue manager is wired only
        // when one exists. It gets the same kind of TaskInfo factory that the push receiver
        // receives.
        if (getKioskKitManagerFactory() != null) {
            getKioskKitManagerFactory().getIssueManager().setTaskInfoFactory(getPushInfoFactory());
        }
    }

    @Override
    public ModuleIntentFactoryInterface getIntentFactory() {
        // _intentFactory is inherited; this assumes it was set to a ModuleIntentFactoryInterface,
        // otherwise the cast throws.
        return (ModuleIntentFactoryInterface) _intentFactory;
    }

    @Override
    public ModuleSKControllerFactoryInterface getStoreKitControllerFactory() {
        return (ModuleSKControllerFactoryInterface) _storeKitControllerFactory;
    }

    /**
     * Method setting the _kioskControllerFactory
     */
    protected void setControllerFactory() {
        setKioskControllerFactory(new KioskControllerFactory(_context));

        // Turns app tracking on or off from the stored preference before the constructor sends its
        // first analytics view.
        AnalyticsSettingsView.enableAppTracking(getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeApplication() {
        // These statics are set before any other setup, so components created later read the final
        // values.
        KioskKitController.MULTI_PART_ACCESS = true;
        KioskKitController.initHandler();
        InAppManager.INAPP_IS_CONSUMABLE = KioskParams.isPurchaseConsumable(_context);

        // The market id is derived from a configuration string resource.
        ConnectionGlobals.MARKET_TYPE_ID = ConnectionGlobals.getMarketID(_context.getResources().getString(R.string.afdptek_public_market_cfg));
        // Clearing first means calling this method again rebuilds the same four licence entries
        // instead of adding duplicates.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.amazon.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosklight");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.apps.kiosknextgen");

        // Initializing Pixel class
        Pixels.initCache(_context.getResources().getDisplayMetrics());

        // Initialize application constants
        initializeConstants();

        // The path builder installed here uses KioskConstants, so it runs after
        // initializeConstants has set the directories.
        initializeZaveDownloadManager();

        // Initializing push notification
        initializePush();
    }

    /**
     * Method initializing constants for intern use in the framework.
     */
    protected void initializeConstants() {
        // The directories must be set before COVERS_DIR is copied into the image loader cache
        // path.
        KioskConstants.initPathDir(_context);
        KioskConstants.initCoversDir(_context);
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.COVERS_DIR;
    }

    /**
     * Method initializing PushReceiver
     */
    protected void initializePush() {
        // The returned instance is discarded; the call is made only for its effect.
        PushController.getInstance(_context);

        // statics caches
        // TODO refacto
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();

        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();

        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();

        // Subclasses can override this to choose the activity opened from a notification; the
        // default is the splash screen.
        defineNoticationActivityLauncher();

        // Initialize a TaskInfoPushFactory
        PushReceiver.sTaskInfoFactory = getPushInfoFactory();

        // Initialize the downloadParams to get a TaskInfo
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();
    }

    /**
     * This method is defining the activity launcher class at the notification click.
     */
    protected void defineNoticationActivityLauncher() {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = ModuleSplashscreenActivity.class;
    }

    /**
     * The information object to be used to start a Task
     * 
     * @return the factory creating the TaskInfo for a pushed issue
     */
    public TaskInfoPushFactory getPushInfoFactory() {
        // A new factory is returned on each call, and by default it produces an empty TaskInfo, so
        // subclasses are expected to override it.
        return new TaskInfoPushFactory() {
            @Override
            public TaskInfo getTaskInfo(IssueKiosk issueKiosk, Context context) {
                // create Your TaskInfo.
                return new TaskInfo();
            }

        };
    }

    /**
     * @return the param object uses to put information to download an issue for Push Module;
     */
    protected PushReceiver.PushReceiverDownloadParams getPushReceiverDownloadParams() {
        // Pushed issues are downloaded as content in the AVEPDF format.
        return new PushReceiver.PushReceiverDownloadParams(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF);
    }

    /**
     * Method returns the Drawable Resource ID of the notification small icon image.
     * 
     * @return the Drawable Resource ID of the notification small icon image
     */
    protected int getSmallNotificationDrawableResourceId() {
        return R.drawable.ic_notification_small;
    }

    /**
     * Method returns the Drawable Resource ID of the notification icon image.
     * 
     * @return the Drawable Resource ID of the notification icon image
     */
    protected int getNotificationDrawableResourceId() {
        return R.drawable.ic_notification;
    }

    /**
     * Method returns the notification application name.
     * 
     * @return the notification application name
     */
    protected String getNotificationAppName() {
        return _context.getString(R.string.afsmt_app_name);
    }

    /**
     * Initializing the zave download manager.
     */
    protected void initializeZaveDownloadManager() {

        ZaveDownloadManager.getInstance(_context).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
            @Override
            public String buildPathFromId(Context ctx, String id) {
                // Builds the file path with the application context held by this class, not the
                // ctx argument.
                return KioskConstants.buildIssueFilePath(_context, id);
            }
        });

        // Download progress notifications use the system download icon and fixed placeholder
        // titles.
        ZaveDownloadManager.getInstance(_context).setTasksManagerNotifView(
                new TasksManagerNotifView(_context, android.R.drawable.stat_sys_download, "title", "notifTitle...", null));
    }

    /**
     * Called from the constructor before the first analytics view, so errors during the rest of
     * startup are reported.
     */
    private void initCrashlytics() {
        // Initiate Crashlytics
        MyFabric.with(new MyFabric.Builder(_context).kits(new Crashlytics()).appIdentifier("com.ralvavan.crashlytics").build());

        // Adding some info to see easily into crashlytics
        Crashlytics.setString("git_sha", "c7c51eabe69");
        Crashlytics.setString("version", "5.0.0");
        // The device id is recorded both as a custom key and as the user identifier, so reports
        // can be grouped by device.
        Crashlytics.setString("package_name", _context.getApplicationContext().getPackageName());
        Crashlytics.setString("device_id", DeviceUtils.getOpenUDID(_context));
        Crashlytics.setUserIdentifier(DeviceUtils.getOpenUDID(_context));

    }

}
