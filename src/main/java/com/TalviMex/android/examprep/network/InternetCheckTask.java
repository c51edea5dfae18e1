/*
 * Checks on a background thread whether a host URL answers with HTTP 200, and hands the answer to
 * a callback on the main thread. doInBackground opens one connection, sets reachable and always
 * disconnects. onPostExecute then passes reachable to the InternetCheckCallback, if one was given.
 * The context argument is not kept.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InternetCheckTask extends AsyncTask<String, Void, String> {
    /**
     * This is written in doInBackground and read in onPostExecute. AsyncTask runs the second only
     * after the first returns.
     */
    boolean reachable = false;
    InternetCheckCallback callback;
    String host = "";
    public InternetCheckTask(Context context, String host, InternetCheckCallback callback) {
        this.host = host;
        this.callback = callback;
    }
    @Override
    protected String doInBackground(String... voids) {
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection)
                    (new URL(host).openConnection());
            urlc.setRequestProperty("Connection", "close");
            // 30000 ms, which is 30 seconds, for the connect step and for the read step.
            urlc.setConnectTimeout(30000);
            urlc.setReadTimeout(30000);
            urlc.connect();
            // Only exactly 200 counts as reachable. Any other code, such as 204 or 404, counts as
            // unreachable.
            if(urlc.getResponseCode() == 200){
                reachable = true;
            }else{
                reachable = false;
            }
        } catch (MalformedURLException e1) {
            reachable = false;
            e1.printStackTrace();
        } catch (IOException e) {
            reachable = false;
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        // The returned string is empty. The answer reaches onPostExecute through reachable
        // instead.
        return  "";
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        if(callback != null){
            callback.onCheckComplete(reachable);
        }
    }

    public interface InternetCheckCallback{
        void onCheckComplete(boolean reachable);
    }
}
