/*
 * Queues learning-record statements as files and sends them to a remote record store whenever the
 * device is online. Statement data arrives either as a key-value map, which
 * createDataParserAsyncTask turns into a Statement written as JSON to a temp file, or as files
 * already on disk. The file overload of onRequestReceived copies each file into the external cache
 * dir and builds a queue entry "endpoint,encodedUser,encodedPassword,path". excecuteRequest adds
 * new entries to the static list shared by every instance and persists it to SharedPreferences;
 * when online it hands the whole list to a send task, which posts each file, deletes it on success
 * and re-queues the rest. A connectivity change to online starts a drain with no new entries, and
 * all list changes hold the class lock.
 */
package com.ralvavan.library.tincan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import rusticisoftware.tincan.Activity;
import rusticisoftware.tincan.ActivityDefinition;
import rusticisoftware.tincan.Agent;
import rusticisoftware.tincan.ContextActivities;
import rusticisoftware.tincan.Extensions;
import rusticisoftware.tincan.InteractionComponent;
import rusticisoftware.tincan.InteractionType;
import rusticisoftware.tincan.LanguageMap;
import rusticisoftware.tincan.RemoteLRS;
import rusticisoftware.tincan.Score;
import rusticisoftware.tincan.Statement;
import rusticisoftware.tincan.TCAPIVersion;
import rusticisoftware.tincan.Verb;
import rusticisoftware.tincan.json.StringOfJSON;

/**
 * Listens for connectivity changes and for statements handed over by the local web server side,
 * and owns the persisted queue of statements waiting to be sent.
 */
public class WebServerRequestController implements ConnectivityListener.OnConnectivityChangedListener, QuizzWebServerControllerListener {

    /**
     * Directory where createDataParserAsyncTask first writes each generated statement, before
     * onRequestReceived copies it into the queue directory.
     */
    static String tmpdir = System.getProperty("java.io.tmpdir");
    private final static boolean ENABLE_LOG = false;
    /**
     * Preferences key under which the queue is stored as a string set, so identical entries are
     * stored once and the stored copy does not keep list order.
     */
    private static final String PREFERENCES_KEY_WEBSERVER_PULL = "PREFERENCES_KEY_WEBSERVER_PULL";
    /**
     * Single record-store client per instance; sendTincanRequest points it at each entry's
     * endpoint and credentials before saving, so it keeps the values of the last entry sent.
     */
    private RemoteLRS _tincanDAO;

    private SharedPreferences _sharedPref;
    /**
     * Static, so every instance shares one queue; it is loaded from preferences only when still
     * null. Entries look like "e,u%2Cv,pw,/cache/TinCanHTTP-x", and changes to the list happen
     * under the class lock.
     */
    private static List<String> _requestFiles;
    /**
     * Written on the thread started by onConnectivityChanged and read both by excecuteRequest and
     * by the send task's worker thread between entries.
     */
    private boolean _isConnectivityAvailable;

    /**
     * Last endpoint and credentials set; readTempFiles uses them as defaults for an entry that
     * does not split into four parts.
     */
    private String _endpoint;
    private String _userName;
    private String _password;

    /**
     * Queue directory; the part of each entry after its last comma points at a file in here.
     */
    private File _externalCacheDir;

    /**
     * Preferences must be loaded first so the shared list exists before the connectivity check can
     * start a drain of the restored entries.
     */
    public WebServerRequestController(Context context) {
        _tincanDAO = new RemoteLRS(TCAPIVersion.V100);

        initializePreferences(context);
        // Seeds the connectivity flag from the current state; if online, entries restored from
        // preferences are sent straight away.
        onConnectivityChanged(Internet.checkInternetConnection(context));
        // Registered after the first check, so later changes keep the flag up to date.
        ConnectivityListener.addOnConnectivityChangedListener(this);
    }

    /**
     * Initialize the preferences from the configuration file.
     */
    public void initializePreferences(Context context) {
        _externalCacheDir = context.getExternalCacheDir();
        // Every instance opens the same preferences name, so they all read and write one stored
        // queue.
        _sharedPref = context.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);

        // Only the first instance to get here restores the queue; later instances reuse the list
        // already in memory and do not read the stored copy again.
        if (_requestFiles == null) {
            // Restore the array pull tincan
            _requestFiles = new ArrayList<>(_sharedPref.getStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>()));
        }
    }

    /**
     * Save data to the configuration file.
     */
    public void updatePreferences() {

        // Writes the whole in-memory list, replacing the stored set rather than merging with it.
        SharedPreferences.Editor editor = _sharedPref.edit();
        // Copying into a LinkedHashSet drops duplicate entries from the stored copy, while the
        // in-memory list still holds them.
        editor.putStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<>(_requestFiles));
        // commit writes before it returns; callers hold the class lock, so the write completes
        // before another thread can change the list.
        editor.commit();
    }

    /**
     * Read data from temp files.
     */
    public String[] readTempFiles(String path) {
        // Turns a queue entry into {endpoint, user, password, JSON}: it splits on commas, decodes
        // the credentials of a four-part entry, then replaces the path in the last slot with the
        // file's text. Example: "e,u%2Cv,pw,/c/f" gives {"e", "u,v", "pw", contents of /c/f}.
        String tmpFileString = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String[] param = path.split(",");
        // Logs only the part after the last comma, which is the file path.
        Log.v("WebServer", "Reading file : " + path.substring(path.lastIndexOf(',') + 1));
        // An entry with more or fewer than four parts falls back to the credentials held in the
        // fields.
        if (param.length != 4) {
            // Le format ne correspond pas à ce qui est attendu
            // On initialise ce qui nous manque par défaut
            param = new String[4];
            param[0] = _endpoint;
            param[1] = _userName;
            param[2] = _password;

            // An entry without any comma is taken whole as the file path.
            if (path.split(",").length == 1) {
                // XXX : vérifier que c'est le JSON qui est retourné si pas q'un chemin vers le fichier.
                param[3] = path;
            }
        } else {
            // the user name and the password are kept encoded, as they may hold commas
            param[1] = Uri.decode(param[1]);
            // Reverses the Uri.encode applied when the entry was built in onRequestReceived.
            param[2] = Uri.decode(param[2]);
        }

        try {
            fileReader = new FileReader(param[3]);
            bufferedReader = new BufferedReader(fileReader);
            String strLine;
            // Lines are joined without separators, which leaves JSON meaning unchanged because
            // line breaks between tokens are only whitespace.
            while ((strLine = bufferedReader.readLine()) != null) {
                System.out.println(strLine);
                tmpFileString += strLine;
            }

            // Overwrites the path only after a full read; if reading fails, param[3] still holds
            // the path rather than the file content.
            param[3] = tmpFileString;
            System.out.println("Send WebServerRequest  String: " + tmpFileString);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The caller's entry string is left untouched, so the send task can still delete the file
        // named by its path part.
        return param;
    }

    /**
     * Send the request to Tincan
     *
     * @return whether the record store took the statement
     */
    public boolean sendTincanRequest(String[] param) {
        // Returns true when the statement parses and saveStatement returns without throwing; any
        // exception returns false, and the caller then keeps the entry queued.
        try {
            StringOfJSON strJSON = new StringOfJSON(param[3]);
            Statement statement = new Statement(strJSON);
            // Stamps the statement with the client's API version so the JSON sent matches the
            // version the client speaks.
            statement.setVersion(_tincanDAO.getVersion());
            // The shared client is reconfigured for this entry before saving, so entries with
            // different endpoints or users can sit in one queue.
            setEndpoint(param[0]);
            setUserName(param[1]);
            setPassword(param[2]);
            _tincanDAO.saveStatement(statement);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the endpoint in the field as well, so readTempFiles can reuse it for entries without
     * one; a malformed URL is only logged.
     */
    public void setEndpoint(String endpoint) {
        try {
            _endpoint = endpoint;
            _tincanDAO.setEndpoint(endpoint);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the auth value on the client only; it is not kept in a field, so readTempFiles defaults
     * never include it.
     */
    public void setAuth(String auth) {
        _tincanDAO.setAuth(auth);
    }

    /**
     * Stored in the field as well as the client, so it also becomes the default for entries
     * without credentials.
     */
    public void setUserName(String username) {
        _userName = username;
        _tincanDAO.setUsername(username);
    }

    public void setPassword(String password) {
        _password = password;
        _tincanDAO.setPassword(password);
    }

    /**
     * callback after connectivity changed
     */
    @Override
    public void onConnectivityChanged(final boolean isAvailable) {
        // Runs on a new thread, so the caller does not block on the class lock or on the
        // preferences write in excecuteRequest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _isConnectivityAvailable = isAvailable;
                if (_isConnectivityAvailable) {
                    // Passing null adds nothing new; excecuteRequest sends only what is already
                    // queued.
                    excecuteRequest(null);
                }
            }
        }).start();
    }

    /**
     * Creation of the async tasks.
     */
    public AsyncTask<String, Integer, List<String>> createRequestAsyncTask() {

        // Task whose parameters are queue entries. It sends them in order and stops early on
        // cancellation or loss of connectivity; each entry that was not sent, whether it failed or
        // was never tried, stays in the returned list. Example: A, B, C with B failing and the
        // device going offline after B returns [B, C].
        return new AsyncTask<String, Integer, List<String>>() {

            @Override
            protected List<String> doInBackground(String... param) {

                // Starts with every entry and removes the ones sent, so entries skipped by the
                // early break are still returned.
                List<String> files = new ArrayList<String>(Arrays.asList(param));

                for (String path : param) {
                    // Checked before each entry, so a send already under way finishes even after
                    // connectivity drops.
                    if (isCancelled() || !_isConnectivityAvailable) {
                        break;
                    }
                    String[] request = readTempFiles(path); // accès à tmp_file
                    if (!sendTincanRequest(request)) { // envoi de la requête à TinCanDAO
                        // kept in the list, with its file, to be sent again
                        continue;
                    }

                    // Removes the first equal entry only; with duplicates, each copy that is sent
                    // removes one.
                    files.remove(path);
                    // The file name is the text after the last comma; the result of delete is not
                    // checked.
                    new File(path.substring(path.lastIndexOf(',') + 1)).delete();
                }

                return files;
            }

            @Override
            protected void onPostExecute(List<String> files) {
                // Runs on the UI thread once the background loop ends.
                super.onPostExecute(files);

                // keep the requests that could not be sent
                if (files != null && !files.isEmpty()) {
                    // Entries come back through the shared, locked list, so anything queued while
                    // the task ran is kept alongside them.
                    saveRequestsInPersistance(files);
                }
            }
        };

    }

    /**
     * Appends the given entries, sorts the whole list as strings and writes it to preferences;
     * null only re-sorts and writes the current list. Entries sharing an endpoint end up next to
     * each other, e.g. "a,..." before "b,...". The class lock is reentrant, so calls from
     * excecuteRequest do not block themselves.
     */
    private void saveRequestsInPersistance(List<String> files) {
        synchronized (WebServerRequestController.class) {
            if (files != null) {
                _requestFiles.addAll(files);
            }
            Collections.sort(_requestFiles);
            updatePreferences();
        }
    }

    @Override
    public void onRequestReceived(String endpoint, String userName, String password, Map<String, String> files) {

        // Only the map's values are read, each a path to a received file; the keys serve just to
        // iterate.
        Iterator<String> iterator = files.keySet().iterator();
        final List<String> pathFiles = new ArrayList<>();

        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // Time-based name with milliseconds, so files copied at different times get
                // different names in the cache dir.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS").format(new Date());

                File queuedFile = new File(_externalCacheDir, "TinCanHTTP-" + timeStamp);

                File receivedFile = new File(files.get(key));
                // Copies the file rather than moving it, so the queue owns a file of its own under
                // the cache dir.
                FileUtils.copyFile(receivedFile, queuedFile);
                Log.v("TINCAN ", " TINCAN onRequestReceived save FILE :  " + queuedFile.getAbsolutePath());
                // Credentials are Uri-encoded so commas in them cannot add parts to the
                // comma-separated entry; user "a,b" becomes "a%2Cb". The endpoint and path are
                // written as they are.
                pathFiles.add(endpoint + "," + Uri.encode(userName) + "," + Uri.encode(password) + "," + queuedFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Waits until the UI thread has run excecuteRequest, so the new entries are queued, and
        // persisted, before this method returns.
        SafeHandler.getInstance().postAndWaitInUI(new Runnable() {

            @Override
            public void run() {
                excecuteRequest(pathFiles);
            }
        });
    }

    /**
     * Online: queues the new entries, takes a copy of the list, empties and persists it, then
     * starts a send task on the copy. Offline: only queues and persists them. While a task runs
     * its entries are neither in memory nor stored; they return only through onPostExecute.
     */
    public void excecuteRequest(List<String> files) {
        // The request list is shared by all controllers and reached from the UI thread, the
        // connectivity thread and the end of each send task.
        synchronized (WebServerRequestController.class) {
            if (_isConnectivityAvailable) {
                // New entries are merged first so they are part of this batch.
                saveRequestsInPersistance(files);
                // Copy taken before clearing; the task works on this array while new entries
                // collect in the shared list.
                List<String> tmpRequestFiles = new ArrayList<String>(_requestFiles);
                _requestFiles.clear();
                // Persists the now-empty list so the stored queue matches memory.
                saveRequestsInPersistance(null);
                AsyncTask<String, Integer, List<String>> createTincanRequest = createRequestAsyncTask();
                // Each call starts a new task, so overlapping calls give separate batches with no
                // entry in both.
                createTincanRequest.execute(tmpRequestFiles.toArray(new String[tmpRequestFiles.size()]));
            } else {
                saveRequestsInPersistance(files);
            }
        }
    }

    @Override
    public boolean onRequestReceived(final NanoHTTPD.IHTTPSession session) {
        return false;
    }


    @Override
    public void onRequestReceived(final Map<String, Object> tincanMap) {
        AsyncTask<String, Integer, File> createTincanRequest = createDataParserAsyncTask(tincanMap);
        createTincanRequest.execute();
    }

    /**
     * Builds an xAPI statement from the map: agent, verb, activity with an optional interaction,
     * result, and context, each read from EDUCATION_DATAMAP_* keys, then writes it as JSON to a
     * temp file. onPostExecute queues that file with the endpoint and credentials from the same
     * map. Any error inside the build is caught and logged.
     */
    public AsyncTask<String, Integer, File> createDataParserAsyncTask(final Map<String, Object> tincanMap) {

        return new AsyncTask<String, Integer, File>() {

            @Override
            protected File doInBackground(String... param) {

                File file = null;
                FileWriter writerTmpFile;

                // A null or empty map yields a null file, and nothing is queued.
                if (tincanMap != null && !tincanMap.isEmpty()) {

                    // Defaults go in first so any key the caller supplies overwrites them.
                    Map<String, Object> _tincanMap = getDefautTincanValues();
                    _tincanMap.putAll(tincanMap);

                    // create agent
                    try {
                        Agent agent = new Agent();
                        // A missing name gives an empty string.
                        agent.setName(CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_ACTOR_NAME", ""));

                        if (_tincanMap.containsKey("EDUCATION_DATAMAP_ACTOR_MBOX")) {
                            // The stored value gets a "mailto:" prefix, so x becomes "mailto:x";
                            // without the key no mbox is set.
                            agent.setMbox("mailto:" + CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_ACTOR_MBOX", ""));
                        }

                        // create verb
                        LanguageMap verbDisplay = new LanguageMap();
                        // One language tag is used for every language map in the statement.
                        String languageCode = TincanLocaleUtils.makeDefaultLanguageTag();

                        String verbLabel = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_VERB_DISPLAY", "");
                        // an "answered" verb is displayed as "completed"
                        String verbDisplayLabel = verbLabel.equals("answered") ? "completed" : verbLabel;
                        // The display is set only when a verb id key exists; without it the verb
                        // carries an empty display map.
                        if (_tincanMap.containsKey("EDUCATION_DATAMAP_VERB_ID")) {
                            verbDisplay.put(languageCode, verbDisplayLabel);
                        }

                        String verbId = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_VERB_ID", "");

                        Verb verb = new Verb();
                        verb.setDisplay(verbDisplay);

                        if (verbLabel.equals("answered")) {
                            // Only the first occurrence is replaced, so an id ending in
                            // "verbs/answered" ends in "verbs/completed" and keeps the rest.
                            verbId = verbId.replaceFirst("answered", "completed");
                        }
                        verb.setId(verbId);

                        //create activity
                        String objectId = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_ID", "");
                        String objectName = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "");
                        String objectDescription = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", "");
                        String objectType = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "");
                        HashMap<String, Object> objectExtensions = CollectionsUtils.optHashMapFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", null);


                        // An activity with no name takes its description as the name.
                        if (TextUtils.isEmpty(objectName)) {
                            objectName = objectDescription;
                        }

                        Activity activity = new Activity(objectId);
                        ActivityDefinition activityDefinition = new ActivityDefinition();

                        LanguageMap activityName = new LanguageMap();
                        activityName.put(languageCode, objectName);
                        LanguageMap activityDescription = new LanguageMap();
                        activityDescription.put(languageCode, objectDescription);
                        activityDefinition.setName(activityName);
                        activityDefinition.setDescription(activityDescription);
                        // Null when the extensions map is missing or empty, in which case the
                        // definition gets no extensions.
                        Extensions extensions = createExtensionsFromMap(objectExtensions);
                        if (extensions != null) {
                            activityDefinition.setExtensions(extensions);
                        }

                        // The type is set only when one is given; the interaction branch below may
                        // add a default.
                        if (!TextUtils.isEmpty(objectType)) {
                            activityDefinition.setType(objectType);
                        }

                        activity.setDefinition(activityDefinition);

                        //create interaction if necessary
                        if (_tincanMap.containsKey("EDUCATION_DATAMAP_OBJECT_INTERACTION")) {

                            // The value must be a Map; any other type throws ClassCastException,
                            // which is caught below, so no file is written.
                            Map<String, Object> interactionMaps = (Map<String, Object>) _tincanMap.get("EDUCATION_DATAMAP_OBJECT_INTERACTION");
                            // the interaction completes the object's definition, keeping its type and extensions
                            ActivityDefinition interactionModel = activityDefinition;
                            // The interaction type URI is applied only when the caller gave no
                            // type of their own.
                            if (TextUtils.isEmpty(objectType)) {
                                interactionModel.setType("http://adlnet.gov/expapi/activities/cmi.interaction");
                            }
                            // Starts as OTHER; only the three labels below change it, and an
                            // unknown label keeps OTHER. A non-String label throws, which is
                            // caught below.
                            InteractionType interactionType = InteractionType.OTHER;

                            if (interactionMaps.containsKey("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                                String interactionTypeLabel = (String) interactionMaps.get("EDUCATION_INTERACTION_TYPE_SOURCE");
                                switch (interactionTypeLabel) {
                                    case "EDUCATION_INTERACTION_FILLIN":
                                        interactionType = InteractionType.FILL_IN;
                                        break;
                                    case "EDUCATION_INTERACTION_MATCHING":
                                        interactionType = InteractionType.MATCHING;
                                        break;
                                    case "EDUCATION_INTERACTION_MULTICHOICES":
                                        interactionType = InteractionType.CHOICE;
                                        break;
                                }
                            }

                            //Set Name and description
                            LanguageMap interactionName = new LanguageMap();
                            LanguageMap interactionDescription = new LanguageMap();
                            interactionName.put(languageCode, objectName);
                            interactionDescription.put(languageCode, objectDescription);
                            // interactionModel is the same object as activityDefinition, so these
                            // calls replace its name and description with maps holding the same
                            // text.
                            interactionModel.setName(interactionName);
                            interactionModel.setDescription(interactionDescription);
                            interactionModel.setInteractionType(interactionType);
                            activity.setDefinition(interactionModel);
                        }


                        // add result
                        rusticisoftware.tincan.Result result = new rusticisoftware.tincan.Result();

                        // The result is filled only for "completed" or "answered" in any case;
                        // other verbs get an empty Result.
                        if (verbLabel.equalsIgnoreCase("completed") || verbLabel.equalsIgnoreCase("answered")) {
                            Score score = new Score();
                            // Missing raw or max scores become 0.
                            score.setRaw((double) CollectionsUtils.optFloatFromMap(_tincanMap, "EDUCATION_DATAMAP_RESULT_SCORE", 0f));
                            score.setMax((double) CollectionsUtils.optFloatFromMap(_tincanMap, "EDUCATION_DATAMAP_RESULT_SCORE_MAX", 0f));

                            // The response needs the exact lowercase "answered", so "Answered"
                            // gets a score but no response.
                            if (!TextUtils.isEmpty(verbLabel) && verbLabel.equals("answered")) {
                                result.setResponse(CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_RESULT_REPONSE", ""));
                            }

                            // Checks the caller's own map, not the merged one. If either flag is
                            // present both are set, and a missing one becomes false.
                            if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS") || tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_COMPLETION")) {
                                result.setCompletion(CollectionsUtils.optBooleanFromMap(_tincanMap, "EDUCATION_DATAMAP_RESULT_COMPLETION", false));
                                result.setSuccess(CollectionsUtils.optBooleanFromMap(_tincanMap, "EDUCATION_DATAMAP_RESULT_SUCESS", false));
                            }

                            // The score is attached only when the raw score key is present; a max
                            // given alone is dropped.
                            if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SCORE")) {
                                result.setScore(score);
                            }
                            if (tincanMap.containsKey("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES")) {
                                String jsonString = "";

                                // Example: objectId "q1", remaining "2" and maximum "3" give
                                // {"q1/remainingTries":2, "q1/maximumTries":3}; "infinite" writes
                                // both values as quoted strings instead.
                                String remainingTries = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "");
                                String maximumTries = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "");
                                if (!TextUtils.isEmpty(remainingTries)) {
                                    if (remainingTries.equals("infinite")) {
                                        jsonString = "{\"" + objectId + "/remainingTries\":\"" + remainingTries + "\", \"" + objectId + "/maximumTries\":\"" + maximumTries + "\"}";
                                    } else {
                                        // Both values must be whole numbers here; otherwise
                                        // parseInt throws, the error is caught below, and no file
                                        // is written.
                                        jsonString = "{\"" + objectId + "/remainingTries\":" + Integer.parseInt(remainingTries) + ", \"" + objectId + "/maximumTries\":" + Integer.parseInt(maximumTries) + "}";
                                    }
                                }
                                // An empty remaining-tries value leaves jsonString empty, so no
                                // result extensions are set.
                                if (!TextUtils.isEmpty(jsonString)) {
                                    StringOfJSON strJSON = new StringOfJSON(jsonString);
                                    Extensions extras = new Extensions(strJSON);
                                    result.setExtensions(extras);
                                }
                            }
                        }

                        HashMap<String, Object> contextExtensions = CollectionsUtils.optHashMapFromMap(_tincanMap, "EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", null);
                        rusticisoftware.tincan.Context context = new rusticisoftware.tincan.Context();
                        // Reuses the helper, so context extensions are also omitted when the map
                        // is missing or empty.
                        extensions = createExtensionsFromMap(contextExtensions);
                        if (extensions != null) {
                            context.setExtensions(extensions);
                        }

                        ContextActivities contextActivities = new ContextActivities();

                        // Parent and grouping are added only for "answered". The grouping id falls
                        // back to the value from getDefautTincanValues, and the parent id to an
                        // empty string.
                        if (!TextUtils.isEmpty(verbLabel) && verbLabel.equals("answered")) {
                            List<Activity> parentList = new ArrayList<>();
                            Activity parentActivity = new Activity();
                            parentActivity.setId(CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_PARENT_ID", ""));
                            parentList.add(parentActivity);

                            List<Activity> groupingList = new ArrayList<>();
                            Activity groupingActivity = new Activity();
                            groupingActivity.setId(CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_GROUPING_ID", ""));
                            groupingList.add(groupingActivity);

                            contextActivities.setParent(parentList);
                            contextActivities.setGrouping(groupingList);

                            if (_tincanMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {

                                List<Activity> categoryList = new ArrayList<>();
                                String categoryId = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                                String categoryDefinition = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");

                                Activity categoryActivity = new Activity(categoryId, null, categoryDefinition);
                                categoryList.add(categoryActivity);
                                contextActivities.setCategory(categoryList);
                            }
                        }

                        //check if we need to add the category to the contextActivity
                        if (_tincanMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {

                            if (contextActivities == null) {
                                contextActivities = new ContextActivities();
                            }
                            List<Activity> categoryList = new ArrayList<>();
                            String categoryId = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                            String categoryDefinition = CollectionsUtils.optStringFromMap(_tincanMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");

                            Activity categoryActivity = new Activity(categoryId);
                            ActivityDefinition categoryDef = new ActivityDefinition();
                            categoryDef.setType(categoryDefinition);
                            categoryActivity.setDefinition(categoryDef);

                            categoryList.add(categoryActivity);
                            contextActivities.setCategory(categoryList);
                        }

                        if (contextActivities != null) {
                            context.setContextActivities(contextActivities);
                        }

                        // Platform is always "Android", whatever the map holds.
                        context.setPlatform("Android");

                        Statement statement = new Statement(agent, verb, activity, result, context);
                        // Timestamp and stored time both take the device's current time.
                        statement.setTimestamp(DateTime.now());
                        statement.setStored(DateTime.now());

                        // save to a file
                        file = File.createTempFile("NanoHTTPD-", "", new File(tmpdir));
                        Log.v("TINCAN ", " TINCAN createDataParserAsyncTask " + file.getAbsolutePath());

                        writerTmpFile = new FileWriter(file);
                        BufferedWriter bufferedWriter = new BufferedWriter(writerTmpFile);
                        // Serialised with the client's API version; the true argument selects
                        // pretty-printed output.
                        String statementJSON = statement.toJSON(_tincanDAO.getVersion(), true);
                        bufferedWriter.write(statementJSON);
                        // Closing the BufferedWriter flushes the text and closes the FileWriter it
                        // wraps.
                        bufferedWriter.close();

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);

                // A null file means the build failed or the map was empty, so nothing is queued.
                if (file != null) {

                    // Missing keys give empty strings, so the entry ",,,/tmp/NanoHTTPD-x" splits
                    // into four parts and readTempFiles uses empty credentials instead of the
                    // field defaults.
                    String endPoint = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_ENDPOINT", "");
                    String userName = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_USERNAME", "");
                    String password = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_PASSWORD", "");

                    Map<String, String> files = new HashMap<>();
                    // The key name is not used by the file overload of onRequestReceived; only the
                    // path matters.
                    files.put("dataFile", file.getAbsolutePath());

                    onRequestReceived(endPoint, userName, password, files);

                }
            }
        };

    }

    /**
     * Returns a new mutable map on each call, so the caller can merge its own values over it.
     */
    public Map<String, Object> getDefautTincanValues() {

        Map<String, Object> tincanMap = new HashMap<>();
        tincanMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://cloud.vendor.example/app/com.example.kiosk.hd");

        return tincanMap;
    }

    /**
     * Create an extensions object from a key-value map.
     *
     * @param objectExtensions The key-value map. (String -> Object)
     * @return The Extensions object or null if the map is null or empty.
     */
    private Extensions createExtensionsFromMap(Map<String, Object> objectExtensions) {

        // Builds JSON object text in which every value is written as a quoted string of its
        // toString form, so {a=1, b=x} becomes {"a":"1", "b":"x"}.
        if (objectExtensions != null) {

            String jsonString = "{";
            for (Map.Entry<String, Object> entry : objectExtensions.entrySet()) {

                // A separator goes before every entry except the first, since only "{" is present
                // before the first.
                if (jsonString.length() > 1) {
                    jsonString += ", ";
                }

                jsonString += "\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"";
            }

            jsonString += "}";

            Extensions extras = null;
            // An empty map leaves "{}" of length 2, which gives null rather than empty extensions.
            if (jsonString.length() > 2) {

                try {
                    StringOfJSON strJSON = new StringOfJSON(jsonString);
                    extras = new Extensions(strJSON);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            return extras;
        }

        return null;
    }

    /**
     * Build data for InteractionComponent.
     *
     * @param keyStr           the component kind, also the key of the components in the map
     * @param interactionMaps  the interaction data
     * @param interactionModel the definition receiving the components
     */
    private void buildInteractionComponents(String keyStr, Map<String, Object> interactionMaps, ActivityDefinition interactionModel) {

        // Each entry of the map stored under keyStr becomes a component whose id is the key and
        // whose description, in the default language, is the value. The list is then stored under
        // the matching setter; any other keyStr builds the list and keeps none, and a missing map
        // changes nothing.
        List<InteractionComponent> interactions = new ArrayList<InteractionComponent>();

        // The cast needs a LinkedHashMap, whose insertion order becomes the order of the
        // components.
        LinkedHashMap<String, String> componentMap = (LinkedHashMap<String, String>) interactionMaps.get(keyStr);
        if (componentMap != null) {
            for (Map.Entry<String, String> componentDesc : componentMap.entrySet()) {

                InteractionComponent ic = new InteractionComponent();
                ic.setId(componentDesc.getKey());

                LanguageMap lm = new LanguageMap();
                String languageCode = TincanLocaleUtils.makeDefaultLanguageTag();

                lm.put(languageCode, componentDesc.getValue());

                ic.setDescription(lm);
                interactions.add(ic);
            }

            switch (keyStr) {
                case "choices":
                    interactionModel.setChoices(interactions);
                    break;
                case "scale":
                    interactionModel.setScale(interactions);
                    break;
                case "source":
                    interactionModel.setSource(interactions);
                    break;
                case "steps":
                    interactionModel.setSteps(interactions);
                    break;
                case "target":
                    interactionModel.setTarget(interactions);
                    break;
            }
        }
    }

    @Override
    public void onRequestSaved(List<String> httpRequests) {
    }
}
