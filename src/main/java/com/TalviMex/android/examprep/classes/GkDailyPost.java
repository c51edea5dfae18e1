/*
 * Shows a single general-knowledge post, fetched by the "postId" extra and rendered as HTML in a
 * WebView, with buttons to share it or open the date-wise list. onCreate binds the views and calls
 * loadPost. When online, loadPost starts a request whose reply comes back through onResult into
 * handleResponse. When offline, it reads the cached reply for the same URL and parameters and
 * passes it to handleResponse directly. handleResponse fills shareLink and headId, which onClick
 * later reads, so both stay null until a post loads. A receiver registered in onResume and removed
 * in onPause swaps the screen to the no-network layer.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.VolleyRequestTask;
import com.TalviMex.android.examprep.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements ResultCallback, View.OnClickListener {

    WebView postView;
    Button shareButton, viewMoreButton;
    RelativeLayout parentLayout;
    TextView noItemText;
    ImageView noNetworkImage, networkImage;
    View networkLayer;
    TextView tryAgainText, errorTitle, errorMessage;
    /**
     * Set from the loaded post's "headId" and forwarded as the "headid" extra when opening the
     * date-wise list.
     */
    String headId;
    Bundle extras;
    /**
     * Plain-text form of the post's "share_link" field, used in the share message.
     */
    String shareLink;
    VolleyRequestTask fetchTask;
    /**
     * Kept as a field so the cache lookup and the crash report use the same map that loadPost
     * sent.
     */
    Map<String, String> params;
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively against the same string that onResume
            // registers as the filter action.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();

                // Hides the content and shows the no-network layer, whose "Try Again" text is
                // wired to loadPost in onCreate.
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection.");
                tryAgainText.setText("Try Again");

                noItemText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays a slide-right exit after the activity closes.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Parses the JSON reply. When "success" is 1, it reads the "gk_updates" object; otherwise it
     * shows the server's "message" in a dialog. Reached from onResult for live replies and from
     * loadPost for cached ones.
     */
    private void handleResponse(String response, AppUtils.ApiRequestType apiName) {
        if (response == "problem") {
            AppUtils.logMessage(AppUtils.LogLevel.e, "return", " return");
            // Returns without touching any view, so the screen stays as the caller left it.
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") == 1) {
                JSONObject post = jsonObject.getJSONObject("gk_updates");
                // On API 24 and up the mode flag is passed; older releases use the one-argument
                // overload. Either way, entities are decoded, e.g. "&amp;" becomes "&".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    shareLink = Html.fromHtml(post.getString("share_link"), Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    shareLink = Html.fromHtml(post.getString("share_link")).toString();
                }
                headId = post.getString("headId");
                // The post body is HTML from the response, decoded as UTF-8. loadData takes it as
                // URL-encoded text, so "%" and "#" are escaped to keep them in the page.
                postView.loadData(post.get("html").toString().replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
            } else {
                // Starts empty and takes the HTML-decoded server message, decoded the same way as
                // the share link.
                String message = "";
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    message = message + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    message = message + Html.fromHtml(jsonObject.getString("message")).toString();
                }
                AppUtils.showSimpleDialog(this, "Information", message);
            }
        } catch (JSONException e) {
            // Malformed JSON is sent to the crash reporter together with the request params and
            // the raw reply; the views are left unchanged.
            AppUtils.reportCrashMap(GkDailyPost.this, apiName, params, response, e);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure hides the content and shows a generic error text in its place.
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("An error occurred! Please try again.");
        }
    }

    /**
     * Can run more than once, since "Try Again" calls it; each call rebuilds params from the
     * "postId" extra.
     */
    public void loadPost() {
        String requestUrl;
        requestUrl = (AppUtils.getWwwDomain(this) + "/app/utils/gk-updates.php");
        params = new HashMap<>();
        params.put("action", "singlePost");
        params.put("postId", extras.getString("postId"));

        boolean connected = ConnectivityChecker.getInstance(this).isNetworkAvailable();
        if (connected) {
            // Hides every layer while the loading indicator shows; onResult dismisses the
            // indicator and reveals the content.
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            fetchTask = new VolleyRequestTask(GkDailyPost.this, params, 1, requestUrl, AppUtils.ApiRequestType.GK_UPDATES, this);
            AppUtils.showLoadingSimple(GkDailyPost.this, "", false);
            fetchTask.execute();
        } else {
            // Offline: look up the cached response for the same request
            com.android.volley.Cache.Entry entry = TCY.getInstance().getRequestQueue().getCache()
                    .get(VolleyRequestTask.appendParams(AppUtils.getWwwDomain(GkDailyPost.this) + "/app/utils/gk-updates.php", params));
            if (entry != null) {
                //Use cached data.
                AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "not null");
                try {
                    // Decodes the cached bytes as UTF-8. Unlike onResult, this path does not make
                    // parentLayout visible before handling the reply.
                    String responseString = new String(entry.data, "UTF-8");
                    handleResponse(responseString, AppUtils.ApiRequestType.GK_UPDATES);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Cached response doesn't exist.
                AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "null");
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection.");
                tryAgainText.setText("Try Again");

                noItemText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        // The launching intent must carry extras with "postId" and "title"; a missing bundle makes
        // the later getString calls throw.
        extras = getIntent().getExtras();
        AppUtils.formatMonthNameDateToIso(extras.getString("date"));
        postView = (WebView) findViewById(R.id.daily_post);
        shareButton = (Button) findViewById(R.id.share_friends);
        viewMoreButton = (Button) findViewById(R.id.view_more);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        errorTitle = (TextView) networkLayer.findViewById(R.id.title);
        errorMessage = (TextView) networkLayer.findViewById(R.id.message);
        // "Try Again" retries loadPost through onClick.
        tryAgainText.setOnClickListener(this);

        AppUtils.setTypefaceForView(GkDailyPost.this, tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        AppUtils.setTypefaceForView(GkDailyPost.this, shareButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(GkDailyPost.this, viewMoreButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        Toolbar actionBarToolbar;
        actionBarToolbar = (Toolbar) findViewById(R.id.gk_post_header);
        setSupportActionBar(actionBarToolbar);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle(extras.getString("title"));
        viewMoreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadPost();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                // CLEAR_TOP removes the activities above an existing dashboard instead of stacking
                // a new copy on top.
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and paired with the removal in onPause, so the receiver is
        // only active while the screen is in front.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onResult(String response, AppUtils.ApiRequestType apiName) {
        AppUtils.dismissProgress();
        parentLayout.setVisibility(View.VISIBLE);
        // An empty reply shows the generic error text. Otherwise the reply is routed by request
        // type, and only GK_UPDATES is handled; other types leave the content shown.
        if (response.toString().isEmpty()) {
            //display error!
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("An error occurred! Please try again.");
        } else {
            switch (apiName) {
                case GK_UPDATES:
                    handleResponse(response, apiName);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case either builds an intent that is started after the switch or returns early,
        // having started its own activity or nothing.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.view_more:
                // Closes this screen and opens the date-wise list with headId and function 2; the
                // start happens after the switch.
                intent = new Intent(GkDailyPost.this, GkUpdatesDatewise.class);
                intent.putExtra("headid", headId);
                intent.putExtra("function", 2);
                finish();
                break;
            case R.id.share_friends:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                // Embeds shareLink in the message text, so it reflects the last successfully
                // loaded post.
                intent.putExtra(Intent.EXTRA_TEXT, "Hey! Get the latest GK questions for your exam.\nCheck out:" + shareLink + "\nStudyCorner");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Wraps the send intent in a chooser so the user picks the app each time.
                intent = Intent.createChooser(intent, "Share Via");

                break;

            case R.id.try_again:
                loadPost();
                return;

            case R.id.action_home:
                // Same dashboard navigation as the toolbar home item, for a view that carries this
                // id.
                intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;

            default:
                return;
        }
        startActivity(intent);
    }
}
