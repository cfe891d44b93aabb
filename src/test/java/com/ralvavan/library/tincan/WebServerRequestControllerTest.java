/*
 * Drives WebServerRequestController under Robolectric against a local record store server that
 * accepts one username and password and keeps the statements it receives. A map of
 * EDUCATION_DATAMAP_ keys goes to onRequestReceived. When the device is offline or the server
 * refuses, the statement is queued as a string in the controller's shared preferences together
 * with a file holding it, and a connectivity broadcast sends it later. The controller works on
 * background threads, so each check polls through waitFor, and tearDown clears the request queue
 * that the controllers share.
 */
package com.ralvavan.library.tincan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.lrs.RecordStoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebServerRequestControllerTest {

    private Context _context;
    /**
     * Accepts the user quiz with the password secret; a test that needs another password starts
     * its own server and stops it.
     */
    private RecordStoreServer _lrs;

    @Before
    public void setUp() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        _lrs = new RecordStoreServer("quiz", "secret");
    }

    @After
    public void tearDown() throws Exception {
        _lrs.stop();
        // the queue of requests is shared by the controllers of the process: the next test starts empty
        Field requests = WebServerRequestController.class.getDeclaredField("_requestFiles");
        requests.setAccessible(true);
        requests.set(null, null);
    }

    /**
     * Offline, the statement waits in the preferences; once the connectivity broadcast says the
     * device is online, it reaches the record store and its file is removed.
     */
    @Test
    public void keepsStatementOfflineAndSendsItWhenOnline() throws Exception {
        // Offline first, so the controller cannot send and must queue the statement.
        setOnline(false);
        WebServerRequestController controller = new WebServerRequestController(_context);

        Map<String, Object> quiz = new HashMap<>();
        quiz.put("EDUCATION_DATAMAP_ENDPOINT", _lrs.getEndpoint());
        quiz.put("EDUCATION_DATAMAP_USERNAME", "quiz");
        quiz.put("EDUCATION_DATAMAP_PASSWORD", "secret");
        quiz.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ada");
        quiz.put("EDUCATION_DATAMAP_ACTOR_MBOX", "ada@example.org");
        quiz.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        quiz.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
        quiz.put("EDUCATION_DATAMAP_OBJECT_ID", "http://example.org/quiz/1/question/2");
        quiz.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "Question 2");
        quiz.put("EDUCATION_DATAMAP_PARENT_ID", "http://example.org/quiz/1");
        quiz.put("EDUCATION_DATAMAP_RESULT_SCORE", 3);
        quiz.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", 4);
        quiz.put("EDUCATION_DATAMAP_RESULT_SUCESS", true);
        quiz.put("EDUCATION_DATAMAP_RESULT_REPONSE", "b");
        controller.onRequestReceived(quiz);

        // The queue lives in the preferences named WebServerRequestController, under the key that
        // queued reads.
        final SharedPreferences preferences = _context.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !queued(preferences).isEmpty();
            }
        });
        Set<String> queue = queued(preferences);
        assertEquals(1, queue.size());
        String entry = queue.iterator().next();
        // A queued entry joins endpoint, username, password and statement file path with commas,
        // and the path is taken after the last comma.
        assertTrue(entry.startsWith(_lrs.getEndpoint() + ",quiz,secret,"));
        final File statementFile = new File(entry.substring(entry.lastIndexOf(',') + 1));
        assertTrue(statementFile.exists());
        // Nothing has reached the record store while offline.
        assertTrue(_lrs.getStatements().isEmpty());

        // The shadow network is switched to connected before the broadcast, so the controller
        // finds the device online when the broadcast arrives.
        setOnline(true);
        _context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !_lrs.getStatements().isEmpty();
            }
        });

        // This is the statement as the record store received it. The actor's mbox gains a mailto:
        // prefix, the score's raw and max values come back as doubles, and the parent id lands
        // under context.contextActivities.parent.
        JSONObject statement = _lrs.getStatements().get(0);
        assertEquals("Ada", statement.getJSONObject("actor").getString("name"));
        assertEquals("mailto:ada@example.org", statement.getJSONObject("actor").getString("mbox"));
        assertEquals("http://adlnet.gov/expapi/verbs/completed", statement.getJSONObject("verb").getString("id"));
        assertEquals("http://example.org/quiz/1/question/2", statement.getJSONObject("object").getString("id"));
        JSONObject result = statement.getJSONObject("result");
        assertEquals(3.0, result.getJSONObject("score").getDouble("raw"), 0);
        assertEquals(4.0, result.getJSONObject("score").getDouble("max"), 0);
        assertTrue(result.getBoolean("success"));
        assertEquals("b", result.getString("response"));
        assertEquals("http://example.org/quiz/1",
                statement.getJSONObject("context").getJSONObject("contextActivities").getJSONArray("parent").getJSONObject(0).getString("id"));
        assertEquals("1.0.0", statement.getString("version"));
        // The entry is already out of the queue when the statement arrives, but the file may go a
        // little later, so its removal is awaited.
        assertTrue(queued(preferences).isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !statementFile.exists();
            }
        });
    }

    /**
     * A question's interaction completes the definition given with it (type, extensions), and the
     * context names the grouping of the question.
     */
    @Test
    public void anInteractionKeepsTheObjectsDefinition_andTheContextItsGrouping() throws Exception {
        setOnline(true);
        // Online from the start, so the statement goes straight to the record store.
        Map<String, Object> quiz = answer(_lrs, "secret");
        quiz.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "http://adlnet.gov/expapi/activities/question");
        quiz.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", Collections.singletonMap("http://example.org/level", "2"));
        // The interaction source EDUCATION_INTERACTION_MULTICHOICES must come out as the choice
        // interaction type, next to the definition's given type and extensions.
        quiz.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", Collections.singletonMap("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES"));
        new WebServerRequestController(_context).onRequestReceived(quiz);

        JSONObject statement = received(_lrs);
        JSONObject definition = statement.getJSONObject("object").getJSONObject("definition");
        assertEquals("choice", definition.getString("interactionType"));
        assertEquals("http://adlnet.gov/expapi/activities/question", definition.getString("type"));
        assertEquals("2", definition.getJSONObject("extensions").getString("http://example.org/level"));
        // The grouping id is not in the request map, so the controller supplies it.
        assertEquals("http://cloud.vendor.example/app/com.example.kiosk.hd", statement.getJSONObject("context")
                .getJSONObject("contextActivities").getJSONArray("grouping").getJSONObject(0).getString("id"));
    }

    /**
     * A password with a comma reaches the record store whole, and no log shows it.
     */
    @Test
    public void aPasswordWithACommaIsSent_andNotLogged() throws Exception {
        // A server of its own, whose accepted password holds a comma.
        RecordStoreServer lrs = new RecordStoreServer("quiz", "se,cret");
        try {
            setOnline(true);
            new WebServerRequestController(_context).onRequestReceived(answer(lrs, "se,cret"));
            assertEquals("Ada", received(lrs).getJSONObject("actor").getString("name"));
        } finally {
            lrs.stop();
        }
        // Every message in Robolectric's log is checked for the password, raw or with its comma
        // URL-encoded as %2C. String.valueOf keeps a null message from breaking the match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).matches(".*se(,|%2C)cret.*"));
        }
    }

    /**
     * A statement that the record store refuses stays queued with its file, to be sent again.
     */
    @Test
    public void aRefusedStatementStaysQueued() throws Exception {
        setOnline(true);
        // The record store refuses the password wrong, so the statement must stay in the queue
        // with its file.
        new WebServerRequestController(_context).onRequestReceived(answer(_lrs, "wrong"));

        final SharedPreferences preferences = _context.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !queued(preferences).isEmpty();
            }
        });
        String entry = queued(preferences).iterator().next();
        assertTrue(entry.startsWith(_lrs.getEndpoint() + ",quiz,wrong,"));
        assertTrue(new File(entry.substring(entry.lastIndexOf(',') + 1)).exists());
        assertTrue(_lrs.getStatements().isEmpty());
    }

    /**
     * Ada's answer to a question of a quiz, for that record store with that password.
     */
    private static Map<String, Object> answer(RecordStoreServer lrs, String password) {
        // Holds only the keys the sending tests need; unlike the offline test's map, it has no
        // mbox, score or result.
        Map<String, Object> quiz = new HashMap<>();
        quiz.put("EDUCATION_DATAMAP_ENDPOINT", lrs.getEndpoint());
        quiz.put("EDUCATION_DATAMAP_USERNAME", "quiz");
        quiz.put("EDUCATION_DATAMAP_PASSWORD", password);
        quiz.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ada");
        quiz.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        quiz.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
        quiz.put("EDUCATION_DATAMAP_OBJECT_ID", "http://example.org/quiz/1/question/2");
        quiz.put("EDUCATION_DATAMAP_PARENT_ID", "http://example.org/quiz/1");
        return quiz;
    }

    /**
     * Waits until the server holds a statement and returns the first one.
     */
    private static JSONObject received(final RecordStoreServer lrs) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !lrs.getStatements().isEmpty();
            }
        });
        return lrs.getStatements().get(0);
    }

    private static Set<String> queued(SharedPreferences preferences) {
        // A missing key gives an empty set instead of null, so callers can test isEmpty directly.
        return preferences.getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>());
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow connectivity manager is given a wifi network as the active one, in
        // the connected or disconnected state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Runs the main looper until the condition holds; the controller works on background threads
     * and reports on the main one.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with a timed out assertion after 10 seconds. Between checks it sleeps 20 ms so
        // that the background threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
