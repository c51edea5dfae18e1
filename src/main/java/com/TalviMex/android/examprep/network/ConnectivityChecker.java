/*
 * Reports whether the device has an active network, through one shared instance. getInstance
 * stores the given context in a static field that isNetworkAvailable reads, so each check should
 * go through getInstance with a live context first. isNetworkAvailable accepts any active network.
 * checkConnectivity uses its own argument and also requires the network to be available and
 * connected, remembering the answer in connected.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectivityChecker {

    private static ConnectivityChecker INSTANCE = new ConnectivityChecker();
    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context ctx) {
        // Each call replaces the shared context, so the most recent caller's context is the one
        // used.
        appContext = ctx;
        return INSTANCE;
    }

    public boolean  isNetworkAvailable() {
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public boolean checkConnectivity(Context ctx) {
        try {
            connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isAvailable = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            connected = isAvailable;
            return isAvailable;
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(appContext, "Check Connectivity Exception: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // After an exception, the last stored answer is returned. That is false if no check has
        // succeeded yet.
        return connected;
    }

}
