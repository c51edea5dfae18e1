/*
 * Shows a dialog where the user requests a password reset by mobile number or by email, validates
 * the entry, posts it to the forgot-password service and hands a successful reply to the caller.
 * showDialog inflates the layout, picks the starting mode from the saved TRACK_OTP_VALUE
 * preference and wires the listeners. Switching modes clears the newly shown field and disables
 * Submit until the text watchers accept the input. Tapping the country code opens CountryPicker,
 * whose choice returns through onCountrySelected. Submit runs stricter checks and calls
 * submitForgotPassword, whose ServiceCallTask answers through onResult. Several views and the
 * dialog sit in static fields, so they refer to the most recently shown instance.
 */
package com.TalviMex.android.examprep.newotp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordDialog implements View.OnClickListener, ResultCallback, CountryPicker.CountryListener {
    private final ResetCallback listener;
    /**
     * Static references assigned in showDialog; snackbars in submitForgotPassword and onResult
     * anchor on dialogParent, whichever instance set it last.
     */
    public static RelativeLayout dialogParent;
    public static RelativeLayout mobileLayout, emailLayout;
    public static RelativeLayout countryCodeLayout;
    public static LinearLayout mobileSection, emailSection;
    private Button submitButton;
    private Context context;
    EditText emailEditText, mobileEditText;
    /**
     * Static as well; onResult checks that it is showing before dismissing the progress indicator.
     */
    public static AlertDialog dialog;
    ImageView mobileIcon, emailIcon;
    TextView countryCodeText, mobileText, emailText, autoVerifyText;
    FormBody.Builder requestParams;
    /**
     * Hold the values of the last submit; onResult reads them after the network reply. An empty
     * isdCode there means the email path was used.
     */
    String isdCode = "", phoneOrEmail = "";

    public ForgotPasswordDialog(ResetCallback loginDialogClickListener, Context context1) {
        this.listener = loginDialogClickListener;
        this.context = context1;
    }

    private void hideKeyboard() {
        // Casts the stored context, so this class must be built with an Activity.
        AppUtils.hideKeyboard((Activity) context);
    }

    /**
     * 0 disables Submit with a grey background and black text; any other value enables it with the
     * drawable background and white text.
     */
    private void setSubmitEnabled(int status) {
        if (status == 0) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            submitButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            submitButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * 0 shows the mobile section and highlights its tab; any other value shows email. Only the
     * newly shown field is emptied. The other keeps its text, and the submit handler uses isShown
     * to decide which field to read.
     */
    private void toggleInputMode(int identifier) {
        EditText editText;
        if (identifier == 0) {
            //show mobile section
            mobileSection.setVisibility(View.VISIBLE);
            emailSection.setVisibility(View.GONE);
            mobileIcon.setImageResource(R.drawable.mobile_white);
            mobileText.setTextColor(ContextCompat.getColor(context, R.color.white));
            mobileLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));
            emailIcon.setImageResource(R.drawable.email_black);
            emailText.setTextColor(ContextCompat.getColor(context, R.color.col444));
            emailLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            editText = mobileEditText;
        } else {
            //show email section
            emailSection.setVisibility(View.VISIBLE);
            mobileSection.setVisibility(View.GONE);
            emailIcon.setImageResource(R.drawable.email_white);
            emailText.setTextColor(ContextCompat.getColor(context, R.color.white));
            emailLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));
            mobileIcon.setImageResource(R.drawable.mobile_black);
            mobileText.setTextColor(ContextCompat.getColor(context, R.color.col444));
            mobileLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            editText = emailEditText;
        }
        editText.setText("");
    }

    /**
     * Sends username and isd_code as a form body; the task reports back to onResult on this object
     * with FORGOT_PASSWORD. Without a network only a warning snackbar appears. requestParams is
     * kept in a field so onResult can attach it to a crash report when parsing fails.
     */
    public void submitForgotPassword(String phoneOrEmail1, String isdCode1) {
        hideKeyboard();
        ConnectivityChecker cc = ConnectivityChecker.getInstance(context);
        boolean isConnected = cc.isNetworkAvailable();
        if (isConnected) {
            requestParams = new FormBody.Builder();
            requestParams.add("username", phoneOrEmail1);
            requestParams.add("isd_code", isdCode1);
            ServiceCallTask serviceCallTask = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/common_services/module_forgot_password.php" + "/forgot_password", requestParams, AppUtils.ApiRequestType.FORGOT_PASSWORD, this);
            // The loading indicator appears before the request starts; onResult dismisses it when
            // the reply arrives while the dialog is showing.
            AppUtils.showLoadingWithTask(context, "", serviceCallTask, false);
            serviceCallTask.execute();
        } else {
            AppUtils.showWarningSnackbar(dialogParent, "Please check your internet connection.");
        }
    }

    /**
     * Circular reveal centred on the reveal view. Show mode grows from 0 to the radius and ignores
     * the dialog argument, which is why showDialog passes null. Hide mode shrinks to 0, then
     * dismisses the given dialog and hides the view.
     */
    public void animateReveal(View view, boolean isShow, AlertDialog dialog) {
        // get the center for the clipping circle
        final View viewReveal = view.findViewById(R.id.reveal);
        int width = viewReveal.getWidth();
        int height = viewReveal.getHeight();
        // Half the view's diagonal, so the circle reaches the corners; e.g. 300x400 gives
        // sqrt(90000/4 + 160000/4) = sqrt(62500) = 250.
        float Radius = (float) Math.sqrt((width * width / 4) + (height * height / 4));
        int left = width / 2;
        int top = height / 2;
        Animator anim;
        if (isShow) {
            anim =
                    ViewAnimationUtils.createCircularReveal(viewReveal, left, top, 0, Radius);
            // Made visible right after the animator is created so the expanding circle is drawn.
            viewReveal.setVisibility(View.VISIBLE);
        } else {
            anim =
                    ViewAnimationUtils.createCircularReveal(viewReveal, left, top, Radius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    viewReveal.setVisibility(View.INVISIBLE);
                }
            });
        }
        anim.start();
    }

    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialogforgotpassword_new_process, null);
        TextView toolbar = rootView.findViewById(R.id.toolbar);
        autoVerifyText = rootView.findViewById(R.id.text_autoVerify);
        toolbar.setText("Retrieve Password");
        dialogParent = rootView.findViewById(R.id.dialog_parent);
        mobileLayout = rootView.findViewById(R.id.relative_mobile);
        emailLayout = rootView.findViewById(R.id.relative_email);
        mobileSection = rootView.findViewById(R.id.linear_show_hide_mobile);
        emailSection = rootView.findViewById(R.id.linear_show_hide_email);
        mobileIcon = rootView.findViewById(R.id.mobile_icon);
        mobileText = rootView.findViewById(R.id.mobile_text);
        emailIcon = rootView.findViewById(R.id.email_icon);
        emailText = rootView.findViewById(R.id.email_text);
        submitButton = rootView.findViewById(R.id.dialog_pos_btn);
        submitButton.setText("Submit");
        // Submit starts disabled; only the text watchers, or a later toggle, change that.
        setSubmitEnabled(0);
        countryCodeLayout = rootView.findViewById(R.id.relative_countryCode);
        countryCodeText = countryCodeLayout.findViewById(R.id.countryCode);
        countryCodeLayout.setOnClickListener(this);
        emailEditText = rootView.findViewById(R.id.eText);
        mobileEditText = rootView.findViewById(R.id.entertext);
        // onResult saves 0 after a successful mobile reset and 1 after an email one, so the dialog
        // reopens in the last used mode; any value other than 0 opens email.
        if (PrefsHelper.getInt(context, "TRACK_OTP_VALUE") == 0) {
            toggleInputMode(0);
        } else {
            toggleInputMode(1);
        }
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches only when the email section is hidden, so tapping the active tab does
                // not clear what was typed.
                if (!emailSection.isShown()) {
                    toggleInputMode(1);
                    setSubmitEnabled(0);
                }
            }
        });
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mobileSection.isShown()) {
                    toggleInputMode(0);
                    setSubmitEnabled(0);
                }
            }
        });
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the current code label on every keystroke. With "+91" Submit is enabled at
                // exactly 10 characters; with any other code at 5 to 15. E.g. code "+44" stays
                // disabled at 4 characters and enables at 5.
                if ((countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10)
                        || !countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && (s.length() > 4 && s.length() <= 15)) {
                    setSubmitEnabled(1);
                } else {
                    setSubmitEnabled(0);
                }
                // The length cap follows the current code: 10 for "+91", 15 otherwise.
                // onCountrySelected clears this field, which fires this watcher, so the cap
                // changes as soon as a new code is picked.
                if (countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(10);
                    mobileEditText.setFilters(fArray);
                } else if (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(15);
                    mobileEditText.setFilters(fArray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tag_json_arry = "afterTextChanged ";
                AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "s " + s.length());
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any character enables Submit; the email format is checked only on submit.
                if (s.length() > 0) {
                    setSubmitEnabled(1);
                } else {
                    setSubmitEnabled(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tag_json_arry = "afterTextChanged ";
                AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "s " + s.length());
            }
        });
        alertDialogBuilder.setView(rootView);
        dialog = alertDialogBuilder.create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Read from the label on every submit, even in email mode; it is cleared only
                // after an email passes validation.
                isdCode = countryCodeText.getText().toString().trim();
                if (mobileSection.isShown()) {
                    String tag_json_arry = "Pos button ";
                    AppUtils.LogLevel logLevel = AppUtils.LogLevel.e;
                    AppUtils.logMessage(logLevel, tag_json_arry, "linear_show_hide_mobile " + mobileSection.isShown());
                    if (mobileEditText.getText().toString().trim().length() <= 0) {
                        AppUtils.showSuccessSnackbar(rootView, "Please enter mobile number");
                        return;
                    } else {
                        if (isdCode.equalsIgnoreCase("+91")) {
                            String tag_json_arry3 = "Pos button ";
                            AppUtils.LogLevel logLevel1 = AppUtils.LogLevel.e;
                            AppUtils.logMessage(logLevel1, tag_json_arry3, "isd_code.equalsIgnoreCase(+91) " + isdCode.equalsIgnoreCase("+91"));
                            // Rechecked here because the watcher only gates the button: "+91"
                            // needs exactly 10 characters after trimming, and other codes need 5
                            // to 15.
                            if (mobileEditText.getText().toString().trim().length() > 10 || mobileEditText.getText().toString().trim().length() < 10) {
                                hideKeyboard();
                                AppUtils.showWarningSnackbar(dialogParent, "Please enter valid mobile number");
                                return;
                            }
                        } else {
                            String tag_json_arry3 = "Pos button ";
                            AppUtils.LogLevel logLevel1 = AppUtils.LogLevel.e;
                            AppUtils.logMessage(logLevel1, tag_json_arry3, "isd_code.equalsIgnoreCase(+91) " + isdCode.equalsIgnoreCase("+91"));
                            if (mobileEditText.getText().toString().trim().length() < 5 || mobileEditText.getText().toString().trim().length() > 15) {
                                hideKeyboard();
                                AppUtils.showWarningSnackbar(dialogParent, "Please enter valid mobile number");
                                return;
                            }
                        }
                        phoneOrEmail = mobileEditText.getText().toString().trim();
                    }

                }
                // Email path: the trimmed text must match Patterns.EMAIL_ADDRESS. Clearing isdCode
                // on a match sends an empty isd_code and tells onResult an email was used.
                if (emailSection.isShown()) {
                    String tag_json_arry1 = "Pos button ";
                    AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry1, "linear_show_hide_email " + emailSection.isShown());
                    if (emailEditText.getText().toString().trim().length() <= 0) {
                        AppUtils.showSuccessSnackbar(rootView, "Please enter email address");
                        return;
                    } else {
                        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()) {
                            AppUtils.showWarningSnackbar(dialogParent, "Please enter valid email address");
                            return;
                        } else {
                            phoneOrEmail = emailEditText.getText().toString().trim();
                            isdCode = "";
                        }
                    }
                }
                // Reached only after the visible section's checks pass.
                submitForgotPassword(phoneOrEmail, isdCode);


            }
        });
        AppUtils.setTypefaceForView(context, autoVerifyText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, mobileText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        AppUtils.setTypefaceForView(context, emailText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        AppUtils.setTypefaceForView(context, countryCodeText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, mobileEditText, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, emailEditText, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, submitButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);


        // createCircularReveal exists from API 21, so older versions skip the animation and call
        // show again. Newer ones start the reveal from onShow, after the window is shown, because
        // the radius comes from the view's size.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dialog.show();
                } else {
                    animateReveal(rootView, true, null);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the country-code row is registered with this listener in showDialog; the picker
        // reports back to this object.
        if (v.getId() == R.id.relative_countryCode) {
            CountryPicker countryPicker = new CountryPicker(this, (Activity) context);
            countryPicker.showDialog();
        }
    }

    @Override
    public void onCountrySelected(String getCountryCode) {
        String tag_json_arry = "MobileEmailCallBack ";
        AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "getCountryCode= " + getCountryCode);
        countryCodeText.setText(getCountryCode);
        mobileEditText.setText("");
        emailEditText.setText("");
        setSubmitEnabled(0);
    }

    @Override
    public void onResult(String results, AppUtils.ApiRequestType type) {
        try {
            if (results.isEmpty() || results.equalsIgnoreCase("problem")) {
                if (dialog != null && dialog.isShowing()) {
                    AppUtils.dismissProgress();
                }
                AppUtils.showWarningSnackbar(dialogParent, "Please check your internet connection.");
                return;
            }
            switch (type) {
                case FORGOT_PASSWORD:
                    if (dialog != null && dialog.isShowing()) {
                        AppUtils.dismissProgress();
                    }
                    try {
                        JSONObject jObject = new JSONObject(results);
                        int success = jObject.getInt("success");
                        if (success == 1) {
                            // isdCode is empty only after an email submit, so this stores 0 for
                            // mobile and 1 for email.
                            if (!isdCode.equalsIgnoreCase("")) {
                                PrefsHelper.putInt(context, "TRACK_OTP_VALUE", 0);
                            } else {
                                PrefsHelper.putInt(context, "TRACK_OTP_VALUE", 1);
                            }
                            // The dialog itself is not dismissed here; what follows is left to the
                            // ResetCallback.
                            listener.onResetRequested(phoneOrEmail, isdCode, "" + jObject.getInt("user_id"));
                        } else {
                            AppUtils.showWarningSnackbar(dialogParent, jObject.getString("message"));
                        }
                    } catch (JSONException json0) {
                        json0.printStackTrace();
                        String tag_json_arry = "ChangePasswordOTP ";
                        AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "Exception " + json0.toString());
                        AppUtils.reportCrashWithParams(context, type, requestParams, results, json0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String tag_json_arry = "CommonMobileEmailDialog ";
                        AppUtils.logMessage(AppUtils.LogLevel.e, tag_json_arry, "Exception= " + e.toString());
                    }
                    hideKeyboard();

                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Implementers must also provide View.OnClickListener through this interface.
     */
    public interface ResetCallback extends View.OnClickListener {
        void onResetRequested(String dataPhoneOrEmail, String dataCountryCode, String otherData);
    }
}
