// Stand-in for the Fabric SDK's entry point, named io.fabric.sdk.android.MyFabric by the code (the SDK is
// served only by Fabric's own repository). with() keeps the one configured instance; nothing is sent
// anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class MyFabric {

    private static MyFabric sInstance;

    private MyFabric() {
    }

    public static synchronized MyFabric with(MyFabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Crashlytics... kits) {
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            return this;
        }

        public MyFabric build() {
            return new MyFabric();
        }
    }
}
