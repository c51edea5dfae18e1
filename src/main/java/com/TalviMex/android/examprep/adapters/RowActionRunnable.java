/*
 * Runs the action for a tapped row button. It picks the screen to open from the row's BookRecord
 * in the shared static testList and from this user's rows in the local database. RowClickListener
 * posts it to the UI thread. Through that listener it reads and writes the owning
 * SearchTestAdapter's fields: takenTestId, analysisOpened, launchIntent, webLink and
 * requestParams. An empty stored user_id opens MBA_Login1. Otherwise getImageUrl, the static
 * downloadInProgress flag, getWidth and getHeight choose one of these: the join dialog,
 * Choose_Opponents, an analysis screen, resuming or starting a stored test, fetching the test over
 * the network, or a WebLink_new page.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.adapters.SearchTestAdapter.downloadInProgress;
import static com.TalviMex.android.examprep.adapters.SearchTestAdapter.testList;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

class RowActionRunnable implements Runnable
{
    /**
     * Carries three things: the row position, the adapter whose shared fields are written, and the
     * view holder whose button is restyled in the non-zero-width branch.
     */
    final RowClickListener rowListener;

    RowActionRunnable(RowClickListener listener)
    {
    rowListener=listener;
    }

    /**
     * Wraps String.valueOf(value) in single quotes and doubles any quote inside it, so it is safe
     * to concatenate into where clauses. For example 12 becomes '12' and O'Neil becomes 'O''Neil';
     * a null value becomes the text 'null'. Every where clause in this file builds its values this
     * way.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void run() {
        Intent launchIntent;
        // Both checks look at the same stored user_id. A non-empty id carries on into the row
        // logic; an empty one falls to the final else.
        if (!PrefsHelper.getString(rowListener.adapter.context, "user_id").equalsIgnoreCase("") && !PrefsHelper.getString(rowListener.adapter.context, "user_id").isEmpty()) {
            // Compares the string to exactly "0" and only shows the join dialog. onBindViewHolder
            // parses the same value as an int and draws these rows with a red Unlock button.
            if (testList.get(rowListener.position).getImageUrl().equals("0")) {
                rowListener.adapter.showJoinDialog();
            } else {
                // While the adapter's static flag shows a load in progress, every other action on
                // any row is blocked and only a toast appears.
                if (!downloadInProgress) {
                    // Stored on the adapter before branching so that both analysis intents below
                    // can pass it as ttakenId.
                    rowListener.adapter.takenTestId = testList.get(rowListener.position).getCategory();

                    // Width 0 rows go through the test-or-web logic. Any other width goes to the
                    // lower branch, which turns the button into Analysis before opening anything.
                    if (testList.get(rowListener.position).getWidth() == 0) {
                        // Height 1 selects the in-app test flow. Any other height opens a
                        // WebLink_new page built from the row.
                        if (testList.get(rowListener.position).getHeight() == 1) {

                            AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapter", "Handle=1,   ENTERED");

                            // isChallenge comes from the hosting activity's ischallenge extra. In
                            // that mode the row opens Choose_Opponents with the test id, sequence
                            // and weight, and no database check is made.
                            if (rowListener.adapter.isChallenge) {
                                Intent intent = new Intent(rowListener.adapter.context, Choose_Opponents.class);
                                intent.putExtra("test_id", testList.get(rowListener.position).getUrl());
                                intent.putExtra("lang", testList.get(rowListener.position).getSequence());
                                intent.putExtra("isMock", testList.get(rowListener.position).getWeight());
                                rowListener.adapter.context.startActivity(intent);
                            } else {
                                // Counts resume_test rows for this test and user. Zero means no
                                // paused attempt, so the attempted flag decides the path. A
                                // positive count goes to the Resume branch at the end.
                                if (!(rowListener.adapter.db.countRows("resume_test", "test_id like " + sqlText(testList.get(rowListener.position).getUrl())
                                        + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id"))) > 0)) {

                                    // The value getTestAttempted returns decides the path: Y opens
                                    // analysis, N starts or fetches the test, and any other value
                                    // returns without opening anything.
                                    String analysis_flag = rowListener.adapter.db.getTestAttempted("" + testList.get(rowListener.position).getUrl(), PrefsHelper.getString(rowListener.adapter.context, "user_id"));
                                    if (!analysis_flag.equals(null) && analysis_flag.equalsIgnoreCase("Y")) {
                                        rowListener.adapter.analysisOpened = true;

                                        // getQuantity 0 picks GeneralAnalysis. Any other value
                                        // picks ScoreCard, which also receives getNotes as
                                        // challenge_id.
                                        if (testList.get(rowListener.position).getQuantity() == 0)
                                            rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, GeneralAnalysis.class);
                                        else {
                                            rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, ScoreCard.class);
                                            rowListener.adapter.launchIntent.putExtra("challenge_id", testList.get(rowListener.position).getNotes());
                                        }

                                        // Sectional analysis is requested only when getRating is
                                        // above 1, so ratings of 0 and 1 both send false.
                                        if (testList.get(rowListener.position).getRating() > 1)
                                            rowListener.adapter.launchIntent.putExtra("show_sectional_analysis", true);
                                        else
                                            rowListener.adapter.launchIntent.putExtra("show_sectional_analysis", false);


                                        rowListener.adapter.launchIntent.putExtra("main_cat_name", PrefsHelper.getString(rowListener.adapter.context, "main_cat_name"));
                                        rowListener.adapter.launchIntent.putExtra("main_cat_id", PrefsHelper.getString(rowListener.adapter.context, "main_cat_id"));
                                        rowListener.adapter.launchIntent.putExtra("boolFlag", false);
                                        rowListener.adapter.launchIntent.putExtra("testattempted", "");
                                        // True when the count of test_json rows for this test and
                                        // user is zero.
                                        rowListener.adapter.launchIntent.putExtra("no_entry_in_database", !(rowListener.adapter.db.countRows("test_json", "test_id = " + sqlText(testList.get(rowListener.position).getUrl())
                                                + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id"))) > 0));
                                        rowListener.adapter.launchIntent.putExtra("test_name", testList.get(rowListener.position).getTitle());
                                        rowListener.adapter.launchIntent.putExtra("date", testList.get(rowListener.position).getLocation());
                                        rowListener.adapter.launchIntent.putExtra("ttakenId", rowListener.adapter.takenTestId);
                                        rowListener.adapter.launchIntent.putExtra("isMock", testList.get(rowListener.position).getWeight());
                                        rowListener.adapter.launchIntent.putExtra("lang", testList.get(rowListener.position).getSequence());
                                        rowListener.adapter.launchIntent.putExtra("test_id", "" + testList.get(rowListener.position).getUrl());
                                    } else if (analysis_flag.equalsIgnoreCase("N")) {
                                        // If the test's JSON is already stored, TestInfo opens
                                        // with the Start button. Otherwise the test has to be
                                        // fetched first.
                                        if (rowListener.adapter.db.countRows("test_json", "test_id = " + sqlText(testList.get(rowListener.position).getUrl())
                                                + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id"))) > 0) {
                                            rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, TestInfo.class);
                                            rowListener.adapter.launchIntent.putExtra("btn", "Start");
                                            rowListener.adapter.launchIntent.putExtra("test_id", "" + testList.get(rowListener.position).getUrl());
                                            AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + testList.get(rowListener.position).getUrl());
                                            rowListener.adapter.launchIntent.putExtra("isMock", testList.get(rowListener.position).getWeight());
                                            rowListener.adapter.launchIntent.putExtra("lang", testList.get(rowListener.position).getSequence());
                                            ContentValues cv = new ContentValues();
                                            cv.put("isMock", testList.get(rowListener.position).getWeight());
                                            cv.put("language", testList.get(rowListener.position).getSequence());
                                        } else {
                                            // With no network the method returns silently. With
                                            // network it sends a LOAD_TEST request with the
                                            // adapter as callback, so the adapter's onResult
                                            // stores the test when the response arrives.
                                            if (ConnectivityChecker.getInstance(rowListener.adapter.context).isNetworkAvailable()) {
                                                String urlString = AppUtils.getServicesDomain(rowListener.adapter.context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                // Kept on the adapter because processTestJson passes
                                                // it to crash reporting when the response cannot be
                                                // parsed.
                                                rowListener.adapter.requestParams = new okhttp3.FormBody.Builder();
                                                rowListener.adapter.requestParams.add("test_id", testList.get(rowListener.position).getUrl());
                                                rowListener.adapter.requestParams.add("isChallenge", "false");
                                                rowListener.adapter.requestParams.add("category_id", PrefsHelper.getString(rowListener.adapter.context, "main_cat_id"));
                                                rowListener.adapter.requestParams.add("user_id", PrefsHelper.getString(rowListener.adapter.context, "user_id"));
                                                new ServiceCallTask(rowListener.adapter.context, urlString + "test_json", rowListener.adapter.requestParams, AppUtils.ApiRequestType.LOAD_TEST, rowListener.adapter).execute();
                                            }
                                            // Returns before the shared startActivity below,
                                            // because launchIntent was not set on this path.
                                            return;
                                        }
                                    } else {
                                        // An attempted value other than Y or N opens nothing.
                                        // Without this return, the shared startActivity would
                                        // launch whatever launchIntent an earlier tap left on the
                                        // adapter.
                                        return;
                                    }
                                } else {
                                    // Resume branch: reads the language saved with the paused
                                    // attempt from resume_test and the ttakenId from ttaken_table,
                                    // both for this test and user, and passes them to
                                    // TestPlatform.
                                    String language = rowListener.adapter.db.getFirstValue("resume_test", "language", "test_id like " + sqlText(testList.get(rowListener.position).getUrl())
                                            + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id")));
                                    String ttakenId = rowListener.adapter.db.getFirstValue("ttaken_table", "ttakenId", "test_id = " + sqlText(testList.get(rowListener.position).getUrl())
                                            + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id")));
                                    rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, TestPlatform.class);
                                    rowListener.adapter.launchIntent.putExtra("ttakenId", ttakenId);
                                    rowListener.adapter.launchIntent.putExtra("btn", "Resume");
                                    rowListener.adapter.launchIntent.putExtra("testattempted", "");
                                    // True only when the stored language is english, in any letter
                                    // case.
                                    rowListener.adapter.launchIntent.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                    rowListener.adapter.launchIntent.putExtra("test_id", "" + testList.get(rowListener.position).getUrl());
                                    rowListener.adapter.launchIntent.putExtra("boolFlag", true);
                                    rowListener.adapter.launchIntent.putExtra("no_entry_in_database", false);
                                    rowListener.adapter.launchIntent.putExtra("test_name", testList.get(rowListener.position).getTitle());
                                    rowListener.adapter.launchIntent.putExtra("isMock", testList.get(rowListener.position).getWeight());
                                    rowListener.adapter.launchIntent.putExtra("lang", testList.get(rowListener.position).getSequence());
                                    // The date extra is today's date as a short month name, the
                                    // day, a comma and a four-digit year, in the default locale.
                                    SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd,yyyy");
                                    Date now = new Date();
                                    String date = formatter.format(now);
                                    rowListener.adapter.launchIntent.putExtra("date", date);
                                }
                                // Shared launch for the analysis, Start and Resume paths, each of
                                // which sets the adapter's launchIntent before reaching here.
                                rowListener.adapter.context.startActivity(rowListener.adapter.launchIntent);
                            }
                        } else {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapter", "Handle=0,   ENTERED");
                            // A non-empty getDescription is used as the link as it is. Otherwise
                            // an html.php link is built from these values: the test id, the main
                            // category, the user, the app version code, getCategory as t_taken_id,
                            // and the device's Android id.
                            if(!TextUtils.isEmpty(testList.get(rowListener.position).getDescription())) {
                                rowListener.adapter.webLink = testList.get(rowListener.position).getDescription();
                            }else{
                                rowListener.adapter.webLink = AppUtils.getWwwDomain(rowListener.adapter.context) + "/app/test_platform/html.php?test_id=" + testList.get(rowListener.position).getUrl() + "&category_id=" + PrefsHelper.getString(rowListener.adapter.context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(rowListener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(rowListener.adapter.context) + "&t_taken_id=" + testList.get(rowListener.position).getCategory() + "&device_id=" + AppUtils.getAndroidId(rowListener.adapter.context) + "&analysis=false" + "&analysis=false";
                            }
                            launchIntent = new Intent(rowListener.adapter.context, WebLink_new.class);
                            launchIntent.putExtra("link", rowListener.adapter.webLink);
                            // is_header comes from getPages and header_text from the row title.
                            launchIntent.putExtra("is_header", testList.get(rowListener.position).getPages());
                            launchIntent.putExtra("header_text", testList.get(rowListener.position).getTitle());
                            rowListener.adapter.context.startActivity(launchIntent);
                        }
                    } else {
                        // The tapped button becomes a green Analysis button with no icon before
                        // anything opens, whatever the height.
                        rowListener.holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        rowListener.holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                        rowListener.holder.actionButton.setText("Analysis");
                        rowListener.adapter.analysisOpened = true;

                        // Height 1 builds the same analysis intent as the attempted-Y path above,
                        // but does not check resume_test or the attempted flag first.
                        if (testList.get(rowListener.position).getHeight() == 1) {
                            if (testList.get(rowListener.position).getQuantity() == 0)
                                rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, GeneralAnalysis.class);
                            else {
                                rowListener.adapter.launchIntent = new Intent(rowListener.adapter.context, ScoreCard.class);
                                rowListener.adapter.launchIntent.putExtra("challenge_id", testList.get(rowListener.position).getNotes());
                            }
                            if (testList.get(rowListener.position).getRating() > 1)
                                rowListener.adapter.launchIntent.putExtra("show_sectional_analysis", true);
                            else
                                rowListener.adapter.launchIntent.putExtra("show_sectional_analysis", false);

                            rowListener.adapter.launchIntent.putExtra("main_cat_name", PrefsHelper.getString(rowListener.adapter.context, "main_cat_name"));
                            rowListener.adapter.launchIntent.putExtra("main_cat_id", PrefsHelper.getString(rowListener.adapter.context, "main_cat_id"));
                            rowListener.adapter.launchIntent.putExtra("boolFlag", false);
                            rowListener.adapter.launchIntent.putExtra("testattempted", "");
                            rowListener.adapter.launchIntent.putExtra("no_entry_in_database", !(rowListener.adapter.db.countRows("test_json", "test_id = " + sqlText(testList.get(rowListener.position).getUrl())
                                    + " AND user_id = " + sqlText(PrefsHelper.getString(rowListener.adapter.context, "user_id"))) > 0));
                            rowListener.adapter.launchIntent.putExtra("test_name", testList.get(rowListener.position).getTitle());
                            rowListener.adapter.launchIntent.putExtra("date", testList.get(rowListener.position).getLocation());
                            rowListener.adapter.launchIntent.putExtra("ttakenId", rowListener.adapter.takenTestId);
                            rowListener.adapter.launchIntent.putExtra("isMock", testList.get(rowListener.position).getWeight());
                            rowListener.adapter.launchIntent.putExtra("test_id", "" + testList.get(rowListener.position).getUrl());
                            rowListener.adapter.launchIntent.putExtra("lang", testList.get(rowListener.position).getSequence());
                            rowListener.adapter.context.startActivity(rowListener.adapter.launchIntent);
                        } else {
                            // Other heights open the web page exactly as in the width-0 web
                            // branch.
                            if(!TextUtils.isEmpty(testList.get(rowListener.position).getDescription())) {
                                rowListener.adapter.webLink = testList.get(rowListener.position).getDescription();
                            }else{
                                rowListener.adapter.webLink = AppUtils.getWwwDomain(rowListener.adapter.context) + "/app/test_platform/html.php?test_id=" + testList.get(rowListener.position).getUrl() + "&category_id=" + PrefsHelper.getString(rowListener.adapter.context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(rowListener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(rowListener.adapter.context) + "&t_taken_id=" + testList.get(rowListener.position).getCategory() + "&device_id=" + AppUtils.getAndroidId(rowListener.adapter.context) + "&analysis=false" + "&analysis=false";
                            }
                            launchIntent = new Intent(rowListener.adapter.context, WebLink_new.class);
                            launchIntent.putExtra("link", rowListener.adapter.webLink);
                            launchIntent.putExtra("is_header", testList.get(rowListener.position).getPages());
                            launchIntent.putExtra("header_text", testList.get(rowListener.position).getTitle());
                            rowListener.adapter.context.startActivity(launchIntent);
                        }
                    }
                } else {
                    AppUtils.showToast(rowListener.adapter.context, "Please wait test is downloading....");
                }
            }
        } else {
            // Opens MBA_Login1 with save_back set to true instead of acting on the row.
            rowListener.adapter.context.startActivity(new Intent(rowListener.adapter.context, MBA_Login1.class).putExtra("save_back", true));
        }
}
}
