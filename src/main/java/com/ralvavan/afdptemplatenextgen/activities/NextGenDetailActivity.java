package com.ralvavan.afdptemplatenextgen.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.storekit.StoreKit;

/**
 * Detail screen of a store item, opened for the item a push notification announces. The item
 * comes as the extras "EXTRA_ITEM_ID" and "EXTRA_ITEM_CLASS" (see the intent factory); its
 * fragment is made by StoreKit's fragment factory. A kind of item with no detail screen closes it.
 */
public class NextGenDetailActivity extends AppCompatActivity {

    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextgen_detail_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        // The kiosk theme must be set before this screen opens; NextGenViewInitializer sets it.
        int titleColor = StoreKit.getInstance().getKioskTheme().getPrimaryOppositeColor();
        toolbar.setTitleTextColor(titleColor);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just before, so there is an action bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (toolbar.getNavigationIcon() != null) {
            // The up arrow gets the same colour as the title.
            toolbar.setNavigationIcon(DrawableUtils.changeTint(toolbar.getNavigationIcon(), titleColor));
        }

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
            // The class arrives as a Serializable extra, as NextGenDeepLinkHandler puts it.
            Class<?> itemClass = (Class<?>) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);
            // A missing id or class gets no fragment, so the screen closes.
            Fragment fragment = itemId == null || itemClass == null ? null
                    : StoreKit.getInstance().getFragmentFactory().getDetailFragment(itemClass, itemId);
            if (fragment == null) {
                finish();
                return;
            }
            // replace leaves one fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_content, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and does not open a parent screen.
        finish();
        return true;
    }
}
