/*
 * Launch screen that decides where the app goes next. On creation it writes fixed category
 * preferences and checks Google Play services and connectivity, then checkConnectionAndProceed
 * posts to the common URL service. onResult either shows an update prompt, or stores the returned
 * domains and calls navigateToNextScreen. That method picks the slider screen, the dashboard or
 * autoLogin, whose login response, also handled in onResult, can open the login, OTP or dashboard
 * screen and finish this activity. A missing connection at any step shows a retry snackbar that
 * re-enters the same step, and a receiver registered between onResume and onPause can show that
 * snackbar too.
 */
package com.TalviMex.android.examprep;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.mba_user_screen.MBA_OTP;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ServiceCallTask here passes this activity as its callback, so both request types come back
 * through onResult and are told apart by their ApiRequestType.
 */
public class SplashScreen extends AppCompatActivity implements ResultCallback {
    /**
     * Set to 1 only when the login response has show_promotional equal to 1, otherwise 0; it is
     * passed to the dashboard as the promotion extra.
     */
    int promotionEnabled;
    /**
     * Same 1 or 0 rule for show_maintenance, passed to the dashboard as the maintenance extra.
     */
    int maintenanceEnabled;
    /**
     * Push token sent as regId in the login request; autoLogin reads it again from preferences, so
     * the read in onCreate does not decide what is sent.
     */
    String gcmToken;
    /**
     * Rebuilt on each showUpdateDialog call; both of its button handlers dismiss it.
     */
    AlertDialog updateDialog;
    /**
     * Promotion and maintenance texts are forwarded to the dashboard; a title keeps its previous
     * value when the response has the matching show_ key but no title key.
     */
    String promotionLink = "";
    String promotionImage = "";
    String maintenanceMessage = "";
    String promotionTitle = "";
    String maintenanceTitle = "";
    View splashView;
    DatabaseHelper database;
    private String userName = "";
    private String password = "";
    /**
     * Filled only by navigateToNextScreen, so both hold 0 until that method runs.
     */
    private int currentVersionCode;
    private int storedVersionCode;
    /**
     * Form of the most recent request, built by either fetchCommonUrl or autoLogin; onResult hands
     * it to crash reporting for whichever response failed.
     */
    FormBody.Builder requestParams;
    /**
     * version_code from the common URL response, or the installed version when that key is absent,
     * which keeps the update check false.
     */
    int remoteVersionCode;
    /**
     * Set when the update dialog opens the store; onResume re-runs the startup check once and then
     * clears it.
     */
    boolean returnedFromStore = false;


    /**
     * Sets up the view and database, then starts the startup check at once when online, or waits
     * for the user to tap retry when offline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        splashView = findViewById(R.id.splash);
        database = AppUtils.getDatabase(this);
        AppUtils.checkBlacklistedDevice(this);

        // The status bar colour calls exist only from Lollipop on, so older versions keep the
        // default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        // Fixed MBA category values are written on every launch, replacing any stored ones, before
        // any later screen reads them.
        PrefsHelper.putString(this, "main_cat_id", "100000");
        PrefsHelper.putString(this, "cat1_id", "100000");
        PrefsHelper.putString(this, "cat1_name", "MBA Entrance");
        PrefsHelper.putString(this, "main_cat_name", "MBA Entrance");
        PrefsHelper.putInt(this, "cat1_show_gk", 1);
        PrefsHelper.putInt(this, "cat1_show_exam_notification", 1);
        PrefsHelper.putString(this, "cat1_show_tg", "1");

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            // Any exception from the Play services check or from starting the request is
            // swallowed, leaving the splash screen shown.
            try {
                //check for play services
                if (checkPlayServices()) {
                    // The token is read only when Play services are usable and a user_id value is
                    // stored.
                    if (PrefsHelper.getString(this, "user_id") != null) {
                        gcmToken = PrefsHelper.getString(this, "gcmToken");
                    }
                }
                // Runs whatever checkPlayServices returned; if it called finish(), the response is
                // dropped by the isFinishing check in onResult.
                checkConnectionAndProceed();
            } catch (Exception ignored) {
            }
        } else {
            // Offline at launch, nothing is requested until the snackbar's retry is tapped.
            AppUtils.showRetrySnackbar(splashView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnectionAndProceed();
                }
            });
        }

    }

    /**
     * The startup check is re-run after any permission prompt, whether the permission was granted
     * or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.logMessage(AppUtils.LogLevel.e, "requestCode", " " + requestCode);
        checkConnectionAndProceed();
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows
     * Google's error dialog with request code 9000, and any other problem shows a toast and
     * finishes the activity; both failing cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Logs a user in again when their preferences show a verified mobile number. It acts only when
     * user_detail has at least one row; with an empty table nothing is sent and no screen is
     * opened from here. Credentials come from preferences, and the reply is handled by the
     * LOGIN_SERVICE case of onResult.
     */
    private void autoLogin() {
        // check for user info in db
        if (database.countRows("user_detail", null) > 0) {
            // user_detail table has records
            gcmToken = PrefsHelper.getString(this, "gcmToken");
            String[] columns = {"user_name", "password"};
            userName = PrefsHelper.getString(this, "user_name");
            password = PrefsHelper.getString(this, "password");
            Cursor cursor = database.queryCursor("user_detail", columns, null, null);
            cursor.moveToFirst();
            cursor.close();
            requestParams = new FormBody.Builder();
            requestParams.add("user_name", userName);
            requestParams.add("password", password);
            requestParams.add("regId", gcmToken);
            ServiceCallTask serviceCall = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php" + "/login",
                    requestParams, AppUtils.ApiRequestType.LOGIN_SERVICE, this);
            // The request is built before this network check, so the snackbar's retry rebuilds it
            // by calling autoLogin again.
            if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                serviceCall.execute();
            } else {
                AppUtils.showRetrySnackbar(splashView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        autoLogin();
                    }
                });
            }
        }
    }

    /**
     * Uses a fixed absolute URL rather than a stored domain, because this response is what stores
     * domain1 to domain4. Overwriting requestParams means crash reports carry the latest request's
     * params. The host setting "examprep.common_url" points the request elsewhere (the backend
     * stand-in); the fixed URL is its default.
     */
    private void fetchCommonUrl() {
        requestParams = new FormBody.Builder();
        requestParams.add("platform", "android");
        ServiceCallTask serviceCallTask = new ServiceCallTask(this, System.getProperty("examprep.common_url", "https://www.examprep-portal.example/app/common_services/module_common_services.php/common_url"), requestParams, AppUtils.ApiRequestType.COMMON_URL, this);
        serviceCallTask.execute();
    }

    /**
     * Entry point for every retry and re-check. Offline, it shows a retry snackbar that calls back
     * here; online, it sends a new common URL request.
     */
    private void checkConnectionAndProceed() {
        if (!ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            AppUtils.showRetrySnackbar(splashView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnectionAndProceed();
                }
            });
            return;
        }

        final Handler handler = new Handler();
        AppUtils.logMessage(AppUtils.LogLevel.e, "init ", " calling" + currentVersionCode + " " + storedVersionCode);
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            fetchCommonUrl();

        } else {
            // Reached only if the connection drops between the two checks; the recursive call then
            // takes the offline branch and shows the snackbar.
            checkConnectionAndProceed();
        }
    }

    /**
     * Builds a prompt to install a newer version that outside taps and back cannot dismiss, so one
     * of its two buttons must be pressed.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        Button yes = view.findViewById(R.id.update);
        Button no = view.findViewById(R.id.later);
        TextView updateTxt = view.findViewById(R.id.update_txt);

        AppUtils.setTypefaceForView(this, updateTxt, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, yes, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, no, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        builder.setView(view);
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityChecker.getInstance(SplashScreen.this).isNetworkAvailable()) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    AppUtils.logMessage(AppUtils.LogLevel.e, "appPackageName ", appPackageName + "");
                    try {
                        // The market: scheme opens the Play Store app; when no app handles it,
                        // ActivityNotFoundException falls through to the web page for the same
                        // package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        AppUtils.logMessage(AppUtils.LogLevel.e, "reached", "market://details?id=" + appPackageName);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    // Lets onResume restart the startup check when the user comes back from the
                    // store.
                    returnedFromStore = true;
                    updateDialog.dismiss();
                } else {
                    updateDialog.dismiss();
                    // Offline, the re-run check only shows the retry snackbar.
                    checkConnectionAndProceed();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // Later re-runs the common URL request; while the server's version_code stays
                // above the installed one, that response shows this dialog again.
                checkConnectionAndProceed();
            }
        });

        if (updateDialog != null) {
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
        }

    }

    /**
     * Handles a broadcast whose action is the message text itself. The filter in onResume uses the
     * same string, so any intent that is delivered matches the check and shows a retry snackbar.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getAction();

            if (message.equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.showRetrySnackbar(splashView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkConnectionAndProceed();
                    }
                });
                return;
            }
        }
    };

    /**
     * Unregistering throws if the receiver is not registered; the exception is caught and printed
     * so pausing goes on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter("Please check your internet connection."));
        // Resuming restarts the check only after a trip to the store, and the flag is cleared so
        // later resumes do not.
        if (returnedFromStore) {
            checkConnectionAndProceed();
            returnedFromStore = false;
        }
    }

    /**
     * Empty override, so back does not close the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles both request types. Progress is dismissed first, responses are dropped once the
     * activity is finishing, and an empty body shows a generic snackbar with no retry. JSON
     * problems in either case go to crash reporting together with requestParams.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        if (isFinishing()) {
            return;
        }
        AppUtils.logMessage(AppUtils.LogLevel.e, "COMMOM_URL splash", "here " + result + "");
        if (result.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(splashView, "Something went wrong. Please try later.");
            return;
        }
        switch (requestType) {
            case COMMON_URL:
                try {
                    JSONObject object = new JSONObject(result);
                    // success 0 means the server refused; its message is shown and startup stops
                    // here.
                    if (object.getInt("success") == 0) {
                        AppUtils.showSimpleDialog(this, "", object.getString("message"));
                        return;
                    }
                    // Without version_code the remote value equals the installed one, so the
                    // comparison below is false and no update prompt appears.
                    if (object.has("version_code")) {
                        remoteVersionCode = object.getInt("version_code");
                    } else {
                        remoteVersionCode = AppUtils.getVersionCode(SplashScreen.this);
                    }
                    // This is a local variable, so the field of the same name is not set here.
                    // Example: remote 14 with installed 13 shows the update dialog and returns
                    // before the domains are stored, while remote 13 with installed 13 carries on.
                    int currentVersionCode = AppUtils.getVersionCode(this);
                    if (remoteVersionCode > currentVersionCode) {
                        showUpdateDialog();
                        return;
                    }
                    // getString throws when a key is missing. Example: if domain3 is absent,
                    // domain1 and domain2 stay stored, the catch below reports it and navigation
                    // is skipped.
                    PrefsHelper.putString(this, "domain1", object.getString("domain1"));
                    PrefsHelper.putString(this, "domain2", object.getString("domain2"));
                    PrefsHelper.putString(this, "domain3", object.getString("domain3"));
                    PrefsHelper.putString(this, "domain4", object.getString("domain4"));
                    PrefsHelper.putString(this, "wallet_link", object.getString("wallet_link"));
                    AppUtils.logMessage(AppUtils.LogLevel.e, "COMMOM_URL ", "here" + result + " domain1 ");

                    navigateToNextScreen();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, ex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, ex);
                }

                break;
            case LOGIN_SERVICE:

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Set on every parsed login response, before success is checked.
                    AppConstants.isGuestMode = true;

                    if (jsonObject.getInt("success") == 0) {
                        // Rejected credentials open the login screen and fall through to finish();
                        // any other refusal only shows its message and keeps the splash screen.
                        if (jsonObject.getString("message").contains("Invalid username/password") || jsonObject.getString("message").contains("Invalid Argument")) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "SplashScreen", "message = " + jsonObject.getString("message"));
                            Intent i1 = new Intent(this, MBA_Login1.class);
                            startActivity(i1);
                        } else {
                            AppUtils.showSimpleDialog(this, "", jsonObject.getString("message"));
                            return;
                        }

                    } else {
                        // Missing currency keys default to the rupee sign and to type 1.
                        PrefsHelper.putString(this, "currency_symbol", jsonObject.has("currency_symbol") ? jsonObject.getString("currency_symbol") : "₹");
                        PrefsHelper.putInt(this, "currency_type", jsonObject.has("currency_type")?jsonObject.getInt("currency_type"):1);
                        // Responses whose module_type is not "1" stop here, without navigating or
                        // finishing.
                        if (!jsonObject.getString("module_type").equalsIgnoreCase("1")) {
                            return;
                        }
                        if (jsonObject.has("user_id")) {
                            PrefsHelper.putString(this, "cms_id", jsonObject.getString("user_id"));

                        }
                        if (jsonObject.has("beta_id")) {
                            PrefsHelper.putString(this, "beta_id", jsonObject.getString("beta_id"));

                        }
                        // Once show_maintenance is present, maintenance_message must be too, or
                        // getString throws and the whole response goes to crash reporting; the
                        // title stays optional.
                        if (jsonObject.has("show_maintenance")) {
                            if (jsonObject.getInt("show_maintenance") == 1) {
                                maintenanceEnabled = 1;
                            } else {
                                maintenanceEnabled = 0;
                            }
                            maintenanceMessage = jsonObject.getString("maintenance_message");
                            if (jsonObject.has("maintenance_title")) {
                                maintenanceTitle = jsonObject.getString("maintenance_title");
                            }
                        } else {
                            maintenanceEnabled = 0;
                            maintenanceMessage = "";
                            maintenanceTitle = "";
                        }

                        // Same pattern for promotions: promotion_link and promotion_image are
                        // required once show_promotional is present.
                        if (jsonObject.has("show_promotional")) {
                            if (jsonObject.getInt("show_promotional") == 1) {
                                promotionEnabled = 1;
                            } else {
                                promotionEnabled = 0;
                            }
                            promotionLink = jsonObject.getString("promotion_link");
                            promotionImage = jsonObject.getString("promotion_image");
                            if (jsonObject.has("promotion_title")) {
                                promotionTitle = jsonObject.getString("promotion_title");
                            }
                        } else {
                            promotionLink = "";
                            promotionEnabled = 0;
                            promotionImage = "";
                            promotionTitle = "";
                        }

                        // These keys are read unconditionally, so a response missing any of them
                        // stops before navigation and is passed to reportCrashWithParams.
                        PrefsHelper.putString(this, "user_id", jsonObject.getString("user_id"));
                        PrefsHelper.putString(this, "user_profile_img", jsonObject.getString("profile_pic"));
                        PrefsHelper.putString(this, "name_of_user", jsonObject.getString("name"));
                        PrefsHelper.putString(this, "email", jsonObject.getString("email"));
                        String phoneNumber = jsonObject.getString("phone");
                        // A phone value of "0" or an empty one is stored as an empty mobile_num.
                        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("0") && !phoneNumber.equalsIgnoreCase("")) {
                            PrefsHelper.putString(this, "mobile_num", phoneNumber);
                        } else {
                            PrefsHelper.putString(this, "mobile_num", "");
                        }
                        PrefsHelper.putInt(this, "jsoncount_for_db", jsonObject.getInt("jsoncount"));
                        PrefsHelper.putString(this, "update_cats_in_db", jsonObject.getString("update_category"));

                        PrefsHelper.putInt(this, "show_refer", jsonObject.getInt("show_refer"));

                        PrefsHelper.putString(this, "image", jsonObject.getString("image"));
                        PrefsHelper.putString(this, "description", jsonObject.getString("description"));
                        // mobile_verification 0 sends the user to the OTP screen; any other value
                        // stores the verified flag and opens the dashboard.
                        if (jsonObject.getInt("mobile_verification") == 0) {
                            Intent i1 = new Intent(this, MBA_OTP.class);
                            startActivity(i1);
                        } else {
                            PrefsHelper.putString(this, "mobile_verification", "1");
                            boolean x = PrefsHelper.getBoolean(this, "login_first_tym");
                            AppUtils.logMessage(AppUtils.LogLevel.e, "bool", "bool= " + x);
                            Intent i1 = new Intent(this, NewDashboard.class);

                            // first_time mirrors the show_refer value just stored: 1 gives true,
                            // any other value false.
                            if (PrefsHelper.getInt(this, "show_refer") == 1) {
                                i1.putExtra("first_time", true);

                            } else {
                                i1.putExtra("first_time", false);
                            }
                            i1.putExtra("promotion", promotionEnabled);
                            // The GK, TG and exam alert extras are fixed at 1 whatever the
                            // response says.
                            i1.putExtra("show_gk", 1);
                            i1.putExtra("show_tg", 1);
                            i1.putExtra("show_ealert", 1);
                            i1.putExtra("promotional_link", promotionLink);
                            i1.putExtra("promotion_image", promotionImage);
                            i1.putExtra("promotion_title", promotionTitle);
                            i1.putExtra("maintenance", maintenanceEnabled);
                            i1.putExtra("maintenance_message", maintenanceMessage);
                            i1.putExtra("maintenance_title", maintenanceTitle);
                            PrefsHelper.putBoolean(this, "login_first_tym", false);
                            startActivity(i1);
                        }
                    }
                    // Reached after the login, OTP or dashboard intent starts, so the splash
                    // leaves the back stack; the early returns above skip this.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, ex);
                }

                break;
        }

    }

    /**
     * Chooses the next screen after the common URL step succeeds. Each branch waits 2000 ms except
     * autoLogin, which waits for the network reply instead. An installed version above the stored
     * version_key opens the slider; otherwise an empty user_id opens the dashboard directly, a
     * stored mobile_verification leads to autoLogin, and anything else clears user data first.
     * Example: installed 20 with version_key 19 goes to Sliders; with version_key 20 the user
     * checks decide.
     */
    public void navigateToNextScreen() {
        currentVersionCode = AppUtils.getVersionCode(this);
        storedVersionCode = PrefsHelper.getInt(SplashScreen.this, "version_key");

        if (currentVersionCode > storedVersionCode) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The only place in this file that sets login_first_tym to true, just before
                    // the slider opens.
                    PrefsHelper.putBoolean(SplashScreen.this, "login_first_tym", true);
                    Intent mainIntent = new Intent(SplashScreen.this, Sliders.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 2000);

        } else if (PrefsHelper.getString(this, "user_id").equals("")) {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent mainIntent = new Intent(SplashScreen.this, NewDashboard.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 2000);
        } else if (!PrefsHelper.getString(this, "mobile_verification").equals("")) {
            autoLogin();
        } else {

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A user_id without mobile_verification leads to cleared user data before the
                    // dashboard opens.
                    PrefsHelper.clearUserData(SplashScreen.this);
                    Intent mainIntent = new Intent(SplashScreen.this, NewDashboard.class);
                    startActivity(mainIntent);
                    finish();
                }
            }, 2000);
        }
    }

}
