/*
 * Shows a refer-a-friend screen: loadReferLink posts the stored user_id to a refer_link service
 * through ServiceCallTask, and onResult fills a banner, a days count, an HTML description, a
 * progress bar and the invite text from the JSON reply. At creation the activity also builds a
 * grid of share targets from a fixed package list, keeping those whose package name appears among
 * the launcher activities, plus a copy entry that is always added. Tapping a cell calls shareVia
 * with that cell's package and referText, so the text sent is whatever onResult last stored.
 * Offline, empty or failed replies swap the content for a network layer whose button retries
 * loadReferLink.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.AppGridAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.ExpandableHeightGridView;
import com.TalviMex.android.examprep.model.SummaryItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so the ServiceCallTask started in loadReferLink can hand its reply to
 * onResult.
 */
public class ReferToFriend extends AppCompatActivity implements ResultCallback {

    RelativeLayout contentLayout, progressLoader;
    /**
     * Kept as a field so onResult can pass the same parameters to the crash report when the reply
     * is not valid JSON.
     */
    FormBody.Builder requestParams;
    ScrollView scrollView;
    ProgressBar progressBar;
    ImageView bannerImage, loadingIcon, networkImage;
    /**
     * Holds the ResolveInfo entries for ACTION_MAIN activities; onCreate matches share packages
     * against their toString text.
     */
    List installedApps = null;
    /**
     * sharePackages, shareLabels and shareIcons are filled in step with shareApps, so index n in
     * sharePackages is the package of grid cell n.
     */
    List sharePackages = null, shareLabels = null;
    List<Integer> shareIcons = null;
    List<SummaryItem> shareApps = new ArrayList<>();
    /**
     * The loop in onCreate indexes this array with the same i as shareAppPackages and
     * shareAppIcons, so entry order must stay aligned across all three arrays.
     */
    String[] shareAppNames =
            {"Whatsapp", "Mail", "Share", " Twitter", "Copy Invite"};
    final String[] shareAppPackages =
            {"com.whatsapp", "com.google.android.gm", "com.facebook.katana", "com.twitter.android"};
    int[] shareAppIcons =
            {R.drawable.whatsapp, R.drawable.gmail, R.drawable.facebook, R.drawable.twitter, R.drawable.copy};
    String shareMessage;
    TextView daysText, descriptionText, noItemText, tryAgainButton, titleText, messageText;
    View networkLayer;
    /**
     * Set from the "first_time" extra; when true, Back leads to NewDashboard instead of the
     * previous screen.
     */
    boolean openedFromDashboard = false;
    /**
     * Stays null until a successful reply carrying "msg" arrives; shareVia sends or copies it as
     * it is.
     */
    private String referText;

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities stacked above an existing dashboard instance, so Back
        // lands on the dashboard rather than simply finishing this screen.
        if (openedFromDashboard) {
            Intent home = new Intent(ReferToFriend.this, NewDashboard.class);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_to_friend);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Refer A Friend");

        progressLoader = findViewById(R.id.tcy_progressloader);
        // The loader is shown from the start; onResourceReady hides loadingIcon once the banner
        // image is ready.
        progressLoader.setVisibility(View.VISIBLE);
        loadingIcon = findViewById(R.id.back_loading_icon);
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        // Glide plays the raw GIF in loadingIcon and shows load_2 until it is decoded.
        Glide.with(this)
                .asGif()
                .load(R.raw.loading)
                .placeholder(R.drawable.load_2)
                .into(loadingIcon);

        progressBar = findViewById(R.id.progress_2);
        contentLayout = findViewById(R.id.parent);
        Drawable progressdrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.custom_progressbar2);
        progressBar.setProgressDrawable(progressdrawable);
        daysText = findViewById(R.id.days);
        descriptionText = findViewById(R.id.pic_txt);
        noItemText = findViewById(R.id.no_item_text);
        final CoordinatorLayout clayout = findViewById(R.id.refer_friend);

        scrollView = findViewById(R.id.scroll);

        int height;
        final Point size = new Point();
        WindowManager w = getWindowManager();

        // Both branches give the screen height in pixels, which the check below compares with
        // 1280.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            w.getDefaultDisplay().getSize(size);
            height = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            d.getWidth();
            height = d.getHeight();
        }

        // On tall screens the scroll bar is hidden
        if (height > 1280) {
            scrollView.setScrollbarFadingEnabled(true);
            scrollView.setVerticalScrollBarEnabled(false);
        }

        // The extra is read only when present; any failure while reading it is logged and leaves
        // openedFromDashboard false.
        try {
            if (getIntent().hasExtra("first_time"))
                openedFromDashboard = getIntent().getExtras().getBoolean("first_time");
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "Exception");
        }

        networkLayer = findViewById(R.id.network_layer);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        // Retrying reruns loadReferLink, which checks connectivity again before sending a request.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReferLink();
            }
        });
        sharePackages = new ArrayList();
        shareIcons = new ArrayList<>();
        shareLabels = new ArrayList();
        bannerImage = findViewById(R.id.banner);
        bannerImage.setVisibility(View.GONE);
        ExpandableHeightGridView grid = findViewById(R.id.apps_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes sharePackages, whose order matches the shareApps list given
                // to the adapter, so the package used is the one shown in the tapped cell.
                shareVia(sharePackages.get(position).toString(), referText);
            }
        });

        // The request runs asynchronously; the grid below is built without waiting for the reply.
        loadReferLink();
        // An ACTION_MAIN intent with no category matches every activity that declares MAIN, giving
        // a list of activities to search for the share packages.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        installedApps = getPackageManager().queryIntentActivities(intent, 0);

        // Offer only the share apps that are installed
        for (int i = 0; i < shareAppPackages.length; i++) {
            for (int j = 0; j < installedApps.size(); j++) {
                // The break stops after the first match so each package is added once; with only
                // WhatsApp and Twitter found, sharePackages becomes [com.whatsapp,
                // com.twitter.android] and then copy.text is appended at position 2.
                if (installedApps.get(j).toString().contains(shareAppPackages[i].toString())) {
                    SummaryItem summaryItem = new SummaryItem();
                    summaryItem.setCount(shareAppIcons[i]);
                    summaryItem.setTitle(shareAppNames[i]);
                    summaryItem.setNote(shareAppPackages[i]);
                    sharePackages.add(shareAppPackages[i]);
                    shareIcons.add(shareAppIcons[i]);
                    shareLabels.add(shareAppNames[i]);
                    shareApps.add(summaryItem);
                    break;
                }
            }

        }

        // The copy entry is always offered
        SummaryItem summaryItem = new SummaryItem();
        // "copy.text" is a marker, not a package; shareVia checks for it to copy the invite
        // instead of sending it.
        summaryItem.setNote("copy.text");
        summaryItem.setTitle("Copy Invite");
        summaryItem.setCount(R.drawable.copy);
        shareApps.add(summaryItem);
        shareIcons.add(R.drawable.copy);
        shareLabels.add("Copy Invite");
        sharePackages.add("copy.text");
        final AppGridAdapter adapter = new AppGridAdapter(this, sharePackages, shareApps);
        grid.setAdapter(adapter);
        grid.setExpanded(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the dashboard redirect also applies; the
        // home action always opens the dashboard.
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            case R.id.action_home: {
                Intent home = new Intent(ReferToFriend.this, NewDashboard.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //Pause Receiver
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is guarded; it pairs with the registration in onResume.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Resume Receiver
    @Override
    protected void onResume() {
        super.onResume();
        // The filter action is the same string the receiver compares against, so only broadcasts
        // sent with exactly that action text reach it.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the offline layer, closes the loading dialog and hides the content, giving the
            // same state as loadReferLink's offline branch.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
                AppUtils.dismissProgress();
                contentLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * A fresh builder per call keeps retries from adding repeated user_id fields. When online, the
     * loading dialog is tied to the task and both the content and the network layer stay hidden
     * until onResult; when offline, only the network layer is shown and no request is made.
     */
    private void loadReferLink() {
        requestParams = new FormBody.Builder();
        requestParams.add("user_id", PrefsHelper.getString(ReferToFriend.this, "user_id"));
        if (ConnectivityChecker.getInstance(ReferToFriend.this).isNetworkAvailable()) {
            ServiceCallTask loadTask = new ServiceCallTask(ReferToFriend.this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/refer_link", requestParams, AppUtils.ApiRequestType.REFER_FRIEND, this);
            AppUtils.showLoadingWithTask(ReferToFriend.this, "Please wait...", loadTask, false);
            contentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            loadTask.execute();
        } else {
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void shareVia(String packageName, String text) {
        PackageManager pm = getPackageManager();
        try {
            // The copy marker puts referText on the clipboard and shows a toast instead of
            // starting another app.
            if (packageName == "copy.text") {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip =
                        ClipData.newPlainText(null, referText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Copied to Clipboard.", Toast.LENGTH_LONG).show();
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Throws NameNotFoundException when the app is not installed
                pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                // setPackage restricts the chooser to the chosen app; the getPackageInfo check
                // above sends a missing app to the catch block, which shows a toast.
                shareIntent.setPackage(packageName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prepare));
                this.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), "App not installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The content is made visible first and hidden again in each failure branch. An empty reply
     * shows a "Something went wrong" layer; success 1 fills only the fields present; any other
     * success value shows the server's "message" in noItemText.
     */
    @Override
    public void onResult(String response, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        contentLayout.setVisibility(View.VISIBLE);
        if (response.toString().isEmpty()) {
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
            contentLayout.setVisibility(View.GONE);
        } else {
            try {
                networkLayer.setVisibility(View.GONE);
                final JSONObject json = new JSONObject(response);
                if (json.getInt("success") == 1) {
                    if (json.has("url"))
                        json.getString("url");
                    if (json.has("msg")) {
                        // Android N and later use fromHtml with the legacy flag, older versions
                        // use the one-argument form; concatenating with "" turns the Spanned
                        // result into plain text, dropping markup from the invite.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            shareMessage = "" + Html.fromHtml(json.getString("msg"), Html.FROM_HTML_MODE_LEGACY);
                        else
                            shareMessage = "" + Html.fromHtml(json.getString("msg"));
                        referText = shareMessage;
                    }
                    if (json.has("image")) {
                        // The timestamp keeps the banner from being served from cache
                        com.bumptech.glide.RequestBuilder<Drawable> imageRequest = Glide.with(ReferToFriend.this).load(json.getString("image") +
                                "?" + new Date().getTime());
                        // onResourceReady shows the banner and hides the loading icon; both
                        // callbacks return false, so Glide still does its own handling, including
                        // putting the image into bannerImage.
                        imageRequest
                                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        e.printStackTrace();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        bannerImage.setImageDrawable(resource);
                                        loadingIcon.setVisibility(View.GONE);
                                        bannerImage.setVisibility(View.VISIBLE);
                                        AppUtils.logMessage(AppUtils.LogLevel.e, "reached", "reached");
                                        return false;
                                    }
                                });
                        imageRequest.into(bannerImage);
                    }
                    // For a "days" value of "30" the label reads " 30 Days".
                    if (json.has("days"))
                        daysText.setText(" " + json.getString("days") + " Days");
                    if (json.has("description"))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            descriptionText.setText(Html.fromHtml(json.getString("description"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            descriptionText.setText(Html.fromHtml(json.getString("description")));

                    if (json.has("progress")) {
                        // The handler is bound to the main looper's queue here, so the progress
                        // value is set after the current work on that thread; json is final so the
                        // Runnable can read "progress".
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setProgress(json.getInt("progress"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // A success value other than 1 hides the content and shows the server's
                    // message text.
                    contentLayout.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText("" + json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.reportCrashWithParams(ReferToFriend.this, requestType, requestParams, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
