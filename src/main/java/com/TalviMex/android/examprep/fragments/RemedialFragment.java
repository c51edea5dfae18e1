/*
 * Shows a paged, endlessly scrolling list of remedial tests for a category and starts or resumes
 * the one the user picks. fetchTests posts a page request and marks loading by clearing
 * hasMoreData. onResult passes the reply to handleOverallResponse, which appends rows to testList
 * and records the server's page counters. The scroll listener calls fetchTests again when the end
 * of the list is reached and the server has reported more pages. Tapping a test posts a generate
 * request whose reply either opens a web view or opens test details, choosing resume when the
 * local database already holds a row for that test and user. fetchTests touches the views, so it
 * must run after onCreateView.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.RemedialAdapter;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.CandidateRecord;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements ResultCallback,
        RemedialAdapter.OnRemedialClickListener, View.OnClickListener {

    View rootView;
    RecyclerView recyclerView;
    RemedialAdapter adapter;
    RelativeLayout parentLayout;
    TextView noItemText;
    /**
     * Accumulates the rows of every page loaded so far; the adapter holds this same list, so it is
     * cleared before page 1 and appended to afterwards, never replaced.
     */
    List<CandidateRecord> testList = new ArrayList<>();
    private CandidateRecord currentTest;
    private LinearLayoutManager layoutManager;
    /**
     * Acts as a loading gate: cleared when a request starts and set again only when a reply shows
     * more pages, so scrolling cannot fire a second request for the same page.
     */
    boolean hasMoreData = true;
    /**
     * currentPage is the last page requested or loaded; fetchTests increments it before sending,
     * so 0 means nothing has been requested yet.
     */
    int currentPage = 0, totalPages = 0;
    int visibleItemCount = 0, totalItemCount = 0, firstVisibleItem = 0;
    String testName;
    ImageView noNetworkImage;
    DatabaseHelper database;
    private boolean isRetry;
    String mainCatName, categoryId;
    // Loads the next page once the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can reach the end of the list, so upward or sideways scrolling
            // never loads.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    // The end is reached when the last visible position covers every item; for
                    // example, with 10 items, 4 visible children and the first visible at 6, 4 + 6
                    // >= 10 and the next page is fetched.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        if (hasMoreData) {
                            if (totalPages > currentPage) {
                                AppUtils.logMessage(AppUtils.LogLevel.e, "scroll=", "c=" + currentPage + "t=" + totalPages);
                                fetchTests(getActivity(), mainCatName, categoryId);
                            }
                        }
                    }
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("RemedialFragment");
    }

    /**
     * Lets the host reset paging; setting 0 makes the next fetchTests ask for page 1 and clear the
     * list.
     */
    public void setCurrentPage(int currentPage) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "getCurrentPage", "onRestart current_page=" + currentPage);

        this.currentPage = currentPage;
    }

    public void fetchTests(Context context, String mainCatid, String catId) {
        // A detached fragment has no context, so the call is dropped without touching paging
        // state.
        if (context == null) return;

        // Remembered so that scroll paging and the retry tap can repeat the request with the same
        // category.
        this.mainCatName = mainCatid;
        this.categoryId = catId;

        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("action", "remedial_overall");
            requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
            // Pre-increment: with currentPage 0 the request asks for page 1, and the field then
            // already holds 1 while the reply is pending.
            requestParams.add("current_page", "" + (++currentPage));
            requestParams.add("category_id", catId);
            AsyncTask<String, Void, String> task = new ServiceCallTask(context, AppUtils.getServicesDomain(getActivity()) + "/app/common_services/remedial_test_services.php", requestParams,
                    AppUtils.ApiRequestType.REMEDIAL_OVERALL, RemedialFragment.this);


            // On page 1 the old rows are dropped and the list hidden until the reply arrives; on
            // later pages the list stays visible so new rows appear under the existing ones.
            if (!isRetry) {
                switch (currentPage) {
                    case 1:
                        testList.clear();
                        recyclerView.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        break;

                    default:
                        if (currentPage > 1) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noNetworkImage.setVisibility(View.GONE);
                            noItemText.setVisibility(View.GONE);
                        }
                        break;
                }
            } else {
                // A retry hides everything whatever the page, because the previous attempt left an
                // error state on screen.
                recyclerView.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
            }

            // Cleared before execute so the scroll listener stops requesting until
            // handleOverallResponse decides whether more pages exist.
            hasMoreData = false;
            AppUtils.showLoadingSimple(getContext(), "Loading..", false);
            task.execute();
        } else {
            // With no network the request is never built, so currentPage is not incremented and
            // the same page is asked for on the next attempt.
            AppUtils.dismissProgress();

            AppUtils.showNoInternetSnackbar(parentLayout);
            noNetworkImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
        }
    }

    private void handleOverallResponse(String response, AppUtils.ApiRequestType type) {
        try {

            if (isRetry) {
                // Any reply, good or bad, ends retry mode, so the next request uses the normal
                // per-page visibility rules.
                isRetry = false;
            }
            JSONObject jsonObject = new JSONObject(response);

            // A success value of 0 means no rows, and the server's own message is shown in place
            // of the list.
            if (jsonObject.getInt("success") == 0) {
                noItemText.setText(jsonObject.getString("message"));
                noItemText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);

            } else {
                noItemText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // The server's page numbers replace the local counter, so paging follows what the
                // server actually returned.
                currentPage = jsonObject.getInt("current_page");
                totalPages = jsonObject.getInt("total_pages");

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject result = jsonArray.getJSONObject(i);
                    // Fields of CandidateRecord are reused: subject_id goes into email,
                    // weak_topics into phone, total_questions into attempts, total_time into
                    // duration and test_id into notes; onTakeTestClick reads the subject id back
                    // from email.
                    currentTest = new CandidateRecord();
                    currentTest.setName(result.getString("test_name"));
                    currentTest.setEmail(result.getString("subject_id"));
                    currentTest.setPhone(result.getString("weak_topics"));
                    // Optional numeric fields default to 0 and test_id defaults to an empty string
                    // when the server omits them.
                    currentTest.setAttempts(result.has("total_questions") ? result.getInt("total_questions") : 0);
                    currentTest.setDuration(result.has("total_time") ? result.getInt("total_time") : 0);
                    currentTest.setNotes(result.has("test_id") ? result.getString("test_id") : "");
                    testList.add(currentTest);
                }

                try {
                    // The adapter is built once over the accumulated testList; later pages refresh it.
                    if (recyclerView.getAdapter() == null) {
                        adapter = new RemedialAdapter(getActivity(), testList, 0);   //Pass activity context to adapter
                        adapter.setOnRemedialClickListener(this);
                        recyclerView.setAdapter(adapter);   //Attach adapter to recyclerView
                        recyclerView.addOnScrollListener(scrollListener);

                        // The layout manager is created here with the adapter, so until the first
                        // successful page it is null, and onWeakTopicsClick returns early.
                        layoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(layoutManager);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "remedialFragment=", e.toString());
                }


                // For example, current_page 2 with total_pages 5 reopens the gate; on the last
                // page hasMoreData stays false and scrolling stops loading.
                if (totalPages > currentPage) {
                    hasMoreData = true;
                }
            }
        } catch (JSONException e) {

            // A malformed reply replaces the list with a generic error and is reported together
            // with the raw response.
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            noItemText.setText("An error occurred! Please try again.");
            AppUtils.reportCrash(getActivity(), type, response, e);

        } catch (Exception ex) {
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            noItemText.setText("An error occurred! Please try again.");
            AppUtils.logMessage(AppUtils.LogLevel.e, "Excep", "=" + ex.toString());
            ex.printStackTrace();

        }
    }

    @Override
    public void onTakeTestClick(View anchor, int position) {
        // Rejects negative positions and an empty list before indexing into testList.
        if (testList == null || position < 0 || testList.size() < 1) {
            return;
        }
        // Kept in a field because the name is needed for the intent built when the generate reply
        // arrives in onResult.
        testName = testList.get(position).getName();
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("action", "remedial_generate");
            requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            requestParams.add("category_id", categoryId);
            // Reads back the subject id that handleOverallResponse stored in the email field.
            requestParams.add("subject_id", testList.get(position).getEmail());
            // This request always sends type "2".
            requestParams.add("type", "2");

            AsyncTask<String, Void, String> task = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/common_services/remedial_test_services.php", requestParams,
                    AppUtils.ApiRequestType.REMEDIAL_GENERATE, RemedialFragment.this);

            AppUtils.showLoadingSimple(getActivity(), "Please wait...", false);
            task.execute();
        } else {
            AppUtils.dismissProgress();

            AppUtils.showNoInternetSnackbar(parentLayout);
        }

    }

    @Override
    public void onWeakTopicsClick(View anchor, int position) {
        if (layoutManager == null) {
            return;
        }
        if (testList == null) return;
        // Scrolling happens only for positions greater than 1; taps on the first two rows leave
        // the list where it is.
        if (testList.size() > 0 && position > 1) {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the no-network image has this fragment as its click listener, and a tap on it
        // retries the last page request.
        if (v.getId() == noNetworkImage.getId()) {
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                // Stepping back one page cancels the increment fetchTests will make, so the same
                // page is asked for again; for example, a failed request for page 2 leaves
                // currentPage 2, this drops it to 1, and fetchTests asks for 2 again.
                if (currentPage > 0) {
                    currentPage--;
                }
                isRetry = true;
                fetchTests(getActivity(), mainCatName, categoryId);
            } else {
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        // The loading dialog is closed first, whatever the reply type or outcome.
        AppUtils.dismissProgress();
        // An empty reply is treated as an error for both request types.
        if (result.isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noItemText.setText("An error occurred! Please try again.");
            noItemText.setVisibility(View.VISIBLE);
        } else {
            switch (type) {
                case REMEDIAL_OVERALL:
                    handleOverallResponse(result, type);
                    break;

                case REMEDIAL_GENERATE:
                    AppUtils.dismissProgress();
                    // The reply can arrive after the fragment has been detached, in which case
                    // nothing is launched.
                    if (getActivity() == null) return;
                    if (!ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                        AppUtils.showSuccessSnackbar(parentLayout, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {
                        JSONObject string = new JSONObject(result);
                        if (string.getInt("success") == 0) {
                            AppUtils.showSuccessSnackbar(parentLayout, AppUtils.getMessageFromResponse(result));
                        } else {
                            // A handle value of 0 opens the test as a web page from html_link; any
                            // other value opens the test details screen.
                            if (string.getInt("handle") == 0) {
                                Intent resumeTest = new Intent(getActivity(), WebLink_new.class);
                                resumeTest.putExtra("test_id", string.getString("test_id"));
                                resumeTest.putExtra("ttakenId", string.getString("ttaken_id"));
                                resumeTest.putExtra("is_header", string.has("is_header") ? string.getInt("is_header") : 0);
                                resumeTest.putExtra("cat_id", categoryId);
                                resumeTest.putExtra("header_text", testName);
                                resumeTest.putExtra("link", string.getString("html_link"));
                                getActivity().startActivity(resumeTest);
                            } else {
                                // A test counts as resumable when the local resume_test table has
                                // at least one row for this test and user; both values are quoted
                                // as SQL literals with sqlEscapeString before being joined into
                                // the condition.
                                boolean testResumable = database.countRows("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(string.getString("test_id"))
                                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getActivity(), "user_id"))) > 0;
                                if (testResumable) {
                                    String lang = database.getFirstValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(string.getString("test_id"))
                                            + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getActivity(), "user_id")));

                                    // The attempt id for a resume comes from the local
                                    // ttaken_table rather than from the server reply.
                                    String ttakenId = database.getFirstValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(string.getString("test_id"))
                                            + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getActivity(), "user_id")));
                                    PrefsHelper.putString(getActivity(), "main_cat_id", categoryId);
                                    Intent resumeTest = new Intent(getActivity(), TestInfo.class);
                                    resumeTest.putExtra("main_cat_id", categoryId);
                                    resumeTest.putExtra("main_cat_name", mainCatName);
                                    resumeTest.putExtra("ttakenId", ttakenId);
                                    resumeTest.putExtra("btn", "Resume");
                                    resumeTest.putExtra("testattempted", "");
                                    // The flag is true only when the stored language is "english",
                                    // compared without regard to case.
                                    resumeTest.putExtra("languageFlag", lang.equalsIgnoreCase("english"));
                                    resumeTest.putExtra("test_id", string.getString("test_id"));
                                    resumeTest.putExtra("boolFlag", true);
                                    resumeTest.putExtra("no_entry_in_database", false);
                                    resumeTest.putExtra("test_name", testName);
                                    resumeTest.putExtra("isMock", string.getInt("isMock"));
                                    resumeTest.putExtra("lang", string.getInt("lang"));
                                    // Today's date is sent formatted with English month names in
                                    // the pattern MMM-dd,yyyy.
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                                    Date currentTime = new Date();
                                    String currentDate = sdf.format(currentTime);
                                    resumeTest.putExtra("date", currentDate);
                                    getActivity().startActivity(resumeTest);

                                } else {
                                    // A fresh start takes the attempt id from the server reply,
                                    // and both branches store the category id under "main_cat_id"
                                    // before launching.
                                    PrefsHelper.putString(getActivity(), "main_cat_id", categoryId);
                                    Intent startTest = new Intent(getActivity(), TestInfo.class);
                                    startTest.putExtra("btn", "Start");
                                    startTest.putExtra("test_id", string.getString("test_id"));
                                    startTest.putExtra("isMock", string.getInt("isMock"));
                                    startTest.putExtra("lang", string.getInt("lang"));
                                    startTest.putExtra("ttakenId", string.getString("ttaken_id"));
                                    startTest.putExtra("test_name", testName);
                                    startTest.putExtra("main_cat_id", categoryId);
                                    getActivity().startActivity(startTest);
                                }
                            }
                            // Set after any successful generate reply, whichever screen was
                            // opened.
                            AppConstants.isSignupEnabled = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Both parse errors and other failures only show a snackbar; nothing is
                        // reported.
                        AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.remedial_fragment, container, false);

        // The database handle is kept for the resume lookups in onResult.
        database = AppUtils.getDatabase(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.exam_level);
        // The list is emptied because the fragment instance can outlive its view, and a new view
        // starts with no rows until fetchTests loads page 1.
        testList.clear();

        // Hidden until the first page reply makes it visible.
        recyclerView.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        noItemText = (TextView) rootView.findViewById(R.id.no_item);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        // This listener is what makes the no-network image act as a retry button.
        noNetworkImage.setOnClickListener(this);


        return rootView;
    }
}
