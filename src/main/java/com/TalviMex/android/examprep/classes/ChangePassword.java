/*
 * Lets a signed-in user change their password. onClick checks the three input fields against each
 * other and against the password held in preferences, then posts the change through a
 * ServiceCallTask whose reply comes back to onResult. On success the new password is written to
 * both preferences and the local user_detail table, the fields are cleared, and a dialog finishes
 * the screen when tapped. A receiver registered in onResume and removed in onPause listens for the
 * app's no-connection broadcast so a pending progress dialog does not stay open. storedPassword is
 * read once in onCreate and is what every later check compares against.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener, ResultCallback {

    EditText                currentPwd, newPwd, confirmPwd;
    Button                  submitButton;
    /**
     * Kept as a field so onResult can pass the same parameters to the crash report when the reply
     * cannot be parsed.
     */
    FormBody.Builder        requestParams;
    ServiceCallTask         requestTask;
    DatabaseHelper          dbHelper;
    /**
     * Password from preferences, loaded in onCreate; the current-password and new-password checks
     * in onClick both compare against it.
     */
    String                  storedPassword;
    CoordinatorLayout       coordinatorLayout;
    Toolbar                 toolbar;
    LinearLayout            pageLayout;
    TextView errorText;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.change_passwrd);
        pageLayout              = findViewById(R.id.change_pwd_page);
        dbHelper                = AppUtils.getDatabase(this);
        coordinatorLayout       = findViewById(R.id.container);
        toolbar                 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String[]    fields      = {"user_name", "password"};
        Cursor      cursor      = dbHelper.queryCursor("user_detail", fields, null, null);
        cursor.moveToFirst();
        cursor.close();
        // The value used for validation comes from preferences under the key "password", the same
        // key onResult overwrites after a successful change.
        storedPassword          = PrefsHelper.getString(this, "password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        currentPwd              = findViewById(R.id.current_pwd);
        newPwd                  = findViewById(R.id.new_pwd);
        confirmPwd              = findViewById(R.id.cnfrm_pwd);
        submitButton            = findViewById(R.id.submit);
        AppUtils.setTypefaceForView(this, submitButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        errorText=(TextView)findViewById(R.id.texterror);
        AppUtils.setTypefaceForView(this, errorText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(this, newPwd, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(this, currentPwd, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(this, confirmPwd, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        newPwd.setPadding(10, 10, 10,10);
        currentPwd.setPadding(10, 10, 10,10);
        confirmPwd.setPadding(10, 10, 10,10);
        // Only the submit button is wired to this activity's onClick; the three text fields are
        // read there at click time.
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
            case android.R.id.home:
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                AppUtils.hideKeyboard(this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                AppUtils.hideKeyboard(this);
                InputMethodManager imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view               = getCurrentFocus();
                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // CLEAR_TOP with NEW_TASK returns to an existing dashboard and closes the
                // activities stacked above it, including this one.
                Intent intent           = new Intent(ChangePassword.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Both handled items still fall through to the superclass result rather than returning
        // true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The readable message text doubles as the broadcast action, matched without regard to case;
     * on receipt the progress dialog started in onClick is dismissed and the no-internet snackbar
     * shown.
     */
    BroadcastReceiver       networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                AppUtils.showNoInternetSnackbar(pageLayout);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and only printed instead of crashing onPause.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the receiver is only active
        // while the screen is in front.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            AppUtils.hideKeyboard(this);
            AppUtils.logMessage(AppUtils.LogLevel.e, "length", "= " + currentPwd.getText().toString().trim().length());
            // Checks run in a fixed order and only the first failure is reported, with focus moved
            // to the field concerned; an empty current field plus a short new one shows only the
            // current-password message.
            if (currentPwd.getText().toString().trim().length() == 0) {
                currentPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.current_pwd));
            } else if (newPwd.getText().toString().trim().length() == 0) {
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.new_pwd));
                newPwd.requestFocus();
            } else if (newPwd.getText().toString().trim().length() < 6) {
                newPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.pwd_greater_than5));
            } else if (confirmPwd.getText().toString().trim().length() == 0) {
                confirmPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.confirm_pwd));
            } else if (!currentPwd.getText().toString().trim().equals(storedPassword)) {
                currentPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.pwd_not_match));
            } else if (!newPwd.getText().toString().trim().equals(confirmPwd.getText().toString().trim())) {
                confirmPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.new_confirm_does_nt_match));
            } else if (newPwd.getText().toString().trim().equals(storedPassword)) {
                newPwd.requestFocus();
                AppUtils.showSuccessSnackbar(coordinatorLayout, getString(R.string.new_pwd_diff));
            } else {
                AppUtils.hideKeyboard(this);
                // A new builder per submission, so parameters from an earlier attempt are never
                // resent.
                requestParams = new FormBody.Builder();
                requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
                // Sends the stored password as the old one; the check above has already made it
                // equal to what was typed.
                requestParams.add("o_pass", storedPassword);
                requestParams.add("c_pass", newPwd.getText().toString().trim());
                requestParams.add("platform","mobile");
                AppUtils.logMessage(AppUtils.LogLevel.e, "chnge pass", "password change requested");
                // Without a network the request is never built into a task; only the no-internet
                // snackbar appears.
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    requestTask         = new ServiceCallTask(
                            this, AppUtils.getServicesDomain(this)+"/app/exam_prep_app_upgraded/exam_prep.php/change_pass", requestParams,
                            AppUtils.ApiRequestType.CHANGEPASSWORD, this);
                    // The progress dialog is tied to the task and stays up until onResult or the
                    // network receiver dismisses it.
                    AppUtils.showLoadingWithTask(this, "Loading", requestTask, false);
                    requestTask.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(pageLayout);
                }

            }
        }
    }

    @Override
    public void onResult(String jsonResponse, AppUtils.ApiRequestType apiRequestType) {
        // Dismissed first so the progress dialog closes on every path below, including errors.
        AppUtils.dismissProgress();
        // An empty reply means no usable response, so a generic retry message is shown and nothing
        // is parsed.
        if (jsonResponse.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(pageLayout, "An error occurred! Please try again.");
        } else {
            switch (apiRequestType) {
                case CHANGEPASSWORD:
                    // If the activity is already closing, no dialog is shown and nothing is saved.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        JSONObject  object  = new JSONObject(jsonResponse);
                        // Only a success value of exactly 1 counts as success; any other value
                        // shows the server message in an information dialog.
                        if (object.getInt("success") == 1) {
                            String  message = "";

                            View.OnClickListener listener;
                            // API 24 and later need the flag form of Html.fromHtml; appending to
                            // an empty string turns the styled result into plain text.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                message    += Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                                // Dismisses the shared active dialog, then closes this screen, so
                                // the user returns only after acknowledging the message.
                                listener    = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppUtils.activeAlertDialog != null) {
                                            AppUtils.activeAlertDialog.dismiss();
                                        }
                                        finish();
                                    }
                                };
                            } else {
                                message    += Html.fromHtml(object.getString("message"));
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppUtils.activeAlertDialog != null) {
                                            AppUtils.activeAlertDialog.dismiss();
                                        }
                                        finish();
                                    }
                                };
                            }
                            AppUtils.showDialog(this, "", message, listener, 1, 0);
                            // Saved after the dialog is shown but before it can be tapped, so
                            // preferences and the table hold the new password once the screen
                            // finishes.
                            PrefsHelper.putString(this, "password", newPwd.getText().toString().trim());
                            ContentValues values    = new ContentValues();
                            values.put("password", newPwd.getText().toString().trim());
                            // The row is chosen by the user_id stored in preferences, the same id
                            // sent in the request.
                            dbHelper.updateRecords("user_detail", values, "user_id = '" + PrefsHelper.getString(this, "user_id") + "'", null);
                            currentPwd.setText("");
                            newPwd.setText("");
                            confirmPwd.setText("");
                        } else {
                            String message  = "";
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                message    += Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                message    += Html.fromHtml(object.getString("message"));
                            }
                            AppUtils.showDialogWithFlags(this, "Information", message, 1,0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, apiRequestType, requestParams, jsonResponse, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
