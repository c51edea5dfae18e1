/*
 * Sends a Volley StringRequest whose parameters are carried in the URL query, and reports the
 * reply to a ResultCallback. The constructor adds app and user fields to the caller's map.
 * doInBackground only builds the request and queues it through TCY.getInstance(), so the reply
 * arrives later through Volley's listeners, not through the AsyncTask result. A reply that is
 * neither empty nor "problem" goes to the listener. An error clears the shared response token,
 * broadcasts the network-failure action and calls the listener twice.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequestTask extends AsyncTask<Void, Void, Void> {

    private static String LOG_TAG = "CallAddr Volley";
    Context context;
    String url;
    ResultCallback listener;
    String responseText = "";
    AppUtils.ApiRequestType serviceType;
    private String requestTag = "jobj_req";
    int method;
    Map<String, String> params;
    String appVersion, deviceId;


    public VolleyRequestTask(Context context, Map<String, String> params, int method, String url, AppUtils.ApiRequestType serviceType, ResultCallback listener) {
        this.context = context;
        this.params = params;
        try {
            appVersion = "" + AppUtils.getVersionCode(context);
            deviceId = ""+AppUtils.getAndroidId(context);
        }
        catch (Exception ex){
            appVersion = "";
            deviceId="";
        }
        // These entries are written into the caller's map, so it must be mutable, and existing
        // keys such as "version" are overwritten.
        params.put("version",appVersion);
        params.put("device_id",deviceId);
        params.put("app_flag", "0");
        params.put("app_flag_final", "3");
        params.put("platform", "android");
        params.put("app", "TCY_MBA");
        params.put("domain_type", "0");
        params.put("user_idd", PrefsHelper.getString(context, "user_id"));
        params.put("beta_idd",PrefsHelper.getString(context, "user_id"));
        this.url = url;
        this.listener = listener;
        this.serviceType = serviceType;
        this.method = method;
        AppUtils.logMessage(AppUtils.LogLevel.e,"size" , "size= " + url+"  <><><><><>  "+params);
    }

    /**
     * Appends each entry to url as a query parameter key=value (after "?", then "&"), in the map's
     * iteration order, with the values inserted as given.
     */
    public static String appendParams(String url, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            url = url + (url.contains("?") ? "&" : "?") + (param.getKey() + "=" + param.getValue());
        }
        return url;
    }

    @Override
    protected Void doInBackground(Void... strings) {

        Request<String> strReq = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                responseText = response;
                AppUtils.logMessage(AppUtils.LogLevel.e, LOG_TAG, response);
                    // Empty replies and the "problem" text are not delivered.
                    if (!responseText.equalsIgnoreCase("problem") && !responseText.equalsIgnoreCase("")) {
                        try {
                            // Any exception thrown by the listener is caught and printed here.
                            listener.onResult(response.toString(), serviceType);
                        } catch (Exception resx) {
                            resx.printStackTrace();
                        }
                    }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the shared token means the next ServiceCallTask passes an empty value
                // to getToken.
                TCY.responseToken = "";
                try{
                    AppUtils.logMessage(AppUtils.LogLevel.e, "volleyLog", "here" + error);
                }catch (Exception ex){
                    AppUtils.logMessage(AppUtils.LogLevel.e, "volleyLog", "here Exception " + ex.toString());
                }
                Intent intent = new Intent();
                intent.setAction("Please check your internet connection.");
                context.sendBroadcast(intent);

                responseText = "problem";
                try {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "volleyLog ", "problem");
                    // The listener is first called with the plain text "problem", then with a JSON
                    // object whose success is 0 and whose message asks the user to check the
                    // connection.
                    listener.onResult(responseText, serviceType);
                } catch (Exception resx) {
                    resx.printStackTrace();
                }
                try {
                    JSONObject obj2 = new JSONObject();
                    obj2.put("success", 0);
                    obj2.put("message", "Please check your internet connection.");
                    responseText = obj2.toString();
                    listener.onResult(responseText, serviceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return super.getBody();
            }

            @Override
            public String getUrl() {
                // The params map is appended to the URL that super.getUrl() returns.
                String url = super.getUrl();

                // Add the params to url string
                url = appendParams(url, params);

                return url;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This local map shadows the params field. The only header sent is Accept.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                AppUtils.logMessage(AppUtils.LogLevel.e, LOG_TAG, "Url= " + url + params.toString());
                return params;
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Request<?> setCacheEntry(Cache.Entry cache) {
                return super.setCacheEntry(cache);
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));

        // The request is queued under the tag "jobj_req", and doInBackground returns at once
        // without waiting for the reply.
        TCY.getInstance().addToRequestQueue(strReq, requestTag);

        return null;
    }


}
