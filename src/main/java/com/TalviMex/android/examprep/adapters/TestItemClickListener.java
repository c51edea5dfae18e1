/*
 * Handles taps on the action button of one test row and picks the screen to open for that test. It
 * reads the row's TestItem from the adapter's shared tests list, at the position captured when the
 * row was bound. It then branches on subscription status, the adapter's downloading flag, the
 * attempted flag, the test type and challenge mode. Local rows in resume_test, ttaken_table and
 * test_json, matched by test id and the user_id preference, decide whether the test is resumed,
 * analysed, started from TestInfo or fetched from the server. Results go back into adapter fields
 * such as intent, ttakenId and analysisRequested, and a server fetch passes the adapter as the
 * callback for its result.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.fragments.TestListFragment;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance is created for each bind of a row, so the captured position and holder belong to
 * that bind and not to whichever row the holder shows later.
 */
class TestItemClickListener implements View.OnClickListener {
    /**
     * Index into adapter.tests fixed at bind time; the click reads whatever item sits at this
     * index when it fires, so the list must not be reordered between binding and clicking.
     */
    final int position;
    private final TestListAdapter adapter;
    /**
     * Used only in the already-attempted branch, to restyle this row's button in place without a
     * rebind.
     */
    final TestListAdapter.TestViewHolder holder;

    TestItemClickListener(final TestListAdapter adapter, final int position, TestListAdapter.TestViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    /**
     * Builds a quoted SQL literal for the hand-built WHERE clauses below. String.valueOf turns a
     * number into its text (and null into the text null), then sqlEscapeString wraps it in single
     * quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void onClick(final View v) {
        ((Activity) adapter.context).runOnUiThread(new Runnable() {
            public void run() {
                // An empty list makes the tap do nothing, which covers a click that lands after
                // the list was cleared.
                if (adapter.tests.size() < 1) return;
                // A subscription status of 0 opens the adapter's join-test-series dialog instead
                // of any test screen; every other status goes on to the checks below.
                if (adapter.tests.get(position).getSubscriptionStatus() == 0) { // if User not subscribed for this category then show a popup
                    adapter.show();
                } else {
                    // The adapter sets downloading while a test JSON request or image download is
                    // in flight, and every navigation from this button is refused until it is
                    // cleared.
                    if (adapter.downloading) {
                        AppUtils.showToast(adapter.context, "Please wait test is downloading....");
                        return;
                    }
                    // Stored on the adapter before branching so that the analysis intents below
                    // can forward the item's ttaken id as an extra.
                    adapter.ttakenId = adapter.tests.get(position).getTtakenId();
                    // An attempted value of 0 means the list reports the test as not yet taken;
                    // any other value goes straight to the analysis branch further down.
                    if (adapter.tests.get(position).getAttempted() == 0) {
                        // Type 1 tests run on the native test platform; every other type is opened
                        // as a web page in WebLink_new.
                        if (adapter.tests.get(position).getTestType() == 1) {
                            if (!adapter.isChallenge) {
                                // A resume_test row for this test and user means a test was left
                                // unfinished, so the TestPlatform screen is opened in resume mode
                                // instead of starting over.
                                if (adapter.db.countRows("resume_test","test_id like "+sqlLiteral(adapter.tests.get(position).getTestId())+" AND " +
                                        "user_id = " +sqlLiteral(PrefsHelper.getString(adapter.context,"user_id"))) > 0) {
                                    String language = adapter.db.getFirstValue("resume_test", "language",
                                            "test_id like " + sqlLiteral(adapter.tests.get(position).getTestId()) + " AND " +
                                                    "user_id = " + sqlLiteral(PrefsHelper.getString(adapter.context, "user_id")));
                                    // The ttaken id comes from the local ttaken_table written when
                                    // the test was downloaded, not from the list item, so resuming
                                    // uses the id stored with the saved attempt.
                                    String ttakenId = adapter.db.getFirstValue("ttaken_table", "ttakenId",
                                            "test_id = " + sqlLiteral(adapter.tests.get(position).getTestId()) + " AND " +
                                                    "user_id = " + sqlLiteral(PrefsHelper.getString(adapter.context, "user_id")));
                                    adapter.intent = new Intent(adapter.context, TestPlatform.class);
                                    adapter.intent.putExtra("ttakenId", ttakenId);
                                    adapter.intent.putExtra("btn", "Resume");
                                    adapter.intent.putExtra("testattempted", "");
                                    // The saved language is compared without case, so English or
                                    // ENGLISH both set languageFlag true; any other saved value
                                    // sets it false.
                                    if(language.equalsIgnoreCase("english")){
                                        adapter.intent.putExtra("languageFlag",true);
                                    }
                                    else{
                                        adapter.intent.putExtra("languageFlag",false);
                                    }
                                    adapter.intent.putExtra("test_id", "" + adapter.tests.get(position).getTestId());
                                    adapter.intent.putExtra("boolFlag", true);
                                    adapter.intent.putExtra("no_entry_in_database", false);
                                    adapter.intent.putExtra("test_name", adapter.tests.get(position).getTestName());
                                    adapter.intent.putExtra("isMock", adapter.tests.get(position).getIsMock());
                                    adapter.intent.putExtra("lang", adapter.tests.get(position).getLanguage());
                                    // The date extra uses the pattern of abbreviated month, dash,
                                    // day, comma and four-digit year, formatted in the device's
                                    // default locale at the moment of the tap.
                                    adapter.intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                                } else {
                                    // The local store's attempted marker decides the next step: Y
                                    // opens analysis, N starts or fetches the test, and any other
                                    // value leaves the tap without effect.
                                    String is_attempted = adapter.db.getTestAttempted("" + adapter.tests.get(position).getTestId(),
                                            PrefsHelper.getString(adapter.context, "user_id"));

                                    if (is_attempted.equals(null))
                                        return;
                                    else if (is_attempted.equalsIgnoreCase("Y")) {
                                        adapter.analysisRequested = true;
                                        // A challenge id of 0 for isChallenge means a normal test
                                        // and opens GeneralAnalysis; any other value opens
                                        // ScoreCard for that challenge.
                                        if (adapter.tests.get(position).getIsChallenge() == 0) {
                                            adapter.intent = new Intent(adapter.context, GeneralAnalysis.class);
                                            adapter.intent.putExtra("no_entry_in_database", true);
                                        }
                                        else {
                                            adapter.intent = new Intent(adapter.context, ScoreCard.class);
                                            adapter.intent.putExtra("challenge_id", adapter.tests.get(position).getChallengeId());
                                        }
                                        // Sectional analysis is requested only when there is more
                                        // than one section, so a 3-section test sends true and a
                                        // 1-section test sends false.
                                        adapter.intent.putExtra("show_sectional_analysis",
                                                adapter.tests.get(position).getSectionCount() > 1);
                                        adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(adapter.context, "main_cat_name"));
                                        adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(adapter.context, "main_cat_id"));
                                        adapter.intent.putExtra("boolFlag", false);
                                        adapter.intent.putExtra("testattempted", "");
                                        // This put replaces the no_entry_in_database value set for
                                        // GeneralAnalysis above, because Intent extras keep only
                                        // the last value for a key; it is true only when no
                                        // test_json row is stored for this test and user.
                                        adapter.intent.putExtra("no_entry_in_database", !(adapter.db.countRows("test_json", "test_id = " +
                                                sqlLiteral(adapter.tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(adapter.context, "user_id"))) > 0));
                                        adapter.intent.putExtra("test_name", adapter.tests.get(position).getTestName());
                                        adapter.intent.putExtra("date", adapter.tests.get(position).getDate());
                                        adapter.intent.putExtra("ttakenId", adapter.ttakenId);
                                        adapter.intent.putExtra("isMock", adapter.tests.get(position).getIsMock());
                                        adapter.intent.putExtra("test_id", "" + adapter.tests.get(position).getTestId());
                                        adapter.intent.putExtra("lang", adapter.tests.get(position).getLanguage());
                                        AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter", "" + adapter.tests.get(position).getLanguage());
                                    } else if (is_attempted.equalsIgnoreCase("N")) {
                                        // A stored test_json row means the test content is already
                                        // on the device, so TestInfo is opened with the Start
                                        // button and no network call is made.
                                        if (adapter.db.countRows("test_json", "test_id = " + sqlLiteral(adapter.tests.get(position).getTestId()) + " AND " +
                                                "user_id = " + sqlLiteral(PrefsHelper.getString(adapter.context, "user_id"))) > 0) {
                                            adapter.intent = new Intent(adapter.context, TestInfo.class);
                                            adapter.intent.putExtra("btn", "Start");
                                            adapter.intent.putExtra("test_id", "" + adapter.tests.get(position).getTestId());
                                            AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter ", "Constant.TEST_ID " + adapter.tests.get(position).getTestId());
                                            adapter.intent.putExtra("isMock", adapter.tests.get(position).getIsMock());
                                            adapter.intent.putExtra("lang", adapter.tests.get(position).getLanguage());
                                            ContentValues values = new ContentValues();
                                            values.put("isMock", adapter.tests.get(position).getIsMock());
                                            values.put("language", adapter.tests.get(position).getLanguage());
                                        } else {
                                            // With no stored JSON the test has to be fetched;
                                            // without a network the user only sees a persistent
                                            // no-internet snackbar.
                                            ConnectivityChecker checker = ConnectivityChecker.getInstance(adapter.context);
                                            if (checker.isNetworkAvailable()) {
                                                // loadStage records which path started a test load:
                                                // 2 for this button, 3 for the download icon, and 0
                                                // after a failed connectivity check.
                                                TestListFragment.loadStage = 2;
                                                AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here section 2");
                                                String api_url = AppUtils.getServicesDomain(adapter.context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                adapter.requestParams = new FormBody.Builder();
                                                adapter.requestParams.add("test_id", adapter.tests.get(position).getTestId());
                                                adapter.requestParams.add("isChallenge", "false");
                                                adapter.requestParams.add("category_id", PrefsHelper.getString(adapter.context, "main_cat_id"));
                                                adapter.requestParams.add("user_id", PrefsHelper.getString(adapter.context, "user_id"));
                                                // The request is sent as a form with test id,
                                                // isChallenge=false, category id and user id; the
                                                // adapter receives the reply in onResult with type
                                                // LOAD_TEST and stores the test there.
                                                new ServiceCallTask(adapter.context, api_url + "test_json",
                                                        adapter.requestParams, AppUtils.ApiRequestType.LOAD_TEST, adapter).execute();
                                                AppUtils.dismissSnackbar(TestListFragment.testsPageLayout);
                                                // Returning here skips the startActivity call below,
                                                // which would otherwise launch whatever stale intent
                                                // the adapter still holds from an earlier tap.
                                                return;
                                            } else {
                                                AppUtils.showPersistentNoInternetSnackbar(TestListFragment.testsPageLayout);
                                                TestListFragment.loadStage = 0;
                                                return;
                                            }
                                        }
                                    } else {
                                        // An attempted marker other than Y or N leaves the tap
                                        // with no navigation.
                                        return;
                                    }
                                }
                                // Reached only by the resume, analysis and start-from-TestInfo
                                // paths, each of which has just assigned adapter.intent.
                                adapter.context.startActivity(adapter.intent);
                            } else {
                                // In challenge mode an unattempted native test opens opponent
                                // selection, passing the test id, language and mock flag.
                                Intent challengeIntent = new Intent(adapter.context, Choose_Opponents.class);
                                challengeIntent.putExtra("test_id", adapter.tests.get(position).getTestId());
                                challengeIntent.putExtra("lang", adapter.tests.get(position).getLanguage());
                                challengeIntent.putExtra("isMock", adapter.tests.get(position).getIsMock());
                                adapter.context.startActivity(challengeIntent);
                            }
                        } else {
                                /*pass this webview link to intent and open webview*/

                            adapter.webLink = !TextUtils.isEmpty(adapter.tests.get(position).getWebLink()) ? adapter.tests.get(position).getWebLink() :
                                    AppUtils.getWwwDomain(adapter.context) +
                                            "/app/test_platform/html.php?test_id="
                                            + adapter.tests.get(position).getTestId() + "&category_id=" + PrefsHelper.getString(adapter.context, "main_cat_id")
                                            + "&user_id=" + PrefsHelper.getString(adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" +
                                            AppUtils.getVersionCode(adapter.context) +
                                            "&t_taken_id=" + adapter.tests.get(position).getTtakenId() + "&device_id=" + AppUtils.getAndroidId(adapter.context);
                            adapter.headerText = adapter.tests.get(position).getTestName();

                            // The link opened is the item's own web link when that is non-empty;
                            // otherwise it is built from the site domain with test id, category
                            // id, user id, app version code, ttaken id and device id as query
                            // parameters.
                            Intent webIntent = new Intent(adapter.context, WebLink_new.class);
                            webIntent.putExtra("link", adapter.webLink);
                            webIntent.putExtra("is_header", adapter.tests.get(position).getIsHeader());
                            webIntent.putExtra("header_text", adapter.tests.get(position).getTestName());
                            adapter.context.startActivity(webIntent);
                        }
                    } else {
                        // Attempted tests get their button turned into a green Analysis button
                        // right away, with any compound drawable such as the lock cleared.
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                        holder.actionButton.setText("Analysis");
                        adapter.analysisRequested = true;
                        // Type 0 tests show their analysis in the web page, using the same query
                        // as the start link with analysis=false appended; other types use the
                        // native analysis screens.
                        if (adapter.tests.get(position).getTestType() == 0) {
                                /*pass this webview link to intent and open webview*/
                            String web_link = !TextUtils.isEmpty(adapter.tests.get(position).getWebLink()) ? adapter.tests.get(position).getWebLink() :
                                    AppUtils.getWwwDomain(adapter.context) +
                                            "/app/test_platform/html.php?test_id="
                                            + adapter.tests.get(position).getTestId() + "&category_id=" + PrefsHelper.getString(adapter.context, "main_cat_id")
                                            + "&user_id=" + PrefsHelper.getString(adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" +
                                            AppUtils.getVersionCode(adapter.context) +
                                            "&t_taken_id=" + adapter.tests.get(position).getTtakenId() + "&device_id=" + AppUtils.getAndroidId(adapter.context)+"&analysis=false";
                            adapter.headerText = adapter.tests.get(position).getTestName();
                            Intent intent2 = new Intent(adapter.context, WebLink_new.class);
                            intent2.putExtra("link", web_link);
                            intent2.putExtra("is_header", adapter.tests.get(position).getIsHeader());
                            intent2.putExtra("header_text", adapter.tests.get(position).getTestName());
                            adapter.context.startActivity(intent2);
                        } else {
                            // Same screen choice as in the Y branch above: GeneralAnalysis for a
                            // normal test, ScoreCard with the challenge id otherwise.
                            if (adapter.tests.get(position).getIsChallenge() == 0)
                                adapter.intent = new Intent(adapter.context, GeneralAnalysis.class);
                            else {
                                adapter.intent = new Intent(adapter.context, ScoreCard.class);
                                adapter.intent.putExtra("challenge_id", adapter.tests.get(position).getChallengeId());
                            }
                            adapter.intent.putExtra("show_sectional_analysis", adapter.tests.get(position).getSectionCount() > 1);
                            adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(adapter.context, "main_cat_name"));
                            adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(adapter.context, "main_cat_id"));
                            adapter.intent.putExtra("boolFlag", false);
                            adapter.intent.putExtra("testattempted", "");
                            // True when the test's JSON is not stored locally for this user, so
                            // the analysis screen knows it cannot read the questions from the
                            // database.
                            adapter.intent.putExtra("no_entry_in_database", !(adapter.db.countRows("test_json", "test_id = " +
                                    sqlLiteral(adapter.tests.get(position).getTestId()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(adapter.context, "user_id"))) > 0));
                            adapter.intent.putExtra("test_name", adapter.tests.get(position).getTestName());
                            adapter.intent.putExtra("date", adapter.tests.get(position).getDate());
                            adapter.intent.putExtra("ttakenId", adapter.ttakenId);
                            adapter.intent.putExtra("isMock", adapter.tests.get(position).getIsMock());
                            adapter.intent.putExtra("test_id", "" + adapter.tests.get(position).getTestId());
                            adapter.intent.putExtra("lang", adapter.tests.get(position).getLanguage());
                            AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter", "" + adapter.tests.get(position).getLanguage());
                            // Unlike the not-attempted branch, this launch is unconditional and
                            // needs no local resume or attempt data.
                            adapter.context.startActivity(adapter.intent);
                        }
                    }
                }
            }
        });
    }
}
