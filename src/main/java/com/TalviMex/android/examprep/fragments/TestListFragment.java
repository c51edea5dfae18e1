/*
 * Shows a two-column grid of tests for the category given in the fragment arguments, fetched from
 * a web service each time the fragment resumes. onResume registers a receiver for a connectivity
 * broadcast and calls loadTests. loadTests builds form parameters from the arguments and the
 * stored user id, then either starts a ServiceCallTask behind a loading dialog or shows a
 * no-network layer. The task reports back through onResult, which passes the JSON to parseTestList
 * to fill the adapter with TestItem rows. The static loadStage field tells the receiver which
 * recovery to run when connectivity is lost, and onPause unregisters that receiver.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.TestListAdapter;
import com.TalviMex.android.examprep.adapters.TestListAdapter2;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.TestItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the retry button and as the ResultCallback through which the
 * ServiceCallTask delivers its response.
 */
public class TestListFragment extends Fragment implements View.OnClickListener, ResultCallback {

    private Bundle arguments;
    View rootView;
    ImageView bannerImage;
    ImageView noNetworkImage;
    /**
     * Static so the connection receiver and snackbar calls can reach it; it is reassigned on every
     * onCreateView, so it points at the most recently inflated layout.
     */
    public static RelativeLayout testsPageLayout;

    View networkLayer;
    ImageView networkLayerImage;
    TextView tryAgainButton;
    TextView titleText;
    TextView messageText;

    RecyclerView testsRecyclerView;
    TestListAdapter2 adapter;

    /**
     * testList, currentTest and currentTestItem are scratch state that parseTestList overwrites on
     * each loop pass.
     */
    JSONArray testList;
    JSONObject currentTest;
    TestItem currentTestItem = null;
    TextView noTestsText;

    /**
     * Kept as a field so that parseTestList can attach the same parameters to a crash report when
     * the response fails to parse.
     */
    FormBody.Builder requestParams;
    /**
     * Static and shared by every instance of this fragment; loadTests sets it to 1 before a
     * request, and the receiver also reacts to 2 and 3 when the adapter is downloading.
     */
    public static int loadStage;

    ProgressBar loadMoreProgress;
    /**
     * Used to check whether a test's JSON is already stored locally for the current user.
     */
    DatabaseHelper dbHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tests_under_subtopics1, container, false);
        arguments = getArguments();
        testsPageLayout = rootView.findViewById(R.id.tests_page);
        dbHelper = AppUtils.getDatabase(getActivity());

        loadMoreProgress = rootView.findViewById(R.id.load_more_data);
        // Hidden on creation; nothing in this class shows it again.
        loadMoreProgress.setVisibility(View.GONE);

        bannerImage = rootView.findViewById(R.id.banner);

        noNetworkImage =rootView.findViewById(R.id.no_network);

        networkLayer = rootView.findViewById(R.id.network_layer);
        networkLayerImage = networkLayer.findViewById(R.id.image);

        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(getActivity(), tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);

        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);

        tryAgainButton.setOnClickListener(this);

        testsRecyclerView = (RecyclerView) rootView.findViewById(R.id.testlists);
        noTestsText = rootView.findViewById(R.id.no_tests);

        boolean isChallenge = arguments.getBoolean("ischallenge");


        // The adapter starts empty and is filled row by row in parseTestList.
        adapter = new TestListAdapter2(getActivity());
        // Two columns per row in the test grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        testsRecyclerView.setLayoutManager(layoutManager);
        testsRecyclerView.setAdapter(adapter);//Setting Adapter

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A download in progress is abandoned and its partial zip removed before another
                // app is opened.
                if (adapter != null){
                    if (adapter.downloading) {
                        adapter.deleteDownloadedZip();
                    }
                }
                openApp("com.TalviMex.android.TCY_K12");
            }
        });
        // These flags are set on the host activity's window, so they outlast this fragment;
        // nothing here clears them.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        return rootView;
    }

    /**
     * Launches the named package if it has a launch intent; otherwise opens a store details page
     * with ACTION_VIEW. Either path shows an "App not found" toast if no activity can handle the
     * intent.
     */
    protected void openApp(String Package_name) {
        Intent LaunchIntent = getActivity().getPackageManager()
                .getLaunchIntentForPackage(Package_name);
        if (LaunchIntent != null) {
            try {
                startActivity(LaunchIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "App not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.e, "else", "app not found");
            String url = "https://play.google.com/store/apps/details?id=com.TalviMex.android.TCY_K12";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), "App not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Only the retry button in the network layer is routed here, and it simply re-runs the
        // fetch.
        if (view.getId() == tryAgainButton.getId()) {
            loadTests();
        }
    }

    /**
     * Rebuilds the form body on every call. ischallenge is sent as the text "true" or "false", and
     * feature_type is fixed at "0".
     */
    public void loadTests() {
        try {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            requestParams.add("category_id", arguments.getString("category_id"));
            requestParams.add("exam_level_id", arguments.getString("exam_level_id"));
            requestParams.add("sub_cat_id", arguments.getString("sub_cat_id"));
            requestParams.add("ischallenge", ""+arguments.getBoolean("ischallenge"));
            requestParams.add("prod_id", arguments.getString("product_id"));
            requestParams.add("feature_type", "0");

            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                // Set before the task runs, so a lost-connection broadcast during the request
                // takes the stage-1 path in the receiver.
                loadStage = 1;
                ServiceCallTask serviceCallTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/" + "test_list", requestParams, AppUtils.ApiRequestType.TEST_LIST, this);
                AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "getTest ");
                // The list and both error views are hidden while the loading dialog is up;
                // onResult or the receiver restores them.
                noNetworkImage.setVisibility(View.GONE);
                testsRecyclerView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                AppUtils.showLoadingWithTask(getActivity(), "", serviceCallTask, false);
                serviceCallTask.execute();
            } else {
                AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "null");
                // When offline, rows already on screen are kept and only a snackbar is shown; with
                // an empty list, the no-network layer replaces the content and the banner is
                // hidden.
                if (adapter.items.size() > 0){
                    AppUtils.showNoInternetSnackbar(testsPageLayout);
                } else {
                    noNetworkImage.setVisibility(View.GONE);
                    testsRecyclerView.setVisibility(View.GONE);
                    if (bannerImage.getVisibility() == View.VISIBLE) {
                        bannerImage.setVisibility(View.GONE);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "error", "no network");
                    }
                    networkLayer.setVisibility(View.VISIBLE);
                    networkLayerImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                    noTestsText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing argument, is printed and not rethrown, so the views
            // stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType apiType) {
        // The result can arrive after the fragment is detached; without this guard,
        // getActivity-based UI calls would fail.
        if (getActivity() == null) return;
        AppUtils.dismissProgress();
        switch (apiType) {
            case TEST_LIST:
                // An empty response shows the "Something went wrong" layer with a Retry button
                // instead of parsing.
                if(result.toString().isEmpty()){
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkLayerImage.setImageResource(R.drawable.nonetwork_img);
                    tryAgainButton.setText("Retry");
                    messageText.setText("Please try again.");
                    titleText.setText("Something went wrong");
                    testsRecyclerView.setVisibility(View.GONE);
                }else
                {
                    parseTestList(result, apiType);
                }

                break;
        }
    }

    /**
     * Existing rows are cleared first, so a response that fails to parse leaves the grid empty or
     * holding only the rows added before the failure.
     */
    private void parseTestList(String result, AppUtils.ApiRequestType apiType) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "here ", "setResult " + result);
        try {
            if (adapter.items != null) {
                adapter.items.clear();
            }
            JSONObject jsonObj = new JSONObject(result);
            // success 0 means there are no tests: the server's message is rendered as HTML into
            // noTestsText, using FROM_HTML_MODE_LEGACY on Android N and later.
            if (jsonObj.getInt("success") == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    noTestsText.setText(Html.fromHtml(jsonObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    noTestsText.setText(Html.fromHtml(jsonObj.getString("message")));
                }
                testsRecyclerView.setVisibility(View.GONE);
                noTestsText.setVisibility(View.VISIBLE);
            } else {
                testList = jsonObj.getJSONArray("test_list");
                testsRecyclerView.setVisibility(View.VISIBLE);
                noTestsText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);

                // The static test list of the other adapter class is emptied as well, so it holds
                // no rows from an earlier load.
                if (TestListAdapter.tests != null) {
                    TestListAdapter.tests.clear();
                }
                // show_k12_banner 0 hides the banner; any other value shows it.
                if (jsonObj.getInt("show_k12_banner") == 0) {
                    bannerImage.setVisibility(View.GONE);
                } else {
                    bannerImage.setVisibility(View.VISIBLE);
                }
                // Keys read with getString or getInt are required, and a missing one throws
                // JSONException and ends the loop. test_taken_id, is_header (default 0),
                // analysis_link (default empty) and challenge_id are optional.
                for (int j = 0; j < testList.length(); j++) {
                    currentTestItem = new TestItem();
                    currentTest = testList.getJSONObject(j);

                    if (currentTest.has("test_taken_id"))
                        currentTestItem.setTestTakenId((currentTest.getString("test_taken_id")));

                    currentTestItem.setTestId(currentTest.getString("id"));
                    currentTestItem.setTestName((currentTest.getString("name")));
                    currentTestItem.setUnlocked(currentTest.getInt("unlocked"));
                    currentTestItem.setTotalTime(currentTest.getInt("total_time"));
                    currentTestItem.setIsMock(currentTest.getInt("isMock"));
                    currentTestItem.setLang(currentTest.getInt("lang"));
                    currentTestItem.setIsHeader(currentTest.has("is_header") ? currentTest.getInt("is_header") : 0);
                    currentTestItem.setAnalysisLink(currentTest.has("analysis_link") ? currentTest.getString("analysis_link") : "");
                    currentTestItem.setDate(currentTest.getString("date"));
                    currentTestItem.setSectionCount(currentTest.getInt("section_cnt"));
                    currentTestItem.setPlayAsChallenge(currentTest.getInt("play_as_challange"));
                    // Each row starts unpaused, not cancelled and, below, at zero download
                    // progress.
                    currentTestItem.setPaused(false);
                    currentTestItem.setCancelled(false);

                    currentTestItem.setOfflineOnline(currentTest.getString("offline_online"));
                    // offline_online "1" gives a row with no link and a "Take Test" button; any
                    // other value keeps the server link and shows "Download".
                    if (currentTest.getString("offline_online").equals("1")) {
                        currentTestItem.setLink("");
                        currentTestItem.setButtonText("Take Test");
                    } else {
						// A link containing "https" anywhere is kept as is. Otherwise a leading
						// "http:" becomes "https:", because the regex is anchored with ^; a link
						// starting with neither is left unchanged.
						if (currentTest.getString("link").contains("https")) {
							currentTestItem.setLink(currentTest.getString("link"));
						} else {
							currentTestItem.setLink(currentTest.getString("link").replaceFirst("^http:", "https:"));
						}
                        currentTestItem.setButtonText("Download");

                    }
                    currentTestItem.setDownloadProgress(0);

                    if (currentTest.has("challenge_id"))
                        currentTestItem.setChallengeId(currentTest.getString("challenge_id"));
                    currentTestItem.setAttempted(currentTest.getInt("attempted"));
                    currentTestItem.setNumQuestions(currentTest.getInt("num_ques"));
                    currentTestItem.setHandle(currentTest.getInt("handle"));
                    // An attempted test counts as downloaded. Otherwise it counts as downloaded
                    // only if test_json has at least one row for this test id and the stored user
                    // id.
                    if (currentTest.getInt("attempted") == 1) {
                        currentTestItem.setDownloaded(true);
                        currentTestItem.setDownloading(false);
                    } else {
                        currentTestItem.setDownloaded(false);
                        // values are escaped because the helper only takes a raw where clause
                        if (dbHelper.countRows("test_json",
                                "test_id = "+DatabaseUtils.sqlEscapeString(currentTest.getString("id"))+" AND user_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(getActivity(), "user_id")))) > 0) {
                            currentTestItem.setDownloaded(true);
                        } else {
                            currentTestItem.setDownloading(false);
                        }
                    }

                    // Rows are added one at a time, in the server's order.
                    adapter.addItem(currentTestItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are reported with the request parameters and the raw response; other
            // exceptions are only logged.
            AppUtils.reportCrashWithParams(getContext(), apiType, requestParams, result, e);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "exception ", " " + e.toString());
        }
    }

    @Override
    public void onResume() {
        // Each resume registers the receiver and refetches the whole list, so returning to the
        // screen refreshes it.
        super.onResume();
        // The filter's action must match the string compared in onReceive for the broadcast to be
        // handled.
        getActivity().registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        TCY.getInstance().logSelectItem("Exam Level Subcats Fragment");
        loadTests();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped in a try.
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reacts only to the custom lost-connection action, and only at a loadStage it
            // recognises.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "service_hit ", " receiver" + loadStage);
                // Stage 1 with rows on screen drops any partial download and shows a toast. With
                // no rows, the no-network layer is shown, and the early return skips the adapter
                // refresh.
                if (loadStage == 1) {
                    if (adapter.items.size() > 0) {
                        adapter.deleteDownloadedZip();
                        adapter.downloading = false;
                        AppUtils.showToast(context, "Please check your internet connection.");
                    } else {
                        AppUtils.dismissProgress();
                        testsRecyclerView.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        noTestsText.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkLayerImage.setImageResource(R.drawable.nonetwork_img);
                        titleText.setText("Oops!");
                        messageText.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");
                        if (bannerImage.getVisibility() == View.VISIBLE) {
                            bannerImage.setVisibility(View.GONE);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "no network");
                        }
                        return;
                    }
                } else if (loadStage == 2) {
                    if (adapter != null && adapter.downloading) {
                        adapter.deleteDownloadedZip();
                        adapter.downloading = false;
                        AppUtils.showToast(context, "Please check your internet connection.");
                        AppUtils.showNoInternetSnackbar(testsPageLayout);
                    } else {
                        return;
                    }
                } else if (loadStage == 3) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "service_hit ", " here section 3");
                    if (adapter != null && adapter.downloading) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "service_hit if", " here section 3");
                        adapter.deleteDownloadedZip();
                        adapter.downloading = false;
                        AppUtils.showToast(context, "Please check your internet connection.");
                        AppUtils.showNoInternetSnackbar(testsPageLayout);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                // Redraws the rows so they reflect the cleared downloading state after a download
                // is abandoned.
                adapter.notifyDataSetChanged();
            }
        }
    };
}
