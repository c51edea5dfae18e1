/*
 * Runs the first login screen: the user either types a username or email for a server check, or
 * signs in through Facebook, Twitter or Google. Each route fills the shared requestParams form,
 * sets temp_username in preferences and starts a ServiceCallTask that reports back to onResult
 * through ResultCallback. onResult opens the password screen or the sign-up dialog for a username
 * check; for a social login it stores the account in preferences and the user_detail table, then
 * opens the OTP screen or the dashboard. loginAction records the last attempted route, so the
 * no-connection broadcast receiver knows which retry to offer.
 */
package com.TalviMex.android.examprep.mba_user_screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import okhttp3.FormBody;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Activity that receives its own button clicks, Google client connection failures and the results
 * of every server call it starts, so all network replies end up in the single onResult switch.
 */
public class MBA_Login1 extends AppCompatActivity implements
        ResultCallback,
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Sent as the latlng form field in each social login; onCreate sets it to "0,0" and it is
     * static, so its value is shared across instances of this screen.
     */
    public static String latLng = "";
    /**
     * Static handles to the most recent tasks; each new login or check replaces the previous
     * reference before it is executed.
     */
    public static ServiceCallTask loginTask, usernameCheckTask;
    String userEmail;
    DatabaseHelper database;
    Dialog signUpDialog;

    // Last login action, decides what to retry when the connection is lost
    int loginAction = 0;
    /**
     * Filled from the social login response and passed to the dashboard as intent extras; reset to
     * empty strings when the response lacks the matching flag.
     */
    String promotionalLink = "", promotionImage = "", maintenanceMessage = "", maintenanceTitle = "";
    FormBody.Builder requestParams;
    /**
     * Facebook View vars
     */
    // Our callback manager, used to receive UI actions callbacks like login/logout
    private CallbackManager callbackManager;
    // Our login button
    private LoginButton fbLoginButton;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Google Login Vars
     */
    private GoogleApiClient googleApiClient;
    GoogleSignInOptions googleSignInOptions;
    private String gcmToken;
    private TwitterAuthClient twitterAuthClient;
    /**
     * Each is set to 0 or 1 by onResult from the show_promotional and show_maintenance response
     * fields.
     */
    int showPromotional, showMaintenance;
    RelativeLayout parentLayout;
    TextView mbaText;
    EditText usernameField;
    Button signUpButton;
    ImageView facebookButton, twitterButton, signInButton;
    /**
     * Both come from the launching intent and are forwarded to the next screen; saveBack stops the
     * dashboard from being opened after login and, with a nonzero lastActivity, makes this screen
     * finish after a successful username check.
     */
    boolean saveBack = false;
    int lastActivity = 0;


    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while this screen is
     * in front.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent filter uses the message text itself as the action, so only that exact
            // action (case ignored) reaches the switch.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                // Picks the response from loginAction: 1 offers a retry of the username check, 2 a
                // retry of Google sign-in, 3 a toast, and 4 or 5 a plain snackbar; 0 or any other
                // value only dismisses the progress.
                switch (loginAction) {
                    case 1:
                        // The retry re-runs checkUsername, which reads the current username field
                        // rather than the text first submitted.
                        AppUtils.showRetrySnackbar(parentLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkUsername();
                            }
                        });
                        break;

                    case 2:
                        AppUtils.showRetrySnackbar(parentLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startGoogleSignIn();
                            }
                        });
                        break;
                    case 3:
                        AppUtils.showToast(MBA_Login1.this, "Please check your internet connection.");

                        break;
                    case 4:
                    // Case 4 falls through to case 5, so both show the same snackbar without a
                    // retry.
                    case 5:
                        AppUtils.showSuccessSnackbar(parentLayout, "Please check your internet connection.");
                        break;
                }
            }
        }
    };

    /**
     * Validates the typed name, then posts it to the username_check service; the reply is handled
     * in onResult under USERNAME_CHECK.
     */
    private void checkUsername() {
        try {
            // Whitespace-only input counts as empty because of trim, so "   " shows the warning
            // and sends nothing.
            if (TextUtils.isEmpty(usernameField.getText().toString().trim())) {
                AppUtils.showWarningSnackbar(parentLayout, "Please enter valid username/email.");
            } else {
                AppUtils.hideKeyboard(MBA_Login1.this);
                AppUtils.ApiRequestType apiRequestType = AppUtils.ApiRequestType.USERNAME_CHECK;
                // A fresh form is built for each check, so fields from an earlier social login are
                // not carried into this request.
                requestParams = new FormBody.Builder();
                requestParams.add("username", usernameField.getText().toString().trim());
                String username = usernameField.getText().toString().trim();
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    // temp_username is saved only when a request is actually about to be sent.
                    PrefsHelper.putString(MBA_Login1.this, "temp_username", usernameField.getText().toString().trim());
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Login ", "Temp Username " + PrefsHelper.getString(MBA_Login1.this, "temp_username"));
                    usernameCheckTask = new ServiceCallTask(MBA_Login1.this, AppUtils.getServicesDomain(MBA_Login1.this) + "/app/common_services/mode_test_questions.php/username_check", requestParams, apiRequestType, this);
                    // The loading indicator is given the task before execution starts, and the
                    // last argument is false here as in every other call in this screen.
                    AppUtils.showLoadingWithTask(MBA_Login1.this, "", usernameCheckTask, false);
                    usernameCheckTask.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(parentLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a Google sign-in result into a gmail social_login request; an unsuccessful result does
     * nothing beyond the log line.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Login", "handleSignInResult:" + result.isSuccess());

        if (result == null) {
            return;
        }
        // Example: a successful sign-in of an account with no display name sends name as an empty
        // string, while social_id, email, refer_id, latlng and regId come from the account,
        // preferences and fields.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            requestParams = new FormBody.Builder();
            requestParams.add("social_id", acct.getId());
            requestParams.add("social_type", "gmail");
            requestParams.add("email", acct.getEmail());
            requestParams.add("name", acct.getDisplayName() != null ? acct.getDisplayName() : "");
            // refer_id is read from the "id" preference, not from the Google account.
            requestParams.add("refer_id", PrefsHelper.getString(MBA_Login1.this, "id"));
            requestParams.add("latlng", latLng);
            requestParams.add("regId", gcmToken);
            AppUtils.logMessage(AppUtils.LogLevel.e, "Gmail", AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login social_id=" + acct.getId() + "&action=social_login&social_id=" + acct.getId() + "&social_type=gmail&email=" + acct.getEmail() + "&name=" + acct.getDisplayName() + "&latlng=" + latLng);
            // The Google email becomes temp_username, matching what the Facebook and Twitter
            // routes store.
            PrefsHelper.putString(MBA_Login1.this, "temp_username", acct.getEmail());
            // The request type GMAIL_LOGIN routes the reply to the shared social login branch of
            // onResult.
            loginTask = new ServiceCallTask(MBA_Login1.this, AppUtils.getServicesDomain(MBA_Login1.this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", requestParams, AppUtils.ApiRequestType.GMAIL_LOGIN, this);
            AppUtils.showLoadingWithTask(MBA_Login1.this, "", loginTask, false);
            loginTask.execute();
            // The Google client is disconnected right after the server request starts; the server
            // reply does not depend on it.
            googleApiClient.disconnect();
        }
    }

    /**
     * Sets up the three sign-in SDKs, logs the app's signature hashes, binds the views and seeds
     * the location and push token fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Twitter is initialized before anything else so that the TwitterAuthClient created
        // further down finds a configured Twitter instance.
        TwitterConfig.Builder twitterConfig = new TwitterConfig.Builder(this);
        twitterConfig.logger(new DefaultLogger(Log.DEBUG));
        twitterConfig.twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY), getString(R.string.TWITTER_SECRET)));
        twitterConfig.debug(true);
        Twitter.initialize(twitterConfig.build());
        super.onCreate(savedInstanceState);
        // Both extras are read only when present, so saveBack stays false and lastActivity stays 0
        // when the screen is opened without them.
        if (getIntent().hasExtra("save_back"))
            saveBack = getIntent().getExtras().getBoolean("save_back", false);
        if (getIntent().hasExtra("lastActivity"))
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        setContentView(R.layout.mba_login1);
        // Called right after the layout is set and before any SDK login is prepared.
        AppUtils.checkBlacklistedDevice(this);
        database = AppUtils.getDatabase(this);
        // The Facebook SDK is initialized before the CallbackManager, trackers and LoginButton
        // that depend on it are created.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        initAccessTokenTracker();
        initProfileTracker();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        googleSignInOptions = builder.build();
        GoogleApiClient.Builder googleBuilder = new GoogleApiClient.Builder(this);
        // Auto-manage ties the Google client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        googleBuilder.enableAutoManage(this, this);
        googleBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
        googleApiClient = googleBuilder.build();
        // Both trackers are started here, and their change callbacks have empty bodies.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();
        try {
            // For each signing certificate of the named package, the SHA digest is Base64-encoded
            // and logged; any failure, such as the package not being found, is logged with its
            // full stack trace instead of stopping onCreate.
            PackageInfo info = MBA_Login1.this.getPackageManager().getPackageInfo(
                    "com.TCY.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppUtils.logMessage(AppUtils.LogLevel.e, "Key", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppUtils.logMessage(AppUtils.LogLevel.e, "Error", errors.toString());
        }
        // Created after Twitter.initialize above; clicks on the Twitter icon call authorize on
        // this client.
        twitterAuthClient = new TwitterAuthClient();
        // This LoginButton is never attached to the layout; the Facebook icon's click calls
        // performClick on it to start the Facebook login with these permissions and callback.
        fbLoginButton = new LoginButton(this);
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        fbLoginButton.registerCallback(callbackManager, facebookCallback);
        // The location is fixed at "0,0" both in the field sent with social logins and in the
        // lat_lng preference.
        latLng = "0,0";
        PrefsHelper.putString(MBA_Login1.this, "lat_lng", "0,0");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        mbaText = (TextView) findViewById(R.id.mba_text);
        usernameField = (EditText) findViewById(R.id.username);
        signUpButton = (Button) findViewById(R.id.sign_up);
        facebookButton = (ImageView) findViewById(R.id.btn_fb);
        twitterButton = (ImageView) findViewById(R.id.button_twitter);
        signInButton = (ImageView) findViewById(R.id.button_sign_in);

        signUpButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        // The push token is read once here; a token stored later is not seen until the screen is
        // created again.
        gcmToken = PrefsHelper.getString(MBA_Login1.this, "gcmToken");
        // Email variation on a text field so the keyboard suits email addresses while plain
        // usernames are still accepted.
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AppUtils.setTypefaceForView(this, mbaText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, usernameField, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, signUpButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
    }

    private void initProfileTracker() {
        // Tracker whose change callback has an empty body; onCreate starts tracking on it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
            }
        };
    }

    private void initAccessTokenTracker() {
        // Created before onCreate calls startTracking on it; profile and token changes reach only
        // the empty callback.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    /**
     * Facebook call back functions
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        // Facebook login alone gives only an access token, so a Graph "me" request is made to
        // fetch the user's fields before the server login can be built.
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Fetch User's Data
            AppUtils.logMessage(AppUtils.LogLevel.e, "Login", "onSuccess");
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // Any Graph error or missing response shows "Something went wrong" and
                            // sends nothing to the server.
                            if (response != null && response.getError() == null) {
                                AppUtils.logMessage(AppUtils.LogLevel.e, "params", "email= " + object.toString());
                                userEmail = object.optString("email");
                                String id = object.optString("id");
                                AppUtils.logMessage(AppUtils.LogLevel.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));
                                requestParams = new FormBody.Builder();
                                requestParams.add("action", "social_login");
                                requestParams.add("social_id", object.optString("id"));
                                requestParams.add("email", object.optString("email"));
                                requestParams.add("social_type", "facebook");
                                requestParams.add("name", object.optString("name"));
                                requestParams.add("gender", object.optString("gender"));
                                // The boolean is appended to an empty string, so the form carries
                                // "true" or "false"; a missing is_verified field reads as false
                                // through optBoolean.
                                requestParams.add("verified", object.optBoolean("is_verified") + "");
                                requestParams.add("refer_id", PrefsHelper.getString(MBA_Login1.this, "id"));
                                requestParams.add("latlng", latLng);
                                requestParams.add("regId", gcmToken);
                                // The connection is checked only after the Graph reply, so a drop
                                // at this point shows the no-internet snackbar instead of starting
                                // the login.
                                if (ConnectivityChecker.getInstance(MBA_Login1.this).isNetworkAvailable()) {
                                    PrefsHelper.putString(MBA_Login1.this, "temp_username", object.optString("email"));
                                    loginTask = new ServiceCallTask(MBA_Login1.this, AppUtils.getServicesDomain(MBA_Login1.this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", requestParams, AppUtils.ApiRequestType.FACEBOOK_LOGIN, MBA_Login1.this);
                                    AppUtils.showLoadingWithTask(MBA_Login1.this, "Please wait...", loginTask, false);
                                    loginTask.execute();
                                    // Logging out of the Facebook SDK clears its current token
                                    // once the server request is under way, so the next tap on the
                                    // icon starts a new Facebook login.
                                    LoginManager.getInstance().logOut();
                                } else AppUtils.showNoInternetSnackbar(parentLayout);

                            } else
                                AppUtils.showSuccessSnackbar(parentLayout, "Something went wrong");
                        }
                    });

            // Limits the Graph reply to these fields; optString above yields an empty string for
            // any field Facebook leaves out.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name,email,gender,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Login", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            // A Facebook error shows the no-internet snackbar only when the device is offline;
            // other errors are only logged.
            AppUtils.logMessage(AppUtils.LogLevel.e, "Login", "onError " + error);
            if (!ConnectivityChecker.getInstance(MBA_Login1.this).isNetworkAvailable()) {
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    };

    /**
     * Twitter call back function
     */
    Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {
        // The Twitter session is handed on to fetch the account details; failure has an empty
        // body, so a failed authorization shows nothing.
        @Override
        public void success(Result<TwitterSession> result) {
            handleTwitterSession(result.data);
        }

        @Override
        public void failure(TwitterException exception) {
        }

    };

    private void handleTwitterSession(TwitterSession session) {
        // Asks Twitter for the signed-in user's profile, then sends a twitter social_login request
        // with it.
        AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();
        Boolean disabled = Boolean.FALSE;
        // The three flags are includeEntities false, skipStatus false and includeEmail true; the
        // email is requested but the user may not have one.
        accountService.verifyCredentials(disabled, disabled, Boolean.TRUE).enqueue(
                new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        String userName = result.data.name;
                        // A missing email becomes an empty string, and that empty value is also
                        // stored as temp_username below.
                        String email = result.data.email != null ? result.data.email : "";
                        long uid = result.data.id;
                        boolean isVerified = result.data.verified;

                        requestParams = new FormBody.Builder();
                        requestParams.add("action", "social_login");
                        // The numeric Twitter id is turned into text, for example 12345 becomes
                        // "12345", and gender is sent empty since Twitter gives none.
                        requestParams.add("social_id", uid + "");
                        requestParams.add("email", email);
                        requestParams.add("social_type", "twitter");
                        requestParams.add("name", userName);
                        requestParams.add("gender", "");
                        requestParams.add("verified", isVerified + "");
                        requestParams.add("regId", gcmToken);
                        requestParams.add("refer_id", PrefsHelper.getString(MBA_Login1.this, "id"));
                        requestParams.add("latlng", latLng);
                        // As with Facebook, the network is checked only once the profile reply
                        // arrives.
                        if (ConnectivityChecker.getInstance(MBA_Login1.this).isNetworkAvailable()) {
                            PrefsHelper.putString(MBA_Login1.this, "temp_username", email);
                            loginTask = new ServiceCallTask(MBA_Login1.this, AppUtils.getServicesDomain(MBA_Login1.this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", requestParams, AppUtils.ApiRequestType.TWITTER_LOGIN, MBA_Login1.this);
                            AppUtils.showLoadingWithTask(MBA_Login1.this, "", loginTask, false);
                            loginTask.execute();
                        } else
                            AppUtils.showNoInternetSnackbar(parentLayout);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        AppUtils.showSuccessSnackbar(parentLayout, "Something went wrong. Please try later.");
                    }
                });
    }

    /**
     * Builds a new dialog on every call that shows the server's HTML message and offers to open
     * MBA_SignUp; it is used when a username check fails.
     */
    private void showSignUpDialog(String message) {
        signUpDialog = new Dialog(this, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.signup_dialog_view, null);

        CustomTextviews crossIcon = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
        crossIcon.setTypeface(AppUtils.loadTypeface(this, AppUtils.FontType.ICON_FONT));

        TextView backendText = (TextView) dialogView.findViewById(R.id.backend_text);
        Button signUpPopButton = (Button) dialogView.findViewById(R.id.signup_pop_button);

        AppUtils.setTypefaceForView(this, backendText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, signUpPopButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        // Android N and later need the flag argument; older versions use the single-argument
        // fromHtml, and both render the same tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            backendText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        else
            backendText.setText(Html.fromHtml(message));

        signUpPopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpDialog.dismiss();
                // saveBack and lastActivity are forwarded so the sign-up screen follows the same
                // return rules as this one.
                startActivity(new Intent(MBA_Login1.this, MBA_SignUp.class).putExtra("save_back", saveBack).putExtra("lastActivity", lastActivity));
            }
        });
        signUpDialog.setContentView(dialogView);

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpDialog.dismiss();
            }
        });
        // The dialog was just created so it is not null here; the isShowing check keeps show from
        // being called on a dialog already visible.
        if (signUpDialog != null && !signUpDialog.isShowing()) {
            signUpDialog.show();
        }
    }

    /**
     * Starts Google's account picker; the result returns to onActivityResult with request code 0.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, 0);
    }

    /**
     * Routes every activity result by request code: 0 to Google sign-in, 140 to the Twitter
     * client, and any other code to Facebook's CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logMessage(AppUtils.LogLevel.e, "info", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        try {
            // A null intent leads to a null bundle, which shows the error dialog unless the result
            // was a cancel.
            final Bundle bundle = data != null ? data.getExtras() : null;
            // On a cancel nothing is routed; only a pending Twitter authorization is cancelled.
            if (resultCode != RESULT_CANCELED) {
                if (bundle != null) {
                    // Logs each extra with its value and class name before routing, for example
                    // "key value (java.lang.String)".
                    for (final String key : bundle.keySet()) {
                        final Object value = bundle.get(key);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Gmail login", String.format("%s %s (%s)", key, value, value == null ? "null" : value.getClass().getName()));
                    }
                    if (requestCode == 0) {
                        GoogleSignInResult result =
                                Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result);
                    } else if (requestCode == 140) {
                        // loginAction is set before the result is handed on, so a later
                        // no-connection broadcast shows the snackbar of case 5.
                        loginAction = 5;
                        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                    } else {
                        // Any code other than 0 or 140 is treated as Facebook's and sets
                        // loginAction to 3, so the broadcast then shows a toast.
                        loginAction = 3;
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                } else
                    AppUtils.showSimpleDialog(this, "", "An error occurred! Please try again.");
            } else {
                // The null check covers a result arriving before onCreate has created the Twitter
                // client.
                if (twitterAuthClient != null) {
                    twitterAuthClient.cancelAuthorize();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Login Fragment ", "Exception " + e.toString());
            AppUtils.showSimpleDialog(this, "", "An error occurred! Please try again.");
        }
    }

    /**
     * When a lastActivity was given, the dashboard is started before the normal back handling
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (lastActivity != 0) {
            startActivity(new Intent(MBA_Login1.this, NewDashboard.class));
        }
        super.onBackPressed();
    }

    /**
     * Dispatches the four buttons; the username and Google routes set loginAction here, while
     * Facebook and Twitter get theirs set in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_up:
                loginAction = 1;
                checkUsername();
                break;

            case R.id.btn_fb:
                // Starts the hidden LoginButton's flow; the outcome reaches facebookCallback
                // through callbackManager.
                fbLoginButton.performClick();
                break;

            case R.id.button_twitter:
                // The outcome reaches twitterCallback after onActivityResult passes the result on
                // to twitterAuthClient.
                twitterAuthClient.authorize(MBA_Login1.this, twitterCallback);
                break;
            case R.id.button_sign_in:
                // Set before the network check, so a later no-connection broadcast offers a Google
                // retry even if sign-in never started.
                loginAction = 2;
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
                    startGoogleSignIn();
                else
                    AppUtils.showNoInternetSnackbar(view);
                break;
        }
    }


    /**
     * Called by the auto-managed Google client; the failure is only logged and the Google button
     * stays active.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Connection Failed", "error= " + connectionResult.getErrorMessage());
    }

    /**
     * Unregisters the connection receiver; the try stops a receiver that is not registered from
     * crashing the pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            MBA_Login1.this.unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the connection receiver again, puts focus on the username field and logs a "Login"
     * screen event.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logMessage(AppUtils.LogLevel.e, "onResume", "called");
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        usernameField.requestFocus();
        TCY.getInstance().logSelectItem("Login");
    }


    /**
     * Receives every server reply from this screen; the requestType chosen when the task was
     * created decides which branch parses it.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // An empty reply from any request shows a generic error and dismisses the loading
        // indicator without parsing.
        if (result.isEmpty()) {
            AppUtils.showSuccessSnackbar(parentLayout, "Something went wrong. Please try later.");
            AppUtils.dismissProgress();
        } else
        switch (requestType) {
            case USERNAME_CHECK:
                try {
                    AppUtils.dismissProgress();
                    JSONObject object = new JSONObject(result);
                    // success 1 opens MBA_Login2 with the username, type and message from the
                    // reply; any other value shows the sign-up dialog with the server message.
                    if (object.getInt("success") == 1) {
                        startActivity(new Intent(this, MBA_Login2.class).putExtra("username", object.getString("username")).putExtra("type", object.getString("type")).putExtra("message", object.getString("message")).putExtra("save_back", saveBack).putExtra("lastActivity", lastActivity));
                        // With neither saveBack nor lastActivity set, this screen stays under
                        // MBA_Login2 so back returns here.
                        if (saveBack || lastActivity != 0) {
                            finish();
                        }
                    } else
                        showSignUpDialog(object.getString("message"));
                } catch (Exception e) {
                    // A missing key or malformed JSON ends up here and is reported with the
                    // request type, sent form and raw reply.
                    e.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
                }
                break;
            case TWITTER_LOGIN:
            case FACEBOOK_LOGIN:
            case GMAIL_LOGIN:
                // All three social logins share one branch, because each sends the same
                // social_login request and gets the same reply format.
                AppUtils.dismissProgress();

                try {
                    JSONObject object = new JSONObject(result);
                    // Set as soon as the reply parses, before success is checked, so it applies to
                    // failed logins too.
                    AppConstants.isGuestMode = true;
                    // success 0 shows the server message as a warning; fromHtml plus string
                    // concatenation turns the HTML into plain text.
                    if (object.getInt("success") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            AppUtils.showWarningSnackbar(parentLayout, "" + Html.fromHtml(object.getString("message")));
                    } else {
                        // Only a value of 1 turns maintenance on; for example 2 gives 0, but
                        // maintenance_message is still read and its absence throws.
                        if (object.has("show_maintenance")) {
                            if (object.getInt("show_maintenance") == 1)
                                showMaintenance = 1;
                            else
                                showMaintenance = 0;
                            // maintenance_title is optional; when missing, the value from an
                            // earlier reply in this screen is kept.
                            maintenanceMessage = object.getString("maintenance_message");
                            if (object.has("maintenance_title"))
                                maintenanceTitle = object.getString("maintenance_title");
                        } else {
                            showMaintenance = 0;
                            maintenanceMessage = "";
                            maintenanceTitle = "";
                        }

                        // Only a value of 1 turns the promotion on, and both promotion_link and
                        // promotion_image must be present whenever the flag is.
                        if (object.has("show_promotional")) {
                            if (object.getInt("show_promotional") == 1)
                                showPromotional = 1;
                            else
                                showPromotional = 0;
                            // When the flag is absent the promotion fields are cleared, so an
                            // older promotion is not passed on.
                            promotionalLink = object.getString("promotion_link");
                            promotionImage = object.getString("promotion_image");
                        } else {
                            showPromotional = 0;
                            promotionalLink = "";
                            promotionImage = "";
                        }
                        // Each getString or getInt throws on a missing key, which skips the rest
                        // of the login, including finish, and goes to the crash report.
                        PrefsHelper.putString(MBA_Login1.this, "user_id", object.getString("user_id"));
                        PrefsHelper.putString(MBA_Login1.this, "name_of_user", object.getString("name"));
                        PrefsHelper.putString(MBA_Login1.this, "email", object.getString("email"));
                        // The password and the user name (the reply's email) are trimmed before
                        // storing, and the same trimmed values go into the database row below.
                        PrefsHelper.putString(MBA_Login1.this, "password", object.getString("password").trim());
                        PrefsHelper.putString(MBA_Login1.this, "user_name", object.getString("email").trim());
                        // Example: a reply with "jsoncount": 12 stores 12 under jsoncount_for_db.
                        PrefsHelper.putInt(MBA_Login1.this, "jsoncount_for_db", object.getInt("jsoncount"));
                        PrefsHelper.putString(MBA_Login1.this, "update_cats_in_db", object.getString("update_category"));

                        PrefsHelper.putInt(MBA_Login1.this, "show_refer", object.getInt("show_refer"));
                        PrefsHelper.putString(MBA_Login1.this, "image", object.getString("image"));
                        PrefsHelper.putString(MBA_Login1.this, "description", object.getString("description"));
                        // A phone of "0" or an empty string is stored as an empty mobile_num; any
                        // other value is stored as given.
                        String phone = object.getString("phone");

                        if (phone != null && !phone.equalsIgnoreCase("0") && !phone.equalsIgnoreCase(""))
                            PrefsHelper.putString(MBA_Login1.this, "mobile_num", phone);
                        else
                            PrefsHelper.putString(MBA_Login1.this, "mobile_num", "");


                        // Existing user_detail rows are passed to deleteRows before the insert, so
                        // the row written next describes the account just logged in.
                        if (database.countRows("user_detail", null) > 0) {
                            database.deleteRows("user_detail", null, null);
                        }
                        // The row keeps the server user_id, the trimmed email as user_name, the
                        // trimmed password and this device's Android id.
                        ContentValues cv = new ContentValues();
                        cv.put("user_id", object.getString("user_id"));
                        cv.put("user_name", object.getString("email").trim());
                        cv.put("password", object.getString("password").trim());
                        cv.put("device_id", AppUtils.getAndroidId(this));
                        AppUtils.logMessage(AppUtils.LogLevel.e, "ContentValues ", " USER_ID " + object.getString("user_id") + " USERNAME " + object.getString("email").trim());
                        database.insertRow("user_detail", cv);
                        // mobile_verification 0 sends the user to the OTP screen with saveBack;
                        // any other value counts as verified and leads to the dashboard.
                        if (object.getInt("mobile_verification") == 0) {
                            startActivity(new Intent(this, MBA_OTP.class).putExtra("save_back", saveBack));
                        } else {
                            PrefsHelper.putString(MBA_Login1.this, "mobile_verification", "1");
                            AppUtils.logMessage(AppUtils.LogLevel.e, "bool", "bool= " + PrefsHelper.getBoolean(MBA_Login1.this, "login_first_tym"));
                            Intent intent = new Intent(this, NewDashboard.class);
                            // show_refer was stored a few lines above, so this reads the value
                            // from the current reply: 1 gives first_time true, anything else
                            // false.
                            if (PrefsHelper.getInt(MBA_Login1.this, "show_refer") == 1)
                                intent.putExtra("first_time", true);
                            else
                                intent.putExtra("first_time", false);
                            // login_first_tym is logged above with its old value and then set to
                            // false.
                            PrefsHelper.putBoolean(MBA_Login1.this, "login_first_tym", false);
                            // The dashboard gets fixed flags of 1 for gk, tg and ealert plus the
                            // promotion and maintenance values parsed above.
                            intent.putExtra("show_gk", 1);
                            intent.putExtra("show_tg", 1);
                            intent.putExtra("show_ealert", 1);
                            intent.putExtra("promotion", showPromotional);
                            intent.putExtra("promotional_link", promotionalLink);
                            intent.putExtra("promotion_image", promotionImage);
                            intent.putExtra("maintenance", showMaintenance);
                            intent.putExtra("maintenance_message", maintenanceMessage);
                            intent.putExtra("maintenance_title", maintenanceTitle);
                            intent.putExtra("lastActivity", lastActivity);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "MBA 1", "save_back " + saveBack);
                            // With saveBack set, the dashboard is not opened and finishing this
                            // screen returns to whatever launched it.
                            if (!saveBack)
                                startActivity(intent);
                        }
                        // Runs on both the OTP and the dashboard path, so this screen is closed
                        // after any successful social login.
                        finish();
                    }
                } catch (Exception e) {
                    // Parse failures and missing keys are reported with the request type, the sent
                    // form and the raw reply, and the screen stays open.
                    e.printStackTrace();
                    AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
                }
                break;
        }
    }
}
