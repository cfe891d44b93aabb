/*
 * Checks StoreKit's lifecycle handler with a listener that records "background" and "foreground"
 * in a list, while Robolectric drives a plain Activity and advances the main looper's clock. A
 * pause alone reports nothing at first. The background call comes once 3000 ms have passed on the
 * looper after the pause, and a later resume reports the foreground at once.
 */
package com.ralvavan.storekit.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvavan.storekit.StoreKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's StoreKit hears every activity: it tells when the application has been in the
 * background for 3 s and when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreKitLifecycleHandlerTest {

    @Test
    public void backgroundAfterThreeSecondsPaused_thenBackInForeground() {
        final List<String> calls = new ArrayList<>();
        StoreKit.getInstance().getStoreKitLifecycleHandler().setLifecycleListener(new LifecycleListener() {
            @Override
            public void onApplicationInBackground(Activity activity) {
                calls.add("background");
            }

            @Override
            public void onApplicationBackInForeground(Activity activity) {
                calls.add("foreground");
            }
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        activity.pause();
        // 2900 ms after the pause is short of the 3 s delay, so nothing has been reported yet; the
        // next 100 ms reaches 3000 ms and fires the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(new ArrayList<String>(), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(java.util.Arrays.asList("background"), calls);

        activity.resume();
        // Resume reports synchronously; no looper idling is needed before the check.
        assertEquals(java.util.Arrays.asList("background", "foreground"), calls);
    }
}
