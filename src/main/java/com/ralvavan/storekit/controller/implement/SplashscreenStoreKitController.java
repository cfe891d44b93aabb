package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Start-up of the store kit behind the splash screen: the services are set up when the first
 * controller of the application is made, then initializeConnection connects the kit to the kiosk server, and the listener is told
 * how it went. While the network-error runnable runs, a server that does not answer in time is
 * reported through storeKitControllerNetworkErrorOnInitialization.
 */
public abstract class SplashscreenStoreKitController implements OnConnectionEstablishedListener {

    private static final String TAG = "SplashscreenStoreKitController";

    protected final Context _context;

    protected KioskKitController _kkController;

    /**
     * Set once the kit has answered the connection, so a late timeout reports nothing.
     */
    protected boolean _onConnectionEstablishedCallback;

    protected StoreKitControllerInitializedListener _initializedListener;

    /**
     * Uses the main looper, so the timeout runs on the UI thread whichever thread started the
     * wait.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private final Runnable _networkErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports only when no answer came in time and a listener is set.
            if (!_onConnectionEstablishedCallback && _initializedListener != null) {
                _initializedListener.storeKitControllerNetworkErrorOnInitialization();
            }
        }
    };

    public SplashscreenStoreKitController(Context context, StoreKitControllerInitializedListener initializedListener) {
        // The application context is kept so the controller holds no activity.
        _context = context.getApplicationContext();
        _initializedListener = initializedListener;
        // The services are set up once per application object; a splash shown again reuses them.
        if (StoreKit.getInstance().getKioskKitServiceFactory() == null) {
            initializeServices();
        }
    }

    /**
     * Sets up the kit's factories and services in StoreKit and the ServiceLocator.
     */
    protected abstract void initializeServices();

    /**
     * Sets up the services of the store fronts ("stitches").
     */
    protected abstract void initializeStitchServices();

    /**
     * Connects the kit to the kiosk server; the answer comes through onConnectionEtablished.
     */
    public abstract void initializeConnection();

    /**
     * Starts waiting for the connection: unless the kit answers within the splash's time-out, the
     * listener is told of a network error.
     */
    public void startNetworkErrorRunnable() {
        // Reset so that a new wait can report again.
        _onConnectionEstablishedCallback = false;
        // A wait already posted is dropped, so only one timeout is ever pending.
        _handler.removeCallbacks(_networkErrorRunnable);
        // The delay, in milliseconds, comes from the splashscreen_network_timeout_ms resource.
        _handler.postDelayed(_networkErrorRunnable, _context.getResources().getInteger(R.integer.splashscreen_network_timeout_ms));
    }

    public void stopNetworkErrorRunnable() {
        // Only the pending timeout is dropped; the answered flag stays as it is.
        _handler.removeCallbacks(_networkErrorRunnable);
    }

    /**
     * Run once the connection is established, just before the listener is told: the place for the
     * kit services that need the connection. The store kit's own services need nothing more.
     */
    protected void initializeKKServices() {
    }

    /**
     * Copies the store's view settings of StoreKit's configuration file into the store's
     * preferences, where the views read them. The file holds
     * {@code <setting name="..." type="int|boolean|string" value="..."/>} entries.
     */
    protected void setStoreKitConfigPreferences(Context context) {
        XmlResourceParser parser = context.getResources().getXml(StoreKit.getInstance().getStoreKitConfigurationFile());
        try {
            // Walks every event, and reads only <setting> start tags, at any depth.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"setting".equals(parser.getName())) {
                    continue;
                }
                // Attributes are read without a namespace.
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                String type = parser.getAttributeValue(null, "type");
                // A missing or unknown type is stored as a string.
                if ("int".equals(type)) {
                    // A value that is not a number, or is missing, ends the walk: earlier settings
                    // are kept, later ones are not read.
                    StitchSharedPreferences.setIntPref(context, name, Integer.parseInt(value));
                } else if ("boolean".equals(type)) {
                    // Any value other than "true", in any case, is stored as false.
                    StitchSharedPreferences.setBooleanPref(context, name, Boolean.parseBoolean(value));
                } else {
                    // The value is stored as written, or null when the entry has none.
                    StitchSharedPreferences.setStringPref(context, name, value);
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            // An unreadable file is logged, not thrown, and the settings read so far are kept.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Unreadable store settings", e);
        } finally {
            // The parser is closed on every path, errors included.
            parser.close();
        }
    }
}
