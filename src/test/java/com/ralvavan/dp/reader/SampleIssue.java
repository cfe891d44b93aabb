package com.ralvavan.dp.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The sample issue of the kiosk-server stand-in (stubs/server/kiosk/issues/issue-101), stored
 * where a download of its content source ("content") puts it and opened as the library opens an
 * issue, through KioskUtils.startReader; and the touches of a finger on the reader.
 */
class SampleIssue {

    static final String ISSUE_ID = "issue-101";

    /** The downloaded folder of the issue's content source. */
    static File install(Context context) throws Exception {
        // The folder name combines the issue id and the source id "content" used in issue().
        // ReaderActivityTest checks that startReader points at this folder.
        File folder = new File(KioskConstants.buildIssueFilePath(context, "_" + ISSUE_ID + "_content"));
        // This relative path resolves against the working directory, so the tests must run from
        // the module's folder.
        FileUtils.copyDirectory(new File("stubs/server/kiosk/issues/" + ISSUE_ID), folder);
        return folder;
    }

    /**
     * The issue is marked acquired, with one CONTENT source whose id, "content", matches the
     * installed folder.
     */
    static IssueKiosk issue() {
        Map<String, Object> issue = new HashMap<>();
        issue.put("id", ISSUE_ID);
        issue.put("name", "Sample issue");
        issue.put("acquired", true);
        HashMap<String, Object> source = new HashMap<>();
        source.put("id", "content");
        source.put("type", "CONTENT");
        issue.put("sources", new ArrayList<>(Collections.singletonList(source)));
        return new IssueKiosk(new Issue(issue));
    }

    /**
     * @return the intent that KioskUtils.startReader starts from a screen of the kiosk
     */
    static Intent readerIntent() {
        // startReader needs a calling activity. Its intent is captured from the shadow, not
        // launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        KioskUtils.startReader(caller, issue(), null, "Preparing", "Please wait", null);
        return shadowOf(caller).getNextStartedActivity();
    }

    static ActivityController<ReaderActivity> open() throws Exception {
        // setup() creates, starts and resumes the reader. The idle runs the layout work it posted.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, readerIntent()).setup();
        idle();
        return controller;
    }

    static ReaderView readerView(Activity reader) {
        // Null when the content view has no child, as after a failed open.
        return (ReaderView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * @return the elements of that type on the page shown, in the document's order
     */
    static <T extends LayoutElement<?>> List<T> elements(Activity reader, Class<T> type) {
        List<T> elements = new ArrayList<>();
        // Only the page shown, not the pages around it.
        for (LayoutElement<?> element : readerView(reader).getPager().getCurrentPage().getLayoutContainer().getLayoutElements()) {
            if (type.isInstance(element)) {
                elements.add(type.cast(element));
            }
        }
        return elements;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s. It idles the main looper in between, so results posted
     * from other threads are delivered.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the images of the page shown: their decoding runs off the main thread. */
    static void awaitImages() throws Exception {
        // There is no condition to wait on: 20 rounds of idling and 20 ms sleeps, about 400 ms in
        // all.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The centre of a view, on the screen. */
    static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    // ***** a finger on the screen (the reader's view fills it) *****

    private static long sDownTime;

    /**
     * All events of one gesture share this down time, so one finger at a time.
     */
    static void down(View view, float x, float y) {
        sDownTime = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, x, y);
    }

    static void move(View view, float x, float y) {
        // Each move comes one 16 ms frame after the last, so gestures see time pass and can
        // measure speed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        send(view, MotionEvent.ACTION_MOVE, x, y);
    }

    static void up(View view, float x, float y) {
        send(view, MotionEvent.ACTION_UP, x, y);
        // Runs what the lifted finger set off, such as a page change, before returning.
        idle();
    }

    private static void send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be used afterwards.
        event.recycle();
    }

    /**
     * Ten equal steps: a drag from 460 to 100 moves 36 px each time, over about 160 ms.
     */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        down(view, x1, y1);
        for (int i = 1; i <= 10; i++) {
            move(view, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        up(view, x2, y2);
    }

    /** A tap, and the wait that makes it a confirmed single tap. */
    static void tap(View view, float x, float y) {
        down(view, x, y);
        up(view, x, y);
        // Longer than the double-tap timeout, so the tap is not waiting for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void longPress(View view, float x, float y) {
        down(view, x, y);
        // Held beyond the long-press timeout before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        up(view, x, y);
    }
}
