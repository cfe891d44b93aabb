// Stand-in for the SmartAdServer SDK's com.smartadserver.android.library.ui.SASAdView (the SDK is not
// served by any registry). Instead of calling an ad server, loadAd answers from a local ad source, the
// placements.txt file beside this package: a known placement (site id, page id, format id) loads and
// is shown, an unknown one fails through AdResponseHandler.adLoadingFailed.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

    private static final String TAG = "SASAdView";

    private static final String AD_SOURCE = "/com/smartadserver/android/library/placements.txt";

    private static boolean sLoggingEnabled = false;

    private static String sBaseUrl;

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    /**
     * A change of the ad view's state; the types are the SDK's.
     */
    public static class StateChangeEvent {
        public static final int VIEW_DEFAULT = 0;
        public static final int VIEW_EXPANDED = 1;
        public static final int VIEW_HIDDEN = 2;

        private final int _type;

        StateChangeEvent(int type) {
            _type = type;
        }

        public int getType() {
            return _type;
        }
    }

    protected final Handler _handler = new Handler(Looper.getMainLooper());

    private final List<OnStateChangeListener> _stateChangeListeners = new ArrayList<>();

    protected View _loaderView;

    public SASAdView(Context context) {
        super(context);
    }

    public static void enableLogging() {
        sLoggingEnabled = true;
    }

    /**
     * The ad server address; no ad loads while it is empty.
     */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public void setLoaderView(View loaderView) {
        _loaderView = loaderView;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        _stateChangeListeners.add(listener);
    }

    /**
     * Looks the placement up in the local ad source and answers on the main thread, after this call
     * returns, as the SDK does. The target only narrows the choice of a real ad server.
     */
    public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, String target,
                       final AdResponseHandler handler) {
        onLoadStarted();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                SASAdElement ad = null;
                Exception error;
                try {
                    ad = findAd(siteId, pageId, formatId);
                    error = ad == null ? new Exception("No ad for placement " + siteId + "/" + pageId + "/" + formatId) : null;
                } catch (IOException e) {
                    error = e;
                }
                log(error == null ? "ad loaded: " + ad.getContent() : "ad failed: " + error.getMessage());
                if (error != null) {
                    onLoadFailed();
                    handler.adLoadingFailed(error);
                } else {
                    handler.adLoadingCompleted(ad);
                    display(ad);
                }
            }
        });
    }

    public void onDestroy() {
        _handler.removeCallbacksAndMessages(null);
        _stateChangeListeners.clear();
    }

    /**
     * Called when a load begins; subclasses show their loader here.
     */
    protected void onLoadStarted() {
    }

    /**
     * Called when a load fails; subclasses remove their loader here.
     */
    protected void onLoadFailed() {
    }

    /**
     * Shows the loaded ad; subclasses decide where.
     */
    protected void display(SASAdElement ad) {
    }

    protected void fireStateChanged(int type) {
        for (OnStateChangeListener listener : new ArrayList<>(_stateChangeListeners)) {
            listener.onStateChanged(new StateChangeEvent(type));
        }
    }

    private static SASAdElement findAd(int siteId, String pageId, int formatId) throws IOException {
        if (sBaseUrl == null || sBaseUrl.isEmpty()) {
            throw new IOException("No ad server base URL set");
        }
        InputStream in = SASAdView.class.getResourceAsStream(AD_SOURCE);
        if (in == null) {
            throw new IOException("Ad source " + AD_SOURCE + " not found");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",", 5);
                if (Integer.parseInt(fields[0].trim()) == siteId && fields[1].trim().equals(pageId)
                        && Integer.parseInt(fields[2].trim()) == formatId) {
                    return new SASAdElement(Long.parseLong(fields[3].trim()), fields[4].trim());
                }
            }
        }
        return null;
    }

    private static void log(String message) {
        if (sLoggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
