/*
 * Main kiosk screen built on the home kiosk activity: onCreate reads the sharing settings, locks
 * phones to portrait, then sets up a themed toolbar and a shared-element exit callback.
 * initDrawerItemExecutor registers labelled drawer item types. The store and library types build
 * their fragments on first use, keep them in fields and return the same instance afterwards, while
 * the settings type launches a separate activity instead of returning a fragment. The share item
 * with id 10 is added in onCreateOptionsMenu and handled in onOptionsItemSelected. Back presses
 * and item selection add rules for the library fragment and the app bar.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.afdptemplatenextgen.store.StitchFragment;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.OverlaySharedElementCallback;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main Kiosk Activity.
 */
public class NextGenKioskMainActivity extends HomeKioskActivity {

    /**
     * Bundle key that onSaveInstanceState writes the current title under and
     * onRestoreInstanceState reads back.
     */
    private static final String TITLE_KEY = "titleKey";

    /**
     * Store fragment cached by NextGenStitchFragmentType, created on its first call and reused
     * after that.
     */
    private Fragment _storeFragment;

    /**
     * Library fragment cached by NextGenLibraryFragmentType in the same lazy way.
     */
    private Fragment _libraryFragment;

    /**
     * Looked up in initToolbar and may be null if the layout has no such view, so each use checks
     * for null first.
     */
    private AppBarLayout _appBarLayout;

    /**
     * Read once here; onCreateOptionsMenu and onOptionsItemSelected both dereference it without a
     * null check.
     */
    private SocialSharingData _socialSharingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _socialSharingData = ConnectionHelper.getInstance(this).getSocialSharingData();

        // Only smartphones are pinned to portrait; tablets keep whatever orientation the system
        // allows.
        if (StitchUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        initToolbar();

        setupTransitions();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        // The toolbar becomes the action bar first, so the getSupportActionBar call below acts on
        // this toolbar.
        setSupportActionBar(toolbar);
        // display back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            // Title, subtitle and both icons all use the theme's primary opposite color; the
            // subtitle's luminosity is scaled by a factor of 0.6.
            toolbar.setTitleTextColor(getKioskTheme().getPrimaryOppositeColor());
            toolbar.setSubtitleTextColor(
                    AQColorUtils.scaleLuminosity(getKioskTheme().getPrimaryOppositeColor(), 0.6f));
            // The existing navigation and overflow icons are re-tinted and set back so they take
            // the same color as the title.
            toolbar.setNavigationIcon(
                    DrawableUtils.changeTint(toolbar.getNavigationIcon(), getKioskTheme().getPrimaryOppositeColor()));
            toolbar.setOverflowIcon(
                    DrawableUtils.changeTint(toolbar.getOverflowIcon(), getKioskTheme().getPrimaryOppositeColor()));
        }

        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        if (_appBarLayout != null) {
            _appBarLayout.setExpanded(true, true);
        }
    }

    protected void setupTransitions() {
        // Shared-element callbacks only exist from Lollipop on, so older versions skip this setup.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Overlay our custom SharedElementCallback over the default one
            setExitSharedElementCallback(new OverlaySharedElementCallback());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the inherited _title so onRestoreInstanceState can apply it again after the
        // activity is recreated.
        outState.putString(TITLE_KEY, (String) _title);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the bundle has no saved title, the title that the base restore applied is left in
        // place.
        if (savedInstanceState.containsKey(TITLE_KEY)) {
            setTitle(savedInstanceState.getString(TITLE_KEY));
        }
    }

    @Override
    public void initDrawerItemExecutor() {
        // Each type is registered under its label, and that label is later passed to its
        // createFragmentOrExecuteAction.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenStitchFragmentType("Store"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenLibraryFragmentType("Library"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultExternalWebViewFragmentType("Website"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (_socialSharingData.isApplicationSharingEnabled()) {
            // The share item takes order 0, or order 1 when search is enabled and shown, so that
            // it sorts after the search item.
            int shareOrder = 0;

            if (StoreKitParams.isSearchEnable(this) && hasSearchMenu()) {
                shareOrder = 1;
            }
            Drawable iconDrawable;
            // From Lollipop on, the theme-aware getDrawable overload is used; older versions fall
            // back to the overload without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconDrawable = getResources().getDrawable(R.drawable.ic_share_white_24dp, getTheme());
            } else {
                iconDrawable = getResources().getDrawable(R.drawable.ic_share_white_24dp);
            }

            // Item id 10 in group 0 is the id that onOptionsItemSelected matches; the icon is
            // tinted to the toolbar color.
            menu.add(0, 10, shareOrder, getResources().getString(R.string.action_share))
                    .setIcon(DrawableUtils.changeTint(iconDrawable, getKioskTheme().getPrimaryOppositeColor()))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        Fragment homeFragment = this.getFragment(0);
        // From the library, back moves to drawer position 0 rather than leaving. If the library is
        // itself at position 0, or another fragment is showing, the default back behaviour runs.
        if (_currentFragment != homeFragment && _currentFragment instanceof LibraryFragment) {
            selectItem(0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected boolean hasSearchMenu() {
        // Search is hidden while the library fragment is showing, and otherwise follows the
        // StoreKit search setting.
        return !(_currentFragment instanceof LibraryFragment) && StoreKitParams.isSearchEnable(this);
    }

    @Override
    protected void selectItem(int position) {
        super.selectItem(position);

        // Re-expands the app bar after each drawer switch, so the new fragment opens with the
        // toolbar fully shown.
        if (_appBarLayout != null) {
            _appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share click still falls through to super, which decides the return value.
        if (item.getItemId() == 10) {
            // Shares the application URL stored for the GOOGLE application type.
            StoreKitViewUtil.shareByViewType(this, null, 0,
                    _socialSharingData.getApplicationUrl(SocialSharingData.ApplicationType.GOOGLE));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer entry that is shown in the drawer, keeps its drawer position and always returns the
     * one cached LibraryFragment, creating it on the first call.
     */
    public class NextGenLibraryFragmentType extends DrawerItemFragmentType {

        public NextGenLibraryFragmentType(String label) {
            super(label);
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return true;
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            if (_libraryFragment == null) {
                _libraryFragment = LibraryFragment.newInstance();
            }

            return _libraryFragment;
        }
    }

    public class NextGenStitchFragmentType extends DrawerItemFragmentType {

        public NextGenStitchFragmentType(String label) {
            super(label);
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            return true;
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            // The first call picks the fragment type. With category view enabled it creates a
            // StitchFragment; otherwise it creates a NextGenStitchKioskFragment for the first id
            // in the store model array, or for an empty id if the array is empty. Later calls
            // return the cached fragment even if that setting has changed.
            if (_storeFragment == null && StitchFragment.isCategoryViewEnable(NextGenKioskMainActivity.this)) {
                _storeFragment = new StitchFragment();
            } else if (_storeFragment == null) {
                String[] idsStitch = getResources().getStringArray(R.array.afsmt_store_model_id_array);

                List<String> layoutList = new ArrayList<>(Arrays.asList(idsStitch));

                String tileId = "";

                if (!layoutList.isEmpty()) {
                    tileId = layoutList.get(0);
                }

                _storeFragment = NextGenStitchKioskFragment.newInstance(tileId, false);
            }

            return _storeFragment;
        }
    }

    /**
     * Drawer entry that opens settings in its own activity rather than as a fragment.
     */
    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {

        public DefaultSettingsFragmentType(String label) {
            super(label);
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

        @Override
        public boolean saveDrawerPosition() {
            // Returns false, so the drawer does not record this item's position, because no
            // fragment replaces the current one.
            return false;
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            Intent settingsActivity = new Intent(NextGenKioskMainActivity.this, NextGenSettingsActivity.class);
            // The drawer label becomes the settings screen's title extra; returning null tells the
            // caller there is no fragment to show.
            settingsActivity.putExtra("EXTRA_ACTIVITY_TITLE", label);
            startActivity(settingsActivity);
            return null;
        }
    }

    /**
     * Settings activity that supplies a NextGenSettingsFragment built from the base class's
     * ordered view list.
     */
    public final static class NextGenSettingsActivity extends SettingsActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected SettingsFragment createSettingFragment() {
            return NextGenSettingsFragment.newInstance(getOrderedViewList());
        }

        @Override
        public ArrayList<String> getOrderedViewList() {
            return super.getOrderedViewList();
        }
    }
}
