package com.ralvavan.afdptemplatemodule.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.drawer.DefaultDrawerItemExecutor;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.drawer.fragment.ExternalWebViewFragment;
import com.ralvavan.afdptemplatemodule.drawer.fragment.RedeemFragment;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.theme.KioskThemeInterface;

import java.util.List;

/**
 * Home of the kiosk: a toolbar, a content fragment and a drawer listing the drawer item types
 * that the subclass registers in initDrawerItemExecutor().
 */
public abstract class HomeKioskActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bundle key of the saved drawer position.
     */
    private static final String DRAWER_POSITION_KEY = "drawerPositionKey";

    protected CharSequence _title;

    protected DefaultDrawerItemExecutor _defaultDrawerItemExecutor;

    protected Fragment _currentFragment;

    /**
     * The last selected position whose type saves it. It stays when an action-only item is picked
     * and starts at 0.
     */
    private int _currentPosition;

    private DrawerLayout _drawerLayout;

    private NavigationView _navigationView;

    private ActionBarDrawerToggle _drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_kiosk_activity);

        _drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        _navigationView = (NavigationView) findViewById(R.id.home_navigation_view);
        // The toggle works on the toolbar itself: the subclass makes the toolbar its action bar
        // (once, so that the toolbar title follows setTitle).
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, (Toolbar) findViewById(R.id.storekit_detail_toolbar),
                R.string.home_drawer_open, R.string.home_drawer_close);
        // The drawer indicator ignores tints: it takes the theme's opposite colour, like the
        // other icons drawn over the toolbar.
        _drawerToggle.getDrawerArrowDrawable().setColor(getKioskTheme().getPrimaryOppositeColor());
        // As a drawer listener, the toggle moves its indicator while the drawer slides.
        _drawerLayout.addDrawerListener(_drawerToggle);
        // Installed now, so that the action bar the subclass makes of the toolbar keeps it as
        // its navigation icon.
        _drawerToggle.syncState();

        _defaultDrawerItemExecutor = new DefaultDrawerItemExecutor();
        // The subclass registers its types here, before the menu below is built from them.
        initDrawerItemExecutor();

        // The menu item id is the drawer position.
        Menu menu = _navigationView.getMenu();
        List<DrawerItemFragmentType> drawerItemTypes = _defaultDrawerItemExecutor.getVisibleDrawerItemTypes();
        for (int position = 0; position < drawerItemTypes.size(); position++) {
            // Item id and order are both the position, so onNavigationItemSelected passes the id
            // straight to selectItem.
            menu.add(0, position, position, drawerItemTypes.get(position).getLabel()).setCheckable(true);
        }
        _navigationView.setNavigationItemSelectedListener(this);

        // After a recreation, onRestoreInstanceState selects the saved position instead.
        if (savedInstanceState == null) {
            // A first start shows the first drawer item.
            selectItem(0);
        }
    }

    /**
     * Registers the drawer item types, in drawer order, on _defaultDrawerItemExecutor.
     */
    public abstract void initDrawerItemExecutor();

    /**
     * @return the fragment of the drawer position, or null when its type only runs an action
     */
    protected Fragment getFragment(int position) {
        return _defaultDrawerItemExecutor.execute(position);
    }

    /**
     * Shows the fragment of the drawer position in the content, or runs its action, and closes
     * the drawer.
     */
    protected void selectItem(int position) {
        DrawerItemFragmentType drawerItemType = _defaultDrawerItemExecutor.getDrawerItemType(position);
        Fragment fragment = getFragment(position);
        // An action-only type returns null, and then the content and the title stay as they were.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
            _currentFragment = fragment;
            setTitle(drawerItemType.getLabel());
        }
        // Types that do not save their position leave _currentPosition on the previous screen.
        if (drawerItemType.saveDrawerPosition()) {
            _currentPosition = position;
        }
        // Checks the current position again, so an action-only item never stays checked.
        _navigationView.setCheckedItem(_currentPosition);
        _drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectItem(item.getItemId());
        // An entry that only runs an action does not become the checked one.
        return item.getItemId() == _currentPosition;
    }

    /**
     * @return true when the current screen shows a search action; the base home has none
     */
    protected boolean hasSearchMenu() {
        return false;
    }

    public KioskThemeInterface getKioskTheme() {
        // Read from the StoreKit singleton; onCreate uses it, so StoreKit must be set up before
        // the activity is created.
        return StoreKit.getInstance().getKioskTheme();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every title change passes here, so _title always holds the shown title.
        _title = title;
        super.setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A drawer restored open needs its indicator in the matching state.
        _drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        return _drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is closed.
        if (_drawerLayout.isDrawerOpen(GravityCompat.START)) {
            _drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; onRestoreInstanceState rebuilds the screen from it.
        outState.putInt(DRAWER_POSITION_KEY, _currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the restored fragment with a new one for the saved position, and checks its
        // item again. A missing key gives position 0.
        selectItem(savedInstanceState.getInt(DRAWER_POSITION_KEY));
    }

    /**
     * Registered to keep a type that has no entry on the drawer.
     */
    public class DefaultNoneFragmentType extends DrawerItemFragmentType {

        public DefaultNoneFragmentType(String label) {
            super(label);
        }

        @Override
        public boolean isVisibleOnDrawer() {
            // Hidden from the drawer, keeps no position and creates no fragment.
            return false;
        }

        @Override
        public boolean saveDrawerPosition() {
            return false;
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            return null;
        }
    }

    /**
     * Shows the web site configured in R.string.home_website_url.
     */
    public class DefaultExternalWebViewFragmentType extends DrawerItemFragmentType {

        /**
         * An inner class, since getString needs the activity; instances are made by the activity.
         */
        public DefaultExternalWebViewFragmentType(String label) {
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
            // The address is read from the resources at each selection.
            return ExternalWebViewFragment.newInstance(getString(R.string.home_website_url));
        }
    }

    /**
     * Shows the form that redeems a voucher code.
     */
    public class DefaultRedeemFragmentType extends DrawerItemFragmentType {

        public DefaultRedeemFragmentType(String label) {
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
            // A new, empty form at each selection.
            return new RedeemFragment();
        }
    }
}
