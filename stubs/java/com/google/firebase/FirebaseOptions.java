// Stand-in for Firebase (com.google.firebase): the served artifacts need AndroidX and Google's servers.
package com.google.firebase;

/**
 * The settings of one Firebase app, as read from google-services.json. Only the sender id is
 * kept: the key, app id, bucket and database serve Google's services, which are not here.
 */
public class FirebaseOptions {

    private final String _gcmSenderId;

    private FirebaseOptions(String gcmSenderId) {
        _gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return _gcmSenderId;
    }

    public static class Builder {

        private String _gcmSenderId;

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            _gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public FirebaseOptions build() {
            // Builds without any check; Firebase refuses to build options without an application
            // id.
            return new FirebaseOptions(_gcmSenderId);
        }
    }
}
