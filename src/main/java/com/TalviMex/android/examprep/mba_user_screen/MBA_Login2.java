/*
 * Second step of a sign-in flow: the username and a message arrive from the previous screen, the
 * user types a password, and a form post goes to the login service. The response comes back
 * through onResult, which saves the profile fields to preferences, replaces the single stored row
 * in the user_detail table, then opens either the OTP screen or the dashboard and finishes. A
 * connectivity broadcast receiver, registered in onResume and removed in onPause, offers a retry
 * of the same login while the action field is 1. The forgot-password link opens a dialog whose
 * reset callback moves on to the OTP screen.
 */
package com.TalviMex.android.examprep.mba_user_screen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.newotp.ForgotPasswordDialog;
import com.TalviMex.android.examprep.newotp.New_OTP_Screen;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MBA_Login2 extends AppCompatActivity implements View.OnClickListener, ResultCallback, ForgotPasswordDialog.ResetCallback {
    TextView messageText, mbaText,forgotPasswordText;
    RelativeLayout parentLayout;
    EditText passwordField;
    Button signUpButton;
    /**
     * Kept as a field, not a local, so that onResult can attach the exact request that was sent to
     * its crash reports.
     */
    FormBody.Builder requestParams;
    /**
     * Only read by the FORGOT_PASSWORD branch, which closes it only if it is non-null and still
     * showing.
     */
    AlertDialog dialog;
    private String username;
    private DatabaseHelper dbHelper;
    private String message;
    /**
     * Tells the connectivity receiver what to do: 1, set by the sign-up button, shows a retry
     * snackbar; 3 shows a toast.
     */
    private int action;
    private ServiceCallTask loginTask;
    private String gcmToken;
    /**
     * The trimmed password from the latest attempt, saved so onResult can write it to preferences
     * and the database once the server accepts it.
     */
    private String password;

    /**
     * These promotion and maintenance values are filled from the login response and only forwarded
     * as extras to the dashboard; each one is reset to empty or 0 when its flag key is absent.
     */
    String promotionLink="";
    String promotionImage="";
    String maintenanceMessage="";
    String promotionTitle="";
    String maintenanceTitle="";
    int promotion, maintenance;
    /**
     * When true, a verified login finishes this screen without opening the dashboard, so control
     * goes back to whatever started it; it is also passed on to the OTP screen.
     */
    boolean saveBack=false;
    /**
     * Passed through unchanged to the dashboard under the same extra name.
     */
    int lastActivity=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mba_login2);
        // Both extras are optional; without them the fields keep their defaults of false and 0.
        if(getIntent().hasExtra("save_back")){
            saveBack = getIntent().getExtras().getBoolean("save_back",false);
        }
        if(getIntent().hasExtra("lastActivity")){
             lastActivity = getIntent().getExtras().getInt("lastActivity");
        }
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        dbHelper = AppUtils.getDatabase(MBA_Login2.this);
        messageText = (TextView) findViewById(R.id.message_text);
        mbaText = (TextView) findViewById(R.id.mba_text);
        forgotPasswordText = (TextView) findViewById(R.id.text_forgotpass);
        passwordField = (EditText) findViewById(R.id.password);
        signUpButton = (Button) findViewById(R.id.sign_up);
        gcmToken = PrefsHelper.getString(MBA_Login2.this, "gcmToken");

        AppUtils.setTypefaceForView(MBA_Login2.this, mbaText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(MBA_Login2.this, passwordField, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(MBA_Login2.this, forgotPasswordText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(MBA_Login2.this, signUpButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(MBA_Login2.this, messageText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        // The username is fixed for this screen: the user cannot edit it here, and each login
        // attempt sends it as user_name.
        username = getIntent().getExtras().getString("username");
        message = getIntent().getExtras().getString("message");
        messageText.setText(message);
        forgotPasswordText.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch keeps that from crashing the pause.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logMessage(AppUtils.LogLevel.e, "onResume", "called");
        // The filter's action string is the same one the receiver compares against, so only
        // broadcasts sent with that exact action reach it.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        // Puts the cursor straight into the password field, the only input on this screen.
        passwordField.requestFocus();
        TCY.getInstance().logSelectItem("Login");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.sign_up:
                // Set before the attempt so that a connectivity broadcast arriving during the
                // request offers a retry of the login.
                action = 1;
                attemptLogin();
                break;
            case R.id.text_forgotpass:
                new ForgotPasswordDialog(MBA_Login2.this, MBA_Login2.this).showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResetRequested(String mobileEmailValue,String isd_code,String user_id) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Login ", "getMobileEmailValue value=" + mobileEmailValue+" isd_code= "+isd_code+ " user_id "+user_id);
        // The dialog is reached through a static field on ForgotPasswordDialog, since this
        // callback gets no reference to it.
        ForgotPasswordDialog.dialog.dismiss();
        startActivity(new Intent(MBA_Login2.this, New_OTP_Screen.class).putExtra("value",mobileEmailValue).putExtra("isd_code", isd_code).putExtra("user_id",user_id));

    }

    @Override
    public void onResult(String str, AppUtils.ApiRequestType apiCode) {
        // An empty response is handled the same way for every request type: a generic snackbar and
        // the progress indicator dismissed.
        if (str.isEmpty()) {
            AppUtils.showSuccessSnackbar(parentLayout, "Something went wrong. Please try later.");
            AppUtils.dismissProgress();
        } else {
            switch (apiCode) {
                case LOGIN_SERVICE:
                    AppUtils.dismissProgress();
                    try {
                        JSONObject jsonResponse = new JSONObject(str);
                        // Set as soon as the body parses as JSON, before success is checked, so a
                        // rejected login sets it too.
                        AppConstants.isGuestMode = true;
                        // On failure the server message may contain HTML; Html.fromHtml turns it
                        // into plain text for the snackbar, using the flagged overload on API 24
                        // and up and the older one below.
                        if (jsonResponse.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonResponse.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {

                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonResponse.getString("message")));
                            }



                        } else {



                            // Only module_type "1" goes on to save the session; any other value
                            // saves nothing and leaves this screen open.
                            if (jsonResponse.getString("module_type").equalsIgnoreCase("1")) {
                                if(jsonResponse.has("user_id")) {
                                  PrefsHelper.putString(this, "cms_id", jsonResponse.getString("user_id"));
                                }

                                if(jsonResponse.has("beta_id")) {
                                    PrefsHelper.putString(this, "beta_id", jsonResponse.getString("beta_id"));
                                }
                                if(jsonResponse.has("show_maintenance")) {
                                    // Any value other than 1 counts as off: for example,
                                    // show_maintenance 2 gives maintenance 0, but
                                    // maintenance_message is still read.
                                    if (jsonResponse.getInt("show_maintenance") == 1) {
                                        maintenance = 1;
                                    } else {
                                        maintenance = 0;
                                    }
                                    maintenanceMessage= jsonResponse.getString("maintenance_message");
                                    if(jsonResponse.has("maintenance_title")){
                                        maintenanceTitle= jsonResponse.getString("maintenance_title");
                                    }
                                }
                                else
                                {
                                    maintenance = 0;
                                    maintenanceMessage= "";
                                    maintenanceTitle= "";
                                }

                                if(jsonResponse.has("show_promotional")){
                                    if (jsonResponse.getInt("show_promotional") == 1) {
                                        promotion = 1;
                                    } else {
                                        promotion = 0;
                                    }
                                    promotionLink= jsonResponse.getString("promotion_link");
                                    promotionImage= jsonResponse.getString("promotion_image");
                                    if(jsonResponse.has("promotion_title")){
                                        promotionTitle= jsonResponse.getString("promotion_title");
                                    }

                                }
                                else
                                {
                                    promotionLink= "";
                                    promotion = 0;
                                    promotionImage= "";
                                    promotionTitle= "";
                                }

                                // getString and getInt throw JSONException when a key is missing,
                                // so a response without any of these fields stops here and falls
                                // into the crash-report catch before anything is written to the
                                // database.
                                PrefsHelper.putString(MBA_Login2.this, "user_id", jsonResponse.getString("user_id"));
                                PrefsHelper.putString(MBA_Login2.this, "user_profile_img", jsonResponse.getString("profile_pic"));
                                PrefsHelper.putString(MBA_Login2.this, "name_of_user", jsonResponse.getString("name"));
                                PrefsHelper.putString(MBA_Login2.this, "email", jsonResponse.getString("email"));
                                String mobile_num = jsonResponse.getString("phone");
                                // A phone of "0" or "" is stored as an empty string, so later
                                // readers of mobile_num only need to check for empty.
                                if (mobile_num != null && !mobile_num.equalsIgnoreCase("0") && !mobile_num.equalsIgnoreCase("")) {

                                    PrefsHelper.putString(MBA_Login2.this, "mobile_num", mobile_num);
                                } else {
                                    PrefsHelper.putString(MBA_Login2.this, "mobile_num", "");
                                }
                                PrefsHelper.putInt(MBA_Login2.this, "jsoncount_for_db", jsonResponse.getInt("jsoncount"));
                                PrefsHelper.putString(MBA_Login2.this, "update_cats_in_db", jsonResponse.getString("update_category"));
                                PrefsHelper.putInt(MBA_Login2.this, "show_refer", jsonResponse.getInt("show_refer"));
                                PrefsHelper.putString(MBA_Login2.this, "image", jsonResponse.getString("image"));
                                PrefsHelper.putString(MBA_Login2.this, "description", jsonResponse.getString("description"));


                                // Deleting every existing row before the insert keeps user_detail
                                // at one row, for the account that logged in most recently.
                                if (dbHelper.countRows("user_detail", null) > 0) {

                                    dbHelper.deleteRows("user_detail", null, null);
                                }
                                PrefsHelper.putString(MBA_Login2.this, "password", password);
                                PrefsHelper.putString(MBA_Login2.this, "user_name", username);
                                ContentValues values = new ContentValues();
                                values.put("user_id", jsonResponse.getString("user_id"));
                                values.put("user_name", username);
                                values.put("password", password);
                                values.put("device_id", AppUtils.getAndroidId(MBA_Login2.this));


                                dbHelper.insertRow("user_detail", values);

                                // mobile_verification 0 sends the user to OTP verification; any
                                // other value marks the mobile as verified and builds the
                                // dashboard intent.
                                if (jsonResponse.getInt("mobile_verification") == 0) {

                                    startActivity(new Intent(MBA_Login2.this, MBA_OTP.class).putExtra("save_back",saveBack));
                                } else {
                                    PrefsHelper.putString(MBA_Login2.this,"mobile_verification","1");

                                    AppUtils.logMessage(AppUtils.LogLevel.e, "bool", "bool= "+PrefsHelper.getBoolean(this,"login_first_tym"));
                                    Intent i=new Intent(MBA_Login2.this,NewDashboard.class);
                                    // first_time reads back the show_refer value saved just above,
                                    // so it is true only when the server sent show_refer 1.
                                    i.putExtra("first_time",PrefsHelper.getInt(MBA_Login2.this,"show_refer")==1);
                                    i.putExtra("promotion",promotion);
                                    i.putExtra("show_gk",1);
                                    i.putExtra("show_tg",1);
                                    i.putExtra("show_ealert",1);
                                    i.putExtra("promotional_link",promotionLink);
                                    i.putExtra("promotion_image",promotionImage);
                                    i.putExtra("promotion_title",promotionTitle);
                                    i.putExtra("maintenance",maintenance);
                                    i.putExtra("maintenance_message",maintenanceMessage);
                                    i.putExtra("maintenance_title",maintenanceTitle);
                                    i.putExtra("lastActivity", lastActivity);

                                    // Cleared before the saveBack check, so it is cleared even
                                    // when the dashboard is not opened.
                                    PrefsHelper.putBoolean(this, "login_first_tym", false);
                                    if(!saveBack) {
                                        startActivity(i);
                                    }


                                }
                                // Runs on both branches, so this screen is removed from the back
                                // stack once the session is saved.
                                finish();
                            }
                        }
                    }catch (JSONException je) {
                        je.printStackTrace();
                        // Parse errors and other failures are both reported with the request and
                        // the raw response; the user sees no message and the screen stays open.
                        AppUtils.reportCrashWithParams(MBA_Login2.this, apiCode, requestParams, str, je);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_Login2.this, apiCode, requestParams, str, e);
                    }
                    break;
                case FORGOT_PASSWORD:
                    // The progress indicator is dismissed only when the dialog is showing;
                    // otherwise it is left as it is.
                    if (dialog != null && dialog.isShowing()) {
                        AppUtils.dismissProgress();
                        dialog.dismiss();
                    }
                    try {
                        JSONObject jsonobject = new JSONObject(str);
                        // Whatever the outcome of the request, the server message is shown in an
                        // info dialog.
                        AppUtils.showSimpleDialog(MBA_Login2.this, "Info", jsonobject.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_Login2.this, apiCode, requestParams, str, e);
                    }
                    // Runs even when parsing fails, so the keyboard is hidden in every case.
                    AppUtils.hideKeyboard(MBA_Login2.this);
                    break;
            }
        }
    }

    // Offers a retry for the login, or a toast, when the connectivity broadcast arrives
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent2) {
            // Compares the action string without case, matching the filter registered in onResume.
            if (intent2.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                if (action == 1) {
                    AppUtils.showRetrySnackbar(parentLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry reruns the full attempt, so it reads the password field
                            // again and sends whatever it holds now.
                            attemptLogin();
                        }
                    });
                } else if (action == 3) {
                    AppUtils.showToast(MBA_Login2.this, "Please check your internet connection.");
                }
            }
        }
    };


    private void attemptLogin() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        try {
            // A password of only spaces trims to empty and gets the warning, with no request sent.
            if(TextUtils.isEmpty(passwordField.getText().toString().trim())){
                AppUtils.showWarningSnackbar(parentLayout, "Please enter password");

            }else {

                AppUtils.hideKeyboard(MBA_Login2.this);
                // A new builder on each attempt, so a retry never adds the same fields twice.
                requestParams = new FormBody.Builder();

                //adding params
                requestParams.add("user_name", username);
                requestParams.add("password", passwordField.getText().toString().trim());
                // regId is the token read from preferences in onCreate, not read again on each
                // attempt.
                requestParams.add("regId", gcmToken);
                // Saved at the moment the request is built, so onResult stores the password that
                // was actually sent even if the field changes before the response.
                password = passwordField.getText().toString().trim();

                // Without a network no request is made and the action stays 1, so a later
                // connectivity broadcast can still offer a retry.
                if (ConnectivityChecker.getInstance(MBA_Login2.this).isNetworkAvailable()) {

                    // Saved before the request goes out, so temp_username holds the username even
                    // when the login fails.
                    PrefsHelper.putString(this, "temp_username", username);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Login ", "Temp Username " + PrefsHelper.getString(this, "temp_username"));
                    String URL = AppUtils.getServicesDomain(MBA_Login2.this) + "/app/exam_prep_app_upgraded/exam_prep.php/login";
                    // This activity is the callback and LOGIN_SERVICE is the code that onResult
                    // switches on to pick the login branch.
                    loginTask = new ServiceCallTask(MBA_Login2.this, URL, requestParams, AppUtils.ApiRequestType.LOGIN_SERVICE, MBA_Login2.this);
                    // The loading indicator is given the task, and it is dismissed in onResult or
                    // in the connectivity receiver.
                    AppUtils.showLoadingWithTask(MBA_Login2.this, "", loginTask,false);
                    loginTask.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(parentLayout);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

}
