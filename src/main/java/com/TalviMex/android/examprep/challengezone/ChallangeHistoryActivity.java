/*
 * Shows the user's challenge history as a list that grows page by page from the server as the user
 * scrolls. loadHistoryPage sends a form request for the next page through ServiceCallTask.
 * onResult parses the reply, appends its rows to historyItems and rebuilds the adapter, or shows
 * the server's message or an error text instead. The scroll listener calls loadHistoryPage again
 * when the last row comes into view, with isLoadingAllowed blocking repeat requests and
 * currentPage and totalPages tracking progress. Lost connectivity is handled by the Try Again
 * button and by a broadcast receiver that is registered only between onResume and onPause, and
 * tapping a row opens ScoreCard for that challenge.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.HostChallengeAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.ChallengeHistoryItem;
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

/**
 * Acts as its own network callback, row click listener and Try Again click listener, so requests,
 * row taps and retries all come back to this one instance.
 */
public class ChallangeHistoryActivity extends AppCompatActivity implements
        ResultCallback, HostChallengeAdapter.OnRowClickListener, android.view.View.OnClickListener {

    // ---tool bar-->
    Toolbar toolbar;
    // ---tool bar end-->

    // --layout-->
    ImageView noNetworkImage, networkImage;
    /**
     * titleText, messageText and tryAgainButton live inside networkLayer; noItemTextNew shows
     * either the server's message or a generic error in place of the list.
     */
    TextView tryAgainButton, titleText, messageText, noItemText, noItemTextNew;
    View networkLayer;
    RelativeLayout listLayout;

    // --layout end-->

    // ---for pagination-->
    public int totalPages = 1;
    /**
     * currentPage is the last page requested and starts at 0, so the pre-increment in
     * loadHistoryPage asks for page 1 first. onResult overwrites it with the page the server
     * reports, and a failed load rolls it back by one. totalPages starts at 1 until the first
     * reply replaces it.
     */
    public int currentPage = 0;
    // ---for pagination end-->

    // ---for recycle list-->
    RecyclerView recyclerView;
    /**
     * Rebuilt over the whole historyItems list after every parsed page; onResult also treats a
     * non-null adapter as proof that at least one page is already on screen.
     */
    HostChallengeAdapter adapter;
    /**
     * Rows from each page are appended and never cleared, and onRowClick indexes into this list by
     * adapter position.
     */
    List<ChallengeHistoryItem> historyItems;
    LinearLayoutManager layoutManager;
    // ---for recycle list end-->

    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    /**
     * Turned off as soon as the list end is reached, so repeated scroll events send only one
     * request. A successfully parsed page, or a request that could not be completed while rows
     * are shown, turns it back on.
     */
    boolean isLoadingAllowed = true;

    /**
     * Used only by onRowClick to count stored test_json rows for the tapped test and the current
     * user.
     */
    DatabaseHelper database;
    /**
     * Kept as a field so that onResult can attach the last request's parameters to a crash report
     * when the reply cannot be parsed.
     */
    FormBody.Builder requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        // ---for no items---->
        noItemText = (TextView) findViewById(R.id.no_item_text);
        // ---for no items end-->

        // ---for tool bar---->
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitleTextColor(ContextCompat
                .getColor(this, R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge  History");
        // ---for tool bar end---->

        listLayout = (RelativeLayout) findViewById(R.id.common_list_class);
        noItemTextNew = (TextView) findViewById(R.id.no_item_text_new);

        // ---for database---->
        database = AppUtils.getDatabase(this);
        // ---for database end---->


        //----for recycle view ------>
        recyclerView = (RecyclerView) findViewById(R.id.common_list);
        // The layout manager is attached to the RecyclerView only in onResult, after a page
        // arrives; the scroll listener reads its positions and counts.
        layoutManager = new LinearLayoutManager(this);
        //----for recycle view end------>

        // ---for adapter---->
        historyItems = new ArrayList<ChallengeHistoryItem>();
        // ---for adapter end---->

        // --no network----->
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        // Try Again simply reruns loadHistoryPage through onClick, which requests the next page
        // number again.
        tryAgainButton.setOnClickListener(this);
        // --no network end----->

        // ---for setting font---->
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI, 1);
        // ---for setting font end---->

        loadHistoryPage();

    }

    // ---for fetching list items---->
    private void loadHistoryPage() {

        // The page counter is incremented only on this branch, so an offline attempt leaves
        // currentPage unchanged.
        if ((ConnectivityChecker.getInstance(this)).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            // pass the user id
            requestParams.add(
                    "user_id",
                    PrefsHelper.getString(
                            this, "user_id"));


            // ---for pagination--->
            // pass the current page
            requestParams.add(
                    "current_page", ++currentPage
                            + "");
            // category id
            requestParams.add(
                    "category_id", PrefsHelper
                            .getString(this,
                                    "main_cat_id"));
            // ---for pagination end--->

            ServiceCallTask serviceTask = new ServiceCallTask(
                    this,
                    AppUtils.getServicesDomain(this) +
                            "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history",
                    requestParams, AppUtils.ApiRequestType.TYPES,
                    this);

            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);

            noItemTextNew.setVisibility(View.GONE);
            // Only the first page hides the list while loading; later pages keep the earlier rows
            // visible beneath the loader.
            if (currentPage == 1) {
                // if the page is first , then hide the list
                listLayout.setVisibility(View.GONE);
            }

            // --loader---->
            AppUtils.showLoadingWithTask(this, "", serviceTask, false);
            // --loader end---->
            serviceTask.execute();

        } else {

            // no internet
            if (historyItems.size() > 0) {
                // Rows already shown are kept, and the flag is turned back on so that the next
                // scroll to the end retries the same page.
                AppUtils.showNoInternetSnackbar(listLayout);
                isLoadingAllowed = true;
            } else {
                // set request page as 0 again
                currentPage = 0;
                // With nothing shown, the full-screen network error replaces the list, and
                // resetting currentPage keeps the next request at page 1.
                listLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");

                noItemText.setVisibility(View.GONE);
                noItemTextNew.setVisibility(View.GONE);
            }
        }
    }

    // ---for fetching list items end---->

    @Override
    public void onRowClick(View v, int position, int whichPosition) {
        // The ScoreCard launch is built from the clicked item, so position must be a valid index
        // into historyItems.
        final Intent scoreCard_intent = new Intent(
                this, ScoreCard.class);
        scoreCard_intent.putExtra("test_id", historyItems.get(position)
                .getTestId());

        // The stored Jsonstring preference is emptied before ScoreCard starts.
        PrefsHelper.putString(this, "Jsonstring",
                "");
        PrefsHelper.putString(
                this, "Jsonstring", "");
        scoreCard_intent.putExtra("main_cat_name", historyItems.get(position)
                .getCategoryName());
        scoreCard_intent.putExtra("main_cat_id", historyItems.get(position)
                .getCategoryId());

        scoreCard_intent.putExtra("ttakenId", historyItems.get(position)
                .getTestTakenId());
        scoreCard_intent.putExtra("challenge_id", historyItems
                .get(position).getChallengeId());
        scoreCard_intent.putExtra("test_name", historyItems.get(position)
                .getTestName());

        scoreCard_intent.putExtra("date", historyItems.get(position).getDate());

        // send 'true' if there is no entry in database
        // for this test, otherwise send 'false'
        scoreCard_intent.putExtra(
                "no_entry_in_database",
                !(database.countRows("test_json"
                        , "test_id = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(
                                historyItems.get(position).getTestId())) + " AND "
                                + "user_id = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(
                                PrefsHelper.getString(this,
                        "user_id")))) > 0));
        // The no_entry_in_database extra compares countRows with 0. sqlEscapeString wraps the test
        // id and user id in single quotes and doubles any quote inside them before they go into
        // the WHERE clause.
        startActivity(scoreCard_intent);
    }

    @Override
    public void onClick(View v) {
        // Try Again is the only view that registers this activity as its click listener here.
        if (v.getId() == tryAgainButton.getId()) {
            loadHistoryPage();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items still fall through to the superclass call, and its result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this,
                        NewDashboard.class);
                // CLEAR_TOP reuses an existing NewDashboard in the task and finishes the
                // activities above it, so the history screen is closed as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---for no internet connection handling-->
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed in onPause. Any exception from
        // unregistering is caught here.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action name is the same text the receiver checks and the error screen shows, so a
        // sender must broadcast exactly this string to reach the receiver.
        IntentFilter intentFilter = new IntentFilter(
                "Please check your internet connection.");
        registerReceiver(networkReceiver, intentFilter);
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(
                    "Please check your internet connection.")) {

                // The receiver makes the same split as the offline branch of loadHistoryPage: it
                // shows a snackbar when rows exist and the full-screen error otherwise.
                if (historyItems.size() > 0) {
                    AppUtils.showNoInternetSnackbar(listLayout);
                } else {
                    // set request page as 0 again
                    currentPage = 0;
                    listLayout.setVisibility(View.GONE);
                    // A request may still be in flight when connectivity drops, so the loader is
                    // closed here too.
                    AppUtils.dismissProgress();

                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText
                            .setText(
                                    "Please check your internet connection.");
                    tryAgainButton.setText("Try Again");

                    noItemText.setVisibility(View.GONE);
                    noItemTextNew.setVisibility(View.GONE);
                }

            }
        }
    };

    // ---for no internet connection handling end-->

    // loads the next page when the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
            // Only downward scrolls are checked; dy is positive when the list moves toward later
            // rows.
            if (dy > 0) {
                firstVisibleItem = layoutManager
                        .findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                if (isLoadingAllowed) {
                    // The end is reached when the visible rows cover the last item. For example,
                    // with 20 items, the first visible row at 14 and 6 rows on screen, 14 + 6 = 20
                    // meets the total.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // The flag is cleared before any request, so further scroll events during
                        // the load do nothing.
                        isLoadingAllowed = false;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "...",
                                "Last Item Wow !");
                        // On the last page no request is sent and the flag stays off, so later
                        // scrolls stop checking.
                        if (currentPage != totalPages)
                            loadHistoryPage();
                    }
                }
            }
        }
    };


    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {

        AppUtils.dismissProgress();

        // The first page hid the list in loadHistoryPage, so it is shown again here; the failure
        // branches below may hide it once more.
        if (currentPage == 1) {
            listLayout.setVisibility(View.VISIBLE);
            AppUtils.dismissProgress();
        }

        if (!result.toString().isEmpty()) {
            switch (requestType) {

                case TYPES:
                    try {

                        JSONObject jsonObj = new JSONObject(result.toString());
                        // When success is 0, the server's message replaces the list. It is
                        // rendered as HTML, using FROM_HTML_MODE_LEGACY on API 24 and up and the
                        // older one-argument call below that.
                        if (jsonObj.getInt("success") == 0) {
                            // error

                            listLayout.setVisibility(View.GONE);

                            noItemTextNew.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                noItemTextNew.setText(Html.fromHtml(jsonObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                noItemTextNew.setText(Html.fromHtml(jsonObj.getString("message")));
                            }


                        } else {
                            // everything ok
                            noItemText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // ---for pagination-->

                            currentPage = Integer.parseInt(jsonObj
                                    .getString("current_page"));
                            // These server values replace the local counters, so the next scroll
                            // request asks for the server's current_page plus one.
                            totalPages = Integer.parseInt(jsonObj
                                    .getString("total_pages"));
                            // ---for pagination end-->

                            JSONArray historyArray = jsonObj
                                    .getJSONArray("challenge_history");
                            // Every element must carry all of the keys read below. A missing key
                            // throws JSONException, which skips the remaining elements, but rows
                            // already appended from this page stay in historyItems.
                            for (int i = 0; i < historyArray.length(); i++) {
                                JSONObject historyObj = historyArray
                                        .getJSONObject(i);
                                ChallengeHistoryItem historyItem = new ChallengeHistoryItem();

                                historyItem
                                        .setTestName(historyObj
                                                .getString("test_name"));
                                historyItem
                                        .setTestId(historyObj
                                                .getString("test_id"));
                                historyItem
                                        .setTestTakenId(historyObj
                                                .getString("test_taken_id"));

                                historyItem
                                        .setRank(historyObj.getInt("rank"));
                                historyItem
                                        .setChallengers(historyObj
                                                .getString("challengers"));
                                historyItem
                                        .setDate(historyObj
                                                .getString("date"));
                                historyItem
                                        .setPlayAgain(historyObj
                                                .getInt("play_again"));
                                historyItem
                                        .setChallengeId(historyObj
                                                .getString("challenge_id"));

                                historyItem
                                        .setCategoryId(historyObj
                                                .getString("category_id"));
                                historyItem
                                        .setCategoryName(historyObj
                                                .getString("category_name"));

                                historyItems.add(historyItem);
                            }

                            // A new adapter over the whole list is set after each page, and the
                            // scrollToPosition call below then moves the view to where the new
                            // page's rows begin.
                            adapter = new HostChallengeAdapter(this, historyItems);
                            recyclerView.setLayoutManager(layoutManager);

                            // The divider is added only once, however many pages load.
                            if (recyclerView.getItemDecorationCount() == 0) {
                                recyclerView
                                        .addItemDecoration(new DividerItemDecoration(
                                                ContextCompat.getDrawable(this, R.drawable.line),
                                                true, true));
                            }

                            // The listener is removed before it is added, so it is never
                            // registered twice across pages.
                            recyclerView.removeOnScrollListener(scrollListener);
                            recyclerView.addOnScrollListener(scrollListener);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnRowClickListener(this);

                            // This assumes 20 rows per page. For example, on page 3 it scrolls to
                            // position 3 * 20 - 20 = 40, the first row of that page.
                            recyclerView.scrollToPosition(
                                    ((currentPage * 20) - 20));
                            // Loading is re-enabled here after a page has been added.
                            isLoadingAllowed = true;

                        }
                        // A parsed reply, whether success or a server message, ends here and skips
                        // the generic error handling below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The crash report carries the request type, the parameters sent, the raw
                        // reply and the exception.
                        AppUtils.reportCrashWithParams(
                                this, requestType, requestParams, result,
                                e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A reply that could not be parsed falls through to the same handling as an
                    // empty reply.
                    break;
                default:
                    // Replies for any other request type are ignored.
                    return;
            }
        }
        // server is down or the response could not be read
        if (adapter != null) {
            // earlier pages are shown, so keep them and allow this page to be requested again
            currentPage--;
            isLoadingAllowed = true;
            // The earlier rows stay on screen, and only a short toast reports the failure.
            Toast.makeText(this, "An error occurred! Please try again.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // When nothing has been shown yet, a generic error text takes the list's place.
        listLayout.setVisibility(View.GONE);

        noItemTextNew.setVisibility(View.VISIBLE);
        noItemTextNew
                .setText("An error occurred! Please try again.");
    }
}
