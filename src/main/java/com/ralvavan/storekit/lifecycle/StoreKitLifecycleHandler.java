/*
 * Detects when the app goes to the background and comes back by watching activity lifecycle
 * callbacks. Each pause posts a delayed runnable. If no activity resumes within BACKGROUND_DELAY,
 * the runnable marks the app as backgrounded and notifies the listener. The next resume cancels
 * any pending runnable and, if the app was backgrounded, reports the return to the foreground.
 * Separate counters of starts, stops, resumes and pauses back the visibility queries.
 */
package com.ralvavan.storekit.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

@Deprecated
public class StoreKitLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Delay in milliseconds between a pause and the background notification.
     */
    static private int BACKGROUND_DELAY = 3000;   // 3 sec
    private static final Handler _handler = new Handler();

    /**
     * Static, so it is shared across instances. Each pause replaces it with a new runnable.
     */
    private static Runnable _runnable;

    private int _resumed = 0;
    private int _paused = 0;
    private int _started = 0;
    private int _stopped = 0;

    private boolean _wasInBackground = false;

    private LifecycleListener _lifecycleListener;

    public LifecycleListener getLifecycleListener() {
        return _lifecycleListener;
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this._lifecycleListener = lifecycleListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Do nothing
    }

    @Override
    public void onLowMemory() {
        // Do nothing
    }

    @Override
    public void onTrimMemory(int level) {
        // Do nothing
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        _started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _resumed++;
        // Moving from activity A to B pauses A and then resumes B within the delay, so the pending
        // runnable is cancelled and no background event fires.
        _handler.removeCallbacks(_runnable);
        // This flag is true only after a runnable has fired, so an ordinary resume does not notify
        // the listener.
        if(_wasInBackground) {
            _wasInBackground = false;
            if(_lifecycleListener != null)
                _lifecycleListener.onApplicationBackInForeground(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        _paused++;
        startTimer(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        _stopped++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Do nothing
    }

    private void startTimer(final Activity activity) {

        // Captures the activity that was paused and hands it to onApplicationInBackground.
        _runnable = new Runnable() {
            @Override
            public void run() {
                _wasInBackground = true;
                if(_lifecycleListener != null)
                    _lifecycleListener.onApplicationInBackground(activity);
            }
        };
        _handler.postDelayed(_runnable, BACKGROUND_DELAY);
    }

    public boolean isApplicationVisible() {
        // For example, two starts and one stop leave one activity started, so the app is visible.
        return _started > _stopped;
    }

    public boolean isApplicationInForeground() {
        return _resumed > _paused;
    }

    public boolean isApplicationInBackground() {
        // Exact negation of isApplicationInForeground; equal counts count as background.
        return _paused >= _resumed;
    }

}
