/*
 * Shows a list of exam notifications, fetched from the services domain and rendered as HTML in a
 * WebView. onCreate reads the intent extras, storing the main category id and name in preferences
 * when extra_data is present, then finds the views and calls loadAlerts. loadAlerts either starts
 * a ServiceCallTask or swaps the content for the no-network layer. The task answers through
 * onResult, which passes a non-empty response to showResponse; that reads the JSON envelope and
 * loads its "data" HTML. hasLoadedData decides whether a later loss of connection only shows a
 * snackbar or replaces the whole screen, and appInBackground decides where Back goes.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAlerts extends AppCompatActivity implements ResultCallback, View.OnClickListener {
    private WebView webView;
    public String alertsUrl;
    String recordId;
    TextView tryAgainButton;
    ImageView noNetworkImage, networkImage;
    View networkLayer;
    TextView titleText, messageText;
    LinearLayout parentLayout;
    /**
     * hasLoadedData turns true only after a response with success == 1 has been loaded. expectJson
     * chooses how showResponse reads a response: true means a JSON envelope, false means raw HTML;
     * loadAlerts sets it to true before each request.
     */
    Boolean hasLoadedData = false, expectJson = false;
    ServiceCallTask alertTask;
    FormBody.Builder requestParams;
    /**
     * Defaults to true and is overwritten only when the intent carries extra_data. When it is
     * false, Back and Up open the dashboard with the task cleared instead of simply popping this
     * screen.
     */
    boolean appInBackground = true;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * front. The action it expects is the message text itself, matching the IntentFilter built in
     * onResume, and it is compared ignoring case.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                // Once alerts are on screen, a snackbar keeps them visible. Before that, the
                // loading dialog is dismissed and the content is replaced by the error layer with
                // a Try Again button.
                if (hasLoadedData) {
                    AppUtils.showNoInternetSnackbar(parentLayout);
                } else {
                    AppUtils.dismissLoadingDialog();
                    parentLayout.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                }
            }

        }
    };

    /**
     * In JSON mode only success == 1 changes the WebView; any other value leaves it as it was. For
     * example {"success":1,"data":"<p>Hi</p>"} loads "<p>Hi</p>". A JSONException (a missing key
     * or a non-JSON body) is sent to crash reporting together with the request parameters and the
     * raw response.
     */
    private void showResponse(String response, AppUtils.ApiRequestType requestType) {
        if (expectJson) {
            try {
                JSONObject temp = new JSONObject(response);

                int success = temp.getInt("success");
                if (success == 1) {
                    hasLoadedData = true;
                    // Loading with a base URL lets relative links and resources in the HTML
                    // resolve against that host. A null MIME type makes WebView treat the data as
                    // text/html.
                    webView.loadDataWithBaseURL("http://www.testportal.example/", new JSONObject(response).getString("data"), null, null, "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.reportCrashWithParams(ExamAlerts.this,requestType,requestParams,response,e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            webView.loadDataWithBaseURL("http://www.testportal.example/", response, null, null, "");
    }

    /**
     * A fresh form body is built on each call, so Try Again repeats the same request with the
     * current recordId. Online, the content and error layers are hidden, a loading dialog is
     * shown, and the result arrives in onResult. Offline, it makes the same
     * snackbar-or-error-layer choice as the receiver.
     */
    void loadAlerts() {
        requestParams = new FormBody.Builder();
        alertsUrl = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification";
        requestParams.add("rid", recordId);
        AppUtils.logMessage(AppUtils.LogLevel.e, "rid", recordId);
        expectJson = true;
        webView.getSettings().setBuiltInZoomControls(true);
        if (ConnectivityChecker.getInstance(ExamAlerts.this).isNetworkAvailable()) {
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            AppUtils.showLoadingSimple(ExamAlerts.this, null, false);
            alertTask = new ServiceCallTask(ExamAlerts.this, alertsUrl, requestParams, AppUtils.ApiRequestType.GET_EXAM_ALERT_INFO, this);
            alertTask.execute();
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "null");
            if (hasLoadedData) {
                AppUtils.showNoInternetSnackbar(parentLayout);
            } else {
                parentLayout.setVisibility(View.GONE);

                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
            }
        }
    }


    @Override
    public void onBackPressed() {
        // appInBackground is false only when a notification-style launch (one with extra_data)
        // says the app was not already running, so there is no screen underneath to return to.
        if (!appInBackground) {
            Intent i = new Intent(ExamAlerts.this, NewDashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();

        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tryAgainButton.getId()) {
            loadAlerts();
        }
    }

    /**
     * The extras block is wrapped in a try, so missing or mistyped extras are logged and creation
     * goes on. came_from_notifications == 1 triggers FcmMessageHandler.prepare().
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Intent i = getIntent();
            if (i.getExtras() != null) {
                boolean ischallenge = i.getExtras().getBoolean("ischallenge");
                recordId = getIntent().getExtras().getString("rid");
                if (i.getExtras().getString("extra_data") != null) {
                    if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                        FcmMessageHandler.prepare();
                    }
                    appInBackground = getIntent().getExtras().getBoolean("app_in_bg");
                    PrefsHelper.putString(this, "main_cat_id", i.getExtras().getString("pref_id"));
                    PrefsHelper.putString(this, "main_cat_name", i.getExtras().getString("pref_name"));
                    AppUtils.logMessage(AppUtils.LogLevel.e, "data", "ischallenge= " + i.getExtras().getBoolean("ischallenge") + " Pref_id= " + i.getExtras().getString("pref_id") + " Pref_name= " + i.getExtras().getString("pref_name"));
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        setContentView(R.layout.examalert);
        Toolbar exam_alert_header = (Toolbar) findViewById(R.id.exam_alert_header);
        setSupportActionBar(exam_alert_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exam_alert_header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // When the intent has no extras, getExtras() returns null, the call throws, and the fixed
        // fallback title is used instead.
        try {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        } catch (Exception e) {
            getSupportActionBar().setTitle("Exam Notifications");
            e.printStackTrace();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.jobalert);
        // Overwrites the value read in the try block so that recordId is never null; it is "" when
        // the intent has no "rid" extra.
        recordId = getIntent().hasExtra("rid") ? getIntent().getStringExtra("rid") : "";

        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        // Must come after every view lookup, because both branches of loadAlerts change the
        // visibility or text of these views.
        loadAlerts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent i = new Intent(ExamAlerts.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //registering broadcast receiver
        IntentFilter filter = new IntentFilter("Please check your internet connection.");
        registerReceiver(networkReceiver, filter);
    }

    /**
     * The content area is made visible and the progress indicator dismissed before the response is
     * checked, so even an empty response leaves the layout shown with an error snackbar over it.
     */
    @Override
    public void onResult(String response, AppUtils.ApiRequestType apirequestType) {
        parentLayout.setVisibility(View.VISIBLE);
        AppUtils.dismissProgress();
        if (response.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
        } else {

            showResponse(response, apirequestType);
        }
    }
}
