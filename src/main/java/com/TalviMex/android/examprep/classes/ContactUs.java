/*
 * Lets a signed-in user ask to be contacted. The name and mobile fields are prefilled from stored
 * preferences. onClick validates them and calls submitContact, which posts them with the stored
 * user id and email to the contact-us service through a ServiceCallTask. The reply arrives in
 * onResult, which swaps the form for the server's message. A broadcast receiver, registered in
 * onResume and unregistered in onPause, closes the progress dialog and shows a no-internet
 * snackbar while the screen is in front.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity implements View.OnClickListener, ResultCallback {

    /**
     * These five views are only given the app font in onCreate; their text comes from the layout.
     */
    CustomTextviews emailView1, emailView2, emailView3, phoneView1, phoneView2;
    CustomTextviews noItemText;
    RelativeLayout parentLayout;
    TextView messageText;
    EditText nameField, numberField;
    Button submitButton;
    /**
     * Kept as a field rather than a local so that onResult can attach the exact form that was sent
     * to a crash report when the reply fails to parse.
     */
    FormBody.Builder requestParams;

    /**
     * Builds a form of user_id, contact_name, contact_number and email, then runs the CONTACT_US
     * request with this activity as the ResultCallback. Offline, it only shows a snackbar and
     * sends nothing.
     */
    void submitContact() {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();

            requestParams.add("user_id", PrefsHelper.getString(this,"user_id"));
            // Appending "" turns the Editable into its plain text. The name was already checked as
            // non-blank by onClick.
            requestParams.add("contact_name", nameField.getText() + "");
            requestParams.add("contact_number", numberField.getText() + "");
            requestParams.add("email", PrefsHelper.getString(this, "email"));

            String url = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/contactus";

            ServiceCallTask task = new ServiceCallTask(this, url, requestParams, AppUtils.ApiRequestType.CONTACT_US, this);
            // The loading dialog is handed the task before execute so that the two are tied
            // together while the request runs; onResult or the network receiver dismisses it.
            AppUtils.showLoadingWithTask(this, "", task, false);
            task.execute();

        } else {
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

    @Override
    public void onClick(View view) {

        // Checks run in order and stop at the first failure: blank name (chkMsg1), empty number
        // (chkMsg3), then length. For example, "98765" has length 5 and gets chkMsg8. The number
        // is not trimmed, so spaces count toward its length.
        if (view.getId() == submitButton.getId()) {
            int msgId = 0;
            if (nameField.getText().toString().trim().length() == 0) {
                msgId = R.string.chkMsg1;
                AppUtils.showSuccessSnackbar(parentLayout, getString(msgId));
            } else if (numberField.getText().length() == 0) {
                msgId = R.string.chkMsg3;
                AppUtils.showSuccessSnackbar(parentLayout, getString(msgId));
            } else if (numberField.getText().length() == 10)
            {
                AppUtils.hideKeyboard(this);
                submitContact();

            } else {
                msgId = R.string.chkMsg8;
                AppUtils.showSuccessSnackbar(parentLayout, getString(msgId));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);

        messageText = (TextView) findViewById(R.id.msg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        emailView1 = (CustomTextviews) findViewById(R.id.email_1);
        emailView2 = (CustomTextviews) findViewById(R.id.email_2);
        emailView3 = (CustomTextviews) findViewById(R.id.email_3);
        phoneView1 = (CustomTextviews) findViewById(R.id.phone_1);
        phoneView2 = (CustomTextviews) findViewById(R.id.phone_2);

        emailView1.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        emailView2.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        emailView3.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        phoneView1.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        phoneView2.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);

        noItemText = (CustomTextviews) findViewById(R.id.no_item_text);
        nameField = (EditText) findViewById(R.id.contact_name);
        numberField = (EditText) findViewById(R.id.contact_number);
        // Prefills the fields from values saved under name_of_user and mobile_num so a returning
        // user can submit without typing.
        if ((PrefsHelper.getString(this, "name_of_user") != "")) {
            nameField.setText(PrefsHelper.getString(this, "name_of_user"));
        }if ((PrefsHelper.getString(this, "mobile_num") != "")) {
            numberField.setText(PrefsHelper.getString(this, "mobile_num"));
        }

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up hides the keyboard before going back, then plays a slide-right transition.
                AppUtils.hideKeyboard(this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                // NEW_TASK with CLEAR_TOP brings the dashboard forward and removes the activities
                // above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reacts only to the broadcast whose action equals the no-internet text, ignoring case, so
     * that a pending request's progress dialog is closed.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection."))
            {
                AppUtils.dismissProgress();
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, so the exception is caught
            // and only logged, letting onPause finish.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume to pair with the unregister in onPause, so broadcasts are
        // handled only while this screen is in front.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }
    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {

        // The progress dialog is dismissed before any branch, so it closes whether the reply is
        // empty, parsed or broken.
        AppUtils.dismissProgress();

        if (result.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("success");
                // A success value of 0 hides parentLayout and shows the server's message in
                // noItemText.
                if (status == 0) {

                    parentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(jsonObject.getString("message"));

                } else {
                    // On any non-zero success, the server's message replaces the form: both fields
                    // and the submit button are hidden, so the form cannot be submitted again from
                    // this screen.
                    messageText.setText(jsonObject.getString("message"));
                    messageText.setVisibility(View.VISIBLE);
                    nameField.setVisibility(View.GONE);
                    numberField.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A JSONException, such as a missing success or message key, is reported together
                // with the request type, the sent form and the raw reply.
                AppUtils.reportCrashWithParams(this, type, requestParams, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
