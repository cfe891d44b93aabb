package com.ralvavan.afdptemplatenextgen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stitch.domain.service.image.KyashuGlobals;
import com.ralvavan.storekit.view.cellview.IssueCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.images.ImageServer;
import stubs.kiosk.KioskServer;

/**
 * The README's start command (not part of the test run): runs the app in Robolectric from its
 * launcher as a user starts it, against the kiosk-server and image-server stand-ins, on the demo
 * device of the server's data (a device that holds issues). It follows the activities that the
 * splash starts up to the home (the store front), then taps its way as a user would: an issue of
 * the store front (its detail), down the store front to its pager of featured items, Library, the download button of the sample issue, the issue (its
 * detail), Read (the reader), a swipe up to its next page (a PDF page), then Settings. For each
 * screen it prints the activity and its visible texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The device id of the server data's demo device, and the issue of the sample document. */
    private static final String DEMO_DEVICE = "device-demo";
    private static final String SAMPLE_ISSUE = "News #101";

    private int _screen;

    @Test
    public void start() throws Exception {
        KioskServer server = KioskServer.start();
        ConnectionGlobals.setServerUrl(server.getUrl());
        ImageServer images = ImageServer.start();
        KyashuGlobals.setServerUrl(images.getUrl());
        // The device id is written before launch, so the app starts as the demo device.
        RuntimeEnvironment.getApplication().getSharedPreferences("kiosk_device_info", Context.MODE_PRIVATE).edit()
                .putString("open_udid", DEMO_DEVICE).commit();
        try {
            Activity home = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
            // This follows each activity the current one starts, showing each screen on the way.
            // It stops when nothing more starts or when an intent has no component.
            for (Intent next = run(home); next != null && next.getComponent() != null; next = run(home)) {
                show(home);
                home = open(next);
            }
            show(home);

            // This taps the first shown issue cell in depth-first order.
            Activity detail = open(tap(home, firstView(home.getWindow().getDecorView(), IssueCellView.class)));
            run(detail);
            show(detail);
            // Finishing the detail makes home the current screen again.
            detail.finish();

            // down the store front to its pager of featured items
            RecyclerView front = firstView(home.getWindow().getDecorView(), RecyclerView.class);
            // At most 20 half-height scrolls, so a front without a pager does not scroll forever.
            for (int i = 0; i < 20 && firstView(front, ViewPager.class) == null; i++) {
                front.scrollBy(0, front.getHeight() / 2);
                idle();
            }
            View pager = firstView(front, ViewPager.class);
            // This climbs to the pager's row, the list's direct child, because only that row's top
            // is in the list's coordinates. Scrolling by that top brings the row to the top of the
            // list.
            while (pager.getParent() != front) {
                pager = (View) pager.getParent();
            }
            front.scrollBy(0, pager.getTop());
            idle();
            show(home);

            // The drawer item is chosen by its menu id, not by its position.
            selectDrawerItem(home, 1);
            run(home);
            show(home);

            // The cell is found from the shown text of its title, then up through its parents.
            final IssueCellView sample = (IssueCellView) cellOf(viewWithText(home.getWindow().getDecorView(), SAMPLE_ISSUE));
            sample.findViewById(R.id.item_cell_icon).performClick();
            // The icon's tag changing to the cloud-done drawable is read as the download having
            // ended. The wait lasts at most 300 idles.
            waitFor(() -> Integer.valueOf(R.drawable.ic_cloud_done_white_24dp).equals(sample.findViewById(R.id.item_cell_icon).getTag()));
            show(home);
            detail = open(tap(home, sample));
            run(detail);
            show(detail);
            // The button is found by the app's own string, so this works in any locale.
            Activity reader = open(tap(detail, viewWithText(detail.getWindow().getDecorView(), home.getString(R.string.read))));
            run(reader);
            show(reader);
            // upwards: the next page of the article, whose background is a PDF page
            swipeUp(((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0));
            show(reader);
            reader.finish();
            detail.finish();

            selectDrawerItem(home, 2);
            // The drawer selection starts Settings, which run catches as the next started
            // activity.
            Activity settings = open(run(home));
            run(settings);
            show(settings);
        } finally {
            images.stop();
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent, so any started activity can be opened. The intent is
        // passed on so its extras reach that activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Taps the view, then gives the activity that the tap starts. */
    private static Intent tap(Activity activity, View view) throws InterruptedException {
        // A tap that starts nothing throws, so a missed tap stops the run there.
        view.performClick();
        Intent next = run(activity);
        if (next == null) {
            throw new IllegalStateException("the tap started no activity");
        }
        return next;
    }

    private static void swipeUp(View view) throws InterruptedException {
        long downTime = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float fromY = view.getHeight() * 0.8f;
        float toY = view.getHeight() * 0.2f;
        // There are 12 events: DOWN, then 10 MOVEs, then UP at the last MOVE's y. For a height of
        // 1000, y goes 800, 740, and so on up to 200. Each step gets 16 ms of looper time, and all
        // events share one downTime.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = fromY + (toY - fromY) * Math.min(i, 10) / 10;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Twenty more idles, about 2 seconds of looper time, let the page change settle.
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    private static void selectDrawerItem(Activity home, int id) {
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Lets the screen run, on its looper and its background threads, until it starts another
     * activity or 30 seconds of its time have passed.
     */
    private static Intent run(Activity activity) throws InterruptedException {
        // Peeking leaves the intent in place. getNextStartedActivity then takes it, so the next
        // call only sees later starts. The result is null if nothing started.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
        }
    }

    /**
     * This gives 100 ms of looper time, then 10 ms of real time so background threads can post
     * their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static <T extends View> T firstView(View view, Class<T> type) {
        // Only shown views count, so hidden or gone views are passed over. The search is
        // depth-first in child order.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View viewWithText(View view, String text) {
        // contentEquals compares styled text without turning it into a String.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View cellOf(View view) {
        // The view must lie inside an IssueCellView.
        while (!(view instanceof IssueCellView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void show(Activity activity) throws Exception {
        // Screens are numbered from 1 in the order shown, so the PNG names sort by step.
        int screen = ++_screen;
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("    " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // The size is at least 1 x 1, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // a first frame starts the fade-in of the images that have arrived; the second shows them
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
