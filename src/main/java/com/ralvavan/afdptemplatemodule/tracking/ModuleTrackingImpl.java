package com.ralvavan.afdptemplatemodule.tracking;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.stitch.presentation.service.tracking.StitchReferenceEvent;
import com.ralvavan.stitch.presentation.service.tracking.StitchWidgetEvent;
import com.ralvavan.stitch.presentation.service.tracking.VideoEvent;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.tracking.SEContainerEvent;
import com.ralvavan.storekit.tracking.StitchSearchEvent;

/**
 * Tracking of the kiosk module: the store's events go to the module's analytics controller. The
 * nested events are the module's kinds of the store's events, which the splash registers in the
 * ServiceLocator.
 */
public class ModuleTrackingImpl implements ITracking {

    /**
     * The module's own analytics actions (the account's).
     */
    public enum ModuleTrackingType {
        va_login, va_logout, va_signup, va_signup_success
    }

    @Override
    public void onTrackEvent(GlobalStitchEvent event) {
        // The category is the event's runtime class name, so ModuleVideoEvent and VideoEvent give
        // different categories, and renaming a nested class changes what is sent.
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, event.getClass().getSimpleName())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, String.valueOf(event.getType())));
    }

    /**
     * Empty subclasses: each adds only a class name of its own, which onTrackEvent sends as the
     * category.
     */
    public static class ModuleVideoEvent extends VideoEvent {
    }

    public static class ModuleSearchEvent extends StitchSearchEvent {
    }

    public static class ModuleKioskElementEvent extends KioskElementEvent {
    }

    public static class ModuleSEContainerEvent extends SEContainerEvent {
    }

    public static class ModuleStitchRefEvent extends StitchReferenceEvent {
    }

    public static class ModuleWidgetEvent extends StitchWidgetEvent {
    }

    public static class ModuleStitchEvent extends GlobalStitchEvent {
    }
}
