/*
 * Hosts a StitchFragment whose stitch id and language arrive as intent extras. When a STITCH-type
 * widget is acted on, it swaps in a new StitchFragment. As the fragment's load listener, it copies
 * the loaded stitch title into the toolbar. The language read in onCreate is kept and reused for
 * every stitch opened later.
 */
package com.ralvavan.stitch.presentation.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.R;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.fragment.StitchFragment;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * This activity allows you to see a StitchFragment in a custom view.
 */
public class StitchActivity extends AppCompatActivity implements StitchDefaultActionListener, StitchFragment.StitchLoadedListener {

    //Extra to pass in the Intent to define which Stitch will be shown.
    public static final String STITCH_ID_EXTRA = "STITCH_ID_EXTRA";
    //Extra to pass in the Intent to define which language should be used.
    public static final String STITCH_LANGUAGE_EXTRA = "STITCH_LANGUAGE_EXTRA";

    /**
     * Language of the {@link #STITCH_ID_EXTRA};
     */
    protected String _stitchLanguage;
    /**
     * Toolbar of this {@link StitchActivity}.
     */
    protected Toolbar _toolbar;

    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stitch);
        // A missing extra yields -1, which the check below treats like any id that is zero or
        // negative.
        int stitchId = getIntent().getIntExtra(STITCH_ID_EXTRA, -1);
        _stitchLanguage = getIntent().getStringExtra(STITCH_LANGUAGE_EXTRA);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // fragment, so no second fragment is added and the id check is skipped.
        if (savedInstanceState == null) {
            if (stitchId > 0) {
                StitchFragment fragment = StitchFragment.newInstance(Integer.toString(stitchId), _stitchLanguage);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "stitch-" + stitchId).commit();

            } else {
                // Any id of 0 or below, including the -1 default, stops the activity with
                // WrongStitchIdException.
                throw new WrongStitchIdException();
            }
        }
        _toolbar = (Toolbar) findViewById(R.id.stitch_activity_toolbar);
    }

    @Override
    public void process(@NonNull StitchWidgetInterface stitchWidgetInterface) {
        // Widgets with a null or empty reference, or of any type other than STITCH, are left
        // untouched.
        if (stitchWidgetInterface.getReference() != null && !stitchWidgetInterface.getReference().isEmpty()) {
            if (stitchWidgetInterface.getType() == StitchWidgetType.STITCH) {
                StitchFragment fragment = StitchFragment.newInstance(stitchWidgetInterface.getReference(), _stitchLanguage);
                // The fragment is tagged "stitch-" plus the reference, and the transaction goes on
                // the back stack, so Back returns to the previous stitch with the same fade.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.container, fragment, "stitch-" + stitchWidgetInterface.getReference())
                        .addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onStitchLoaded(@NonNull String stitchKey, @Nullable String stitchTitle, @Nullable ConnectionError error) {
        // The title may be null and is applied whatever the error is; the null check covers a
        // layout without the toolbar id.
        if (_toolbar != null) {
            _toolbar.setTitle(stitchTitle);
        }
    }
}
