/*
 * Loads stitches and their localized variants through a coordinator fetched once from
 * ServiceLocator, using the key kept in shared preferences when the caller passes none. loadStitch
 * asks the coordinator for the stitch. Unless a request for that key and locale is already
 * pending, it then asks the server through the same anonymous listener, so that listener can
 * answer twice: first flagged as cached, then as not cached. loadStitchList turns each returned
 * stitch's locale string into a Locale and, on a connection failure, retries once before reporting
 * the error.
 */
package com.ralvavan.stitch.presentation.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.controller.interfaces.StitchControllerInterface;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.stitch.presentation.service.interfaces.StitchCoordinatorInterface;
import com.ralvavan.stitch.presentation.service.listener.StitchCoordinatorListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.types.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StitchControllerImpl implements StitchControllerInterface {

    private static final int ONE_ITEM = 1;

    private final Context _context;

    private final StitchCoordinatorInterface _stitchCoordinator;

    public StitchControllerImpl(Context context) {
        this._context = context;
        // Looked up once here; every load and clearCaches use this same coordinator.
        _stitchCoordinator = ServiceLocator.getInstance().getService(StitchCoordinatorInterface.class);
    }

    @Override
    public void loadStitch(@Nullable final String stitchKey, @Nullable final StitchListener listener) {
        // Delegates with the JVM's default Locale.
        loadStitch(stitchKey, Locale.getDefault(), listener);
    }

    @Override
    public void loadStitch(String stitchKey, final Locale stitchLocale, final StitchListener listener) {

        final String key;
        // A null or empty key falls back to the preference saved by an earlier keyless load, which
        // defaults to an empty string.
        if (StringUtils.isNullOrEmpty(stitchKey)) {
            key = StitchSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "");
        } else {
            key = stitchKey;
        }

        StitchCoordinatorListener stitchCoordinatorListener = new StitchCoordinatorListener() {
            // Cleared at the end of every callback, so the first delivery is reported as cached
            // and any later one, such as the server answer routed back to this listener, as not
            // cached.
            private boolean _fromCache = true;

            @Override
            public void onStitchPersisted(Stitch stitch, @NonNull ConnectionError error) {

            }

            @Override
            public void onStitchRetrieved(Stitch stitch, @NonNull ConnectionError error) {

                // Retrieve the stitch and key where no key has been provided on start
                if (StringUtils.isNullOrEmpty(stitchKey) && stitch != null) {
                    // The test uses the caller's original stitchKey, not the resolved key, so the
                    // stitch's key is stored only when the caller gave none; it then becomes the
                    // fallback for the next keyless load.
                    StitchSharedPreferences.setStringPref(_context, "store_model_shared_preferences_key", stitch.getKey());
                }

                //remove hidden widgets
                removeHiddenWidgets(stitch);

                // Hidden widgets were stripped just above, so the listener never receives them.
                // The error path below is taken only when there is no stitch and the error is not
                // a success; a stitch that arrives with an error still goes to stitchLoaded.
                if (listener != null) {
                    if (stitch == null && !ConnectionError.isSuccess(error)) {
                        listener.onError(error);
                    } else {
                        // Check if a background call is already on going for this stitch
                        boolean needToCallStitchLaterInBg = _stitchCoordinator.hasStitchWithKeyAlreadyBeenRequested(stitchKey, stitchLocale);

                        // A null stitch is passed on only while a request for this key and locale
                        // is pending; otherwise nothing is delivered before the server request
                        // below.
                        if (stitch != null || needToCallStitchLaterInBg) {
                            listener.stitchLoaded(stitch, _fromCache, error);
                        }

                        //Call the server to load the stitch for the next time
                        if (!needToCallStitchLaterInBg) {
                            // Passing this listener sends the server answer back through this same
                            // method, with the cached flag already cleared.
                            _stitchCoordinator.requestStitchWithKeyAndLocale(stitchKey, stitchLocale, this);
                        }
                    }
                }

                _fromCache = false;
            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitchList, @NonNull ConnectionError error) {

            }

            @Override
            public void onStitchListRetrieved(List<Stitch> retrievedStitchList, @NonNull ConnectionError error) {

            }
        };

        _stitchCoordinator.getStitchWithKeyAndLocale(key, stitchLocale, true, stitchCoordinatorListener);
    }

    /**
     * Remove all hidden widget for the given stitch
     *
     * @param stitch the stitch to parse
     */
    private void removeHiddenWidgets(Stitch stitch) {
        if (stitch != null) {
            List<StitchWidgetInterface> widgetList = stitch.getWidgetsInterface();
            if (widgetList != null && !widgetList.isEmpty()) {

                // Removal goes through the iterator so entries can be deleted mid-loop without a
                // ConcurrentModificationException; null entries are kept.
                Iterator<StitchWidgetInterface> iterator = widgetList.iterator();
                while (iterator.hasNext()) {
                    StitchWidgetInterface widget = iterator.next();
                    if (widget != null && widget.isHidden()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void loadStitchList(String stitchKey, final LocalizationListener listener) {

        final String key;
        if (StringUtils.isNullOrEmpty(stitchKey)) {
            key = StitchSharedPreferences.getStringPref(_context, "store_model_shared_preferences_key", "");
        } else {
            key = stitchKey;
        }

        StitchCoordinatorListener stitchCoordinatorListener = new StitchCoordinatorListener() {
            // Allows one connection-error retry; it is cleared on the first success or the first
            // retry, so a second failure reaches onError.
            private boolean _needToBeNotified = true;

            @Override
            public void onStitchPersisted(Stitch stitch, @NonNull ConnectionError error) {

            }

            @Override
            public void onStitchRetrieved(Stitch stitch, @NonNull ConnectionError error) {

            }

            @Override
            public void onStitchListPersisted(List<Stitch> stitchList, @NonNull ConnectionError error) {

            }

            @Override
            public void onStitchListRetrieved(List<Stitch> retrievedStitchList, @NonNull ConnectionError error) {
                if (listener != null) {
                    if (ConnectionError.isSuccess(error)) {
                        _needToBeNotified = false;
                        List<Locale> localeList = new ArrayList<>();
                        if (retrievedStitchList != null) {
                            for (Stitch stitch : retrievedStitchList) {
                                if (stitch != null) {
                                    String local = stitch.getLocal();
                                    // Locale strings are split on "-": "fr" gives new
                                    // Locale("fr"), "fr-CA" gives new Locale("fr", "CA"), and any
                                    // third part is dropped.
                                    String[] split = local.split("-");
                                    if (split.length == ONE_ITEM) {
                                        localeList.add(new Locale(split[0]));
                                    } else {
                                        localeList.add(new Locale(split[0], split[1]));
                                    }
                                }
                            }
                        }

                        // The list keeps the order of the retrieved stitches; a null list or one
                        // of only null stitches gives an empty list.
                        listener.stitchListWithKeyLoaded(localeList, error);
                    } else {
                        // A connection or session failure is retried only once. A pending request
                        // is read back from the coordinator; otherwise a new server request is
                        // made. Both report to this same listener.
                        if (isConnexionError(error) && _needToBeNotified) {
                            // connexion error so we try to get data from db if any
                            boolean needToCallStitchLocalizedListLaterInBg = _stitchCoordinator.hasLocalizedStitchListAlreadyBeenRequested(stitchKey);

                            _needToBeNotified = false;

                            // already requested: get the list from the coordinator
                            if (needToCallStitchLocalizedListLaterInBg) {
                                _stitchCoordinator.getLocalizedStitchList(key, false, this);
                            }
                            //Call the server to load the stitch list for the next time
                            else {
                                _stitchCoordinator.requestLocalizedStitchList(stitchKey, this);
                            }
                        } else {
                            listener.onError(error);
                        }
                    }
                }
            }
        };

        // Starts a server request unless one for this key is already pending, in which case the
        // coordinator's list is read instead.
        if (!_stitchCoordinator.hasLocalizedStitchListAlreadyBeenRequested(stitchKey)) {
            //Call the server to load the stitch list for the next time
            _stitchCoordinator.requestLocalizedStitchList(stitchKey, stitchCoordinatorListener);
        } else {
            _stitchCoordinator.getLocalizedStitchList(key, false, stitchCoordinatorListener);
        }
    }

    /**
     * True when there is no error object and the device has no connection, or when the error type
     * is NoConnectionError or NoSessionError; the internet check runs only when error is null.
     */
    private boolean isConnexionError(ConnectionError error) {
        return (error == null && !Internet.checkInternetConnection(_context))
                | (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError)
                | (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoSessionError);

    }

    @Override
    public void clearCaches() {
        // Guards against a null result from the constructor's coordinator lookup.
        if (_stitchCoordinator != null) {
            _stitchCoordinator.clearCaches();
        }
    }
}
