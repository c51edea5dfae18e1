/*
 * Shows a payment page in a web view inside this screen, with a toolbar, a loading spinner and a
 * fallback for when there is no network. onCreate reads the url extra, wires the views and the web
 * view client, then calls loadPage, which either loads url or swaps in the message and the
 * try-again text. A tap on try-again reaches loadPage again through onClick. The client shows the
 * spinner while each page loads and keeps every redirect in this web view. Back steps through the
 * web view's history before leaving, and the toolbar's home item opens NewDashboard.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.util.AppUtils;

/**
 * Shows the payment page passed in the "url" extra (pay.php with action payment or
 * activate_order, built by the order screens). The page itself tells the outcome; the callers
 * have already closed the cart and wait for nothing back.
 */
public class PaymentWebView extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    TextView messageText, tryAgainText;
    /**
     * The page to open, read once in onCreate; each try-again reloads this same address rather
     * than the page last shown.
     */
    String url;

    /**
     * Loads url when a network is available; otherwise the page is hidden and the no-internet
     * message with its try-again text is shown.
     */
    private void loadPage() {
        // Checked on every call, so a tap on try-again after the network comes back loads the
        // page.
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            messageText.setVisibility(View.GONE);
            tryAgainText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            // The spinner is hidden here too, since a load started earlier may have left it
            // showing.
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("Please check your internet connection.");
            tryAgainText.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Works only after setSupportActionBar above has installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Payment");

        url = getIntent().getStringExtra("url");
        AppUtils.logMessage(AppUtils.LogLevel.e, "PaymentWebView", "url=" + url);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        messageText = (TextView) findViewById(R.id.message);
        tryAgainText = (TextView) findViewById(R.id.try_again);
        webView = (WebView) findViewById(R.id.webview);
        tryAgainText.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Fires for each page in a redirect chain, so the spinner reappears on every hop
                // until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The payment flow's redirects stay inside this screen.
                view.loadUrl(url);
                // Returning true tells WebView the URL is already handled, so no outside app is
                // asked to open it.
                return true;
            }
        });

        // The first load comes after the client is set, so its callbacks also cover the first
        // page.
        loadPage();
    }

    @Override
    public void onClick(View v) {
        // Only the try-again text is registered with this listener.
        if (v.getId() == tryAgainText.getId())
            loadPage();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first, for example from a later page of the payment
        // flow back to an earlier one, and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Stops any page still loading before the activity closes.
            webView.stopLoading();
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the menuwithhome items, whose action_home is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key, including stepping back through the web
                // view's history.
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP brings an existing NewDashboard forward and finishes the screens above
                // it in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        // Both handled items still return the superclass's result rather than true.
        return super.onOptionsItemSelected(item);
    }
}
