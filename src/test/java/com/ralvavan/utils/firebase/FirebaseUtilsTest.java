/*
 * Checks how FirebaseUtils.PushType.fromPushData classifies push data. Null and empty maps give
 * NONE. A map with an "ll" entry besides "message" gives LOCALYTICS, and one holding only
 * "message" gives RALVAVAN.
 */
package com.ralvavan.utils.firebase;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FirebaseUtilsTest {

    @Test
    public void classifiesPushPayloads() {
        Map<String, String> localytics = new HashMap<>();
        localytics.put("message", "New issue");
        localytics.put("ll", "{\"ca\":1}");

        assertEquals(FirebaseUtils.PushType.NONE, FirebaseUtils.PushType.fromPushData(null));
        assertEquals(FirebaseUtils.PushType.NONE, FirebaseUtils.PushType.fromPushData(Collections.<String, String>emptyMap()));
        assertEquals(FirebaseUtils.PushType.LOCALYTICS, FirebaseUtils.PushType.fromPushData(localytics));
        assertEquals(FirebaseUtils.PushType.RALVAVAN, FirebaseUtils.PushType.fromPushData(Collections.singletonMap("message", "New issue")));
    }
}
