package com.ralvavan.storekit;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.KioskKitImageServiceFactoryInterface;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.ColoredThemeDrawable;
import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitDTOBuilderFactoryInterface;
import com.ralvavan.storekit.lifecycle.StoreKitLifecycleHandler;
import com.ralvavan.storekit.presenter.WidgetTypeMapper;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.theme.KioskThemeInterface;

/**
 * Access to the Kiosk objects.
 *
 *         <p>
 *         An abstract class which contains the objects used by the application. It will be used as a service locator for the
 *         objects you want to override.
 *         </p>
 */
public abstract class StoreKit {

    /**
     * The current instance
     */
    protected static StoreKit sInstance = null;
    
    static {
    	// @formatter:off
    	WidgetTypeMapper.register(StitchWidgetType.ISSUE, Issue.class);
    	// Registered in a static block so the mapping exists before any instance is built or any
    	// widget type is looked up.
    	WidgetTypeMapper.register(StitchWidgetType.TITLE, Title.class);
        WidgetTypeMapper.register(StitchWidgetType.STITCH, Stitch.class);
        WidgetTypeMapper.register(StitchWidgetType.CATEGORY, Category.class);
        // A subscription is sold as a product of the store.
        WidgetTypeMapper.register(StitchWidgetType.SUBSCRIPTION, Product.class);
        // @formatter:on
    }

    /**
     * The application context
     */
    protected Application _context;

    private LanguagesManager _kioskLanguages;

    /**
     * The DeepLink handler
     */
    protected StoreKitDeepLinkHandlerInterface _deepLinkHandler;

    protected StoreKitControllerFactoryInterface _storeKitControllerFactory;

    private KioskKitServiceFactoryInterface _kioskKitServiceFactory;

    private KioskKitManagerFactoryInterface _kioskKitManagerFactory;

    private KioskKitImageServiceFactoryInterface _kioskKitImageServiceFactory;

    private KioskKitPresentationFactoryInterface _kioskKitPresentationFactory;

    private TaskInfoPushFactory _taskInfoPushFactory;

    // INTENT
    protected StoreKitIntentFactoryInterface _intentFactory;

    private StoreKitFragmentFactoryInterface _fragmentFactory;

    private KioskThemeInterface _kioskTheme;

    // Placeholder drawable for items & banner
    private Drawable _itemPlaceHolderView;

    private Drawable _roundItemPlaceHolderView;

    private Drawable _bannerPlaceHolderView;

    private Drawable _squareItemPlaceHolderView;

    // Colored placeholder drawable for the banner
    private ColoredThemeDrawable _bannerPlaceHolderViewColored;

    private StoreKitLifecycleHandler _storeKitLifecycleHandler;

    // Stitch services

    private StitchCoordinatorInterface _stitchCoordinator;

    private WidgetFactoryInterface _storeKitWidgetFactory;

    // Store Kit DTO Mapper.
    private StoreKitDTOBuilderFactoryInterface _storeKitDTOBuilderFactoryInterface;

    /**
     * Resolves colorPrimary from the context's theme, so the result depends on which context is
     * passed.
     */
    private static int getPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * The overlay is colorPrimary at alpha 50 of 255 (about 20% opacity) when
     * placeholder_background_enable is true, otherwise fully transparent.
     */
    private static int getPlaceholderOverlayThemeColor(Context context) {
        return context.getResources().getBoolean(R.bool.placeholder_background_enable) ? ColorUtils.setAlphaComponent
                (getPrimaryColor(context), 50) : Color.TRANSPARENT;
    }

    /**
     * Get the current instance of the Kiosk.
     * @return The current instance of StoreKit.
     */
    public static StoreKit getInstance() {
        // Nothing in this class assigns sInstance; a subclass must set it, or every call throws.
        if (sInstance == null) {
            throw new RuntimeException("StoreKit has not bee initialized. Please call StoreKit.initialize(Context " +
                    "applicationContext) function");
        }

        return sInstance;
    }

    /**
     * Order matters: the framework and bus are set up first, placeholders next, then the subclass
     * hook, and the language settings last.
     */
    protected StoreKit(Application applicationContext) {
        this._context = applicationContext;

        AFramework.init(_context, getBuildConfig());

        // Told of every activity of the application, so its foreground and background callbacks fire.
        _storeKitLifecycleHandler = new StoreKitLifecycleHandler();
        _context.registerActivityLifecycleCallbacks(_storeKitLifecycleHandler);
        _context.registerComponentCallbacks(_storeKitLifecycleHandler);

        ServiceLocator.getInstance().register(BusProviderInterface.class, new BusProvider());

        // Must run before initializeApplication so subclasses can rely on, or replace, the default
        // placeholders.
        initStoreKit();
        // Runs while the subclass constructor has not yet executed, so subclass fields are still
        // at their defaults here.
        initializeApplication();

        // Loaded after initializeApplication, so the subclass hook cannot see the language
        // manager.
        this._kioskLanguages = new LanguagesManager(_context);
        _kioskLanguages.loadConfigurationFromFile("com/ralvavan/dp/template/resources/aveappsettings.xml");

    }

    /**
     * From API 21 the drawable is resolved against the context theme; older APIs use the
     * theme-less overload.
     */
    private Drawable getDrawableCompat(@DrawableRes int id) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _context.getResources().getDrawable(id, _context.getTheme());
        } else {
            return _context.getResources().getDrawable(id);
        }
    }

    /**
     * Only the item and banner placeholders get defaults; the round and square placeholders stay
     * null until set.
     */
    private void initStoreKit() {

        // Item place holder
        setItemPlaceHolderView(getDrawableCompat(R.drawable.wait_cover));

        // Banner place holder
        setBannerPlaceHolderView(getDrawableCompat(R.drawable.placeholder_banner));
    }

    /**
     * @return the handler that tells when the application goes to the background and comes back
     * (its listener is set by the application)
     */
    public StoreKitLifecycleHandler getStoreKitLifecycleHandler() {
        return _storeKitLifecycleHandler;
    }

    /**
     * Get the current Stitch coordinator.
     *
     * @return StitchCoordinatorInterface : coordinator.
     */
    public StitchCoordinatorInterface getStitchCoordinator() {
        return _stitchCoordinator;
    }

    /**
     * Sets the current Stitch Coordinator.
     *
     * @param stitchCoordinator The coordinator interface for Stitch loading.
     */
    public void setStitchCoordinator(StitchCoordinatorInterface stitchCoordinator) {
        // Setters of this kind accept only the first value; later calls keep the old one and just
        // print a stack trace without throwing.
        if (_stitchCoordinator == null) {
            _stitchCoordinator = stitchCoordinator;
        } else {
            // The exception is created and printed but never thrown, so the caller continues
            // normally.
            new RuntimeException("Service " + _stitchCoordinator.getClass() + " should be instantiated only once. " +
                    "Think about the right time to instantiate this service.").printStackTrace();
        }
    }

    /**
     * Get the StoreKit controller factory interface.
     *
     * @return The current StoreKit controller factory interface
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {
        return _storeKitControllerFactory;
    }

    /**
     * Set the StoreKit controller factory. Should be called once.
     *
     * @param storeKitControllerFactory The StoreKit controller factory to use
     */
    public void setStoreKitControllerFactory(StoreKitControllerFactoryInterface storeKitControllerFactory) {
        if (_storeKitControllerFactory == null) {
            _storeKitControllerFactory = storeKitControllerFactory;
        } else {
            new RuntimeException("StoreKit Controller's factory " + _storeKitControllerFactory.getClass() + " " +
                    "should be instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the KioskKit service factory interface.
     *
     * @return The service factory.
     */
    public KioskKitServiceFactoryInterface getKioskKitServiceFactory() {
        return _kioskKitServiceFactory;
    }

    /**
     * Set the KioskKit service factory. Should be called once.
     *
     * @param factory The KioskKit service factory to use.
     */
    public void setKioskKitServiceFactory(KioskKitServiceFactoryInterface factory) {
        if (_kioskKitServiceFactory == null) {
            _kioskKitServiceFactory = factory;
        } else {
            new RuntimeException("KioskKit Service's Factory " + _kioskKitServiceFactory.getClass() + " should be " +
                    "instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the KioskKit manager factory interface.
     * @return The manager factory.
     */
    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {
        return _kioskKitManagerFactory;
    }

    /**
     * Set the KioskKit manager factory. Should be called once.
     *
     * @param factory The KioskKit manager factory to use.
     */
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface factory) {
        if (_kioskKitManagerFactory == null) {
            _kioskKitManagerFactory = factory;
        } else {
            new RuntimeException("KioskKit Manager's Factory " + _kioskKitManagerFactory.getClass() + " should be " +
                    "instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the KioskKitImageServiceFactoryInterface.
     *
     * @return The factory.
     */
    public KioskKitImageServiceFactoryInterface getKioskKitImageServiceFactory() {
        return _kioskKitImageServiceFactory;
    }

    /**
     * Set the KioskKitImageServiceFactoryInterface.
     *
     * @param factory The factory to use.
     */
    public void setKioskKitImageServiceFactory(KioskKitImageServiceFactoryInterface factory) {
        // Unlike the other factory setters, this one may replace an existing factory.
        _kioskKitImageServiceFactory = factory;
    }

    /**
     * Get the KioskKitPresentationFactoryInterface.
     *
     * @return The factory.
     */
    public KioskKitPresentationFactoryInterface getKioskKitPresentationFactory() {
        return _kioskKitPresentationFactory;
    }

    /**
     * Set the KioskKitPresentationFactoryInterface.
     *
     * @param factory The factory.
     */
    public void setKioskKitPresentationFactory(KioskKitPresentationFactoryInterface factory) {
        if (_kioskKitPresentationFactory == null) {
            _kioskKitPresentationFactory = factory;
        } else {
            new RuntimeException("KioskKit Presentation's Factory " + _kioskKitPresentationFactory.getClass() + " " +
                    "should be instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the intent factory interface.
     *
     * @return The current intent factory interface
     */
    public StoreKitIntentFactoryInterface getIntentFactory() {
        return _intentFactory;
    }

    /**
     * Set the intent factory. Should be called once.
     *
     * @param intentFactory The intent factory to use
     */
    public void setIntentFactory(StoreKitIntentFactoryInterface intentFactory) {
        if (_intentFactory == null) {
            _intentFactory = intentFactory;
        } else {
            new RuntimeException("Intent factory " + _intentFactory.getClass() + " should be instantiated only once" +
                    ". Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the Fragment factory interface.
     *
     * @return The current Fragment factory interface
     */
    public StoreKitFragmentFactoryInterface getFragmentFactory() {
        return _fragmentFactory;
    }

    /**
     * Set the Fragment factory. Should be called once.
     *
     * @param fragmentFactory The Fragment factory to use
     */
    public void setFragmentFactory(StoreKitFragmentFactoryInterface fragmentFactory) {
        if (_fragmentFactory == null) {
            _fragmentFactory = fragmentFactory;
        } else {
            new RuntimeException("Fragment factory " + _fragmentFactory.getClass() + " should be instantiated only " +
                    "once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the current TaskInfoPush factory.
     * @return TaskInfoPush factory.
     */
    public TaskInfoPushFactory getTaskInfoPushFactory() {
        return _taskInfoPushFactory;
    }

    /**
     * Sets a TaskInfoPush factory.
     * @param factory the TaskInfoPush factory.
     */
    public void setTaskInfoPushFactory(TaskInfoPushFactory factory) {
        if (_taskInfoPushFactory == null) {
            _taskInfoPushFactory = factory;
        } else {
            new RuntimeException("TaskInfoPush factory  " + _taskInfoPushFactory.getClass() + " should be " +
                    "instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    /**
     * Get the WidgetFactory.
     * @return the WidgetFactory.
     */
    public WidgetFactoryInterface getStoreKitWidgetFactory() {
        return _storeKitWidgetFactory;
    }

    /**
     * Set the StoreKitWidgetFactory.
     * @param widgetFactory the widgetFactory.
     */
    public void setStoreKitWidgetFactory(WidgetFactoryInterface widgetFactory) {
        if (_storeKitWidgetFactory == null) {
            _storeKitWidgetFactory = widgetFactory;
        } else {
            new RuntimeException("StoreKitWidget factory  " + _storeKitWidgetFactory.getClass() + " should be " +
                    "instantiated only once. Think about the right time to instantiate this factory.")
                    .printStackTrace();
        }
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        return _deepLinkHandler;
    }

    public void setDeepLinkHandler(StoreKitDeepLinkHandlerInterface deepLinkControllerHandlerInterface) {
        if (_deepLinkHandler == null) {
            _deepLinkHandler = deepLinkControllerHandlerInterface;
        } else {
            new RuntimeException("StoreKit DeepLink handler " + _deepLinkHandler.getClass() + " should be " +
                    "instantiated only once. Think about the right time to instantiate this handler.")
                    .printStackTrace();
        }
    }

    /**
     * Get the StoreKit theme interface.
     * @return the current StoreKit theme interface.
     */
    public KioskThemeInterface getKioskTheme() {
        return _kioskTheme;
    }

    /**
     * Set the StoreKit theme. Should be called once.
     *
     * @param kioskTheme the theme to use.
     */
    public void setKioskTheme(KioskThemeInterface kioskTheme) {
        if (_kioskTheme == null) {
            _kioskTheme = kioskTheme;
        } else {
            new RuntimeException("Kiosk theme " + _kioskTheme.getClass() + " should be instantiated only once. Think " +
                    "about the right time to instantiate this class.")
                    .printStackTrace();
        }
    }

    /**
     * Get the placeholder drawable for item view.
     *
     * @return The item placeholder drawable.
     */
    public Drawable getItemPlaceHolderView() {
        return _itemPlaceHolderView;
    }

    /**
     * Set the placeholder drawable for the item view.
     *
     * @param itemPlaceHolderView The drawable to set.
     */
    public void setItemPlaceHolderView(Drawable itemPlaceHolderView) {
        this._itemPlaceHolderView = itemPlaceHolderView;
    }

    /**
     * Get the placeholder drawable for the round item view.
     *
     * @return The placeholder drawable for the round item view.
     */
    public Drawable getRoundItemPlaceHolderView() {
        return _roundItemPlaceHolderView;
    }

    /**
     * Set the placeholder drawable for the round item view.
     *
     * @param roundItemPlaceHolderView The drawable to set.
     */
    public void setRoundItemPlaceHolderView(Drawable roundItemPlaceHolderView) {
        this._roundItemPlaceHolderView = roundItemPlaceHolderView;
    }

    /**
     * Get the placeholder drawable for the banners.
     *
     * @return The placeholder drawable.
     */
    public Drawable getBannerPlaceHolderView() {
        return _bannerPlaceHolderView;
    }

    /**
     * Set the placeholder drawable for the banners.
     *
     * @param bannerPlaceHolderView The placeholder to use.
     */
    public void setBannerPlaceHolderView(Drawable bannerPlaceHolderView) {
        this._bannerPlaceHolderView = bannerPlaceHolderView;
        // A new drawable from the constant state keeps the colored copy separate from the plain
        // banner drawable. Throws if the argument is null.
        this._bannerPlaceHolderViewColored = new ColoredThemeDrawable(_bannerPlaceHolderView.getConstantState()
                .newDrawable());
    }

    /**
     * Get the square placeholder view for store widgets.
     *
     * @return The square place holder drawable.
     */
    public Drawable getSquareItemPlaceHolderView() {
        return _squareItemPlaceHolderView;
    }

    /**
     * Set the square placeholder view for store widgets.
     *
     * @param squareItemPlaceHolderView The square placeholder to use.
     */
    public void setSquareItemPlaceHolderView(Drawable squareItemPlaceHolderView) {
        // Stores a new instance built from the constant state, not the passed drawable; a null
        // argument throws.
        this._squareItemPlaceHolderView = squareItemPlaceHolderView.getConstantState().newDrawable();
    }

    /**
     * Get the colored placeholder drawable for the banners.
     *
     * @return The placeholder drawable.
     */
    public Drawable getBannerPlaceHolderView(Context context) {
        // The overlay color is recomputed on every call from the given context's theme, and the
        // same shared drawable is changed and returned to each caller.
        _bannerPlaceHolderViewColored.setOverlayColor(getPlaceholderOverlayThemeColor(context));
        return _bannerPlaceHolderViewColored;
    }

    public SocialSharingData getSocialSharingData() {
        // Not cached; it asks KioskKitController for the data on each call.
        return KioskKitController.getInstance(_context).getSocialSharingData();
    }

    /**
     * Method inviting to override the resource configuration file. If not overridden, the default configuration
     * will be used.
     *
     * @return The configuration file ID.
     */
    public int getStoreKitConfigurationFile() {
        // Subclasses override this to supply their own configuration resource.
        return R.xml.default_app_settings;
    }

    /**
     * Get application context
     * @return The application context
     */
    public Application getApplicationContext() {
        return _context;
    }

    /**
     * Called from the constructor, after the placeholders are set.
     */
    protected abstract void initializeApplication();

    /**
     * Should give the buildConfig of the application using the Kiosk.
     *
     * @return The Class of the BuildConfig.
     */
    public abstract Class getBuildConfig();
}
