/*
 * Reads the google-services.json asset and extracts the five values FirebaseUtils needs to build
 * FirebaseOptions. Project-wide values come from "project_info". The app ID and API key come from
 * the first "client" entry whose package_name equals the running app's package. Every field starts
 * as "", so when the asset can't be read, all getters return "". When no client matches, the app
 * ID and API key stay "", and FirebaseUtils then skips initialisation.
 */
package com.ralvavan.utils.firebase;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGoogleServices {

    public static final String APP_NAME = "AQFirebaseApp";

    private static final String GOOGLE_SERVICES_JSON_FILENAME = "google-services.json";

    private static final String TAG = "JsonGoogleServices";

    private String _apiKey = "";
    private String _appId = "";
    private String _senderId = "";
    private String _storageBucket = "";
    private String _firebaseUrl = "";

    /**
     * Throws JSONException when any required key is missing or of the wrong type, since the
     * getJSONObject, getJSONArray and getString calls all throw in that case; no partially filled
     * object then reaches the caller.
     */
    public JsonGoogleServices(Context context) throws JSONException {

        String jsonString = loadJSONFromAsset(context);

        if (!TextUtils.isEmpty(jsonString)) {

            JSONObject rootJson = new JSONObject(jsonString);

            JSONObject projectInfoJson = rootJson.getJSONObject("project_info");

            _senderId = projectInfoJson.getString("project_number");
            _firebaseUrl = projectInfoJson.getString("firebase_url");
            _storageBucket = projectInfoJson.getString("storage_bucket");

            JSONArray clientJsonArray = rootJson.getJSONArray("client");

            // Stays -1 when no entry matches; the loop stops at the first match, so later
            // duplicates of the same package are ignored.
            int clientObjectId = -1;

            JSONObject clientJson;
            String packageName;

            for (int i = 0; i < clientJsonArray.length(); i++) {

                clientJson = clientJsonArray.getJSONObject(i);
                // Every entry scanned must have this nested path, or the whole constructor fails
                // with JSONException, even if a later entry would have matched.
                packageName = clientJson.getJSONObject("client_info").getJSONObject("android_client_info").getString("package_name");

                if (context.getPackageName().equals(packageName)) {
                    clientObjectId = i;
                    break;
                }
            }

            if (clientObjectId >= 0) { // Current application found in google-services.json

                JSONObject clientObject = clientJsonArray.getJSONObject(clientObjectId);

                _appId = clientObject.getJSONObject("client_info").getString("mobilesdk_app_id");
                // Only the first entry of the "api_key" array is used.
                _apiKey = clientObject.getJSONArray("api_key").getJSONObject(0).getString("current_key");
            }
        }
    }

    /**
     * Returns null when the asset can't be opened; otherwise the bytes read into a buffer sized by
     * available() are decoded as UTF-8.
     */
    private String loadJSONFromAsset(Context context) {
        String json = null;

        try {
            InputStream is = context.getAssets().open(GOOGLE_SERVICES_JSON_FILENAME);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public String getApiKey() {
        return _apiKey;
    }

    public String getAppId() {
        return _appId;
    }

    public String getSenderId() {
        return _senderId;
    }

    public String getStorageBucket() {
        return _storageBucket;
    }

    public String getFirebaseUrl() {
        return _firebaseUrl;
    }
}
