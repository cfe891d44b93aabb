/*
 * Exercises Task chains under Robolectric: small Task subclasses run process, publish progress and
 * return a result, linkedTo joins them, and listeners on the tasks append markers to the shared
 * _events list. Each test executes or cancels the root task, then calls runUntil, which idles the
 * main looper until a condition holds, so the listener calls delivered there land in _events in a
 * checkable order.
 */
package com.ralvavan.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /** Length of the text, after publishing half progress. */
    static class LengthTask extends Task<String, Integer, Integer> {
        /**
         * Set by process while runUntil polls it from the test thread; volatile makes the write
         * visible there so the wait can end.
         */
        volatile boolean _started;

        @Override
        protected Integer process(String text) {
            _started = true;
            // The 50 is the first value the chain test expects, ahead of FormatTask's 100.
            publishProgress(50);
            return text.length();
        }
    }

    /** Spins until cancelled. */
    static class WaitingTask extends LengthTask {
        @Override
        protected Integer process(String text) {
            _started = true;
            // Polling isCancelled is the only way out of the loop, so the task keeps running until
            // a test calls cancel.
            while (!isCancelled()) {
                Thread.yield();
            }
            return 0;
        }
    }

    static class FormatTask extends Task<Integer, Integer, String> {
        @Override
        protected String process(Integer length) {
            publishProgress(100);
            return "n=" + length;
        }
    }

    // Fields, since the tasks hold their listeners only weakly.
    private final List<Object> _events = new ArrayList<>();
    /**
     * Records only the _taskProgress of the GlobalProgress argument, so the chain test sees the
     * bare numbers 50 and 100.
     */
    private final GenericEvent<GlobalProgress> _onGlobalProgress = (sender, args) -> _events.add(args.getValue1()._taskProgress);
    private final GenericEvent<String> _onResult = (sender, args) -> _events.add(args.getValue1());
    private final SimpleEvent _onAllComplete = sender -> _events.add("all");
    private final SimpleEvent _onStart = sender -> _events.add("start");
    /**
     * The sender's class name shows which task's cancel listener fired.
     */
    private final SimpleEvent _onCancel = sender -> _events.add("cancel " + sender.getClass().getSimpleName());

    @Test
    public void chainRunsWithProgressAndResult() {
        LengthTask a = new LengthTask();
        FormatTask b = new FormatTask();
        a.linkedTo(b);
        a.addWeakGlobalProgressListener(_onGlobalProgress);
        b.addWeakCompleteListener(_onResult);
        a.addWeakAllTasksCompleteListener(_onAllComplete);

        a.execute("abc");
        runUntil(() -> _events.contains("all"));

        // Trace: "abc" has length 3, so FormatTask gets 3 and returns "n=3". The progress of a
        // (50) and of b (100) comes first, then b's result, then the all-complete marker.
        assertEquals(Arrays.asList(50, 100, "n=3", "all"), _events);
        // The count includes the root itself: a plus b gives 2.
        assertEquals(2, a.getLinkedTasksSize());
        assertEquals(2, a.getGlobalProgress()._nbFinishedTasks);
    }

    @Test
    public void cancelStopsTheChain() {
        WaitingTask a = new WaitingTask();
        FormatTask b = new FormatTask();
        a.linkedTo(b);
        b.addWeakStartListener(_onStart);
        b.addWeakCancelListener(_onCancel);
        a.addWeakAllTasksCompleteListener(_onAllComplete);

        a.execute("abc");
        // Waiting for _started makes the cancel reach a task that is already inside process, not
        // one still waiting to run.
        runUntil(() -> a._started);
        a.cancel(true);
        // The first marker recorded is the one the assertion below expects to be the only one.
        runUntil(() -> !_events.isEmpty());

        // the root's cancel reaches the linked task, which never starts
        assertEquals(Arrays.asList("cancel WaitingTask"), _events);
        assertTrue(a.isCancelled());
        assertFalse(b.isCancelled());
    }

    @Test
    public void executingACancelledTaskAgainLeavesTheLooperIdle() {
        WaitingTask a = new WaitingTask();
        a.addWeakCancelListener(_onCancel);
        a.execute("abc");
        runUntil(() -> a._started);
        a.cancel(true);
        runUntil(() -> !_events.isEmpty());

        // Executes the cancelled task again; ten looper steps and the idle check require that
        // nothing keeps posting to the main looper.
        a.execute("abc");
        for (int i = 0; i < 10; i++) {
            ShadowLooper.runMainLooperOneTask();
        }
        assertTrue(ShadowLooper.shadowMainLooper().isIdle());
    }

    @Test
    public void unlinkingGivesTheDetachedTasksTheirOwnCountAndListeners() {
        LengthTask a = new LengthTask();
        FormatTask b = new FormatTask();
        a.linkedTo(b);
        b.linkedTo(new Task<String, Integer, String>() {
            @Override
            protected String process(String text) {
                return text;
            }
        });
        a.addWeakCancelListener(_onCancel);
        b.addWeakCancelListener(_onCancel);

        // Passing null detaches a from b. a's count drops to 1, while b keeps itself plus the
        // anonymous task, which is 2.
        a.linkedTo(null);

        assertEquals(1, a.getLinkedTasksSize());
        assertEquals(2, b.getLinkedTasksSize());
        a.cancel(true);
        ShadowLooper.idleMainLooper();
        // Only a's cancel listener fires, because cancelling a no longer reaches b.
        assertEquals(Arrays.asList("cancel LengthTask"), _events);
    }

    /** Runs the main looper until the condition holds, while the tasks work on their threads. */
    static void runUntil(BooleanSupplier condition) {
        // The deadline is 10 s, after which the test fails rather than hangs.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep gives the task threads time between looper passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final pass delivers callbacks posted after the condition became true.
        ShadowLooper.idleMainLooper();
    }
}
