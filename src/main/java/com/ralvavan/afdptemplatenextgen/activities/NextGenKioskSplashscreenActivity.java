/*
 * Splash screen that can show an interstitial ad before it opens the home activity. onCreate sets
 * the ad server base URL by device type, then builds the interstitial view and its listeners. When
 * ads are enabled and every id string for the device is non-empty, startHomeActivity loads an ad
 * instead of navigating. The base navigation then runs only when the ad view reaches the hidden
 * state or the load fails. An atomic flag stops a second load from starting while one is pending.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSKSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.concurrent.atomic.AtomicBoolean;

public class NextGenKioskSplashscreenActivity extends ModuleSKSplashscreenActivity {

    /**
     * Set on destroy and read only below API 17, where Activity.isDestroyed is not available.
     */
    private Boolean _activityDestroyed = false;
    protected SASInterstitialView mInterstitialView;
    protected SASAdView.AdResponseHandler interstitialResponseHandler;

    /**
     * True while an ad request is outstanding; both response callbacks set it back to false.
     */
    protected AtomicBoolean _isLoadingSmartAds = new AtomicBoolean(false);
    /**
     * Root view captured in onCreateView so the hidden-state listener can make it invisible.
     */
    protected View _rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StitchUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        _activityDestroyed = false;

        // The base URL is set before the interstitial view is created and loaded.
        defineSmartAdsUrl();
        initInterstitialView();
    }

    @Override
    public Class getPushActivityClass() {
        // Classes that the base splash activity launches for push-opened content and for the home
        // screen.
        return NextGenDetailActivity.class;
    }

    @Override
    public Class getHomeActivityClass() {
        return NextGenKioskMainActivity.class;
    }

    @Override
    protected View onCreateView() {
        View view = super.onCreateView();
        _rootLayout = view;
        return view;
    }

    @Override
    public StoreKitViewInitializer createStoreKitViewInitializer() {
        return new NextGenViewInitializer();
    }

    @Override
    protected void startHomeActivity() {
        // With ads on, navigation is deferred to the ad callbacks; otherwise the base class starts
        // home at once.
        if (isSmartAdEnable()) {
            hideKeyboard();
            loadInterstitialAd();
        } else {
            super.startHomeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        _activityDestroyed = true;
        // Releases the interstitial view created in onCreate before the base teardown.
        mInterstitialView.onDestroy();
        super.onDestroy();
    }

    private void defineSmartAdsUrl() {
        SASAdView.enableLogging();
        if (StitchUtils.isSmartphone(this)) {
            SASAdView.setBaseUrl(getResources().getString(R.string.smartads_target_phone));
        } else {
            SASAdView.setBaseUrl(getResources().getString(R.string.smartads_target));
        }
    }

    private void initInterstitialView() {
        mInterstitialView = new SASInterstitialView(this);

        //hide default loader
        View transparentLayout = new LinearLayout(this);
        // A plain white layout replaces the SDK's default loader view.
        transparentLayout.setBackgroundColor(Color.WHITE);
        mInterstitialView.setLoaderView(transparentLayout);
        /*
         * SDK event listeners
		 */
        // called when the state of the ad view changes
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                // The hidden state triggers moving on to the home activity once the interstitial
                // is gone.
                if (stateChangeEvent.getType() == SASAdView.StateChangeEvent.VIEW_HIDDEN) {

                    /*
                     * Hide the RootLayout so that if the interstitial view
					 * has still not been removed from the window after the
					 * activity is resumed, the RootLayout is not visible.
					 */
                    _rootLayout.setVisibility(View.INVISIBLE);

                    if (!isDestroyedCustom()) {
                        // The qualified super call skips this class's override, which would
                        // otherwise try to load the ad again.
                        NextGenKioskSplashscreenActivity.super.startHomeActivity();
                    }
                }
            }
        });

        interstitialResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement loadedAd) {
                // Success only clears the flag; home is started later, when the view reaches the
                // hidden state.
                _isLoadingSmartAds.set(false);
            }

            @Override
            public void adLoadingFailed(Exception e) {
                _isLoadingSmartAds.set(false);
                // On failure the app goes straight to the home activity through the base
                // implementation.
                NextGenKioskSplashscreenActivity.super.startHomeActivity();
            }
        };
    }

    /**
     * This method wraps the isDestroyed API introduced in API 17.
     *
     * @return true if the activity is destroyed, false otherwise.
     */
    private boolean isDestroyedCustom() {
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return isDestroyed();
        } else {
            return _activityDestroyed;
        }
    }

    private void loadInterstitialAd() {
        // getAndSet turns the first call from false to true and starts the load; calls made while
        // the flag is still true do nothing.
        if (!_isLoadingSmartAds.getAndSet(true)) {
            Resources res = getResources();
            String smartAdSiteId;
            String smartAdPageId;
            String smartAdFormatId;

            if (StitchUtils.isSmartphone(this)) {
                smartAdSiteId = res.getString(R.string.smartads_site_id_phone);
                smartAdPageId = res.getString(R.string.smartads_page_id_phone);
                smartAdFormatId = res.getString(R.string.smartads_format_id_phone);
                res.getString(R.string.smartads_target_phone);
            } else {
                smartAdSiteId = res.getString(R.string.smartads_site_id);
                smartAdPageId = res.getString(R.string.smartads_page_id);
                smartAdFormatId = res.getString(R.string.smartads_format_id);
                res.getString(R.string.smartads_target);
            }

            // The site and format ids are parsed as ints, so a non-numeric resource string throws
            // NumberFormatException. isSmartAdEnable rules out only empty strings.
            mInterstitialView.loadAd(Integer.parseInt(smartAdSiteId),
                    smartAdPageId,
                    Integer.parseInt(smartAdFormatId),
                    true,
                    "",
                    interstitialResponseHandler);
        }
    }

    private boolean isSmartAdEnableForSmartphone() {
        Resources res = getResources();

        // Phone ads need the enable flag and all four phone strings to be non-empty; the first
        // false stops the later checks.
        boolean enable = res.getBoolean(R.bool.app_enable_smartads);
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_site_id_phone));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_page_id_phone));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_format_id_phone));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_target_phone));

        return enable;
    }

    private boolean isSmartAdEnableForTablet() {
        Resources res = getResources();

        // Same rule for tablets, using the strings without the phone suffix.
        boolean enable = res.getBoolean(R.bool.app_enable_smartads);
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_site_id));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_page_id));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_format_id));
        enable = enable && !TextUtils.isEmpty(res.getString(R.string.smartads_target));

        return enable;
    }

    public boolean isSmartAdEnable() {
        // Uses the same device split as defineSmartAdsUrl and loadInterstitialAd, so the checked
        // strings are the ones that will be used.
        if (StitchUtils.isSmartphone(this)) {
            return isSmartAdEnableForSmartphone();
        } else {
            return isSmartAdEnableForTablet();
        }
    }
}
