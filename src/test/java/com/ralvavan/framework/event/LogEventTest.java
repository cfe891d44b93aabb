/*
 * Tests LogEvent posting over an Otto bus and LogEvent builder copying. The first test puts a
 * BusProvider in ServiceLocator, subscribes this test object to it and activates logging. It then
 * posts an event whose JSON passes through a JsonTransform and checks the single event received.
 * Deactivation and unregistration sit in finally, so they run even when building or posting
 * throws.
 */
package com.ralvavan.framework.event;

import static org.junit.Assert.assertEquals;

import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogEventTest {

    private final List<LogEvent> _received = new ArrayList<>();

    /**
     * Otto calls this for each LogEvent posted while this object is registered on the bus.
     */
    @Subscribe
    public void onLogEvent(LogEvent event) {
        _received.add(event);
    }

    @Test
    public void postsFilteredJsonToSubscribers() {
        BusProviderInterface bus = new BusProvider();
        ServiceLocator.getInstance().register(BusProviderInterface.class, bus);
        bus.register(this);
        // Two filters: $.issue.id is stored as entry "issue" under tag SESSION, and $.url as entry
        // "url" under SESSION or REQUEST.
        final JsonTransform transform = new JsonTransform.JsonTransformBuilder()
                .addTransform(new JsonTransform.FilterBuilder().onTag(LogEvent.SESSION).jsonPath("$.issue.id").entryName("issue").build())
                .addTransform(new JsonTransform.FilterBuilder().onTags(LogEvent.SESSION, LogEvent.REQUEST).jsonPath("$.url").entryName("url").build())
                .build();
        final String json = "{\"issue\":{\"id\":\"42\",\"title\":\"T\"},\"url\":\"http://localhost/x\"}";

        LogEvent.activate();
        try {
            // processData takes a supplier, so the transform runs only when the builder calls it.
            new LogEvent.LogEventBuilder(LogEvent.INFO, "bindIssue", LogEvent.SESSION)
                    .processData(() -> transform.process(json, Collections.singleton(LogEvent.SESSION)))
                    .build().post();
        } finally {
            LogEvent.desactivate();
            bus.unregister(this);
        }

        assertEquals(1, _received.size());
        assertEquals("bindIssue", _received.get(0).getMessage());
        // Only the issue entry is left, holding the id taken by $.issue.id; the title and url do
        // not appear.
        assertEquals("{\"issue\":\"42\"}", _received.get(0).getJson());
    }

    /**
     * An event built while logging is off is copied by the builder like any other.
     */
    @Test
    public void copiesAnEventBuiltWhileDeactivated() {
        LogEvent.desactivate();
        LogEvent event = new LogEvent.LogEventBuilder(LogEvent.INFO, "bindIssue", LogEvent.SESSION).build();

        LogEvent copy = new LogEvent.LogEventBuilder(event).addTag(LogEvent.DATA).build();
        // An event built while logging is off has level NONE, and the copy keeps it even with the
        // DATA tag added.
        assertEquals(LogEvent.NONE, copy.getLevel());
    }
}
