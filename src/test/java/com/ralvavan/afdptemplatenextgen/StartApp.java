package com.ralvavan.afdptemplatenextgen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stitch.domain.service.image.KyashuGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.images.ImageServer;
import stubs.kiosk.KioskServer;

/**
 * The README's start command (not part of the test run): runs the app in Robolectric from its
 * launcher as a user starts it. It starts the kiosk-server stand-in, starts the splash, lets it run,
 * follows each activity that it starts, and for each screen prints the activity and its visible
 * texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 5;

    @Test
    public void start() throws Exception {
        KioskServer server = KioskServer.start();
        ConnectionGlobals.setServerUrl(server.getUrl());
        ImageServer images = ImageServer.start();
        KyashuGlobals.setServerUrl(images.getUrl());
        try {
            Activity activity = Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup().get();
            for (int screen = 1; screen <= MAX_SCREENS; screen++) {
                Intent next = run(activity);
                show(activity, screen);
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(nextClass, next).setup().get();
            }
        } finally {
            images.stop();
            server.stop();
        }
    }

    /**
     * Lets the screen run, on its looper and its background threads, until it starts another
     * activity or 30 seconds of its time have passed.
     */
    private static Intent run(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(Activity activity, int screen) throws Exception {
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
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
