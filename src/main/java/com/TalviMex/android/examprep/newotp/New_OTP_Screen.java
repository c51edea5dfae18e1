/*
 * Runs a code-verification screen for password recovery. It reads a user id, a mobile or email
 * value and an ISD code from the launching intent. For a non-empty ISD code other than +91, it
 * asks PhoneAuthHelper to send a code; otherwise codes go through the server's send_code and
 * verify_resend_code endpoints. A four-character entry calls verifyCode, and server replies return
 * through onResult, where a successful verify routes the returned accounts to ChangePasswordOTP
 * when there is exactly one, or to LinkingAccountScreen otherwise. A phone-auth success is first
 * confirmed with the server through mobile_verify_fcm, and ForgotPasswordDialog can replace the
 * shared userId, mobileValue and isdCode through onResetRequested.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.OtpView;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import okhttp3.FormBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, ResultCallback, PhoneAuthHelper.PhoneVerificationListener, ForgotPasswordDialog.ResetCallback, OtpView.OtpListener {

    /**
     * Starts empty so the equalsIgnoreCase checks on isdCode in checkFirebaseHit, updateHintText
     * and onClick have a value when the intent lacks the extras; mobileValue and isdCode are also
     * overwritten by onResetRequested and by the onCodeSent callback.
     */
    String userId = "";
    /**
     * Holds the most recent form built by sendVerificationCode or verifyCode, which onResult
     * passes to crash reports; verifyMobileFcm builds its own local form and leaves this field
     * unchanged.
     */
    FormBody.Builder requestParams;
    String mobileValue = "";
    String isdCode = "";
    /**
     * Cleared and refilled on every successful verify response, then passed to the next screen as
     * a Serializable extra, which works because the runtime type is ArrayList.
     */
    List<AccountItem> accountList = new ArrayList<>();
    TextView mobileNumberText, otpText, autoVerifyText, didNotText, emailMobileText;
    Button resendButton;
    /**
     * Raw list of logo image strings, replaced with a new ArrayList each time a successful
     * response is parsed.
     */
    List logoUrls;
    EditText codeEditText;
    ImageView changeNumberView;
    /**
     * Keeps the verify task started by verifyCode so it can also be handed to the loading
     * indicator.
     */
    ServiceCallTask apiTask;
    RelativeLayout parentLayout;
    /**
     * Created in onCreate with this activity as both the context and the
     * PhoneVerificationListener, before checkFirebaseHit first uses it.
     */
    PhoneAuthHelper otpHelper;

    /**
     * Registered in onResume with a filter whose action is the same string it compares against,
     * and unregistered in onPause, so it only reacts while this screen is in the foreground.
     */
    BroadcastReceiver internetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

                // The dialog state is read through static fields of ForgotPasswordDialog; when the
                // dialog is open, the warning is shown inside it as well as on this screen.
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {

                    AppUtils.dismissProgress();
                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Please check your internet connection.");
                }
                // Progress is dismissed whether or not the dialog is open, then the no-internet
                // snackbar always goes to this screen's own layout.
                AppUtils.dismissProgress();

                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);

        // All three extras must be present; if any is missing, none is read, the fields stay
        // empty, and updateHintText shows the email label with an empty value.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("value") && getIntent().hasExtra("isd_code")) {
            userId = getIntent().getExtras().getString("user_id");
            mobileValue = getIntent().getExtras().getString("value");
            isdCode = getIntent().getExtras().getString("isd_code");
        }

        otpHelper = new PhoneAuthHelper(this, this);

        parentLayout = findViewById(R.id.parent);

        otpText = findViewById(R.id.text_otp);
        autoVerifyText = findViewById(R.id.text_autoVerify);
        emailMobileText = findViewById(R.id.text_email_mobile);
        didNotText = findViewById(R.id.didnot_text);
        mobileNumberText = findViewById(R.id.mobilenumber_text);
        codeEditText = findViewById(R.id.code_ver);

        // Focus is requested here so the user can type at once, although onResume later hides the
        // keyboard.
        codeEditText.setPadding(5, 5, 5, 5);
        codeEditText.requestFocus();
        // Verification starts as soon as the field holds exactly four characters; clearing the
        // field with setText("") elsewhere fires this watcher again with length 0, which does
        // nothing.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {

                AppUtils.logMessage(AppUtils.LogLevel.e, " onTextChanged ", "count " + count + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);
                if (charSequence.length() == 4) {
                    // The code sent is re-read from the field and trimmed, while the length check
                    // uses the changed sequence itself.
                    String s = codeEditText.getText().toString().trim();
                    AppUtils.hideKeyboard(New_OTP_Screen.this);
                    verifyCode(s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        resendButton = findViewById(R.id.resend_pin);
        resendButton.setOnClickListener(this);
        changeNumberView = findViewById(R.id.change_number);
        changeNumberView.setOnClickListener(this);

        // Sets the label and displayed number from the intent values before any code is requested.
        updateHintText();
        // For example, with isdCode "+44" a code is requested as soon as the screen opens; with
        // "+91" or an empty code nothing is sent here and the resend button is the way to request
        // one.
        checkFirebaseHit();

        AppUtils.setTypefaceForView(this, otpText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, autoVerifyText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, emailMobileText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, mobileNumberText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, didNotText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, codeEditText, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, resendButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

    }

    /**
     * With isdCode "+1", this calls sendCode("+1", mobileValue) and shows a loading view, which
     * onPhoneVerificationResult later dismisses; with "+91" or "" it only logs.
     */
    private void checkFirebaseHit() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "checkFirebaseHitOrNot ", "isd_code " + isdCode + " value=" + mobileValue);
        // Non-Indian numbers are verified through Firebase phone auth
        if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
            otpHelper.sendCode(isdCode, mobileValue);
            AppUtils.showLoadingSimple(this, "", false);
        }
    }

    /**
     * Returns true for every menu item, so all selections are consumed here, but only the home
     * item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the catch keeps a pause without a matching resume from crashing.
        try {
            unregisterReceiver(internetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume to pair with the unregister in onPause.
        registerReceiver(internetReceiver, new IntentFilter("Please check your internet connection."));
        AppUtils.hideKeyboard(this);
    }

    /**
     * Callback path from OtpView that applies the same four-character rule as the text watcher
     * before verifying.
     */
    @Override
    public void onOtpComplete(String code) {
        if (code.length() == 4) {
            AppUtils.hideKeyboard(this);
            verifyCode(code);
        }

    }

    /**
     * Every reply is handled on this screen: an empty result shows a generic warning, and
     * otherwise each case dismisses the progress shown when its task started and then parses the
     * JSON by request type.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.hideKeyboard(this);
        if (result.equalsIgnoreCase("") || result.isEmpty()) {
            AppUtils.showWarningSnackbar(parentLayout, "An error occurred! Please try again.");
            AppUtils.dismissProgress();
        } else {
            switch (requestType) {
                case SEND_VERIFICATION_CODE:
                    if (ForgotPasswordDialog.dialog != null) {
                        if (ForgotPasswordDialog.dialog.isShowing()) {
                        }
                    }
                    AppUtils.dismissProgress();
                    try {
                        // A success value of 0 means the server refused, and its message is shown
                        // after Html.fromHtml strips markup, inside the dialog when it is open and
                        // on this screen otherwise.
                        JSONObject logoResult = new JSONObject(result);
                        if (logoResult.getInt("success") == 0) {
                            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY needs API
                                // 24 (N), so older devices use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "" + Html.fromHtml(logoResult.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "" + Html.fromHtml(logoResult.getString("message")));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(logoResult.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(logoResult.getString("message")));
                                }
                            }

                        } else {
                            // On success, any open dialog is closed and the displayed number is
                            // refreshed from the current fields.
                            if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                                ForgotPasswordDialog.dialog.dismiss();
                            }
                            mobileNumberText.setText(isdCode + mobileValue);
                            AppUtils.showSuccessSnackbar(parentLayout, "Code Resent Successfully");


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or malformed JSON is reported together with the last
                        // request form and the raw result.
                        AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);

                    }
                    break;

                case VERIFY_CODE:
                    AppUtils.dismissProgress();
                    try {
                        // The field is cleared before parsing so the next four-character entry can
                        // trigger verification again.
                        codeEditText.setText("");
                        JSONObject loginResult = new JSONObject(result);
                        if (loginResult.getInt("success") == 0) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(loginResult.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(loginResult.getString("message")));
                            }
                        } else {

                            accountList.clear();
                            // Both the logos and details arrays are required; getJSONArray throws
                            // JSONException when either is absent, which ends the case before any
                            // screen is started.
                            JSONArray logos = loginResult.getJSONArray("logos");
                            logoUrls = new ArrayList<>();
                            for (int i = 0; i < logos.length(); i++) {
                                JSONObject logo = logos.getJSONObject(i);
                                logoUrls.add(logo.getString("image"));
                            }

                            JSONArray list = loginResult.getJSONArray("details");
                            for (int i = 0; i < list.length(); i++) {


                                AccountItem item = new AccountItem();
                                JSONObject object = list.getJSONObject(i);
                                item.setUsername(object.getString("username"));
                                item.setName(object.getString("name"));
                                item.setLogo(object.getString("logo"));
                                item.setBetaId(object.getString("beta_id"));
                                // The paid value is read as an int, so a non-numeric value throws
                                // JSONException and skips navigation.
                                item.setPaid(object.getInt("paid"));

                                accountList.add(item);
                            }
                            // With exactly one entry in details, ChangePasswordOTP opens at
                            // position 0; with zero entries or two or more, LinkingAccountScreen
                            // receives the whole list and the mobile value.
                            if (list.length() == 1) {
                                startActivity(new Intent(this, ChangePasswordOTP.class).putExtra("position", 0).putExtra("list", (Serializable) accountList).putExtra("listLogo", (Serializable) logoUrls));

                            } else {
                                startActivity(new Intent(this, LinkingAccountScreen.class).putExtra("value", mobileValue).putExtra("list", (Serializable) accountList).putExtra("listLogo", (Serializable) logoUrls));
                            }
                            // Closing this screen after starting the next one keeps the back
                            // button from returning to code entry.
                            finish();


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);

                    } catch (Exception e) {
                        // Non-JSON exceptions here are only printed, not sent to the crash report.
                        e.printStackTrace();

                    }
                    break;
                // The reply to mobile_verify_fcm is parsed and routed the same way as VERIFY_CODE;
                // the code field was already cleared in onPhoneVerificationResult.
                case MOBILE_VERIFY_FCM:
                    AppUtils.dismissProgress();
                    try {
                        JSONObject loginResult = new JSONObject(result);
                        if (loginResult.getInt("success") == 0) {
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(loginResult.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(loginResult.getString("message")));
                                }
                            }
                        } else {
                            accountList.clear();
                            JSONArray logos = loginResult.getJSONArray("logos");
                            logoUrls = new ArrayList<>();
                            for (int i = 0; i < logos.length(); i++) {
                                JSONObject logo = logos.getJSONObject(i);
                                logoUrls.add(logo.getString("image"));
                            }

                            JSONArray list = loginResult.getJSONArray("details");
                            for (int i = 0; i < list.length(); i++) {


                                AccountItem item = new AccountItem();
                                JSONObject object = list.getJSONObject(i);
                                item.setUsername(object.getString("username"));
                                item.setName(object.getString("name"));
                                item.setLogo(object.getString("logo"));
                                item.setBetaId(object.getString("beta_id"));
                                item.setPaid(object.getInt("paid"));

                                accountList.add(item);
                            }
                            if (list.length() == 1) {
                                startActivity(new Intent(this, ChangePasswordOTP.class).putExtra("position", 0).putExtra("list", (Serializable) accountList).putExtra("listLogo", (Serializable) logoUrls));

                            } else {
                                startActivity(new Intent(this, LinkingAccountScreen.class).putExtra("value", mobileValue).putExtra("list", (Serializable) accountList).putExtra("listLogo", (Serializable) logoUrls));
                            }
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // An unknown request type returns early and skips the final hideKeyboard,
                    // which was already called on entry.
                    return;
            }
            AppUtils.hideKeyboard(this);
        }
    }

    /**
     * Called by the resend button when isdCode is +91 or empty, and its reply is handled as
     * SEND_VERIFICATION_CODE; the form is built only when the network is available, so
     * requestParams keeps its previous value when offline.
     */
    void sendVerificationCode() {
        AppUtils.hideKeyboard(this);
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", mobileValue);
            requestParams.add("isd_code", isdCode);


            ServiceCallTask sendCodeTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/common_services/module_forgot_password.php/send_code", requestParams, AppUtils.ApiRequestType.SEND_VERIFICATION_CODE, this);

            // The loading view is shown with the task before execute, so it is visible before
            // onResult dismisses it.
            AppUtils.showLoadingWithTask(this, "", sendCodeTask, false);

            sendCodeTask.execute();
        } else {
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * An empty code shows a warning and re-enables the field; otherwise the form posts the mobile
     * value as both phone and username and is stored in requestParams even if the network check
     * then fails.
     */
    public void verifyCode(String code) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "verifyUser ", " " + code.length());

        if (code.length() == 0) {
            AppUtils.showWarningSnackbar(parentLayout, "Please enter the verification code");
            codeEditText.setEnabled(true);
            codeEditText.setFocusable(true);
        } else {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", mobileValue);
            requestParams.add("username", mobileValue);
            requestParams.add("isd_code", isdCode);
            requestParams.add("code", code);

            if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

                // The task is kept in apiTask, and its reply arrives in onResult as VERIFY_CODE.
                apiTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/common_services/module_forgot_password.php/verify_resend_code", requestParams, AppUtils.ApiRequestType.VERIFY_CODE, this);

                AppUtils.showLoadingWithTask(this, "", apiTask, false);

                apiTask.execute();
            } else {
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    /**
     * Called only after phone auth reports success, with uid taken from the message of that
     * callback; the isdCode and phone come from the callback, while user_id and username come from
     * the fields.
     */
    private void verifyMobileFcm(String isdCode, String phone, String uid) {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("user_id", userId);
            params.add("uid", uid);
            params.add("username", mobileValue);
            params.add("mobile", phone);
            params.add("isd_code", isdCode);
            ServiceCallTask validateTheValue = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm", params, AppUtils.ApiRequestType.MOBILE_VERIFY_FCM, this);

            AppUtils.showLoadingWithTask(this, "", validateTheValue, false);

            validateTheValue.execute();
        } else {
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * Progress is dismissed and the code field is cleared on every callback, whatever the outcome.
     */
    @Override
    public void onPhoneVerificationResult(Boolean isSuccess, String message, String isdCode, String mobile) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Mobile Verification ", "getFireBasePhoneVerification(isSuccess,message,mobile)= " + isSuccess + "," + message + " loading.isShown() ");

        if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
            AppUtils.dismissProgress();
        }
        AppUtils.dismissProgress();
        codeEditText.setText("");

        if (isSuccess) {
            // On success, the message string carries the uid that verifyMobileFcm forwards to the
            // server.
            verifyMobileFcm(isdCode, mobile, message);
        } else {

            // On failure, the message selects the snackbar: onCodeSent, onVerificationFailed,
            // failure or connection, with a match that ignores case; any other message shows
            // nothing.
            if (message.equalsIgnoreCase("onCodeSent")) {
                // The helper's own ISD code and number are adopted so later resends and verifies
                // use the number the code actually went to.
                this.isdCode = isdCode;
                this.mobileValue = mobile;
                mobileNumberText.setText(this.isdCode + this.mobileValue);
                // When the code was requested from the dialog, the success note appears inside it
                // just before the dialog is closed.
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                    AppUtils.showSuccessSnackbar(ForgotPasswordDialog.dialogParent, "Code Sent Successfully");
                    ForgotPasswordDialog.dialog.dismiss();
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "Code Sent Successfully");
                }
            } else if (message.equalsIgnoreCase("onVerificationFailed")) {
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Mobile Number is invalid. Please try again.");
                } else {
                    AppUtils.showWarningSnackbar(parentLayout, "Mobile Number is invalid. Please try again.");
                }
            } else if (message.equalsIgnoreCase("failure")) {
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Code Mismatch");
                } else {
                    AppUtils.showWarningSnackbar(parentLayout, "Code Mismatch");
                }
            } else if (message.equalsIgnoreCase("connection")) {
                if (ForgotPasswordDialog.dialog != null && ForgotPasswordDialog.dialog.isShowing()) {
                    AppUtils.showWarningSnackbar(ForgotPasswordDialog.dialogParent, "Please check your internet connection.");
                } else {
                    AppUtils.showWarningSnackbar(parentLayout, "Please check your internet connection.");
                }
            }
        }
    }

    @Override
    public void onResetRequested(String value, String isd_code, String userId) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isd_code + " user_id " + userId);

        this.mobileValue = value;
        this.isdCode = isd_code;
        this.userId = userId;
        updateHintText();
        checkFirebaseHit();
        // ForgotPasswordDialog.dialog is dereferenced without a null check, so the static dialog
        // must still be set when this callback runs.
        ForgotPasswordDialog.dialog.dismiss();

    }

    private void updateHintText() {
        if (isdCode.equalsIgnoreCase("")) {
            emailMobileText.setText("email address");
        } else {
            emailMobileText.setText("mobile number");
        }

        mobileNumberText.setText(isdCode + mobileValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.resend_pin:
                // Uses the same ISD rule as checkFirebaseHit: a non-empty code other than +91
                // resends through the helper with a loading view, otherwise the server's send_code
                // is used.
                if (!isdCode.equalsIgnoreCase("+91") && !isdCode.equalsIgnoreCase("")) {
                    otpHelper.resendCode(isdCode, mobileValue);
                    AppUtils.showLoadingSimple(this, "", false);
                } else {
                    sendVerificationCode();
                }

                break;

            case R.id.change_number:
                // The entered code is cleared before the dialog opens; the text watcher then sees
                // length 0 and does not verify.
                if (codeEditText.getText().length() > 0) {
                    codeEditText.setText("");
                }
                // The activity is passed as both the context and the ResetCallback, so the new
                // value returns through onResetRequested.
                new ForgotPasswordDialog(this, this).showDialog();
                break;

        }
    }
}
