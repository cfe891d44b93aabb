package com.ralvavan.afdptemplatemodule.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.afdptemplatemodule.R;

/**
 * Splash screen of the kiosk module: shown while the application starts, then replaced by the home
 * screen. Push notifications open it too.
 */
public abstract class ModuleSplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call this first: their lookups in onCreate need the content view set
        // here.
        setContentView(onCreateView());
    }

    /**
     * @return the activity that shows the item a push notification announces
     */
    public abstract Class getPushActivityClass();

    /**
     * @return the home screen opened once the application is started
     */
    public abstract Class getHomeActivityClass();

    /**
     * @return the content of the splash screen
     */
    protected View onCreateView() {
        // Inflated with no parent, so the root's layout_ attributes are dropped; setContentView
        // then fills the window.
        return getLayoutInflater().inflate(R.layout.module_splashscreen, null);
    }

    /**
     * Opens the home screen in place of the splash screen.
     */
    protected void startHomeActivity() {
        startActivity(new Intent(this, getHomeActivityClass()));
        // Finished, so Back from the home does not return to the splash.
        finish();
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        // Nothing to hide when no view has focus.
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard whether it was opened explicitly or implicitly.
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
