/*
 * Checks four dispatch mechanisms in one test by appending each call to _calls and comparing the
 * whole list at the end. They are Event with add and remove, the Kotlin Event's handle,
 * DispatchListenersManager dispatching by listener interface, and an EventListenerList of
 * WeakEvent wrappers fired through WeakEventUtils. The expected list shows both which calls happen
 * and their order.
 */
package com.ralvavan.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvavan.utils.EventListenerList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

public class EventsTest {

    interface Greeter {
        void greet(String who, int times);
    }

    /**
     * The calls made by every listener, in order; the final assertion compares it whole.
     */
    private final List<String> _calls = new ArrayList<>();

    @Test
    public void eventsDispatchToTheirListeners() {
        Event<String> event = new Event<>();
        EventListener<String> listener = (sender, message) -> _calls.add("event " + message);
        event.add(listener);
        event.dispatch(this, "a");
        event.remove(listener);
        // Not recorded, because the listener was removed before this dispatch.
        event.dispatch(this, "b");

        com.ralvavan.events.kotlin.Event<String> kotlinEvent = new com.ralvavan.events.kotlin.Event<>();
        kotlinEvent.add(data -> {
            _calls.add("kotlin " + data);
            // A Kotlin function type returning Unit needs Unit.INSTANCE returned explicitly from
            // Java.
            return Unit.INSTANCE;
        });
        kotlinEvent.handle("c");

        DispatchListenersManager.getInstance().addListener(Greeter.class, (who, times) -> _calls.add("greet " + who + times));
        // The DispatchEvent2 gets each Greeter listener plus the two values passed to perform, "d"
        // and 2, which the listener records as "greet d2".
        DispatchListenersManager.getInstance().perform(new DispatchEvent2<Greeter, String, Integer>() {
            @Override
            public void dispatch(Greeter greeter, String who, Integer times) {
                greeter.greet(who, times);
            }
        }, "d", 2);
        DispatchListenersManager.releaseInstance();

        // a weak listener that nothing else holds is dropped once collected
        EventListenerList list = new EventListenerList();
        // The local variable keeps kept strongly reachable, so its weak reference survives the
        // garbage collection loop below.
        SimpleEvent kept = counter("kept");
        list.add(WeakEvent.class, WeakEventUtils.create(kept));
        WeakEvent<SimpleEvent> collected = WeakEventUtils.create(counter("collected"));
        list.add(WeakEvent.class, collected);
        // Calls System.gc until the unreferenced listener's weak reference clears, failing after
        // 100 attempts.
        for (int i = 0; collected.getRef() != null; i++) {
            if (i == 100) {
                fail("not collected");
            }
            System.gc();
        }
        FireListener<SimpleEvent, Object> fire = (sender, simpleEvent, value) -> simpleEvent.performed(sender);
        // Only kept runs. After firing, the list holds a single wrapper, and it refers to kept.
        WeakEventUtils.fireWeakEvent(this, list, fire);
        assertEquals(1, list.getListeners(WeakEvent.class).length);
        assertEquals(kept, list.getListeners(WeakEvent.class)[0].getRef());

        assertEquals(Arrays.asList("event a", "kotlin c", "greet d2", "kept"), _calls);
    }

    /**
     * Each counter records only its name when performed, which is how the expected list tells kept
     * from collected.
     */
    private SimpleEvent counter(String name) {
        return sender -> _calls.add(name);
    }
}
