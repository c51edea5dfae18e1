/*
 * Shows the user's generated tests as a paged list that is fetched from a web service and filtered
 * by attempt status through a sort dialog. loadTests builds the form request and raises
 * currentPage before sending it. onResult parses each reply, appends the entries, and on page 1
 * attaches a new adapter plus the scroll listener that asks for further pages. The bottom button
 * fetches the category tree for the generator, falls back to the copy kept in the local database,
 * and opens the category screen. A broadcast receiver, registered in onResume and removed in
 * onPause, reacts to lost connectivity by showing the offline panel or by cancelling an adapter
 * download.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.TestGenAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.TestEntry;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestGen extends AppCompatActivity implements ResultCallback, View.OnClickListener {

    /**
     * These views and requestType are public static fields, and each onCreate reassigns the views
     * from the new layout.
     */
    public static RecyclerView testList;
    public static LinearLayout bottomButtonLayout;
    public static RelativeLayout parentLayout;
    /**
     * loadTests sets this to 1. The receiver treats 1 as a list load in progress and 2 as an
     * adapter download in progress.
     */
    public static int requestType;
    AlertDialog sortDialog;
    CustomTextviews crossIcon;
    DatabaseHelper database;
    TextView ratingText, latestText, attemptsText,
            tryAgainButton, titleText, messageText, noItemText;
    /**
     * Holds the label of the active filter ("All", "Attempted" or "Unattempted"), so that choosing
     * the same option again returns early in onClick.
     */
    String sortType = "";
    ImageView rateTick, latestTick, attemptTick, networkImage;
    RelativeLayout nameLayer,
            latestLayer, rateLayer, attemptLayer;
    LinearLayoutManager layoutManager;
    public List<TestEntry> tests;
    /**
     * Starts at 3 and is replaced by the server's total_pages after the first successful list
     * response.
     */
    public int totalPages = 3;
    /**
     * premiumUser stays -1 until a list response supplies premiumUser. The bottom button requests
     * the tree only when it equals 1, so -1 counts as not subscribed.
     */
    int firstVisible = 0, totalItems = 0, visibleItemCount = 0, premiumUser = -1;
    TestGenAdapter adapter;
    FormBody.Builder requestParams;
    /**
     * Guards the scroll trigger. It is cleared when a scroll starts a page request and set again
     * after a parsed page or after a failed later page.
     */
    boolean canLoadMore = true;
    ImageView noNetworkImage;
    /**
     * Filter codes sent as the "attempt" field: "" for all, "1" for attempted and "2" for
     * unattempted, as passed by onClick.
     */
    String attemptFilter;
    View networkLayer, testListContainer;
    ServiceCallTask listTask;
    /**
     * Number of the last page requested. loadTests pre-increments it, so 0 means the next request
     * asks for page 1.
     */
    public int currentPage = 0;
    /**
     * Reacts only while registered, from onResume to onPause, and acts only on the action string
     * that onResume registers.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (requestType == 1) {
                    // When entries are already listed, a snackbar is shown. The offline panel
                    // replaces the screen only if the list is hidden, which is the case while page
                    // 1 is loading.
                    if (tests.size() > 0) {
                        AppUtils.showNoInternetSnackbar(parentLayout);
                        if (testList.getVisibility() != View.GONE) {
                            return;
                        }
                        AppUtils.dismissProgress();
                    } else {
                        // With nothing loaded, the page counter is reset so that a later retry
                        // asks for page 1 again.
                        currentPage = 0;
                        AppUtils.dismissProgress();
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                    }
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                } else if (requestType == 2) {
                    // A connectivity loss during a download deletes the partial zip, clears the
                    // flag and redraws rows so their buttons reflect the cancelled state.
                    if (adapter != null) {
                        if (adapter.downloading) {
                            adapter.deleteZipFile();
                            adapter.downloading = false;
                            AppUtils.showPersistentNoInternetSnackbar(parentLayout);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };
    // Loads the next page once the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()

    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls (positive dy) can trigger a load.
            if (dy > 0) {
                // Despite the field names, firstVisible receives the attached child count and
                // visibleItemCount receives the first visible position. Their sum reaching
                // itemCount means the last item is on screen.
                firstVisible = layoutManager.getChildCount();
                totalItems = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {
                    // Example: with 10 items, 4 attached children and first visible position 6,
                    // the sum is 4 + 6 = 10, which is at least 10, so the next page is requested.
                    if ((firstVisible + visibleItemCount) >= totalItems) {
                        // The flag is cleared before sending, so further scroll events during the
                        // request do not start duplicate loads.
                        canLoadMore = false;

                        AppUtils.logMessage(AppUtils.LogLevel.e, "...", "Last Item Wow !");
                        // On the last page (for example currentPage 3 of totalPages 3), no request
                        // is sent and canLoadMore stays false, so scrolling stops triggering.
                        if (currentPage != totalPages)
                            loadTests(currentPage, attemptFilter);
                    }
                }
            }
        }
    };

    /**
     * Built once from onCreate. The "All" row starts ticked and sortType is "All", matching the
     * first load that onResume makes with an empty filter.
     */
    void createSortDialog() {
        sortType = "All";
        AlertDialog.Builder dialogSort = new AlertDialog.Builder(TestGen.this);
        View dialogView = LayoutInflater.from(TestGen.this).inflate(R.layout.search_test_sorting, null, false);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title).findViewById(R.id.dialog_title_text);
        titleText.setText("SORT BY");
        crossIcon = (CustomTextviews) dialogView.findViewById(R.id.title).findViewById(R.id.cross_icon);
        crossIcon.setTypeface(AppUtils.loadTypeface(TestGen.this, AppUtils.FontType.ICON_FONT));
        crossIcon.setOnClickListener(this);
        nameLayer = (RelativeLayout) dialogView.findViewById(R.id.name_layer);
        // The name option in the shared sorting layout is hidden, leaving three filter rows.
        nameLayer.setVisibility(View.GONE);
        latestLayer = (RelativeLayout) dialogView.findViewById(R.id.latest_layer);
        rateLayer = (RelativeLayout) dialogView.findViewById(R.id.rate_layer);
        attemptLayer = (RelativeLayout) dialogView.findViewById(R.id.attempt_layer);

        attemptsText = (TextView) dialogView.findViewById(R.id.attempts);
        ratingText = (TextView) dialogView.findViewById(R.id.rating);
        latestText = (TextView) dialogView.findViewById(R.id.latest);

        // The rating, latest and attempts rows from the shared layout are relabelled as the All,
        // Unattempted and Attempted filters.
        ratingText.setText("All");
        attemptsText.setText("Attempted");
        latestText.setText("Unattempted");

        rateTick = (ImageView) dialogView.findViewById(R.id.rate_tick);
        rateTick.setVisibility(View.VISIBLE);
        latestTick = (ImageView) dialogView.findViewById(R.id.latest_tick);
        attemptTick = (ImageView) dialogView.findViewById(R.id.attempt_tick);

        latestLayer.setOnClickListener(this);
        attemptLayer.setOnClickListener(this);
        rateLayer.setOnClickListener(this);

        dialogSort.setView(dialogView);
        sortDialog = dialogSort.create();
    }

    /**
     * Called by the Try Again button. It empties the list and restarts at page 1, keeping the last
     * filter.
     */
    public void reloadTests() {
        tests.clear();
        currentPage = 0;
        loadTests(0, attemptFilter);
    }

    /**
     * Stores the filter for later pages. When a network is available it sends the page request,
     * otherwise it shows a snackbar or the offline panel. Results arrive through onResult.
     */
    public void loadTests(int attemptBit, String attempt) {
        attemptFilter = attempt;

        if (ConnectivityChecker.getInstance(TestGen.this).isNetworkAvailable()) {

            // Marks a list load as in progress, so the receiver handles connectivity loss with the
            // offline UI.
            requestType = 1;
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(TestGen.this, "user_id"));
            requestParams.add("attempt", attempt);
            // The pre-increment sends the next page number. For example, currentPage 0 becomes 1
            // and "1" is sent.
            requestParams.add("page", ++currentPage + "");
            requestParams.add("category_id", PrefsHelper.getString(TestGen.this, "main_cat_id"));

            listTask = new ServiceCallTask(TestGen.this, AppUtils.getServicesDomain(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/my_generated_tests", requestParams,
                    AppUtils.ApiRequestType.GENERATED_TESTLIST, this);

            parentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            // Only the first page hides the list. Later pages keep existing entries visible while
            // loading.
            if (currentPage == 1) {
                testList.setVisibility(View.GONE);
            }
            noItemText.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);

            // The progress indicator is tied to the task, and the onResult branches dismiss it.
            AppUtils.showLoadingWithTask(TestGen.this, "Loding...", listTask, false);
            listTask.execute();

        } else {
            // Offline with entries shown, a snackbar is enough. Offline with an empty list, the
            // page resets to 0 and the offline panel takes over the screen.
            if (tests.size() > 0) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "pos", "if");

                AppUtils.showNoInternetSnackbar(parentLayout);
            } else {
                AppUtils.logMessage(AppUtils.LogLevel.e, "pos", "else");
                currentPage = 0;
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);

                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every branch calls super.onBackPressed(). When a download is running, the partial zip is
        // deleted after that call.
        if (adapter != null) {
            if (adapter.downloading) {
                super.onBackPressed();
                adapter.deleteZipFile();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // The slide-out animation and keyboard hiding run on every back press.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the retry button, the three filter rows, the dialog close icon and the bottom
        // generator button.
        switch (v.getId()) {
            case R.id.try_again:
                reloadTests();
                break;

            case R.id.latest_layer:
                // Each filter branch returns early if that filter is already active. Otherwise it
                // clears the list, moves the tick and bold label, dismisses the dialog and reloads
                // from page 1.
                if (sortType == "Unattempted") {
                    return;
                }
                tests.clear();
                sortType = "Unattempted";
                latestText.setTypeface(Typeface.DEFAULT_BOLD);
                latestTick.setVisibility(View.VISIBLE);
                rateTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);
                AppUtils.setTypefaceForView(TestGen.this, ratingText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
                AppUtils.setTypefaceForView(TestGen.this, attemptsText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                currentPage = 0;
                // "2" requests unattempted tests.
                loadTests(1, "2");
                break;

            case R.id.rate_layer:
                if (sortType == "All") {
                    return;
                }

                sortType = "All";
                tests.clear();
                ratingText.setTypeface(Typeface.DEFAULT_BOLD);
                rateTick.setVisibility(View.VISIBLE);
                latestTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);
                AppUtils.setTypefaceForView(TestGen.this, latestText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
                AppUtils.setTypefaceForView(TestGen.this, attemptsText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                currentPage = 0;
                // An empty filter requests every test.
                loadTests(1, "");
                break;

            case R.id.attempt_layer:
                if (sortType == "Attempted") {
                    return;
                }

                sortType = "Attempted";
                tests.clear();
                attemptsText.setTypeface(Typeface.DEFAULT_BOLD);
                attemptTick.setVisibility(View.VISIBLE);
                latestTick.setVisibility(View.GONE);
                rateTick.setVisibility(View.GONE);

                AppUtils.setTypefaceForView(TestGen.this, latestText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
                AppUtils.setTypefaceForView(TestGen.this, ratingText,
                        AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                currentPage = 0;
                // "1" requests attempted tests.
                loadTests(1, "1");
                break;

            case R.id.cross_icon:
                sortDialog.dismiss();
                break;

            // Opens the test generator, and only for users whose last list response marked them
            // premium.
            case R.id.bottom_button:

                if (premiumUser == 1) {
                    requestParams = new FormBody.Builder();
                    // Counts stored category trees for the current main category and sends
                    // "exsist" as "true" when at least one row is stored, otherwise as "false".
                    int rows = database.countRows("test_generator_table", "cat_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(TestGen.this, "main_cat_id")));
                    if (rows <= 0) {
                        requestParams.add("exsist", "false");
                    } else {
                        requestParams.add("exsist", "true");
                    }
                    requestParams.add("category_id", PrefsHelper.getString(TestGen.this, "main_cat_id"));
                    requestParams.add("user_id", PrefsHelper.getString(TestGen.this, "user_id"));


                    if (ConnectivityChecker.getInstance(TestGen.this).isNetworkAvailable()) {
                        ServiceCallTask subCatTask = new ServiceCallTask(TestGen.this, AppUtils.getServicesDomain(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson",
                                requestParams, AppUtils.ApiRequestType.SUB_CAT, this);
                        AppUtils.showLoadingWithTask(TestGen.this, "Loading...", subCatTask, false);
                        // List, empty text and button are hidden while the tree loads. The SUB_CAT
                        // branch of onResult shows them again.
                        testList.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        bottomButtonLayout.setVisibility(View.GONE);
                        subCatTask.execute();
                    } else {
                        // Offline, no request is made and the screen stays as it is.
                        AppUtils.showNoInternetSnackbar(parentLayout);
                    }
                } else {
                    // Non-premium users, including the -1 state before any response, get a
                    // subscribe dialog that opens PacksActivity with the current category id and
                    // name.
                    AppUtils.showMessageDialog(TestGen.this, "Subscribe", getString(R.string.not_subscribed), (v1) -> {
                        AppUtils.activeAlertDialog.dismiss();
                        startActivity(new Intent(TestGen.this, PacksActivity.class).putExtra("category_id", PrefsHelper.getString(TestGen.this, "main_cat_id"))
                                .putExtra("category_name", PrefsHelper.getString(TestGen.this, "main_cat_name")));
                    }, 1, "Subscribe Now", null, 1);
                }
                break;
        }
    }

    /**
     * Binds the views, the database and the sort dialog. No list is requested here, because
     * onResume performs the first load, and the adapter created here is replaced when page 1
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gen);

        // The toolbar becomes the action bar with an up arrow, which onOptionsItemSelected routes
        // to onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.test_gen_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Test Generator");

        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button);
        bottomButtonLayout.setOnClickListener(this);

        database = AppUtils.getDatabase(this);

        layoutManager = new LinearLayoutManager(TestGen.this);

        // The offline panel's image, texts and Try Again button are looked up inside the included
        // network layer and are reused for both offline and error states.
        noNetworkImage = (ImageView) findViewById(R.id.no_network_new);
        networkLayer = findViewById(R.id.network_layer2);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(TestGen.this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);

        createSortDialog();
        tests = new ArrayList<>();
        adapter = new TestGenAdapter(TestGen.this, tests);
        getSupportFragmentManager();
        testListContainer = findViewById(R.id.gen_tlist);
        noItemText = (TextView) testListContainer.findViewById(R.id.no_item_text);
        AppUtils.setTypefaceForView(TestGen.this, noItemText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        // The list and empty text come from a shared list layout included under gen_tlist.
        testList = (RecyclerView) testListContainer.findViewById(R.id.common_list);
        testList.setLayoutManager(layoutManager);
    }


    /**
     * Inflates a menu holding the home and sort-by actions handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_and_sortby, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up goes back, sort-by shows the filter dialog, and home opens the dashboard with
     * FLAG_ACTIVITY_CLEAR_TOP. During a download, home first goes back and deletes the partial
     * zip.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sortby:
                sortDialog.show();
                break;
            case R.id.action_home:
                if (adapter != null) {
                    if (adapter.downloading) {
                        super.onBackPressed();
                        adapter.deleteZipFile();
                    }
                }
                Intent homeIntent = new Intent(this, NewDashboard.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and logged.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for the same action string the receiver checks in onReceive.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));

        // Every resume rebuilds the list from page 1 with the attempt filter last chosen. This covers returning
        // from a test or from the generator.
        tests.clear();
        currentPage = 0;
        loadTests(0, attemptFilter == null ? "" : attemptFilter);
    }

    /**
     * Handles both the list reply and the generator tree reply, telling them apart by apiType. An
     * empty response is treated as a failure for either.
     */
    @Override
    public void onResult(String response, AppUtils.ApiRequestType apiType) {

        // Replies that arrive after the activity has started finishing are ignored.
        if (isFinishing())
            return;

        // An empty reply on page 1 shows the error panel. On a later list page it rolls
        // currentPage back, so the next scroll retries that page. For example, a failed page 3
        // sets currentPage back to 2 and the next request sends 3 again.
        if (response.toString().isEmpty()) {

            if (currentPage == 1) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
                AppUtils.dismissProgress();
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                tryAgainButton.setText("Retry");
                messageText.setText("Please try again.");
                titleText.setText("Something went wrong");
                parentLayout.setVisibility(View.GONE);
            } else {
                if (apiType == AppUtils.ApiRequestType.GENERATED_TESTLIST) {
                    currentPage--;
                    canLoadMore = true;
                }
                AppUtils.dismissProgress();
                AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
            }
        } else {
            // A non-empty reply always restores the main layout and bottom button and dismisses
            // progress before the per-type handling.
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);

            if (currentPage == 1) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            } else {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }
            AppUtils.dismissProgress();

            switch (apiType) {
                case GENERATED_TESTLIST:
                    try {
                        JSONObject jo = new JSONObject(response);

                        // A success value of 0 means no tests. The server's HTML message becomes
                        // the empty text, premiumUser is still recorded, and the method returns
                        // without touching the page counters.
                        if (jo.getInt("success") == 0) {
                            // Html.fromHtml with a mode flag exists from API 24. Older devices use
                            // the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                noItemText.setText(Html.fromHtml(jo.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                noItemText.setText(Html.fromHtml(jo.getString("message")) + "");
                            }
                            testList.setVisibility(View.GONE);
                            noItemText.setVisibility(View.VISIBLE);
                            premiumUser = jo.getInt("premiumUser");

                            return;
                        } else {
                            noItemText.setVisibility(View.GONE);
                            bottomButtonLayout.setVisibility(View.VISIBLE);
                            testList.setVisibility(View.VISIBLE);
                        }

                        // The server's page numbers overwrite the local counters, so a reply
                        // decides which page is current and where paging stops.
                        currentPage = jo.getInt("current_page");
                        totalPages = jo.getInt("total_pages");
                        JSONArray ja = jo.getJSONArray("test_list");

                        premiumUser = jo.getInt("premiumUser");

                        for (int i = 0; i < ja.length(); i++) {
                            TestEntry mainTest = new TestEntry();
                            JSONObject j = ja.getJSONObject(i);
                            // Every entry from this list gets test type 3, and each gets the "Take
                            // Test" button label.
                            mainTest.setTestType(3);
                            mainTest.setTestId(j.getString("id"));
                            mainTest.setTakenId(j.getString("ttakenid"));
                            mainTest.setName(j.getString("name"));
                            mainTest.setTime(j.getString("time"));
                            mainTest.setGenDate(j.getString("gen_date"));
                            mainTest.setQuestions(j.getString("questions"));
                            mainTest.setAttempted(j.getInt("attempted"));
                            mainTest.setHandle(j.getInt("handle"));
                            mainTest.setDate(j.getString("date"));
                            mainTest.setPlayAsChallenge(j.getInt("play_as_challange"));
                            mainTest.setSectionCount(j.getInt("section_cnt"));
                            mainTest.setUnlocked(j.getInt("unlocked"));
                            mainTest.setButtonText("Take Test");
                            mainTest.setGenSimilar(j.getInt("gen_similar"));
                            // challenge_id is optional in each entry. A missing key leaves the
                            // entry's challenge id unset.
                            if (j.has("challenge_id"))
                                mainTest.setChallengeId(j.getString("challenge_id"));

                            mainTest.setGenCategories(j.getJSONArray("gen_cat"));

                            // A test counts as downloaded if attempted or if its JSON is stored locally
                            if (j.getInt("attempted") == 1) {
                                mainTest.setDownloaded(true);
                                mainTest.setDownloading(false);
                            } else {
                                mainTest.setDownloaded(false);
                                // An unattempted test still counts as downloaded when a test_json
                                // row matches both its id and the current user id.
                                int rows = database.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(j.getString("id")) + " AND " +
                                        "user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(TestGen.this, "user_id")));
                                if (rows > 0) {
                                    mainTest.setDownloaded(true);
                                } else {
                                    mainTest.setDownloading(false);
                                }
                            }

                            // Entries are appended through the adapter's static tests list, not
                            // through this activity's tests field.
                            TestGenAdapter.tests.add(mainTest);
                        }

                        // Page 1 binds a new adapter over tests and adds the scroll listener.
                        // Later pages only notify the existing adapter.
                        if (currentPage == 1) {
                            adapter = new TestGenAdapter(TestGen.this, tests);
                            testList.setAdapter(adapter);
                            testList.addOnScrollListener(scrollListener);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Paging is re-enabled only after a page has been fully parsed.
                        canLoadMore = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(TestGen.this, apiType, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The tree reply is checked again for finishing, because the activity it starts
                // would otherwise open over a closing screen.
                case SUB_CAT:
                    if (isFinishing())
                        return;

                    testList.setVisibility(View.VISIBLE);
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();

                    try {
                        JSONObject test = new JSONObject(response);
                        Bundle bundle = new Bundle();
                        // success 1 stores the fresh tree for the current category, then passes
                        // the response to TestGenMainCat as "Jsonstring".
                        if (test.getInt("success") == 1) {
                            response.contains("sub_categories");
                            database.insertTestGenerator(PrefsHelper.getString(TestGen.this, "main_cat_id"), response);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "result", "insert db = " + response);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", response);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        } else if (test.getInt("success") == 0) {
                            // Fall back to the tree stored in the local database
                            String res = database.getFirstValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(TestGen.this, "main_cat_id")));
                            AppUtils.logMessage(AppUtils.LogLevel.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        AppUtils.reportCrashWithParams(TestGen.this, apiType, requestParams, response, e);
                        try {
                            String res = database.getFirstValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(TestGen.this, "main_cat_id")));
                            AppUtils.logMessage(AppUtils.LogLevel.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(intent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        AppUtils.reportCrashWithParams(TestGen.this, apiType, requestParams, response, e);
                        try {
                            String res = database.getFirstValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(TestGen.this, "main_cat_id")));
                            AppUtils.logMessage(AppUtils.LogLevel.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            startActivity(intent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

}
