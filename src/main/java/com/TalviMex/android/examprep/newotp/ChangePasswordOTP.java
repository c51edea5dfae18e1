/*
 * Lets the user set a new password for an account picked on LinkingAccountScreen, which passes the
 * picked position plus the full account and logo lists as extras. onCreate shows either the picked
 * account's logo or every entry in the logo list, depending on whether that account's type is 1.
 * The submit button stays disabled until the new-password field has text. A valid submission posts
 * the account's beta_id and the trimmed password to a change-password endpoint, and onResult shows
 * the server message, closing the screen once the user confirms a successful change. A broadcast
 * receiver, active between onResume and onPause, dismisses the progress dialog and warns about
 * connectivity.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import okhttp3.FormBody;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordOTP extends AppCompatActivity implements View.OnClickListener, ResultCallback {
    TextView changePasswordText, autoChangeText;
    Button submitButton;
    LinearLayout scrollLayout;
    RelativeLayout parentLayout;
    /**
     * position indexes accounts, while logos is walked separately by addLogo. Both lists arrive
     * from the launching intent.
     */
    List<AccountItem> accounts;
    List logos;
    int position;
    EditText newPasswordEdit, confirmPasswordEdit;
    /**
     * Kept as a field so the crash report in onResult can include the request that was sent.
     */
    FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_otp);

        // The three extras are expected together, as LinkingAccountScreen sends them. accounts and
        // logos are read only when position is present.
        if (getIntent().hasExtra("position")){
            position = getIntent().getExtras().getInt("position");
            accounts=(List) getIntent().getSerializableExtra("list");
            logos=(List) getIntent().getSerializableExtra("listLogo");
        }

        changePasswordText = findViewById(R.id.text_change_password);
        autoChangeText = findViewById(R.id.text_auto_change);
        scrollLayout = findViewById(R.id.linear_scroll);
        parentLayout = findViewById(R.id.parent);
        newPasswordEdit = findViewById(R.id.change_password_edit);
        confirmPasswordEdit = findViewById(R.id.re_change_password_edit);
        submitButton = findViewById(R.id.dialog_pos_btn);
        submitButton.setOnClickListener(this);
        // Starts disabled; PasswordTextWatcher enables it once the new-password field holds at
        // least one character.
        updateSubmitState(0);

        // Type 1 shows only the picked account's logo and a single-account message. Any other type
        // adds one row per entry in logos and says every related account will be reset.
        if (accounts.get(position).getType() == 1){
            addAccountLogo(position);
        }
        else {
        for (int i =0; i<logos.size();i++) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "change_password_edit ", "position " + position + " listLogo.size() " + logos.size());
            addLogo(i);
        }
        }

        if (accounts.get(position).getType() == 1){
            autoChangeText.setText("This will reset the password of below account.");
        }
        else {
            autoChangeText.setText("This will reset the password for all your TCY related accounts");
        }

        //Set Font style...
        AppUtils.setTypefaceForView(this, changePasswordText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, autoChangeText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, newPasswordEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, confirmPasswordEdit, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, submitButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        // Only the new-password field drives the button state. The confirm field is checked only
        // on submit.
        newPasswordEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    /**
     * Inflating with a null parent means the row's root layout attributes are not applied, and
     * addView gives it the container's default layout params.
     */
    private void addAccountLogo(int position){
        View child = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView logoImg = (ImageView)child.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(accounts.get(position).getLogoUrl()).into(logoImg);
        scrollLayout.addView(child);
    }

    /**
     * Passes the pos-th entry of logos straight to Glide as the image source, one inflated row per
     * call.
     */
    private void addLogo(int pos){
        View child = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView logoImg = (ImageView)child.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(logos.get(pos)).into(logoImg);
        scrollLayout.addView(child);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_pos_btn:
                // Hides the keyboard before any message below is shown.
                AppUtils.hideKeyboard(ChangePasswordOTP.this);

                // Checks stop at the first failure, in this order: new password empty, fewer than
                // 6 trimmed characters, confirm empty, trimmed values differing. For example,
                // "12345" fails the length test, while "abc123" with confirm "abc124" fails the
                // match test and focuses the confirm field.
                if (newPasswordEdit.getText().toString().trim().length()==0) {
                    AppUtils.showSuccessSnackbar(parentLayout, getString(R.string.new_pwd));
                    newPasswordEdit.requestFocus();
                } else if(newPasswordEdit.getText().toString().trim().length()<6) {
                    newPasswordEdit.requestFocus();
                    AppUtils.showSuccessSnackbar(parentLayout, "Password must be at least 6 characters long.");
                } else if (confirmPasswordEdit.getText().toString().trim().length()==0) {
                    confirmPasswordEdit.requestFocus();
                    AppUtils.showSuccessSnackbar(parentLayout, getString(R.string.confirm_pwd));
                }  else if (!newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
                    confirmPasswordEdit.requestFocus();
                    AppUtils.showSuccessSnackbar(parentLayout, "Please check confirmed password");
                } else {
                    // sendPasswordChange repeats this check, so a connection lost in between still
                    // gets the warning instead of a request.
                    if (ConnectivityChecker.getInstance(ChangePasswordOTP.this).isNetworkAvailable()) {
                        sendPasswordChange();
                    }
                    else{
                        AppUtils.showWarningSnackbar(parentLayout,"Please check your internet connection.");
                    }
                }
                break;
        }
    }

    private void sendPasswordChange(){
        AppUtils.hideKeyboard(ChangePasswordOTP.this);
        params = new FormBody.Builder();
        // beta_id identifies the account picked on the previous screen. The password is sent
        // trimmed, the same form the validation compared.
        params.add("beta_id", accounts.get(position).getBetaId());
        params.add("password",newPasswordEdit.getText().toString().trim());
        if (ConnectivityChecker.getInstance(ChangePasswordOTP.this).isNetworkAvailable()) {
            final ServiceCallTask serviceRequest = new ServiceCallTask(ChangePasswordOTP.this, AppUtils.getServicesDomain(ChangePasswordOTP.this) + "/app/common_services/module_forgot_password.php/change_password", params, AppUtils.ApiRequestType.CHANGEPASSWORD, this);
            // The loading dialog is tied to the task, and onResult dismisses it as its first step.
            AppUtils.showLoadingWithTask(ChangePasswordOTP.this, "", serviceRequest, false);
            serviceRequest.execute();
        }else{
            AppUtils.showWarningSnackbar(parentLayout,"Please check your internet connection.");
        }
    }

    @Override
    public void onResult(String data, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        if (data.isEmpty()) {
            AppUtils.showWarningSnackbar(parentLayout, "Something went wrong");
        } else {
            switch (requestType) {
                case CHANGEPASSWORD:
                    try {
                        JSONObject jsonresponse = new JSONObject(data);
                        int success = jsonresponse.getInt("success");
                        // 0 shows the server's message in a simple dialog and keeps the screen
                        // open for another try. Any other value shows the message with HTML
                        // converted to text, and that dialog's button closes the dialog and
                        // finishes the activity.
                        if (success == 0) {
                            AppUtils.showSimpleDialog(ChangePasswordOTP.this, "", jsonresponse.getString("message"));
                        } else {
                            AppUtils.showDialog(ChangePasswordOTP.this, "", "" + Html.fromHtml(jsonresponse.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog reference lives in AppUtils and is checked for
                                    // null before it is dismissed.
                                    if (AppUtils.activeAlertDialog != null) {
                                        AppUtils.activeAlertDialog.dismiss();
                                    }
                                    finish();
                                    return;
                                }
                            }, 1, 0);
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing key is logged and reported with the
                        // request params, and no message is shown to the user.
                        e.printStackTrace();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "ChangePasswordOTP ", "Exception " + e.toString());
                        AppUtils.reportCrashWithParams(ChangePasswordOTP.this,  requestType, params, data, e);

                    }catch (Exception e){
                        // Other exceptions are only logged, not reported.
                        e.printStackTrace();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "ChangePasswordOTP ", "Exception " + e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * 0 disables the button and greys it. Any other value enables it with the submit_buttonstates5
     * background and white text.
     */
    private void updateSubmitState(int visible){
        if (visible ==0){
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.grey_link));
            submitButton.setTextColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.black));
        }
        else{
            submitButton.setEnabled(true);
            submitButton.setBackground(ContextCompat.getDrawable(ChangePasswordOTP.this, R.drawable.submit_buttonstates5));
            submitButton.setTextColor(ContextCompat.getColor(ChangePasswordOTP.this,R.color.white));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver only listens while the screen is
        // in front.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override protected void onPause() {
        super.onPause();
        // unregisterReceiver throws for a receiver that isn't registered, and the catch keeps
        // onPause from crashing then.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any running progress dialog so a request that can't reach the network doesn't
     * leave the screen blocked, then shows the warning.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                AppUtils.showWarningSnackbar(parentLayout, "Please check your internet connection.");
            }
        }
    };

    class PasswordTextWatcher implements android.text.TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so clearing the field disables the button again.
            if (s.length()>0) updateSubmitState(1);
            else updateSubmitState(0);
        }
        @Override public void afterTextChanged(Editable s) {}
    }
}
