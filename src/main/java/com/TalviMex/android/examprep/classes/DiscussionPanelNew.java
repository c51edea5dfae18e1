/*
 * Shows a paged list of discussions for the stored main category and lets the user create new
 * ones. Paging is driven by onScroll: when the last row is visible and more pages remain,
 * loadDiscussions requests the next page, and onResult appends its items to the DiscussionAdapter.
 * The fields currentPage, totalPages and canLoadMore are shared by these three methods. The
 * floating button opens a dialog that posts a new discussion to the same endpoint. A
 * network-failure broadcast uses loadState to decide whether to show a no-network screen, a
 * snackbar or an error dialog.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.DiscussionAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.DiscussionItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPanelNew extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, ResultCallback {

    ListView listView;
    DiscussionAdapter adapter;
    TextView errorText;
    ServiceCallTask apiTask;
    FormBody.Builder requestParams;
    String url;
    String userId;
    FloatingActionButton fab;
    CoordinatorLayout rootLayout;
    RelativeLayout parentLayout;
    /**
     * loadState is 0 when idle, 1 while a listing page is loading and 2 while a new discussion is
     * being posted. The network receiver uses it to choose its error display.
     */
    int loadState = 0;
    /**
     * Cleared when a page request starts and set again in onResult, so repeated scroll events
     * cannot send a second request for the same page.
     */
    boolean canLoadMore = true;
    int currentPage = 0;
    /**
     * Starts at 1 so that the first onScroll check, 1 > 0, lets page 1 load; each listing reply
     * then overwrites both values with the server's current_page and total_page.
     */
    int totalPages = 1;
    /**
     * The first visible row at the moment the list end was reached; onResult scrolls back to it
     * after appending a page.
     */
    int scrollPosition;

    ImageView noNetworkImage, networkImage;
    View networkLayer;
    TextView tryAgainText, titleText, messageText;

    /**
     * Requests the page after currentPage. When online, it shows the list, hides the no-network
     * views and runs a DISCUSSION_LISTING task. When offline, it shows a snackbar if items are
     * already listed, and otherwise replaces the whole list with the no-network layer.
     */
    private void loadDiscussions() {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            loadState = 1;
            requestParams = new FormBody.Builder();
            requestParams.add("action", "discussion_listing");
            requestParams.add("cat_id", PrefsHelper.getString(this, "main_cat_id"));
            // The pre-increment both advances currentPage and sends the new value. From 0 it sends
            // "1", and after a reply with current_page 2 it sends "3".
            requestParams.add("current_page", "" + ++currentPage);
            requestParams.add("user_id", userId);
            url = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/discussions.php";
            canLoadMore = false;

            apiTask = new ServiceCallTask(this, url, requestParams, AppUtils.ApiRequestType.DISCUSSION_LISTING, this);
            parentLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);

            AppUtils.showLoadingWithTask(this, "", apiTask, false);
            apiTask.execute();
        } else {
            loadState = 0;
            AppUtils.dismissProgress();

            // Offline with an empty list, the try-again layer is the only way forward; its click
            // resets currentPage and calls back here.
            if (adapter.items.size() > 0) {
                AppUtils.showNoInternetSnackbar(rootLayout);
            } else {
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainText.setText("Try Again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after super so that the activity closes and the slide-right transition
        // plays.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fab:

                // Builds the create-discussion dialog from its own layout. The create, cross and
                // cancel buttons each get their own listener, which captures the dialog and the
                // two text fields.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View inflatedView = inflater.inflate(R.layout.create_discussion, null);

                View titleView = inflatedView.findViewById(R.id.discussion_title);
                CustomTextviews crossButton = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
                crossButton.setCustomFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);

                TextView dialogTitle = (TextView) titleView.findViewById(R.id.dialog_title_text);
                dialogTitle.setText("Create Discussion");

                final EditText titleField = (EditText) inflatedView.findViewById(R.id.add_title);
                final EditText descField = (EditText) inflatedView.findViewById(R.id.add_desc);
                final Button createButton = (Button) inflatedView.findViewById(R.id.create_discussion);
                Button cancelButton = (Button) inflatedView.findViewById(R.id.cancel_discussion);
                builder.setView(inflatedView);

                final AlertDialog dialog = builder.create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Title and description must both be non-blank after trimming; otherwise a
                        // toast names the missing one and the dialog stays open.
                        if (titleField.getText().toString().trim().length() == 0) {
                            AppUtils.showToast(DiscussionPanelNew.this, getString(R.string.add_title));
                        } else if (descField.getText().toString().trim().length() == 0) {
                            AppUtils.showToast(DiscussionPanelNew.this, getString(R.string.add_desc));
                        } else {

                            String titleText = titleField.getText().toString().trim();
                            String descText = descField.getText().toString().trim();

                            // This replaces the shared requestParams field, so a later crash
                            // report attaches whichever form was built last.
                            requestParams = new FormBody.Builder();
                            // user_id is sent only when a non-empty id is stored; the category is
                            // the same main_cat_id used for listing.
                            if (!"".equals(userId))
                                requestParams.add("user_id", userId);
                            requestParams.add("action", "insert_discussion");
                            requestParams.add("description", descText);
                            requestParams.add("title", titleText);
                            requestParams.add("category", PrefsHelper.getString(DiscussionPanelNew.this, "main_cat_id"));

                            requestParams.build();
                            AppUtils.hideKeyboard(DiscussionPanelNew.this);
                            if (ConnectivityChecker.getInstance(DiscussionPanelNew.this).isNetworkAvailable()) {
                                loadState = 2;
                                ServiceCallTask task = new ServiceCallTask(DiscussionPanelNew.this, AppUtils.getServicesDomain(DiscussionPanelNew.this) + "/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.POST_DISCUSSION, DiscussionPanelNew.this);
                                AppUtils.showLoadingWithTask(DiscussionPanelNew.this, "Creating your Discussion...", task, false);
                                task.execute();
                                // The dialog is dismissed only after the request starts. Offline,
                                // it stays open with the typed text and an error dialog is shown
                                // over it.
                                dialog.dismiss();
                            } else {
                                loadState = 0;
                                AppUtils.showSimpleDialog(DiscussionPanelNew.this, "Connectivity Error", "Please check your internet connection.");
                            }
                        }
                    }
                });
                crossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.hideKeyboard(DiscussionPanelNew.this);
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.try_again:
                // Resetting to 0 makes loadDiscussions request page 1 again.
                currentPage = 0;
                loadDiscussions();
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discussion_panel_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Discussion");

        listView = (ListView) findViewById(R.id.listview);
        errorText = (TextView) findViewById(R.id.error);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);

        tryAgainText.setOnClickListener(this);

        // A loading dialog is shown here, but no request is made in onCreate. The first page is
        // fetched when onScroll reports on the still-empty list, where 0 + 0 equals a total of 0.
        AppUtils.showLoadingSimple(this, "", false);

        fab.setOnClickListener(this);

        userId = PrefsHelper.getString(this, "user_id");

        adapter = new DiscussionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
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
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                // During a listing load with rows on screen, only a snackbar appears; with no
                // rows, the no-network layer replaces the list. During a post, an error dialog is
                // shown. loadState returns to 0 in both cases.
                if (loadState == 1) {
                    if (adapter.items.size() > 0) {
                        AppUtils.showNoInternetSnackbar(rootLayout);
                    } else {
                        AppUtils.dismissProgress();
                        listView.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        titleText.setText("Oops!");
                        messageText.setText("Please check your internet connection.");
                        tryAgainText.setText("Try Again");
                    }
                    loadState = 0;
                } else if (loadState == 2) {
                    loadState = 0;
                    AppUtils.showSimpleDialog(DiscussionPanelNew.this, "Connectivity Error", "Please check your internet connection.");
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        AppUtils.logMessage(AppUtils.LogLevel.e, "in onScroll", "" + currentPage + " " + totalPages);
        // The end of the list is reached when the first visible index plus the visible count
        // equals the total. For example, with rows 10 to 14 visible out of 15 rows, 10 + 5 = 15.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {

            scrollPosition = firstVisibleItem;
            if (canLoadMore) {
                // More pages remain only while totalPages exceeds currentPage. With both at 3,
                // nothing is requested and any progress dialog is closed.
                if (totalPages > currentPage) {

                    loadDiscussions();

                } else {
                    AppUtils.dismissProgress();
                }
            }
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        // An empty reply, whether listing or posting, hides the list and shows a generic error
        // text.
        if (result.toString().isEmpty()) {
            errorText.setText("An error occurred! Please try again.");
            errorText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            AppUtils.dismissProgress();
        } else {
            try {
                JSONObject jsonObject;

                switch (type) {
                    case DISCUSSION_LISTING:
                        AppUtils.dismissProgress();
                        jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("success");
                        if (status == 0) {
                            errorText.setText(jsonObject.getString("message"));
                            errorText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            AppUtils.dismissProgress();
                        } else {
                            AppUtils.dismissProgress();
                            // Paging state comes from the server's reply rather than from the page
                            // that was requested.
                            currentPage = jsonObject.getInt("current_page");
                            totalPages = jsonObject.getInt("total_page");

                            if (jsonObject.getJSONArray("discussion") != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("discussion");
                                // Each array element becomes one DiscussionItem. The item variable
                                // is then reassigned to its nested user_info object for the author
                                // fields.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject item = jsonArray.getJSONObject(i);
                                    DiscussionItem discussionItem = new DiscussionItem();
                                    discussionItem.setId(item.getString("id"));
                                    discussionItem.setTitle(item.getString("title"));

                                    // share is the only optional key and defaults to "". Any other
                                    // missing key raises a JSONException; rows appended before
                                    // that element stay in the adapter.
                                    try {
                                        discussionItem.setShare(item.getString("share"));
                                    } catch (Exception e) {
                                        discussionItem.setShare("");
                                    }

                                    discussionItem.setDescription(item.getString("description"));
                                    discussionItem.setTotalPosts(item.getString("total_posts"));
                                    discussionItem.setDate(item.getString("date"));
                                    discussionItem.setUrl(item.getString("url"));

                                    item = item.getJSONObject("user_info");
                                    discussionItem.setUserName(item.getString("name"));
                                    discussionItem.setUserId(item.getString("user_id"));
                                    discussionItem.setUserImage(item.getString("image"));
                                    discussionItem.setUserDate(item.getString("date"));
                                    discussionItem.setUserReply(item.getString("reply"));

                                    // Rows are appended, so pages accumulate in the order they
                                    // arrive.
                                    adapter.addItem(discussionItem);
                                }
                            }
                            // With current_page not past total_page, scrolling is re-enabled and
                            // the list returns to the saved row. Otherwise, paging stops and the
                            // scroll listener is removed, so onScroll is no longer called.
                            if (currentPage <= totalPages) {
                                listView.setSelection(scrollPosition);
                                canLoadMore = true;
                            } else {
                                canLoadMore = false;
                                listView.setOnScrollListener(null);
                            }
                        }
                        break;
                    // The created discussion is not added to the list; the server's message is
                    // shown in a dialog whichever success value comes back.
                    case POST_DISCUSSION:
                        AppUtils.dismissProgress();
                        jsonObject = new JSONObject(result);
                        status = jsonObject.getInt("success");
                        String message = "";
                        if (status == 0) {
                            message = jsonObject.getString("message");
                        } else {
                            message = jsonObject.getString("message");
                        }
                        AppUtils.showSimpleDialog(DiscussionPanelNew.this, "", message);
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The report carries requestParams as it was last built, which may be either the
                // listing form or the post form.
                AppUtils.reportCrashWithParams(this, type, requestParams, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
