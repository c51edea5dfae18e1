/*
 * Collects a subject and a description and posts them as a form to the feedback endpoint, along
 * with the user id, the app version and the platform, then shows the server's message. onClick
 * checks both fields, builds the form, hides the layout and starts a ServiceCallTask. onResult
 * restores the layout and shows either a plain dialog or one whose button closes the screen. The
 * fromBackground flag, taken from the "app_in_bg" extra, decides whether back goes to the previous
 * screen or to NewDashboard. A receiver active between onResume and onPause shows a no-internet
 * snackbar.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class Feedback extends AppCompatActivity implements View.OnClickListener, ResultCallback {
    Button submitButton;
    EditText subjectField;
    EditText descriptionField;
    Toolbar toolbar;
    String subject = "";
    /**
     * Read once from preferences in onCreate and sent with every submission.
     */
    String userId;
    RelativeLayout feedbackLayout;
    /**
     * Defaults to true, so without an "app_in_bg" extra back uses normal navigation.
     */
    boolean fromBackground = true;
    /**
     * Dismisses progress and makes the layout visible again, since onClick hides it during a
     * request, so the snackbar has a shown anchor.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                feedbackLayout.setVisibility(View.VISIBLE);
                AppUtils.showNoInternetSnackbar(feedbackLayout);
            }
        }
    };
    /**
     * Kept as a field so onResult can include the sent parameters in the crash report.
     */
    FormBody.Builder requestBuilder;

    /**
     * Must run after setContentView, and before onCreate sets the submit listener on the button
     * found here.
     */
    private void initViews() {
        submitButton = (Button) findViewById(R.id.submitFeedback);
        AppUtils.setTypefaceForView(this, submitButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        subjectField = (EditText) findViewById(R.id.cfe_subject);
        descriptionField = (EditText) findViewById(R.id.cfe_description);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_pg);
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // When "app_in_bg" was false, back goes to NewDashboard with CLEAR_TOP and NEW_TASK, and
        // this screen finishes.
        if (!fromBackground) {
            Intent intent = new Intent(this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitFeedback:
                if (subjectField.getText().toString().trim().length() == 0) {
                    AppUtils.showSuccessSnackbar(feedbackLayout, getString(R.string.write_subject));
                } else if (descriptionField.getText().toString().trim().length() == 0) {
                    AppUtils.showSuccessSnackbar(feedbackLayout, getString(R.string.desc_views));
                } else {
                    subject = subjectField.getText().toString().trim();
                    String desc = descriptionField.getText().toString().trim();
                    requestBuilder = new FormBody.Builder();
                    requestBuilder.add("user_id", userId);
                    requestBuilder.add("subject", subject);
                    requestBuilder.add("app_name", "SampleApp");
                    // Sent as versionName(versionCode); for example, name 2.1 with code 21 becomes
                    // "2.1(21)".
                    requestBuilder.add("app_version", AppUtils.getPackageInfo(this).versionName + "(" + AppUtils.getPackageInfo(this).versionCode + ")");
                    requestBuilder.add("comment", desc);
                    requestBuilder.add("platform", "android");
                    AppUtils.hideKeyboard(this);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "url", AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback" + "username=" + subject + "app_name= SampleApp" + "app_version= " + AppUtils.getPackageInfo(this).versionName + "(" + AppUtils.getPackageInfo(this).versionCode + ")" + "comment= " + desc);

                    // When offline, only a snackbar is shown and the typed text stays in the
                    // fields.
                    if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                        // Hidden during the request; onResult or the network receiver makes it
                        // visible again.
                        feedbackLayout.setVisibility(View.GONE);
                        ServiceCallTask task = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback", requestBuilder, AppUtils.ApiRequestType.POST_FEEDBACK, this);
                        AppUtils.showLoadingSimple(this, "Posting your feedback...", false);
                        task.execute();
                    } else {
                        AppUtils.showNoInternetSnackbar(feedbackLayout);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initViews();
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("app_in_bg")) {
                    fromBackground = getIntent().getExtras().getBoolean("app_in_bg");
                    FcmMessageHandler.prepare();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        submitButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Feedback");

        userId = PrefsHelper.getString(this, "user_id");
        // While a finger is down on the description field, the parent is asked not to intercept
        // touches, so the field scrolls its own text instead of the parent scrolling. ACTION_UP
        // releases this. Masking with ACTION_MASK removes the pointer-index bits, and returning
        // false lets the EditText still handle the event.
        descriptionField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.cfe_description) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            case R.id.action_home:
                AppUtils.hideKeyboard(this);
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onResult(String response, AppUtils.ApiRequestType requestType) {
        switch (requestType) {
            case POST_FEEDBACK:
                AppUtils.dismissProgress();
                feedbackLayout.setVisibility(View.VISIBLE);
                if (response.toString().isEmpty()) {
                    AppUtils.showSuccessSnackbar(feedbackLayout, "An error occurred! Please try again.");
                } else {
                    try {
                        final JSONObject JOB = new JSONObject(response);
                        // A success of 0 shows the message in a plain dialog and keeps the screen
                        // open for another try. Any other value shows a dialog whose button
                        // dismisses the active dialog and finishes the activity.
                        if (JOB.getInt("success") == 0) {
                            // Prefixing "" turns the Spanned result into plain text, so the markup
                            // is removed and only its text reaches the dialog.
                            AppUtils.showDialogWithFlags(this, "", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(JOB.getString("message"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(JOB.getString("message")), 1, 0);

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showDialog(this, "", "" + Html.fromHtml(JOB.getString("message").toString(), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtils.activeAlertDialog != null) {
                                            AppUtils.activeAlertDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }, 1, 0);
                            } else {
                                AppUtils.showDialog(this, "", "" + Html.fromHtml(JOB.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtils.activeAlertDialog != null) {
                                            AppUtils.activeAlertDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }, 1, 0);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported with the request and raw response. The
                        // layout is already visible, but no message is shown to the user.
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, requestType, requestBuilder, response, e);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }
}
