/*
 * Verifies a mobile number with a 4-digit OTP. onCreate reads the stored number and country code,
 * and opens a number-entry dialog when no number is stored. A valid number from the dialog goes to
 * sendVerificationCode, which posts it to the send_code endpoint; on success, onResult stores it
 * as the current number. A completed OtpView calls verifyCode, which posts the code to
 * verify_resend_code; on success, onResult marks the number verified and moves on to NewDashboard.
 * The dialog, the number fields and requestParams are shared fields that the click handlers and
 * onResult all read and update.
 */
package com.TalviMex.android.examprep.mba_user_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.OtpView;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener, the network-result callback and the OTP listener at once, so
 * all three event sources reach the same fields.
 */
public class MBA_OTP extends AppCompatActivity implements View.OnClickListener, ResultCallback, OtpView.OtpListener {
    TextView mbaText, autoVerifyText, resendText, receivedPinText;
    AlertDialog dialog;
    /**
     * enteredMobile is the last number submitted for sending. mobileNumber is the number the
     * verify request posts. countryCode is the ISD prefix read from prefs. savedMobile is reread
     * from prefs on each dialog submit.
     */
    String savedMobile = "", countryCode = "", mobileNumber = "", enteredMobile = "", enteredNumber;
    RelativeLayout parentLayout, dialogLayout;
    /**
     * Comes from the save_back extra; when true, a successful verification finishes this screen
     * without starting the dashboard.
     */
    boolean saveBack = false;
    int lastActivity = 0;
    ServiceCallTask verifyTask;
    ImageView changeNumberIcon;
    OtpView otpView;
    /**
     * Static, so it refers to the EditText of whichever dialog showResendDialog built most
     * recently.
     */
    private static EditText mobileInput;
    TextView mobileText;
    /**
     * Rebuilt for each request and kept in a field so onResult can attach the latest request's
     * parameters to crash reports.
     */
    FormBody.Builder requestParams;
    // Shows the no-internet snackbar on the dialog if it is open, else on the screen
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action string is also the filter key registered in onResume. Any loading
            // progress is dismissed before the snackbar appears.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                AppUtils.showNoInternetSnackbar(dialog != null && dialog.isShowing() ? dialogLayout : parentLayout);
            }
        }
    };

    /**
     * Builds and shows the number-entry dialog. Its button validates the input and calls
     * sendVerificationCode; the server reply is handled in onResult, which closes this dialog on
     * success.
     */
    private void showResendDialog() {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_resendcodenew, null);

        TextView toolbar = mView.findViewById(R.id.toolbar);
        toolbar.setText(getString(R.string.app_name));

        dialogLayout = (RelativeLayout) mView.findViewById(R.id.dialog_parent);

        Button but_mob = (Button) mView.findViewById(R.id.dialog_pos_btn);

        mobileInput = (EditText) mView.findViewById(R.id.entertext);
        // Each text change reinstalls a 10-character length filter on the field.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(10);
                mobileInput.setFilters(filterArray);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mobileNumber.toString().length();

        but_mob.setText("Request OTP");
        but_mob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input is compared with the number stored under mobile_num, so
                // resubmitting the current number is refused with a warning.
                enteredMobile = mobileInput.getText().toString().trim();

                savedMobile = PrefsHelper.getString(MBA_OTP.this, "mobile_num");
                AppUtils.logMessage(AppUtils.LogLevel.e, "mobile number", savedMobile + " " + enteredMobile);
                if (enteredMobile.equalsIgnoreCase(savedMobile)) {
                    AppUtils.hideKeyboard(MBA_OTP.this);
                    AppUtils.showWarningSnackbar(dialogLayout, "Please enter another mobile number");

                } else {
                    // Empty input, or input containing a dot, is rejected before the length check.
                    if (enteredMobile.contains(".") || enteredMobile.equalsIgnoreCase("")) {
                        AppUtils.hideKeyboard(MBA_OTP.this);
                        AppUtils.showWarningSnackbar(dialogLayout, "Please enter valid mobile number");
                    } else {
                        // Only a trimmed length of exactly 10 passes; for example, 9 or 11
                        // characters both get the same warning.
                        if (mobileInput.getText().toString().trim().length() > 10 || mobileInput.getText().toString().trim().length() < 10) {
                            AppUtils.hideKeyboard(MBA_OTP.this);
                            AppUtils.showWarningSnackbar(dialogLayout, "Please enter valid mobile number");
                        } else {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "aa gyi ");

                            enteredNumber = mobileInput.getText().toString();

                            // The country code is whatever onCreate stored, which is +91 on each
                            // launch.
                            countryCode = PrefsHelper.getString(MBA_OTP.this, "country_code");

                            // sendVerificationCode also writes mobile_num itself; the extra copy
                            // under the mobile key is written here after the call returns.
                            sendVerificationCode(countryCode, enteredMobile);
                            PrefsHelper.putString(MBA_OTP.this, "mobile", enteredMobile);
                            AppUtils.hideKeyboard(MBA_OTP.this);
                        }
                    }
                }
            }
        });
        mbuilder.setView(mView);
        dialog = mbuilder.create();
        // Outside taps do not close the dialog. When both enteredMobile and mobileNumber are
        // empty, cancelling it finishes this screen and opens MBA_Login1.
        dialog.setCanceledOnTouchOutside(false);
        if (enteredMobile.isEmpty() && mobileNumber.isEmpty()) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "isbackpressSocialCheck ", " eTextString " + enteredMobile + " mobile " + mobileNumber);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog1) {
                    if (dialog != null) {
                        finish();
                        startActivity(new Intent(MBA_OTP.this, MBA_Login1.class));
                    }
                }
            });
        }
        // The circular reveal API exists only from Lollipop on, so older versions skip the
        // animation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    dialog.show();
                else
                    animateReveal(mView, true, null);
            }
        });
        dialog.show();
    }

    /**
     * Posts user_id, phone and isd_code to send_code. The reply comes back through onResult as
     * SEND_VERIFICATION_CODE. When offline, a snackbar on the main layout is shown and nothing is
     * sent.
     */
    void sendVerificationCode(String isdCode, String enteredNo) {
        AppUtils.hideKeyboard(MBA_OTP.this);
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParams.add("phone", enteredNo);
            requestParams.add("isd_code", isdCode);


            AppUtils.logMessage(AppUtils.LogLevel.e, "url", "url= " + AppUtils.getServicesDomain(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code" + "user_id=" + PrefsHelper.getString(this, "user_id") + "phone=" + enteredNo);
            final ServiceCallTask task = new ServiceCallTask(MBA_OTP.this, AppUtils.getServicesDomain(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code", requestParams, AppUtils.ApiRequestType.SEND_VERIFICATION_CODE, MBA_OTP.this);
            // The loading indicator is tied to the task and is dismissed in onResult.
            AppUtils.showLoadingWithTask(this, "", task, false);
            if (dialog != null && dialog.isShowing()) {

            }
            AppUtils.logMessage(AppUtils.LogLevel.e, "loading", "shown");

            // mobile_num and enteredMobile are updated as soon as the request starts, not when the
            // server accepts it. On success, onResult writes the same value again and copies it
            // into mobileNumber.
            PrefsHelper.putString(MBA_OTP.this, "mobile_num", enteredNo);
            enteredMobile = enteredNo;

            AppUtils.logMessage(AppUtils.LogLevel.e, " eTextString ", " SignUp3 " + enteredNo);

            task.execute();
        } else {
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * With isOpened true, a circle grows from the centre of the reveal view to finalRadius. With
     * false, it shrinks to zero, then dismisses the passed dialog and hides the view, so a
     * non-null dialog is needed only in the closing case.
     */
    public void animateReveal(View mView, boolean isOpened, final AlertDialog dialog) {
        final View reveal = mView.findViewById(R.id.reveal);
        // Width and height are read when the method runs, so the view must already be laid out.
        // For example, 400 by 300 gives sqrt(160000/4 + 90000/4) = sqrt(62500) = 250, half the
        // diagonal.
        int cx = reveal.getWidth();
        int cy = reveal.getHeight();
        // Radius reaching the corners from the view's centre
        float finalRadius = (float) Math.sqrt(cx * cx / 4 + cy * cy / 4);
        int cx1 = cx / 2;
        int cy1 = cy / 2;

        Animator anim;
        if (isOpened) {
            anim = ViewAnimationUtils.createCircularReveal(reveal, cx1, cy1, 0, finalRadius);
            reveal.setVisibility(View.VISIBLE);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(reveal, cx1, cy1, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    reveal.setVisibility(View.INVISIBLE);
                }
            });
        }
        anim.start();
    }

    /**
     * An empty code re-enables the OTP view and shows a warning. Otherwise user_id, mobileNumber,
     * countryCode and the code are posted to verify_resend_code, and the reply arrives in onResult
     * as VERIFY_CODE.
     */
    public void verifyCode(String code) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "verifyUser ", " " + code);
        if (code.length() == 0) {
            AppUtils.showWarningSnackbar(parentLayout, "Please enter the verification code");
            otpView.setEnabled(true);
            otpView.setFocusable(true);
        } else {
            // requestParams is replaced before the connectivity check, so it holds these
            // parameters even when nothing is sent.
            requestParams = new FormBody.Builder();

            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParams.add("phone", mobileNumber);
            requestParams.add("isd_code", countryCode);
            requestParams.add("code", code);

            if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                verifyTask = new ServiceCallTask(MBA_OTP.this, AppUtils.getServicesDomain(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code", requestParams, AppUtils.ApiRequestType.VERIFY_CODE, MBA_OTP.this);
                AppUtils.showLoadingWithTask(this, "", verifyTask, false);
                verifyTask.execute();
            } else {
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Home finishes the screen. resend_pin resends to the stored mobile_num when it is
        // non-empty, and otherwise asks for a number. change_number clears the typed digits and
        // opens the entry dialog.
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.resend_pin:
                if(PrefsHelper.getString(MBA_OTP.this, "mobile_num").length()>0){
                    // Uses the countryCode field loaded in onCreate, not a fresh prefs read.
                    sendVerificationCode(countryCode, PrefsHelper.getString(MBA_OTP.this, "mobile_num"));
                }else{
                    showResendDialog();
                }

                break;
            case R.id.change_number:
                otpView.clear();
                showResendDialog();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mba_otp);
        // The country code is written as +91 on every launch, before it is read back into
        // countryCode below.
        PrefsHelper.putString(MBA_OTP.this, "country_code", "+91");
        // getExtras() cannot be null here because hasExtra returned true.
        if (getIntent().hasExtra("save_back")) {
            saveBack = getIntent().getExtras().getBoolean("save_back", false);
        }
        if (getIntent().hasExtra("lastActivity")) {
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        }
        parentLayout = findViewById(R.id.parent);



        mbaText = findViewById(R.id.mba_text);
        autoVerifyText = findViewById(R.id.text_autoVerify);
        mobileText = findViewById(R.id.mobilenumber_text);
        receivedPinText = findViewById(R.id.received_pin);
        resendText = findViewById(R.id.resend_pin);

        autoVerifyText = findViewById(R.id.text_autoVerify);
        mobileText = findViewById(R.id.mobilenumber_text);
        otpView = findViewById(R.id.code_ver);
        // Registers this activity so onOtpComplete receives the typed code.
        otpView.setCustomInterface(this);


        resendText.setOnClickListener(this);
        changeNumberIcon = findViewById(R.id.change_number);
        changeNumberIcon.setOnClickListener(this);

        mobileNumber = PrefsHelper.getString(MBA_OTP.this, "mobile_num");
        countryCode = PrefsHelper.getString(MBA_OTP.this, "country_code");
        mobileText.setText(countryCode + mobileNumber);

        // With no stored number the dialog opens at once. Because enteredMobile is also still
        // empty, cancelling it leads to MBA_Login1.
        if(mobileNumber.equalsIgnoreCase("")){
            showResendDialog();
        }

        // The OTP view is not focused on start but still takes focus when touched.
        otpView.setFocusable(false);
        otpView.setFocusableInTouchMode(true);


        AppUtils.setTypefaceForView(MBA_OTP.this, mbaText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(MBA_OTP.this, autoVerifyText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(MBA_OTP.this, mobileText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(MBA_OTP.this, receivedPinText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(MBA_OTP.this, resendText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered. The exception is caught
        // and printed, so onPause still completes.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // active only while the screen is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onOtpComplete(String otp) {
        // Only a 4-character code triggers verification; shorter or longer input is ignored.
        if (otp.length() == 4) {
            AppUtils.hideKeyboard(MBA_OTP.this);
            verifyCode(otp);
        }
    }

    /**
     * Handles both request types. An empty reply for either shows a generic warning and dismisses
     * the loading indicator.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.hideKeyboard(MBA_OTP.this);
        if (result.toString().isEmpty()) {
            AppUtils.showWarningSnackbar(parentLayout, "An error occurred! Please try again.");
            AppUtils.dismissProgress();
        } else {
            switch (requestType) {
                case SEND_VERIFICATION_CODE:
                    AppUtils.dismissProgress();
                    try {
                        JSONObject json = new JSONObject(result);
                        // A success value of 0 means the server refused. The message may carry
                        // HTML, which Html.fromHtml renders and string concatenation flattens to
                        // plain text. It is shown on the dialog when the dialog is open, otherwise
                        // on the main layout.
                        if (json.getInt("success") == 0) {
                            if (dialog != null && dialog.isShowing()) {
                                // The two-argument fromHtml exists from API 24; older versions use
                                // the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showWarningSnackbar(dialogLayout, "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showWarningSnackbar(dialogLayout, "" + Html.fromHtml(json.getString("message")));
                                }

                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(json.getString("message")));
                                }

                            }
                        } else {
                            // Accepted: the number becomes mobileNumber, so the next verifyCode
                            // posts it. The dialog closes and the label shows the new country code
                            // and number.
                            PrefsHelper.putString(MBA_OTP.this, "mobile_num", enteredMobile);
                            mobileNumber = enteredMobile;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            mobileText.setText(countryCode + enteredMobile);
                            AppUtils.showSuccessSnackbar(parentLayout, "OTP is re-sent to the registered mobile number.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_OTP.this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_OTP.this, requestType, requestParams, result, e);
                    }
                    AppUtils.hideKeyboard(MBA_OTP.this);
                    break;

                case VERIFY_CODE:
                    AppUtils.dismissProgress();
                    try {
                        // The typed digits are cleared before the reply is parsed, so they are
                        // cleared on both success and refusal.
                        otpView.clear();
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(json.getString("message")));
                            }

                        } else {

                            // Stores the verified flag as "1" and builds the dashboard intent,
                            // forwarding lastActivity. With saveBack set, the screen only
                            // finishes.
                            PrefsHelper.putString(this, "mobile_verification", "1");
                            AppUtils.showToast(MBA_OTP.this, json.getString("message"));
                            Intent i = new Intent(this, NewDashboard.class);
                            i.putExtra("show_gk", 1);
                            i.putExtra("show_tg", 1);
                            i.putExtra("show_ealert", 1);
                            i.putExtra("lastActivity", lastActivity);
                            if (!saveBack)
                                startActivity(i);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(MBA_OTP.this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppUtils.hideKeyboard(MBA_OTP.this);
                    break;
            }
        }
    }
}
