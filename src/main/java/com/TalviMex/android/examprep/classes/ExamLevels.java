/*
 * Lists the exam levels of the category stored under the "main_cat_id" preference, loaded with a
 * form POST. The screen switches between the list, a text view for server messages and a network
 * error layer with a retry button. onCreate reads the intent extras, which may save a new category
 * id and name to preferences, binds the views and calls loadExamLevels. The ServiceCallTask
 * started there reports back through onResult, which passes EXAM_LEVEL_ID replies to
 * parseExamResponse to fill examLevels and build the adapter. Tapping a row opens
 * ExamLevelSubCategories, submitting a search opens SearchTests, and a receiver registered in
 * onResume and removed in onPause reacts to a no-connection broadcast.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.ExamLevelAdapter2;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.ExamLevelItem;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevels extends AppCompatActivity implements ResultCallback,
        SearchView.OnQueryTextListener, ExamLevelAdapter2.LevelClickListener,
        View.OnClickListener {
    RelativeLayout examLevelsLayout;
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; onItemClick indexes it by adapter position, so its
     * order must match the rows shown. It is created in onCreate and cleared at the start of every
     * loadExamLevels.
     */
    ArrayList<ExamLevelItem> examLevels;
    ExamLevelAdapter2 adapter;
    CustomTextviews emptyTextView;
    SearchView searchView;
    /**
     * Holds the last submitted query; only onQueryTextSubmit writes it.
     */
    private String searchQuery = "";
    View networkLayer;
    TextView tryAgainButton;
    ImageView noNetworkImage, networkImage;
    TextView titleView, messageView;
    /**
     * Matches broadcasts whose action is the no-connection text, the same string given to the
     * IntentFilter in onResume. With levels already in the list it only shows a snackbar and keeps
     * the list; with an empty list it replaces the list with the error layer and a "Try Again"
     * button.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (examLevels.size() > 0) {
                    AppUtils.showNoInternetSnackbar(recyclerView);
                } else {
                    AppUtils.dismissProgress();
                    recyclerView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleView.setText("Oops!");
                    messageView.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                }
            }
        }
    };
    /**
     * Kept as a field so parseExamResponse can pass the sent parameters to crash reporting.
     */
    FormBody.Builder requestBuilder;
    /**
     * Kept so loadExamLevels can tell whether a request is still running.
     */
    ServiceCallTask loadTask;
    /**
     * Set from the "ischallenge" extra and forwarded to both ExamLevelSubCategories and
     * SearchTests.
     */
    boolean isChallenge;
    /**
     * Read from "app_in_bg" only when the intent carries "extra_data"; onBackPressed uses it to
     * choose between default back and going to NewDashboard.
     */
    boolean appInBackground = false;

    @Override
    public void onResult(String response, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        // An empty reply shows the "Something went wrong" layer with a Retry button, which reloads
        // through onClick.
        if (response.toString().isEmpty()) {
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageView.setText("Please try again.");
            titleView.setText("Something went wrong");
            recyclerView.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
        } else {
            // Only EXAM_LEVEL_ID replies are handled; other request types are ignored after the
            // progress is dismissed.
            switch (requestType) {
                case EXAM_LEVEL_ID:
                    parseExamResponse(response, requestType);
                    break;
            }
        }
    }

    /**
     * Expects a JSON object with an int "success". A value of 0 shows the HTML "message" in the
     * empty text view. Anything else walks "category_exam", an array of categories each holding an
     * "exam_levels" array, and flattens every level into examLevels in order: two categories with
     * 3 and 2 levels give 5 rows, the first category's first.
     */
    private void parseExamResponse(String response, AppUtils.ApiRequestType requestType) {
        if (response == "problem") {
            AppUtils.logMessage(AppUtils.LogLevel.e, "return", " return");
            return;
        }
        try {
            JSONObject levelsResp = new JSONObject(response);
            if (levelsResp.getInt("success") == 0) {
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emptyTextView.setText(Html.fromHtml(levelsResp.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    emptyTextView.setText(Html.fromHtml(levelsResp.getString("message")));
                }
                emptyTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
            } else {
                // A missing key or a wrong type throws JSONException, which the catch below turns
                // into the Retry layer.
                JSONArray exmLevels = levelsResp.getJSONArray("category_exam");
                for (int i = 0; i < exmLevels.length(); i++) {
                    JSONObject category = exmLevels.getJSONObject(i);
                    JSONArray levelItems = category.getJSONArray("exam_levels");
                    for (int j = 0; j < levelItems.length(); j++) {
                        ExamLevelItem item = new ExamLevelItem();
                        JSONObject levelObj = levelItems.getJSONObject(j);
                        item.setName(levelObj.getString("name"));
                        item.setId(levelObj.getString("id"));
                        item.setTotalAttempted(levelObj.getInt("total_attempted"));
                        item.setTotalTests(levelObj.getInt("total_tests"));
                        examLevels.add(item);
                    }
                }
                // A new adapter is built on each successful parse, and the listener is set so row
                // taps reach onItemClick.
                adapter = new ExamLevelAdapter2(this, examLevels);
                recyclerView.setAdapter(adapter);
                adapter.setListener(this);
                // Returning here skips the hide at the end, so the list stays visible only on
                // success.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "", "");
            AppUtils.reportCrashWithParams(this, requestType, requestBuilder, response, e);
            // The Retry layer, as for an empty reply.
            onResult("", requestType);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "", "");
            // The Retry layer, as for an empty reply.
            onResult("", requestType);

        }
        // Reached after a success of 0 or after either catch; either way the list is hidden.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Starts the level request unless one is already running. The list is cleared before that
     * check, so a repeated call while loading still empties it.
     */
    public void loadExamLevels() {
        examLevels.clear();
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        requestBuilder = new FormBody.Builder();
        requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
        requestBuilder.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
        // Concatenating with "" sends the boolean extra as the text "true" or "false".
        requestBuilder.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");
        AppUtils.logMessage(AppUtils.LogLevel.e, "catid", "cat id= " + PrefsHelper.getString(this, "main_cat_id"));

        // The connectivity check comes before building the task; when offline no request is made.
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            loadTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels", requestBuilder, AppUtils.ApiRequestType.EXAM_LEVEL_ID, this);
            // The list is shown and both error layers hidden before execute, so a previous error
            // screen does not stay behind the progress dialog.
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            AppUtils.showLoadingSimple(this, null, false);
            loadTask.execute();
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "null");
            if (examLevels.size() > 0) {
                AppUtils.showNoInternetSnackbar(examLevelsLayout);
            } else {
                recyclerView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleView.setText("Oops!");
                messageView.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
                noNetworkImage.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        ExamLevelItem item = examLevels.get(position);
        Intent selected = new Intent(this, ExamLevelSubCategories.class);
        selected.putExtra("exam_level_id", item.getId());
        selected.putExtra("exam_level_name", item.getName());

        if (isChallenge) {
            selected.putExtra("ischallenge", true);
        } else {
            selected.putExtra("ischallenge", false);
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, an ExamLevelSubCategories already in the task is brought
        // forward and the activities above it are closed.
        selected.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(selected);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else if (!appInBackground) {
            Intent intent = new Intent(this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == tryAgainButton.getId()) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "try again", "clicked");
            loadExamLevels();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logMessage(AppUtils.LogLevel.e, "already active", "active= " + FcmMessageHandler.isAppInForeground(this));
        try {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                isChallenge = intent.getExtras().getBoolean("ischallenge");
                if (intent.getExtras().getString("extra_data") != null) {
                    appInBackground = getIntent().getExtras().getBoolean("app_in_bg");
                    if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                        FcmMessageHandler.prepare();
                    }
                    // Storing the id here lets loadExamLevels and onQueryTextSubmit, which both
                    // read "main_cat_id", use the category passed in the intent.
                    PrefsHelper.putString(this, "main_cat_id", intent.getExtras().getString("pref_id"));
                    PrefsHelper.putString(this, "main_cat_name", intent.getExtras().getString("pref_name"));
                    AppUtils.logMessage(AppUtils.LogLevel.e, "data", "ischallenge= " + intent.getExtras().getBoolean("ischallenge") + ""
                            + " Pref_id= " + intent.getExtras().getString("pref_id") + " Pref_name= "
                            + intent.getExtras().getString("pref_name"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.exam_level);

        Toolbar headerToolbar = (Toolbar) findViewById(R.id.exm_lvl_header);
        setSupportActionBar(headerToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        headerToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color)); // Setting color of title before setting the actual title.
        // The title is chosen from the same "ischallenge" extra, read here outside the try.
        if (getIntent().getExtras().getBoolean("ischallenge")) {
            getSupportActionBar().setTitle("Challenge Zone");
        } else {
            getSupportActionBar().setTitle("Tests");
        }

        if (getIntent().getExtras().getBoolean("ischallenge")) {
            isChallenge = true;
        }
        examLevelsLayout = (RelativeLayout) findViewById(R.id.examlevels);
        emptyTextView = (CustomTextviews) findViewById(R.id.noitemfound);
        recyclerView = (RecyclerView) findViewById(R.id.exam_level);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created here, before loadExamLevels and before the receiver can fire in onResume, since
        // both read its size.
        examLevels = new ArrayList<ExamLevelItem>();
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);

        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleView = (TextView) networkLayer.findViewById(R.id.title);

        messageView = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        // Must come after the views are bound, because loading toggles their visibility.
        loadExamLevels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
        et.setTextColor(ContextCompat.getColor(this, R.color.white));
        et.setHintTextColor(Color.parseColor("#dddddd"));
        et.setHint("Search for Tests..");
        View searchEditText = searchView.findViewById(R.id.search_plate);
        searchEditText.setBackgroundResource(R.drawable.search_edittext);
        ImageView searchImage = (ImageView) searchView.findViewById(R.id.search_button);
        searchImage.setImageResource(R.drawable.searchicon);
        ImageView closeImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeImage.setImageResource(R.drawable.search_close_icon);
        ImageView searchMag = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchMag.setImageResource(R.drawable.searchicon);
        // A very large max width lets the expanded search view fill the toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);

        // Returning false lets SearchView run its default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        searchView.setOnSearchClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String nowQuery) {
        // Saved before setQuery("") clears the view's text.
        searchQuery = nowQuery;
        if (searchQuery.trim().length() == 0) {
            AppUtils.showSimpleDialog(this, "", getString(R.string.write_keyword));
        } else {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            Intent intent = new Intent(this, SearchTests.class);
            if (isChallenge) {
                intent.putExtra("ischallenge", true);
            } else {
                intent.putExtra("ischallenge", false);
            }
            intent.putExtra("key", searchQuery);
            intent.putExtra("main_cat_id", PrefsHelper.getString(this, "main_cat_id"));
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }
}
