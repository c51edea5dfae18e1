/*
 * Exercises taking a test, from the info screen through the question page, the timer and the
 * palette to submit, save and exit, and resume, along with ratings and feedback that reach the
 * stub server. Robolectric's WebView runs no JavaScript, so the tests act as the question page and
 * call its JsBridge methods in the order the page would. openPage has to come before any such
 * call, because it fires onPageFinished and returns the registered bridge. Server-side effects
 * such as scores, ratings and comments are checked afterwards with direct form posts through post.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.FeedbackDialog;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.jsinterface.JsBridge;
import com.TalviMex.android.examprep.testplatform.RateTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.testplatform.TestViewFragment;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestPlatformJobsTest {

    /** Launch, skip the slides and log in as meera, on a device whose external storage has room. */
    static NewDashboard login() throws Exception {
        AppHost.server();
        // The device's external storage is mounted and has room for the test's files
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are block count, free blocks and available blocks for the external storage
        // path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        return AnalysisJobsTest.login("meera", "meera1234");
    }

    /** Opens the test info screen the way the test list's "Take Test" does. */
    static TestInfo testInfo(Activity from, String testId) {
        Intent intent = new Intent(from, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", testId)
                .putExtra("isMock", 0).putExtra("lang", 1);
        return Robolectric.buildActivity(TestInfo.class, intent).setup().get();
    }

    /** Once test 9001's files are in, starts it and confirms the start dialog; returns the question fragment. */
    static TestViewFragment start(TestInfo info) {
        AppHost.runUntil(() -> new File(AppUtils.getFilesDirectoryPath(info) + "images/9001/figure.svg").exists());
        info.findViewById(R.id.startbtn).performClick();
        TestPlatform platform = AppHost.next(info);
        TestViewFragment test = (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
        test.startDialog.findViewById(R.id.dialog_pos_btn).performClick();
        return test;
    }

    /**
     * kv alternates field names and values, so an odd count throws ArrayIndexOutOfBoundsException;
     * the call is synchronous and returns the body as a string.
     */
    static String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int k = 0; k < kv.length; k += 2) form.add(kv[k], kv[k + 1]);
        return new OkHttpClient().newCall(new Request.Builder().url(AppHost.server().baseUrl() + path).post(form.build()).build())
                .execute().body().string();
    }

    /**
     * One full attempt at test 9001: two answers, a mark for review, a palette jump, the move into
     * section 2, submit, the queued upload and the server's score.
     */
    @Test
    public void takeTestFromStartToSubmit() throws Exception {
        NewDashboard dash = login();
        assertNotNull(dash);
        TestInfo info = testInfo(dash, "9001");
        File figure = new File(AppUtils.getFilesDirectoryPath(info) + "images/9001/figure.svg");
        // The test's image zip is fetched and unpacked where the question page reads it
        assertTrue(AppHost.runUntil(figure::exists));
        String shown = AppHost.texts(info);
        // AppHost.texts output in shown order: name, duration, then each section with its counts.
        assertTrue(shown, shown.contains("Arithmetic and Algebra Basics | 9 min | Sec 1: Arithmetic | 3 | 9 | 1 | Sec 2: Algebra"));

        info.findViewById(R.id.startbtn).performClick();
        TestPlatform platform = AppHost.next(info);
        TestViewFragment test = (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
        test.startDialog.findViewById(R.id.dialog_pos_btn).performClick();
        JsBridge page = openPage(test);
        page.quesNotVisited(90011, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 seconds of idling the 9-minute timer has gone from 09:00 to 08:57.
        assertEquals("08:57", TestViewFragment.timerView.getText().toString());
        // Q1: choose B (right); next; Q2: choose A, change to C (right), mark it for review
        page.setSelectedOption("B");
        // This is the page reporting what it would store for resume: the answer, the marked flag
        // and the question id.
        page.saveResumeState("B", false, "90011", 5);
        test.nextButton.performClick();
        // Index 1, section 0, position 1 in the section: the page reports that it has moved to Q2.
        page.saveInDB(1, 0, 1);
        page.quesNotVisited(90012, 0, 2);
        page.setSelectedOption("A");
        page.setSelectedOption("C");
        test.markQuestionView.performClick();
        page.saveResumeState("C", true, "90012", 7);
        // The question grid of section 1, then a jump to Q3
        platform.findViewById(R.id.optionmenu).performClick();
        page.openQuestionTrack(0);
        // answered 1, not answered 0, not visited 1, marked 0, answered and marked 1
        assertTrue(texts(test.paletteDialog.getWindow().getDecorView()).startsWith("1 | 0 | 1 | 0 | 1 |"));
        // Palette position 2 is Q3, and questionIndex is zero-based, so it becomes 2.
        test.paletteGrid.performItemClick(null, 2, 2);
        assertEquals(2, test.questionIndex);
        // Next from Q3 ends section 1: the page shows Q4, the first of section 2, then Q5, the last
        test.nextButton.performClick();
        // Q4 is index 3 overall but position 0 of section 1; Q5 (index 4, position 1) is last, so
        // the button reads Submit.
        showQuestion(page, 3, 1, 0, 90014, false);
        test.nextButton.performClick();
        showQuestion(page, 4, 1, 1, 90015, true);
        assertEquals("Submit", test.nextButton.getText().toString());
        // Submit on the last question: the app checks that the site is reachable, then the page's next() asks to finish
        test.nextButton.performClick();
        // The reachability check runs asynchronously; only after it succeeds does the app load
        // javascript:next() into the WebView.
        assertTrue(AppHost.runUntil(() -> "javascript:next()".equals(shadowOf(test.webView).getLastLoadedUrl())));
        // Acting as the page, asks to finish; this shows the submit dialog, whose confirm button
        // is pressed next.
        page.finishInBetween();
        shadowOf(Looper.getMainLooper()).idle();
        test.submitDialog.findViewById(R.id.dialog_pos_btn).performClick();
        page.saveTestInfo(2, 5, 15, 2, 2, 6f);
        page.saveTestDetails(5, new int[]{5, 7, 2, 0, 0}, new String[]{"90011", "90012", "90013", "90014", "90015"},
                test.userAnswers, new String[]{"1", "1", "0", "0", "0"}, new int[]{1, 2, 3, 4, 5}, new int[]{1, 1, 1, 2, 2},
                new String[]{"3", "3", "0", "0", "0"});
        // Submitting enqueues exactly one upload job, which runQueuedUpload then runs by hand.
        assertEquals(1, platform.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        runQueuedUpload(platform);
        // Once uploaded, the analysis opens; the server scored the stored answers: 2 right x 3 marks
        assertEquals(GeneralAnalysis.class.getName(), started(platform).getComponent().getClassName());
        // The score card is looked up by the taken-test id from the platform's intent; 15 is the
        // test's total of marks.
        JSONObject card = new JSONObject(post("/app/exam_prep_app_upgraded/exam_prep.php/score_card", "user_id", "1003",
                "test_taken_id", platform.getIntent().getStringExtra("ttakenId")));
        assertEquals("6/15", card.getString("score"));
    }

    /**
     * Brings the test to its last question, then takes the site down so the submit check fails.
     */
    @Test
    public void lastQuestionSubmitWithTheSiteDownShowsTheNetworkMessage() throws Exception {
        TestViewFragment test = start(testInfo(login(), "9001"));
        JsBridge page = openPage(test);
        for (int k = 1; k <= 4; k++) {
            test.nextButton.performClick();
            // k=1 gives section 0, position 1, id 90012; k=3 gives section 1, position 0, id
            // 90014; k=4 is section 1, position 1, the last question.
            showQuestion(page, k, k / 3, k % 3, 90011 + k, k == 4);
        }
        AppHost.stopServer();
        // The previous dialog is kept so the wait can tell when a new alert dialog appears.
        AlertDialog before = AppUtils.activeAlertDialog;
        test.nextButton.performClick();
        assertTrue(AppHost.runUntil(() -> AppUtils.activeAlertDialog != before && AppUtils.activeAlertDialog.isShowing()));
        assertEquals(AppConstants.networkErrorMessage,
                ((TextView) AppUtils.activeAlertDialog.findViewById(R.id.dialog_message)).getText().toString());
        // Retry checks again and fails the same way; the page is never asked to finish
        AlertDialog first = AppUtils.activeAlertDialog;
        // Retry runs the check again; a new network dialog proves it ran a second time.
        first.findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(AppHost.runUntil(() -> AppUtils.activeAlertDialog != null && AppUtils.activeAlertDialog != first && AppUtils.activeAlertDialog.isShowing()));
        // Either no submit dialog was ever made or it is not showing.
        assertTrue(test.submitDialog == null || !test.submitDialog.isShowing());
    }

    /**
     * A test that was only downloaded (9005) and one that was paused (9001) must each appear once
     * in the offline list, and the paused one must resume where it stopped.
     */
    @Test
    public void pausedAndDownloadedTestsAreListedOnceAndOneResumes() throws Exception {
        NewDashboard dash = login();
        TestInfo downloaded = testInfo(dash, "9005");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(downloaded).contains("Data Interpretation Drill")));
        // Leaving the info screen once its name shows keeps 9005 as downloaded but not started.
        downloaded.onBackPressed();
        TestViewFragment test = start(testInfo(dash, "9001"));
        TestPlatform platform = (TestPlatform) test.getActivity();
        JsBridge page = openPage(test);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.setSelectedOption("B");
        page.saveResumeState("B", false, "90011", 2);
        test.nextButton.performClick();
        page.saveInDB(1, 0, 1);
        // Back, then Save & Exit: the page saves and closes the test
        platform.onBackPressed();
        test.exitDialog.findViewById(R.id.dialog_pos_btn).performClick();
        page.finish();

        // Clears earlier starts so that the next activity read from the dashboard is the offline
        // list.
        shadowOf(dash).clearNextStartedActivities();
        dash.findViewById(R.id.dash_offline_tests).performClick();
        Activity offline = AppHost.next(dash);
        String listed = AppHost.texts(offline);
        // split with limit -1 keeps trailing empties, so n occurrences give n+1 pieces; one piece
        // less is the count.
        assertEquals(listed, 1, listed.split("Arithmetic and Algebra Basics", -1).length - 1);
        assertEquals(listed, 1, listed.split("Data Interpretation Drill", -1).length - 1);
        RecyclerView list = offline.findViewById(R.id.common_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.resume_btn).performClick();
        TestPlatform resumed = AppHost.next(offline);
        TestViewFragment again = (TestViewFragment) resumed.getSupportFragmentManager().findFragmentByTag("TestView");
        again.startDialog.findViewById(R.id.dialog_pos_btn).performClick();
        openPage(again);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The resumed attempt holds the saved answer B and sits at index 1, the question reached
        // by Next before exiting.
        assertEquals("B", again.userAnswers[0]);
        assertEquals(1, again.questionIndex);
    }

    /**
     * A low rating with a short comment is refused with a prompt; a longer comment is accepted and
     * stored.
     */
    @Test
    public void ratingNeedsAReviewThenReachesTheServer() throws Exception {
        NewDashboard dash = login();
        Intent intent = new Intent(dash, RateTest.class).putExtra("test_id", "9001").putExtra("ttakenId", "5002")
                .putExtra("test_name", "Arithmetic and Algebra Basics");
        RateTest rate = Robolectric.buildActivity(RateTest.class, intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(2);
        ((EditText) rate.findViewById(R.id.comment_test)).setText("Too hard");
        rate.findViewById(R.id.save_rating).performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("Please add your review about test in few words."));
        ((EditText) rate.findViewById(R.id.comment_test)).setText("Too hard for a practice test");
        rate.findViewById(R.id.save_rating).performClick();
        assertEquals(GeneralAnalysis.class.getName(), started(rate).getComponent().getClassName());
        // The server's comment list marks the test as rated and contains the saved review.
        JSONObject comments = new JSONObject(post("/app/mobapp_search.php", "action", "comment_list", "testId", "9001", "uId", "1003"));
        assertTrue(comments.toString(), comments.getBoolean("rated") && comments.toString().contains("Too hard for a practice test"));
    }

    /**
     * Rates test 9005 through the feedback dialog with two reasons ticked, then reads the stored
     * rating from the score card of taken test 5004.
     */
    @Test
    public void feedbackReasonsReachTheServer() throws Exception {
        NewDashboard dash = login();
        FeedbackDialog feedback = new FeedbackDialog(dash, "9005", "100000", "5004", false);
        feedback.showRatingDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.qual_rel)).setRating(4);
        LinearLayout reasons = dialog.findViewById(R.id.check_box_container);
        // Four reason rows are built into the container, each with its own checkbox.
        assertEquals(4, reasons.getChildCount());
        assertEquals("Test Pattern/Question Types need updating", ((CheckBox) reasons.getChildAt(0).findViewById(R.id.checkbox)).getText().toString());
        ((CheckBox) reasons.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) reasons.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.comment_test)).setText("More tables please");
        dialog.findViewById(R.id.save_rating).performClick();
        // The dialog closes only after the save request completes.
        assertTrue(AppHost.runUntil(() -> !dialog.isShowing()));
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        JSONObject card = new JSONObject(post("/app/exam_prep_app_upgraded/exam_prep.php/score_card", "user_id", "1003", "test_taken_id", "5004"));
        assertEquals(4, card.getInt("rating"));
    }

    /**
     * The one-element array lets the lambda store the intent; the assertion fails if no activity
     * start is recorded before runUntil gives up.
     */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue(AppHost.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    /**
     * Walks depth first; any TextView, including buttons, checkboxes and edit fields, adds its
     * text and " | ", other leaves add nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder out = new StringBuilder();
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++)
            out.append(texts(((ViewGroup) view).getChildAt(k)));
        return out.toString();
    }

    /** What the page's show() tells the app when it moves to a question (index, section, index in the section). */
    static void showQuestion(JsBridge page, int index, int section, int inSection, int questionId, boolean last) {
        page.setNextButtonText(last ? "Submit" : "Next");
        page.setSectionEndReached(last);
        page.setSubmitOnNext(last);
        page.saveInDB(index, section, inSection);
        page.quesNotVisited(questionId, section, inSection);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The question page has loaded: the WebView reports it finished, and the page's bridge is the app's own. */
    static JsBridge openPage(TestViewFragment test) {
        shadowOf(test.webView).getWebViewClient().onPageFinished(test.webView, shadowOf(test.webView).getLastLoadedUrl());
        return (JsBridge) shadowOf(test.webView).getJavascriptInterface("interface_obj");
    }

    /** Runs the enqueued upload work as the system's job scheduler would. */
    static void runQueuedUpload(Activity from) throws Exception {
        BackgroundUploading service = Robolectric.buildService(BackgroundUploading.class).create().get();
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(from, BackgroundUploading.class));
    }
}
