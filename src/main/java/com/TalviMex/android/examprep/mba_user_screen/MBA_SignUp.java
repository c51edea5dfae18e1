/*
 * Collects a new user's name, email, ten-digit mobile number and password, checks them locally,
 * and posts them with device and preference data to a signup endpoint through ServiceCallTask. The
 * click handler runs validateInputs, then an email domain check, then the network request. The
 * reply comes back through onResult, which on success saves the returned user id and credentials
 * to preferences and to a single-row user_detail table before opening MBA_OTP. The save_back and
 * lastActivity extras received at start are passed unchanged to MBA_OTP. A broadcast receiver,
 * registered only between onResume and onPause, dismisses the progress dialog and shows a
 * no-internet notice.
 */
package com.TalviMex.android.examprep.mba_user_screen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MBA_SignUp extends AppCompatActivity implements View.OnClickListener, ResultCallback{
    EditText nameEdit,emailEdit,mobileEdit;
    ShowHidePasswordEditText passwordEdit;
    Button signUpButton;
    RelativeLayout parentLayout;
    /**
     * These are static so the submitted values outlive this instance. onClick fills them just
     * before the request, and onResult reads email from here but rereads mobile and password from
     * the fields.
     */
    public static String name,email,mobile,password,isdCode;
    /**
     * Kept as a field so onResult can attach the exact request parameters to a crash report when
     * the reply can't be parsed.
     */
    FormBody.Builder params;
    ServiceCallTask serviceRequest;
    TextView mbaText;
    private String latLng;
    /**
     * Both come from the launching intent, defaulting to false and 0 when absent, and are
     * forwarded as the same extras to MBA_OTP after a successful signup.
     */
    boolean saveBack = false;
    int lastActivity = 0;
    private DatabaseHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mba_signup);
        dbHelper = AppUtils.getDatabase(this);

        // getExtras() is only called after hasExtra confirms the key, so the bundle exists when it
        // is read.
        if(getIntent().hasExtra("save_back")){
            saveBack = getIntent().getExtras().getBoolean("save_back",false);
        }

        if(getIntent().hasExtra("lastActivity")){
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        }

        parentLayout = findViewById(R.id.parent);
        signUpButton = findViewById(R.id.sign_up);
        mbaText = findViewById(R.id.mba_text);

        nameEdit = findViewById(R.id.name);
        emailEdit = findViewById(R.id.email);
        mobileEdit = findViewById(R.id.mobile);
        passwordEdit = findViewById(R.id.password);

        // Each text change installs a single ten-character LengthFilter, replacing any filters
        // already on the field. validateInputs separately rejects any trimmed length other than
        // 10.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(10);
                mobileEdit.setFilters(filterArray);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Read once at creation, so whatever is stored under lat_lng at that moment is what the
        // signup request sends as latlng.
        latLng=PrefsHelper.getString(MBA_SignUp.this,"lat_lng");

        // Font Set for view...
        AppUtils.setTypefaceForView(this,mbaText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD,Typeface.BOLD);
        AppUtils.setTypefaceForView(this,nameEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI,Typeface.NORMAL);
        AppUtils.setTypefaceForView(this,emailEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI,Typeface.NORMAL);
        AppUtils.setTypefaceForView(this,mobileEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI,Typeface.NORMAL);
        AppUtils.setTypefaceForView(this,passwordEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI,Typeface.NORMAL);
        AppUtils.setTypefaceForView(this,signUpButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI,Typeface.BOLD);

        signUpButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver is only active while the screen is
        // in front. The action is a custom string rather than a system action, so it only fires
        // when the app itself broadcasts it.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
        // Logs the event on every resume, not only the first time the screen is shown.
        TCY.getInstance().logSelectItem("Signup step1");
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // and the catch keeps onPause from crashing in that case.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any running progress dialog so a request that can't reach the network doesn't
     * leave the screen blocked, then shows the no-internet snackbar.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    };


    // Check all input fields
    private boolean validateInputs() {
        // Checks stop at the first failure, in this order: name empty, email empty, email not
        // matching the email_reg pattern, mobile empty, mobile containing a dot, trimmed mobile
        // length not exactly 10, password empty, password under 6 characters. Each failure focuses
        // the field, shows a warning and returns false. For example, mobile "98765" passes the
        // empty and dot checks, then fails the length test with 5, so chkMsg8 is shown.
        if (nameEdit.getText().toString().trim().length()==0) {
            String text = getString(R.string.chkMsg1);
            nameEdit.requestFocus();
            AppUtils.showWarningSnackbar(parentLayout,text);
            return false;
        } else if (emailEdit.getText().toString().trim().length()==0) {
            String text = getString(R.string.chkMsg2);
            emailEdit.requestFocus();
            AppUtils.showWarningSnackbar(parentLayout,text);
            return false;
        } else if (emailEdit.getText().toString().trim().length()!=0) {
            Pattern emailPattern = Pattern.compile(this.getString(R.string.email_reg));

            if(emailPattern.matcher(emailEdit.getText().toString().trim()).matches()){

                // This test uses the untrimmed length. A mobile made only of spaces passes here,
                // then fails the trimmed length test below with chkMsg8 instead of chkMsg3.
                if(mobileEdit.getText().toString().length()==0) {
                    String text = getString(R.string.chkMsg3);
                    mobileEdit.requestFocus();
                    AppUtils.showWarningSnackbar(parentLayout,text);
                    return false;
                }
                else if(mobileEdit.getText().toString().trim().contains(".")){
                    String text = getString(R.string.chkMsg8);
                    mobileEdit.requestFocus();
                    AppUtils.showWarningSnackbar(parentLayout,text);
                    return false;
                }
                else if(mobileEdit.getText().toString().trim().length()<10 || mobileEdit.getText().toString().trim().length()>10) {
                    String text = getString(R.string.chkMsg8);
                    mobileEdit.requestFocus();
                    AppUtils.showWarningSnackbar(parentLayout,text);
                    return false;
                }else if(passwordEdit.getText().toString().length()==0) {
                    String text = getString(R.string.chkMsg4);
                    passwordEdit.requestFocus();
                    AppUtils.showWarningSnackbar(parentLayout,text);
                    return false;
                }else if(passwordEdit.getText().toString().length()<6) {
                    passwordEdit.requestFocus();
                    AppUtils.showWarningSnackbar(parentLayout,"Password should be minimum of 6 characters");
                    return false;
                }
            }else {
                String text = getString(R.string.chkMsg7);
                emailEdit.requestFocus();
                AppUtils.showWarningSnackbar(parentLayout,text);
                return false;
            }
        }
        // Reached only when every check above passed.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sign_up:
                if(validateInputs()) {
                  String emailDomain=emailEdit.getText().toString().trim().split("@")[1];
                    // Signup is refused when the domain equals one fixed name, or starts with that
                    // name followed by a dot. Any other domain continues to the password check.
                    if(!(emailDomain.equals("yopmail") || emailDomain.startsWith("yopmail."))){
                        // This test uses the trimmed length. For example, four characters plus two
                        // trailing spaces pass validateInputs (6 untrimmed) but stop here (4
                        // trimmed).
                        if(passwordEdit.getText().toString().trim().length()<6){
                            AppUtils.showWarningSnackbar(parentLayout,"Password should be minimum of 6 characters.");
                            passwordEdit.requestFocus();
                        }else{
                            email=emailEdit.getText().toString().trim();
                            name=nameEdit.getText().toString().trim();
                            // The ISD code is fixed at +91 for every signup, and onResult stores
                            // the same value as country_code.
                            isdCode="+91";
                            mobile=mobileEdit.getText().toString().trim();
                            // Saved to preferences before the connectivity check, so it is stored
                            // even when the request is never sent.
                            PrefsHelper.putString(MBA_SignUp.this,"mobile",mobile);
                            password=passwordEdit.getText().toString().trim();

                            if (ConnectivityChecker.getInstance(MBA_SignUp.this).isNetworkAvailable()) {

                                params = new FormBody.Builder();
                                params.add("name", name);
                                params.add("email", email);
                                params.add("isd_code", isdCode);
                                params.add("mobile", mobile);
                                params.add("password", password);
                                // Besides the form values, the request carries the Android ID, the
                                // stored id preference as refer_id, the location read in onCreate,
                                // and the stored gcmToken as regId.
                                params.add("device_id", AppUtils.getAndroidId(MBA_SignUp.this));
                                params.add("refer_id", PrefsHelper.getString(MBA_SignUp.this, "id"));
                                params.add("latlng", latLng);
                                params.add("regId", PrefsHelper.getString(MBA_SignUp.this, "gcmToken"));

                                // Stored before any reply arrives, so temp_username holds the
                                // attempted email whether or not signup succeeds.
                                PrefsHelper.putString(MBA_SignUp.this,"temp_username",email);
                                serviceRequest = new ServiceCallTask(MBA_SignUp.this, AppUtils.getServicesDomain(MBA_SignUp.this)+ "/app/exam_prep_app_upgraded/exam_prep.php/signup", params, AppUtils.ApiRequestType.SIGNUP_SERVICE, this);

                                // The loading dialog is tied to the task. onResult dismisses it as
                                // its first step, and the network receiver dismisses it too.
                                AppUtils.showLoadingWithTask(MBA_SignUp.this, "", serviceRequest, false);
                               serviceRequest.execute();

                            } else {
                                AppUtils.showNoInternetSnackbar(parentLayout);
                            }
                        }
                    }else{
                        AppUtils.showWarningSnackbar(parentLayout,"Please enter another email address");
                    }

                  // The break sits inside the if, so a failed validation leaves the switch without
                  // reaching it. With a single case the effect is the same.
                  break;
                }

        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {

        Exception exp;
        // Dismissed before any branching so every reply, including an empty one, clears the
        // dialog.
        AppUtils.dismissProgress();
        if (result.toString().isEmpty()) {
            AppUtils.showWarningSnackbar(parentLayout,"Something went wrong. Please try later.");
        } else {
            // Only SIGNUP_SERVICE replies are handled; a reply for any other request type does
            // nothing beyond the dismiss above.
            switch (requestType) {
                case SIGNUP_SERVICE:
                    try {
                        JSONObject jsonresponse = new JSONObject(result);
                        int success = jsonresponse.getInt("success");
                        // A success value of 0 means the server refused the signup. Its message
                        // may hold HTML, so it is converted to plain text, using the
                        // FROM_HTML_MODE_LEGACY flag on API 24 (N) and later.
                        if (success == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showWarningSnackbar(parentLayout,"" + Html.fromHtml(jsonresponse.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                AppUtils.showWarningSnackbar(parentLayout,"" + Html.fromHtml(jsonresponse.getString("message")));
                            }
                        } else {
                            // getString throws JSONException if user_id is missing, which sends
                            // control to the first catch before anything is saved.
                            String userId = jsonresponse.getString("user_id");
                            PrefsHelper.putString(MBA_SignUp.this, "user_id", userId);
                            PrefsHelper.putString(MBA_SignUp.this, "mobile_num", mobileEdit.getText().toString().trim());
                            PrefsHelper.putString(MBA_SignUp.this, "country_code", "+91");

                            PrefsHelper.putInt(MBA_SignUp.this, "version_key", AppUtils.getVersionCode(MBA_SignUp.this));
                            PrefsHelper.putString(MBA_SignUp.this, "user_name", email);
                            PrefsHelper.putString(MBA_SignUp.this, "email", email);
                            PrefsHelper.putString(MBA_SignUp.this, "password", passwordEdit.getText().toString().trim());


                            // All rows are deleted before the insert, so user_detail holds just
                            // the account from this signup.
                            dbHelper.deleteRows("user_detail", null, null);
                            ContentValues insertValue = new ContentValues();
                            insertValue.put("user_id", jsonresponse.getString("user_id"));
                            insertValue.put("user_name", emailEdit.getText().toString().trim());
                            insertValue.put("password", passwordEdit.getText().toString().trim());
                            insertValue.put("device_id", AppUtils.getAndroidId(MBA_SignUp.this));
                            dbHelper.insertRow("user_detail", insertValue);


                            // The fields were read above for the preferences and the table row, so
                            // they are cleared only after those writes. Clearing them earlier
                            // would store empty mobile and password values.
                            startActivity(new Intent(MBA_SignUp.this, MBA_OTP.class).putExtra("save_back",saveBack).putExtra("lastActivity",lastActivity));
                            nameEdit.setText("");
                            emailEdit.setText("");
                            mobileEdit.setText("");
                            passwordEdit.setText("");

                        }
                    }catch (JSONException e){
                        // Reached on a malformed reply or a missing success or user_id key. The
                        // crash report carries the request params and the raw reply.
                        exp = e;
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_SignUp.this, requestType, params, result, exp);
                        AppUtils.showWarningSnackbar(parentLayout,"Something went wrong. Please try later.");

                    }catch (Exception e){

                        // Any other failure, such as one from the database calls, gets the same
                        // report and warning.
                        exp = e;
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_SignUp.this, requestType, params, result, exp);
                        AppUtils.showWarningSnackbar(parentLayout,"Something went wrong. Please try later.");
                    }
                    break;

            }
        }
    }
}
