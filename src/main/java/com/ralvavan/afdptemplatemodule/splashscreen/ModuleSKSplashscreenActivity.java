package com.ralvavan.afdptemplatemodule.splashscreen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.settings.view.AccountSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

/**
 * Splash screen that starts the store kit: it sets the kit's services up, connects to the kiosk
 * server and opens the home screen once the kit reports it is initialized. When the connection
 * fails or the server does not answer in time, the splash shows why and offers to try again. A
 * kiosk that makes its users log in shows the log-in first.
 */
public abstract class ModuleSKSplashscreenActivity extends ModuleSplashscreenActivity implements StoreKitControllerInitializedListener {

    private SplashScreenModuleController _controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the controller is made, with the application context, so StoreKit's views do
        // not keep this activity.
        createStoreKitViewInitializer().initializeViews(getApplicationContext());
        // Comes after super.onCreate, which has set the content view that the lookups below need.
        _controller = new SplashScreenModuleController(this, this);
        findViewById(R.id.splashscreen_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    /**
     * The connection starts once the subclass's onCreate is over, as its answer may come at once.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        connect();
    }

    /**
     * @return what gives StoreKit the application's theme and view factories
     */
    public abstract StoreKitViewInitializer createStoreKitViewInitializer();

    @Override
    public void storeKitControllerInitialized(@NonNull ConnectionError connectionError) {
        // Stops the pending network-error timer before the splash moves on; the error argument is
        // not used on this path.
        _controller.stopNetworkErrorRunnable();
        if (SplashScreenModuleController.needUserConnection(this)) {
            showLogin();
        } else {
            startHomeActivity();
        }
    }

    /**
     * The kiosk is only for logged-in users: the splash shows the account's log-in and opens the
     * home once the user is logged in.
     */
    private void showLogin() {
        // connect has already hidden the message and the retry button, so only the account view
        // remains.
        findViewById(R.id.splashscreen_progress).setVisibility(View.GONE);
        AccountSettingsView accountView = findViewById(R.id.splashscreen_account);
        // Refreshed before it is shown, so the first frame has the right form.
        accountView.refresh();
        accountView.setAccountListener(new AccountListener() {
            @Override
            public void onAccountLinked() {
                // Any link, by log-in or by account creation, opens the home and finishes the
                // splash.
                startHomeActivity();
            }
        });
        accountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void storeKitControllerNotInitialized(@NonNull ConnectionError connectionError) {
        // A null or empty server message is replaced by the generic connection error text.
        showError(TextUtils.isEmpty(connectionError.getMessage())
                ? getString(R.string.splashscreen_error_connection) : connectionError.getMessage());
    }

    @Override
    public void storeKitControllerNetworkErrorOnInitialization() {
        showError(getString(R.string.splashscreen_error_network));
    }

    @Override
    protected void onDestroy() {
        // Stopped so the timer cannot fire after the activity is gone.
        _controller.stopNetworkErrorRunnable();
        super.onDestroy();
    }

    private void connect() {
        findViewById(R.id.splashscreen_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.splashscreen_message).setVisibility(View.GONE);
        findViewById(R.id.splashscreen_retry).setVisibility(View.GONE);
        // Started before the connection, so an answer that comes at once can stop it.
        _controller.startNetworkErrorRunnable();
        _controller.initializeConnection();
    }

    private void showError(String message) {
        // Stops the timer whichever error arrived first.
        _controller.stopNetworkErrorRunnable();
        findViewById(R.id.splashscreen_progress).setVisibility(View.GONE);
        TextView messageView = findViewById(R.id.splashscreen_message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        findViewById(R.id.splashscreen_retry).setVisibility(View.VISIBLE);
    }
}
