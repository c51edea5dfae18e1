/*
 * Shows a web page whose URL comes either straight from the intent's "link" extra or, when
 * "get_auto_login" is 1, from the server's reply to a login-link request. onCreate shows a loading
 * indicator and then calls loginAndLoad or loadPage. loginAndLoad posts encrypted credentials
 * through ServiceCallTask, and onResult takes the returned link and header flag and passes them to
 * loadPage. loadPage configures an uncached WebView with the ANDROID_FUNCTION bridge; the
 * pageLoaded and redirecting flags shared by its client callbacks decide when the shared AppUtils
 * progress indicator is dismissed. showState switches between the WebView, the no-network layer
 * and a plain error text.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Shows a web page, optionally after requesting a login link for it from the server.
 */
public class WebLink_new extends AppCompatActivity implements ResultCallback, View.OnClickListener {
    WebView webView;
    String link = "";
    String headerText;

    Toolbar toolbar;
    private View shadowView;
    View networkLayer;
    TextView tryAgainText;
    TextView titleText;
    TextView messageText;
    ImageView errorImage;
    /**
     * These three codes are the values showState accepts. Its switch matches them by the literals
     * 0, 1 and 2, so the two must stay in step.
     */
    int STATE_NO_NETWORK = 0;
    int STATE_LOADED = 1;
    int STATE_ERROR = 2;
    boolean appInBackground = true;
    /**
     * True while no navigation is in progress. It is cleared when a load starts and set again in
     * onPageFinished.
     */
    boolean pageLoaded = true;
    /**
     * Set when a new navigation begins before the current one has finished, so the next
     * onPageFinished is treated as the end of a redirect hop.
     */
    boolean redirecting = false;
    /**
     * Kept after loginAndLoad so that onResult can pass the same request body to the crash report.
     */
    private FormBody.Builder requestData;
    private RelativeLayout parentLayout;
    /**
     * A value of 0 keeps the toolbar visible and any other value hides it. It is set from the
     * intent and may be replaced by the login response.
     */
    private int headerFlag;
    private TextView somethingWrongText;

    /**
     * This method update view according to state
     *
     * @param state state
     */
    private void showState(int state) {
        switch (state) {
            case 0:// No Network Connection
                // No page can load, so the shared progress indicator shown in onCreate is
                // dismissed here.
                AppUtils.dismissProgress();
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                String msg = "Please check your internet connection.";
                messageText.setText(msg);
                tryAgainText.setText("Try Again");
                break;
            case 1:// Loaded state
                webView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                break;
            case 2:// Something went wrong
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                // State 2 hides both the WebView and the network layer, leaving this text as the
                // only content. Callers may overwrite the text afterwards.
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong");
                break;
            default:
                break;
        }
    }

    /**
     * Load the page to be viewed
     *
     * @param urlCall the link to be loaded
     */
    @SuppressLint("NewApi")
    private void loadPage(String urlCall) {
        // Check if network is available
        if (ConnectivityChecker.getInstance(WebLink_new.this).isNetworkAvailable()) {
            // Shows the WebView and hides the network layer before loading, which also clears a
            // no-network screen left by an earlier attempt.
            showState(STATE_LOADED);
            Log.e("URL1", "startWebView");

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.addJavascriptInterface(new WebLinkNewJsInterface(this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            // The cache is cleared and LOAD_NO_CACHE is set, so every load, including a Try Again
            // retry, is fetched from the network.
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // A redirect has finished; the progress stays until the final page is done
                    if (!redirecting) {
                        pageLoaded = true;
                        AppUtils.dismissProgress();
                    } else {
                        redirecting = false;
                        if (view.getProgress() == 100) {
                            pageLoaded = true;
                            AppUtils.dismissProgress();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Trace: page A starts, so pageLoaded is false. If A moves on to B before
                    // finishing, redirecting becomes true. A's onPageFinished then only clears the
                    // flag, unless progress is already 100, and B's onPageFinished dismisses the
                    // indicator. A link tapped after a page has finished leaves redirecting false.
                    if (!pageLoaded) {
                        redirecting = true;
                    }
                    pageLoaded = false;
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    pageLoaded = false;
                    // Every page start, redirect hops included, asks AppUtils to show the loading
                    // indicator. It is removed by the final onPageFinished, by onReceivedHttpError
                    // or by the page's STOPLOADING call.
                    AppUtils.showLoadingWithTask(WebLink_new.this, "Loading...", null, false);

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // An HTTP error on any resource only removes the indicator; the WebView stays
                    // visible with whatever the server returned.
                    AppUtils.dismissProgress();
                }
            });
            webView.loadUrl(urlCall);
            Log.e("URL", "startWebView");
        } else {
            showState(STATE_NO_NETWORK);
            AppUtils.dismissProgress();
        }
    }

    /**
     * Requests a login link for the given link; the page is loaded once the response arrives.
     *
     * @param link link
     */
    public void loginAndLoad(String link) {
        // Check if network is available
        if (ConnectivityChecker.getInstance(WebLink_new.this).isNetworkAvailable()) {
            // AppUtils packs the credentials and link into a form body. ServiceCallTask posts it
            // and later calls onResult on this activity with request type USER_LOGIN_LINK.
            requestData = AppUtils.buildEncryptedCredentials(this, link);
            ServiceCallTask uploadService = new ServiceCallTask(WebLink_new.this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", requestData, AppUtils.ApiRequestType.USER_LOGIN_LINK, WebLink_new.this);
            // The WebView is shown while the request runs, and the loading indicator from onCreate
            // stays up until loadPage's client or onResult dismisses it.
            showState(STATE_LOADED);
            uploadService.execute();
        } else {
            showState(STATE_NO_NETWORK);
            AppUtils.dismissProgress();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first; the activity is left only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {

            try {
                // The WebView is stopped and destroyed before leaving. Errors here are only
                // logged, so the exit still continues.
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.destroy();
                }
            } catch (Exception e) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "exc=", "=" + e.toString());

            }
            // When "app_in_bg" was true, Back opens NewDashboard as a cleared new task instead of
            // the normal back behaviour.
            if (appInBackground) {
                Intent intent = new Intent(WebLink_new.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                super.onBackPressed();
            }

            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // A retry always goes through loadPage with the current link. After a successful
                // login response that is the server's link; otherwise it is the intent's link, and
                // no new login request is made.
                loadPage(link);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        somethingWrongText = (TextView) findViewById(R.id.something_wrong_txt);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        AppUtils.logMessage(AppUtils.LogLevel.e, "WebLink", "link=" + link);
        headerText = getIntent().getStringExtra("header_text");
        appInBackground = getIntent().getExtras().getBoolean("app_in_bg");

        if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
            FcmMessageHandler.prepare();
        }
        toolbar = (Toolbar) findViewById(R.id.web_header);
        shadowView = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);
        headerFlag = getIntent().getIntExtra("is_header", 0);
        if (headerFlag == 0) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        shadowView.setVisibility(View.GONE);

        networkLayer = findViewById(R.id.network_layer);
        errorImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(this);
        // Shown before any load so the screen is covered while loginAndLoad or loadPage runs. It
        // is later dismissed by the page callbacks, by onResult or by the no-network state.
        AppUtils.showLoadingSimple(WebLink_new.this, "Loading...", false);
        // Only an extra equal to 1 requests a login link first. Any other value, or no extra,
        // loads the link directly.
        if (getIntent().hasExtra("get_auto_login") && getIntent().getIntExtra("get_auto_login", 0) == 1) {
            loginAndLoad(link);
        } else {
            loadPage(link);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        // Handled cases still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method handles response
     *
     * @param result  Result
     * @param reqType Request
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType reqType) {
        // "problem" is the result string treated as a failed call. The indicator is dismissed and
        // the screen is left as it is.
        if (result.equalsIgnoreCase("problem")) {
            AppUtils.dismissProgress();
            return;
        }
        switch (reqType) {
            case USER_LOGIN_LINK:
                try {
                    JSONObject object = new JSONObject(result);
                    boolean success;
                    // success follows AppUtils.isSuccessResponse applied to the raw text,
                    // separately from the JSONObject parsed above.
                    if (AppUtils.isSuccessResponse(result)) {
                        success = true;
                    } else {
                        success = false;
                    }
                    if (success) {
                        link = object.getString("link");
                        // "is_header" is optional in the response and defaults to 0, which keeps
                        // the toolbar visible.
                        headerFlag = object.has("is_header") ? object.getInt("is_header") : 0;
                        if (headerFlag == 0) {
                            toolbar.setVisibility(View.VISIBLE);
                        } else {
                            toolbar.setVisibility(View.GONE);
                        }
                        shadowView.setVisibility(View.GONE);
                        loadPage(link);
                    } else {
                        AppUtils.dismissProgress();
                        String msg = object.getString("message");
                        AppUtils.showSuccessSnackbar(parentLayout, msg);
                        // showState writes its generic text first, so the server message set on
                        // the next line replaces it.
                        showState(STATE_ERROR);
                        somethingWrongText.setText(object.getString("message"));
                    }
                } catch (Exception e) {
                    // A malformed body, or a missing "link" or "message" key, lands here. The
                    // request data and raw result go to the crash report, and the generic error
                    // state is shown.
                    AppUtils.dismissProgress();
                    e.printStackTrace();
                    AppUtils.reportCrashWithParams(WebLink_new.this, reqType, requestData, result, e);
                    AppUtils.showSuccessSnackbar(parentLayout, "Something went wrong");
                    showState(STATE_ERROR);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page reaches this bridge as ANDROID_FUNCTION, and calls arrive on the WebView's bridge
     * thread. The constructor argument is not kept; the methods act on the outer activity.
     */
    public class WebLinkNewJsInterface {
        WebLinkNewJsInterface(WebLink_new activity) {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Weblink", "BACKBUTTONPRESS");
            // Closes this screen directly, skipping the WebView history and the dashboard redirect
            // that Back uses.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Weblink", "STOPLOADING");
            // Lets the page end the loading indicator itself, independently of onPageFinished.
            AppUtils.dismissProgress();
        }

        @JavascriptInterface
        public void OPENCATEGORYPACK(String categoryName, String categoryId) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Weblink", "OPENPLANPRICING " + categoryName + " " + categoryId);
            // Opens PacksActivity for the category given by the page, passing its id and name as
            // extras.
            Intent intent = new Intent(WebLink_new.this, PacksActivity.class);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            startActivity(intent);
        }
    }
}
