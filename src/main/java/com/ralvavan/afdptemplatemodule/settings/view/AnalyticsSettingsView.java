/*
 * Builds one switch that shows and changes the analytics choice. The switch starts from the static
 * flag; each toggle writes the choice to the kiosk preferences and then sets the flag, so every
 * reader of isAppTrackingEnabled sees the new value in the running process without reading the
 * preferences.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.R;

/**
 * The settings entry where the user allows or refuses analytics; it holds the application-wide
 * switch that the analytics controller follows. The choice is kept in the preferences, which the
 * application reads at start.
 */
public class AnalyticsSettingsView extends FrameLayout {

    /**
     * Starts true, as the preference does by default; being per process, it holds the stored
     * choice only after enableAppTracking copies it in.
     */
    private static boolean sAppTrackingEnabled = true;

    public AnalyticsSettingsView(Context context) {
        super(context);
        // 16 dp turned into pixels: at density 2.0, Math.round(32.0) gives 32 px on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        Switch trackingSwitch = new Switch(context);
        trackingSwitch.setId(R.id.analytics_settings_switch);
        trackingSwitch.setText(R.string.analytics_settings_label);
        // Checked before the listener is attached, so the first value neither writes the
        // preference nor changes the flag.
        trackingSwitch.setChecked(isAppTrackingEnabled());
        trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written first so the choice outlasts the process; the flag
                // then brings the running app in line.
                ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController().setAnalyticsEnable(isChecked);
                enableAppTracking(isChecked);
            }
        });
        addView(trackingSwitch, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void enableAppTracking(boolean enable) {
        sAppTrackingEnabled = enable;
    }

    public static boolean isAppTrackingEnabled() {
        return sAppTrackingEnabled;
    }
}
