package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralvavan.afdptemplatemodule.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings screen: shows the subclass's settings fragment under a toolbar titled with the
 * extra EXTRA_ACTIVITY_TITLE.
 */
public abstract class SettingsActivity extends AppCompatActivity {

    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_settings_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.settings_toolbar));
        // getSupportActionBar is non-null only after setSupportActionBar above; keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the extra the title is null.
        setTitle(getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE));

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_content, createSettingFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and goes back to what opened it, rather than starting a parent
        // activity.
        finish();
        return true;
    }

    protected abstract SettingsFragment createSettingFragment();

    /**
     * @return the names of the settings views, in the order the screen shows them
     */
    public ArrayList<String> getOrderedViewList() {
        // A new list on every call, so callers may change it without touching the resource.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.home_settings_ordered_views)));
    }
}
