/*
 * POSTs a form with OkHttp on a background thread and delivers the reply to a ResultCallback on
 * the main thread. doInBackground adds fixed app and user fields to the caller's builder and
 * derives the request token from the shared TCY.responseToken. It sends that token as a "token"
 * header and stores the reply's "token" header back for the next call. Any exception clears that
 * token, broadcasts the action the fragment's receiver listens for, and sets responseBody to
 * "problem". onPostExecute drops "problem", and passes other replies on only when
 * isValidEncryption accepts the token pair, or a fixed unauthorized JSON error otherwise.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallTask extends AsyncTask<String, Void, String> implements ResultCallback {

    FormBody.Builder formBuilder;
    String url;
    ResultCallback listener;
    /**
     * onPostExecute checks this field while it delivers message, the returned copy. Both hold the
     * same text.
     */
    String responseBody = "";
    Context context;
    AppUtils.ApiRequestType serviceType;
    String appVersion, deviceId;

    /**
     * The version code and device id are read once. If either lookup throws, both are set to empty
     * strings.
     */
    public ServiceCallTask(Context context, String url, FormBody.Builder formBuilder, AppUtils.ApiRequestType serviceType,  ResultCallback listener) {
        this.context = context;
        this.formBuilder = formBuilder;
        this.url = url;
        this.listener = listener;
        this.serviceType = serviceType;
        try {
            appVersion = "" + AppUtils.getVersionCode(context);
            deviceId = ""+AppUtils.getAndroidId(context);
        }
        catch (Exception ex){
            appVersion = "";
            deviceId="";
        }

    }

    /**
     * Writes the form body into a buffer to get its URL-encoded text, such as
     * "user_id=5&feature_type=1". Any failure returns a fixed marker string instead.
     */
    private static String readRequestBody(Request request) {
        try {
            Request copy = request.newBuilder().build();
            okio.Buffer buffer = new okio.Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception ex) {
            return "did not work";
        }
    }

    @Override
    protected String doInBackground(String... data) {

        OkHttpClient okHttpClient = new OkHttpClient();

        // These fields are added to the caller's builder. A builder reused for a second task would
        // carry them twice, which is why loadTests builds a new one each time.
        formBuilder.add("version", appVersion);
        formBuilder.add("device_id", deviceId);
        formBuilder.add("app_flag", "0");
        formBuilder.add("app_flag_final", "3");
        formBuilder.add("platform", "android");
        formBuilder.add("app", "TCY_MBA");

        formBuilder.add("app_type", "TCY_MBA");
        formBuilder.add("dev", "1");
        formBuilder.add("domain_type", "0");
        formBuilder.add("user_idd",PrefsHelper.getString(context, "user_id"));
        formBuilder.add("beta_idd", PrefsHelper.getString(context, "user_id"));

        // The request token is derived from the token returned by the previous response
        TCY.requestToken  = AppUtils.getToken(context, TCY.responseToken);

        final FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        requestBuilder.addHeader("token", TCY.requestToken);

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.maxAge(1, TimeUnit.DAYS);

        requestBuilder.cacheControl(cacheBuilder.build());


        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        String requestSummary = "url= " + url + " params= " + readRequestBody(request);
        // The body is read again for the log, with "=" turned into ":" and "&" into a line break.
        // For example, "a=1&b=2" logs as "a:1" and "b:2" on separate lines.
        AppUtils.logMessage(AppUtils.LogLevel.e, "CallAddr " + serviceType, "url= " + url + " params=" + readRequestBody(request).replace("=", ":").replace("&", "\n"));

        try {
            // The call runs synchronously, which is allowed because doInBackground runs off the
            // main thread.
            Response response = okHttpClient.newCall(request).execute();
            // The response token is stored before the status check, so it is kept whatever
            // isSuccessful() returns.
            TCY.responseToken = response.header("token");
            // When isSuccessful() is false, responseBody holds response.toString() rather than the
            // body().string() result.
            if (!response.isSuccessful()) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "statues code", " !response.isSuccessful() " +response.code());
                responseBody = response.toString();
                // The body is never read on this path, so the response is closed here.
                response.close();
                AppUtils.logMessage(AppUtils.LogLevel.e, "statues code", " response.code() == 200 " + response.code());
                if (!responseBody.equals("") && !responseBody.equals("null"))
                    responseBody.length();

            } else {
                // string() reads the whole body and closes it.
                responseBody = response.body().string();
                AppUtils.logMessage(AppUtils.LogLevel.e, "statues code", " !response.isSuccessful() else " +response.code());

            }
        }catch (UnknownHostException ex){
            // UnknownHostException is an IOException and is caught first. Every catch below leaves
            // the same state: an empty response token, a broadcast, and "problem".
            TCY.responseToken = "";
            ex.printStackTrace();

            Intent intent = new Intent();
            intent.setAction("Please check your internet connection.");
            context.sendBroadcast(intent);

            responseBody = "problem";
        } catch (IOException ex) {
            TCY.responseToken = "";
            ex.printStackTrace();

            Intent intent = new Intent();
            intent.setAction("Please check your internet connection.");
            context.sendBroadcast(intent);

            responseBody = "problem";
        }catch (Exception ex){
            TCY.responseToken = "";
            ex.printStackTrace();
            // Both branches send the same broadcast, so every exception type reaches the
            // fragment's receiver in the same way.
            if(ex instanceof TimeoutException) {
                Intent intent = new Intent();
                intent.setAction("Please check your internet connection.");
                context.sendBroadcast(intent);
            }
            else{
                Intent intent = new Intent();
                intent.setAction("Please check your internet connection.");
                context.sendBroadcast(intent);
            }
            responseBody = "problem";
        }

        return responseBody;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. For example, "[1]" gives
     * true and "ok" gives false.
     */
    public boolean isValidJson(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException ex) {
            try {
                new JSONArray(str);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        AppUtils.logMessage(AppUtils.LogLevel.e, "CallAddr", "service_type= " + serviceType + " result= " + message);
        // For example, "problem" delivers nothing. An empty reply fails the JSON test, but it is
        // still delivered when the token check passes, and the fragment then shows its "Something
        // went wrong" layer. Both branches apply the same token check, so JSON validity only
        // changes the logging.
        if(responseBody != null) {
            if (listener != null) {
                if (!responseBody.equalsIgnoreCase("problem")) {
                    if (!responseBody.trim().equals("") && isValidJson(responseBody)) {
                        if (AppUtils.isValidEncryption(context, TCY.requestToken, TCY.responseToken)) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "enc=", "=true");
                            listener.onResult(message, serviceType);
                        } else {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "enc=", "=false");
                            listener.onResult("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType);
                        }
                    } else {
                        if (AppUtils.isValidEncryption(context, TCY.requestToken, TCY.responseToken)) {
                            listener.onResult(message, serviceType);
                        } else {
                            listener.onResult("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Required by the ResultCallback interface, and has no effect.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {

    }
}
