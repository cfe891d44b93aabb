/*
 * Obtains a Firebase push registration token off the main thread and hands it to a caller's
 * listener. getToken first looks for a FirebaseApp already registered under
 * JsonGoogleServices.APP_NAME through getApp. If none is found, it builds one from the values that
 * JsonGoogleServices reads out of the google-services.json asset. It then asks the instance ID
 * service for a token scoped to that app's sender ID. The AsyncTask stores the token, app and
 * error in its own fields in the background, and reads them back on the UI thread. PushType
 * separately sorts incoming payload maps by their keys.
 */
package com.ralvavan.utils.firebase;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Provide method to register to Firebase push notification easily
 */
public class FirebaseUtils {


    private static final String TAG = "FirebaseUtils";


    /**
     * Classifies an incoming push payload by its keys; the order of checks matters, since any
     * non-empty payload without "ll" counts as RALVAVAN.
     */
    public enum PushType {
        RALVAVAN,
        LOCALYTICS,
        NONE;


        /**
         * For example, {"ll": "x", "a": "b"} gives LOCALYTICS, {"a": "b"} gives RALVAVAN, and null
         * or {} gives NONE.
         */
        public static PushType fromPushData(Map<String, String> pushData) {
            if(pushData == null || pushData.isEmpty())
                return NONE;
            else if (pushData.containsKey("ll"))
                return LOCALYTICS;
            else
                return RALVAVAN;
        }
    }


    /**
     * Distinct integer status codes, 1 to 5, exposed as public constants.
     */
    public static final int PUSH_SERVICE_ERROR = 1;
    public static final int PUSH_SERVICE_MISSING = 2;
    public static final int PUSH_SERVICE_VERSION_UPDATE_REQUIRED = 3;
    public static final int PUSH_SERVICE_DISABLED = 4;
    public static final int PUSH_SERVICE_INVALID = 5;

    public static final String PUSH_INTENT_RECEIVED = "PUSH_INTENT_RECEIVED";
    public static final String PUSH_INTENT_DATA = "PUSH_INTENT_DATA";


    /**
     * Called once per getToken call on the UI thread; either argument may be null when no app
     * could be built or no token came back.
     */
    public interface FirebaseListener {
        void onTokenReceived(String token, @Nullable FirebaseApp app);
    }


    /**
     * Delegates straight to getToken, so it returns at once and delivers the result later through
     * the listener.
     */
    public static void registerToPush(Context context, FirebaseListener listener) {
        getToken(context, listener);
    }


    /**
     * Retrieve the registering token
     * @param context Application context
     * @param listener Firebase listener
     */
    public static void getToken(final Context context, final FirebaseListener listener) {

        // Results go in instance fields rather than the return value; onPostExecute runs after
        // doInBackground, so it sees the values written there.
        new AsyncTask<Void, Void, Void>() {

            String token = null;
            String error = null;
            FirebaseApp app = null;


            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Reusing the named app matters because initializeApp throws
                    // IllegalStateException when an app with the same name already exists, for
                    // example on a second call.
                    app = getApp(context, JsonGoogleServices.APP_NAME);

                    if (app == null) {

                        JsonGoogleServices config = new JsonGoogleServices(context);

                        // An empty API key covers both a missing asset and no client entry for
                        // this package; the app then stays null, and the listener gets null for
                        // both token and app.
                        if(!TextUtils.isEmpty(config.getApiKey())) {
                            FirebaseOptions options = new FirebaseOptions.Builder()
                                    .setApiKey(config.getApiKey())
                                    .setApplicationId(config.getAppId())
                                    .setGcmSenderId(config.getSenderId())
                                    .setStorageBucket(config.getStorageBucket())
                                    .setDatabaseUrl(config.getFirebaseUrl())
                                    .build();

                            // Registering under APP_NAME is what lets getApp find this instance on
                            // later calls.
                            app = FirebaseApp.initializeApp(context.getApplicationContext(), options, JsonGoogleServices.APP_NAME);
                        }
                    }

                    if (app != null) {
                        // This is a blocking network call, which is why it runs in doInBackground;
                        // it may return null, and network failures surface as the IOException
                        // caught below.
                        token = FirebaseInstanceId.getInstance(app).getToken(app.getOptions().getGcmSenderId(), "FCM");
                        Log.d(TAG, "Firebase senderId=" + app.getOptions().getGcmSenderId());
                        Log.d(TAG, "Registered token=" + token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Raised by the JsonGoogleServices constructor when a required key is absent
                    // or has the wrong type.
                    error = "!! Error : can't parse google-services.json";
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "Firebase error";
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // On a parse or IO failure the error is logged, and the listener is called with no
                // token, as it is when no token came.
                if (!TextUtils.isEmpty(error))
                    Log.e(TAG, error);
                if (listener != null)
                    listener.onTokenReceived(token, app);
            }
        }.execute();
    }


    @Nullable
    public static FirebaseApp getApp(Context context, @NonNull String name) {
        // A linear scan by exact name that returns the first match, or null when the list has
        // none.
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        for (FirebaseApp app : apps) {
            if (name.equals(app.getName())) {
                return app;
            }
        }
        return null;
    }

}
