// Stand-in for the Facebook SDK's entry point, which cannot be had or reached here. It only
// notes that the app initialised it; the login stand-in (LoginManager) requires that, as the
// real SDK does.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
