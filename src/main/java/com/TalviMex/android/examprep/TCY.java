/*
 * Sets up process-wide services once per process, before any activity runs. It installs MultiDex
 * when the base context is attached, registers CleverTap lifecycle tracking, stores itself in a
 * static field for getInstance and creates Firebase Analytics. It also lazily creates the single
 * Volley request queue that addToRequestQueue feeds, and logSelectItem sends analytics events
 * named after the item.
 */
package com.TalviMex.android.examprep;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TCY extends Application {
    public static final String logTag = TCY.class.getSimpleName();

    private static TCY instance;
    public static String requestToken = "", responseToken = "";
    public FirebaseAnalytics analytics;
    private RequestQueue requestQueue;

    private void initDefaults() {
    }

    /**
     * Returns null until onCreate has run, since instance is set only there.
     */
    public static synchronized TCY getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);

        initDefaults();
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        getRequestQueue().add(req);
    }

    public void logSelectItem(String itemName) {
        // The event name is the item name itself, and item_id is always "1".
        String name = "item_id", tag = "1";
        Bundle bundle = new Bundle();
        bundle.putString(name, tag);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        getAnalytics().logEvent(itemName, bundle);
    }
}
