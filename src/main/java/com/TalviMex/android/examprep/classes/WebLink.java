/*
 * Opens the URL from the intent's "link" extra in a WebView, under a toolbar titled from
 * "header_text". onCreate reads the extras and wires the toolbar and the no-network layer. It then
 * calls loadPage if a connection is available, or shows the error layer, whose Try Again text
 * repeats the same check. loadPage enables JavaScript and DOM storage, registers
 * WebLinkJsInterface as ANDROID_FUNCTION so the page can close the activity or hide the progress
 * bar, and keeps link navigation inside the same WebView. Back and Up either return normally or,
 * when "app_in_bg" is true, open NewDashboard as a new task.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.util.AppUtils;

public class WebLink extends AppCompatActivity {
    WebView webView;
    String link;
    ProgressDialog loadingDialog;
    String headerText;
    Toolbar toolbar;
    View networkLayer;
    TextView tryAgainText;
    TextView titleText;
    TextView messageText;
    ImageView errorImage;
    /**
     * onCreate overwrites this from "app_in_bg". Bundle.getBoolean gives false when that extra is
     * absent, so the true default does not survive onCreate.
     */
    boolean appInBackground = true;
    private ProgressBar progressBar;
    /**
     * Load the page to be viewed
     *
     * @param link the link to be loaded
     */
    @SuppressLint("NewApi")
    private void loadPage(String link) {
        // Try Again can call loadPage more than once. Each call reapplies these settings and
        // registers a new bridge object and client on the same WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.addJavascriptInterface(new WebLinkJsInterface(this), "ANDROID_FUNCTION");
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

                // The dialog is created on the first resource request and is never set back to
                // null. It therefore appears once per activity, and later navigations do not show
                // it again.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(WebLink.this);
                    loadingDialog.setMessage("Loading...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the dialog created in onLoadResource once the page finishes loading.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);

                return true;
            }
        });
        webView.loadUrl(link);
    }

    @Override
    public void onBackPressed() {
        // When true, Back opens NewDashboard with CLEAR_TOP and NEW_TASK instead of popping this
        // activity. Otherwise the normal back behaviour applies.
        if (appInBackground) {
            Intent intent = new Intent(WebLink.this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }

        // Runs in both branches, so either exit uses the same slide animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_bk_class);
        webView = (WebView) findViewById(R.id.webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until the page calls STOPLOADING through the bridge; loadPage itself never
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        link = getIntent().getStringExtra("link");
        headerText = getIntent().getStringExtra("header_text");
        appInBackground = getIntent().getExtras().getBoolean("app_in_bg");

        // Only a value of exactly 1 triggers FcmMessageHandler.prepare; a missing extra reads as
        // 0.
        if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
            FcmMessageHandler.prepare();
        }
        toolbar = (Toolbar) findViewById(R.id.web_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The toolbar is hidden only when "is_header" is present and equals 1. Any other value, or
        // no extra at all, keeps it visible.
        toolbar.setVisibility(getIntent().hasExtra("is_header") && getIntent().getIntExtra("is_header", 0) == 1 ? View.GONE : View.VISIBLE);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);
        networkLayer = findViewById(R.id.network_layer);
        errorImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same check and error layer as the first load below, so a retry without
                // a connection just redraws the message.
                if (ConnectivityChecker.getInstance(WebLink.this).isNetworkAvailable()) {
                    loadPage(link);
                    networkLayer.setVisibility(View.GONE);
                } else {
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    String msg = "Please check your internet connection.";
                    messageText.setText(msg);
                    tryAgainText.setText("Try Again");
                }
            }
        });
        // Check if network is available
        if (ConnectivityChecker.getInstance(WebLink.this).isNetworkAvailable()) {
            loadPage(link);
            networkLayer.setVisibility(View.GONE);
        } else {
            networkLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            String msg = "Please check your internet connection.";
            messageText.setText(msg);
            tryAgainText.setText("Try Again");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        // The inflated menu supplies the action_home item handled in onOptionsItemSelected.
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
                // The soft keyboard is hidden first, using the focused view's window token, so it
                // does not stay open while the dashboard opens.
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

        // Both handled cases still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }


    public class WebLinkJsInterface {
        WebLinkJsInterface(WebLink activity) {
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Weblink", "BACKBUTTONPRESS");
            // Closes this activity without the dashboard redirect that the Back key can trigger.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Weblink", "STOPLOADING");
            // The page calls this on the WebView's bridge thread; views change on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
