package com.ralvavan.afdptemplatenextgen;

import android.app.Application;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.storekit.StoreKit;

/**
 * The NextGen kiosk application object: the StoreKit of the app, made once by the Application.
 */
public class NextGen extends ModuleKiosk {

    private NextGen(Application application) {
        super(application);
    }

    /**
     * Makes the application object. It can be reached through getInstance only once its
     * constructors are over, so nothing they call may ask for it.
     */
    public static void initialize(Application application) {
        sInstance = new NextGen(application);
    }

    public static NextGen getInstance() {
        return (NextGen) StoreKit.getInstance();
    }

    /**
     * The NextGen factory, which also makes the library's controllers.
     */
    @Override
    protected void setControllerFactory() {
        setKioskControllerFactory(new NextGenControllerFactory(_context));

        AnalyticsSettingsView.enableAppTracking(getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
    }

    @Override
    public NextGenControllerFactoryInterface getKioskControllerFactory() {
        return (NextGenControllerFactoryInterface) super.getKioskControllerFactory();
    }

    @Override
    public Class getBuildConfig() {
        return BuildConfig.class;
    }

    /**
     * A notification opens the app's own splash screen.
     */
    @Override
    protected void defineNoticationActivityLauncher() {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = NextGenKioskSplashscreenActivity.class;
    }
}
