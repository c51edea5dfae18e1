// Stand-in for the CleverTap SDK's lifecycle hook, which cannot be had or reached here. The real
// one registers activity callbacks that report app sessions to CleverTap's servers; with no
// CleverTap service to report to, register() has nothing to do.
package com.clevertap.android.sdk;

import android.app.Application;

public final class ActivityLifecycleCallback {

    private ActivityLifecycleCallback() {
    }

    public static synchronized void register(Application application) {
    }
}
