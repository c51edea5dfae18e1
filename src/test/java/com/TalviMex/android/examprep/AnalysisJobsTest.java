/*
 * Drives the exam-prep app under Robolectric as the user anly and checks the text that screens
 * built from server data show. The static helpers chain together: login leads into openHistory,
 * whose screen feeds openAnalysis, and page() then switches the analysis screen between its pages.
 * texts flattens the visible TextViews into one " | "-separated string, which the assertions
 * search with contains, indexOf or a regex. Waits are written as conditions passed to
 * AppHost.runUntil, AppHost.server runs before every test, and the JobIntentService enqueuer cache
 * is emptied after every test.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.QuestionAnalysisFragment;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.jsinterface.JsBridge;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.testplatform.TestViewFragment;
import com.TalviMex.android.examprep.webinterface.JavascriptBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test history, general analysis pages and feedback for anly's two attempts of test 9001. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobsTest {

    /** anly's seeded attempts of test 9001 (stubs/server/data/attempts.tsv). */
    static final String OLDER = "2024-06-10 09:00:00", NEWER = "2024-06-12 18:30:00";

    /**
     * Runs before each test, so every screen that loads attempts, analyses or feedback replies has
     * AppHost.server's backend in place.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    /** The analysis queues its uploads through JobIntentService, whose static cache keeps this test's JobScheduler: drop it. */
    @After
    public void forgetJobScheduler() throws Exception {
        // The cache field is private and static, so it is read by reflection with a null target.
        // Clearing the map makes the next test's enqueue build a fresh enqueuer.
        Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Launch, skip the slides, log in from the guest dashboard drawer's last entry; returns the dashboard. */
    static NewDashboard login(String user, String password) {
        // setup() takes the splash screen through create, start and resume. The activity it starts
        // is the slide screen, where skip is clicked.
        Activity sliders = AppHost.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        sliders.findViewById(R.id.skip).performClick();
        NewDashboard guest = AppHost.next(sliders);
        ListView drawer = guest.findViewById(R.id.drawer_list);
        // The position is computed as getCount() - 1 and is also passed as the item id, with a
        // null view. The step therefore keeps targeting the drawer's last entry even if entries
        // are added.
        drawer.performItemClick(null, drawer.getCount() - 1, drawer.getCount() - 1);
        Activity login = AppHost.next(guest);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        // The username screen and the password screen both use the sign_up id, but the first click
        // opens a separate password activity.
        login.findViewById(R.id.sign_up).performClick();
        Activity pw = AppHost.next(login);
        ((EditText) pw.findViewById(R.id.password)).setText(password);
        pw.findViewById(R.id.sign_up).performClick();
        NewDashboard home = AppHost.next(pw);
        // Empties the shadow's record of activities started from home during login, so only
        // activities started by later clicks remain recorded.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Opens Test History from the dashboard and waits for anly's two attempts. */
    static TestHistory openHistory() {
        NewDashboard home = login("anly", "anly1234");
        home.findViewById(R.id.dash_test_history).performClick();
        TestHistory history = AppHost.next(home);
        RecyclerView list = history.findViewById(R.id.test_history);
        // Requires at least two rows, one per seeded attempt. The layout call that follows is what
        // makes the RecyclerView create child views, which openAnalysis walks with getChildAt.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        layout(list);
        return history;
    }

    /**
     * Measures and places the view at exactly 1000 by 4000 pixels. Without a layout pass, a
     * RecyclerView under Robolectric has no child views and findViewHolderForAdapterPosition
     * returns null.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 4000);
    }

    /** Opens the analysis of the history row of the attempt taken at that date through its row panel. */
    static GeneralAnalysis openAnalysis(TestHistory history, String date) {
        RecyclerView list = history.findViewById(R.id.test_history);
        View item = null;
        // The last laid-out child whose flattened text contains the date wins. The date must be on
        // a row that is currently laid out, or item stays null.
        for (int k = 0; k < list.getChildCount(); k++) if (texts(list.getChildAt(k)).contains(date)) item = list.getChildAt(k);
        // The row's main_layer is clicked before its analysis button, the order in which the row
        // panel is used.
        item.findViewById(R.id.main_layer).performClick();
        item.findViewById(R.id.analysis).performClick();
        GeneralAnalysis analysis = AppHost.next(history);
        // Both strings are required: the average-time line belongs to the brief, and "Take Test"
        // appears in the remedial rows.
        AppHost.runUntil(() -> AppHost.texts(analysis).contains("Avg. time per question | ") && AppHost.texts(analysis).contains("Take Test"));
        return analysis;
    }

    /** Opens a page from its button and waits for the text it should show. */
    static String page(GeneralAnalysis analysis, int button, String wanted) {
        analysis.findViewById(button).performClick();
        // The decor view is laid out again on every check, so RecyclerViews in the newly shown
        // page bind their rows before their text is read.
        AppHost.runUntil(() -> {
            layout(analysis.getWindow().getDecorView());
            return AppHost.texts(analysis).contains(wanted);
        });
        return AppHost.texts(analysis);
    }

    /**
     * Walks the tree depth-first. A view that is INVISIBLE or GONE contributes nothing, and
     * neither do its children. Each TextView, including subclasses such as buttons and checkboxes,
     * adds its text plus " | ". For example, a visible layout holding TextViews "Score" and "3"
     * yields "Score | 3 | ".
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String out = v instanceof TextView ? ((TextView) v).getText() + " | " : "";
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup runs
        // zero iterations.
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) out += texts(((ViewGroup) v).getChildAt(k));
        return out;
    }

    @Test
    public void historyListsAttemptsNewestFirstAndEachAnalysisPageShowsTheServerFigures() {
        TestHistory history = openHistory();
        String rows = AppHost.texts(history);
        assertTrue(rows, rows.indexOf(NEWER + " | Score: 3 | Normal") < rows.indexOf(OLDER + " | Score: 8 | Normal"));

        GeneralAnalysis analysis = openAnalysis(history, NEWER);
        String brief = AppHost.texts(analysis);
        String sections = page(analysis, R.id.section_wise, "Algebra | 2/2");
        assertTrue(sections, sections.contains("Arithmetic | 3/3 | 1/2 | 1 | Algebra | 2/2 | 1/1 | 2"));
        String times = page(analysis, R.id.time_wise, "Quadratic Equations | 40 sec");
        assertTrue(times, times.contains("1 min 45 sec"));
        String compare = page(analysis, R.id.comparative_btn, "NAME | YOU");
        assertTrue(compare, compare.contains("Score | 3 |") && compare.contains("Accuracy | 40.00% |"));
        // The percentile (share of other attempts of 9001 below this one) depends on who else took it; both pages show the same
        String percentile = compare.replaceAll("(?s).*Percentile \\| (\\d+)% \\|.*", "$1");
        // The figures agree with each other: 2 correct of 5 attempted gives 40.00% accuracy, and a
        // score of 3 out of 15 gives 20.00%.
        assertTrue(brief, brief.contains("Score | 3/15 | Accuracy | 40.00% | Percentage | 20.00% | Percentile | " + percentile + " | Total Questions | 5 | "
                + "Attempted | 5 | Correct | 2 | Avg. time per question | 24 sec"));
    }

    @Test
    public void feedbackNeedsAReasonThenReachesTheServer() {
        GeneralAnalysis analysis = openAnalysis(openHistory(), OLDER);
        assertTrue(AppHost.texts(analysis).contains("Score | 8/15"));
        Dialog rate = null;
        // Among the dialogs shown so far, keeps the last one that is still showing and holds the
        // qual_rel rating bar.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.qual_rel) != null) rate = d;
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(2);
        rate.findViewById(R.id.save_rating).performClick();
        // The validation message is looked for in the most recently shown dialog's window, not in
        // rate's own views.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please select a reason."));

        ViewGroup reasons = rate.findViewById(R.id.check_box_container);
        ((CheckBox) reasons.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) rate.findViewById(R.id.comment_test)).setText("Question 3 has a typo");
        rate.findViewById(R.id.save_rating).performClick();
        // Waits for any toast to appear, then requires its exact text.
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionWisePageGetsTheAnswersAndSendsAClaimAndAnErrorReport() {
        GeneralAnalysis analysis = openAnalysis(openHistory(), NEWER);
        WebView web = analysis.findViewById(R.id.passWeb);
        analysis.findViewById(R.id.que_wise).performClick();
        // String.valueOf turns a null URL into "null", so the check stays false instead of
        // throwing while nothing has loaded yet.
        AppHost.runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("analysis.html"));
        // The shadow WebView does not run the page, so the app's own client is given
        // onPageFinished by hand with the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        QuestionAnalysisFragment questions = null;
        for (Fragment f : analysis.getSupportFragmentManager().getFragments()) if (f instanceof QuestionAnalysisFragment) questions = (QuestionAnalysisFragment) f;
        // answerString is read straight from the fragment: one answer per question, five in all,
        // joined by "|".
        assertEquals("A|C|C|B|A", questions.answerString);
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web).getJavascriptInterface("interface_analysis");
        // Sets the current question on the bridge registered as "interface_analysis", as the page
        // script would, before the claim button is clicked.
        bridge.setQuestionId("90011");
        analysis.findViewById(R.id.mark_as_correct).performClick();
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your request has been sent for review.", ShadowToast.getTextOfLatestToast());

        analysis.findViewById(R.id.report_error).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.etComment)).setText("typo");
        report.findViewById(R.id.submit).performClick();
        // "typo" has 4 characters, below the 10-character minimum, so submit is refused. The later
        // comment is long enough to be accepted.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Minimum 10 characters required."));
        ((EditText) report.findViewById(R.id.etComment)).setText("Option B should read 30 units");
        report.findViewById(R.id.submit).performClick();
        // runUntil's boolean result is what assertTrue checks here.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(analysis).contains("Thank you. The question has been reported.")));
    }

    @Test
    public void briefListsRemedialTestsForTheWeakSubjectsAndOneIsTaken() throws Exception {
        GeneralAnalysis analysis = openAnalysis(openHistory(), NEWER);
        RecyclerView remedial = analysis.findViewById(R.id.recycler_remedial);
        AppHost.runUntil(() -> remedial.getAdapter() != null && remedial.getAdapter().getItemCount() == 2);
        layout(remedial);
        String rows = texts(remedial);
        assertTrue(rows, rows.startsWith("Arithmetic - remedial | Time: 3 min | Ques: 3 |") && rows.contains("Algebra - remedial | Time: 2 min | Ques: 2 |"));
        // Relies on the layout above: without it, the view holder for position 0 would be null.
        remedial.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.take_test).performClick();
        Activity info = AppHost.next(analysis);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(info).contains("Arithmetic - remedial | 3 min | Sec 1: Arithmetic | 3 |")));
        info.findViewById(R.id.startbtn).performClick();
        TestPlatform platform = AppHost.next(info);
        TestViewFragment test = (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
        // The start dialog's positive button is clicked before any answers are handed over.
        test.startDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // The question page plays its part: it finishes loading, takes the three answers and hands over the result
        shadowOf(test.webView).getWebViewClient().onPageFinished(test.webView, shadowOf(test.webView).getLastLoadedUrl());
        JsBridge page = (JsBridge) shadowOf(test.webView).getJavascriptInterface("interface_obj");
        page.saveTestInfo(1, 3, 3, 3, 3, 3f);
        // Each array has three entries, one per question, matching the first argument 3. The
        // question ids are given in the order 90011, 90013, 90012.
        page.saveTestDetails(3, new int[]{20, 30, 25}, new String[]{"90011", "90013", "90012"}, new String[]{"B", "B", "C"},
                new String[]{"1", "1", "1"}, new int[]{1, 2, 3}, new int[]{1, 1, 1}, new String[]{"1", "1", "1"});
        // The upload service is built directly, and its protected onHandleWork is invoked by
        // reflection on the test thread rather than waiting for JobScheduler to run it.
        BackgroundUploading service = Robolectric.buildService(BackgroundUploading.class).create().get();
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(platform, BackgroundUploading.class));
        // The result screen is the next activity after the platform, reached once the upload work
        // has run.
        Activity result = AppHost.next(platform);
        AppHost.runUntil(() -> AppHost.texts(result).contains("Avg. time per question | "));
        // The server scored the remedial attempt; a generated ("gen") test has no comparative page
        String shown = AppHost.texts(result);
        assertTrue(shown, shown.startsWith("Arithmetic - remedial") && shown.contains("Score | 3/3 | Accuracy | 100.00% |") && !shown.contains("Comparative"));
    }

    @Test
    public void remedialNotificationOpensOneTabPerCategoryWithItsWeakSubjects() {
        NewDashboard home = login("anly", "anly1234");
        home.findViewById(R.id.dash_notifications).performClick();
        Activity notes = AppHost.next(home);
        ListView list = notes.findViewById(R.id.common_list);
        AppHost.runUntil(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        // Waits for a dialog that has a positive button, then clicks it to open the tabbed screen.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        Activity tabs = AppHost.next(notes);
        AppHost.runUntil(() -> AppHost.texts(tabs).contains("Take Test"));
        layout(tabs.getWindow().getDecorView());
        TabLayout tabBar = tabs.findViewById(R.id.test_tab_layout);
        // Both attempts fall in one category, so exactly one tab is expected.
        assertEquals(1, tabBar.getTabCount());
        assertEquals("MBA Entrance", tabBar.getTabAt(0).getText().toString());
        // Weak subjects of both attempts: Arithmetic (Q2 of the first, Q1 and Q3 of the second), Algebra (Q4 skipped, Q5 wrong)
        String listed = AppHost.texts(tabs);
        assertTrue(listed, listed.contains("Arithmetic - remedial | Time: 3 min | Ques: 3 | Weak topics | Take Test | Algebra - remedial | Time: 2 min | Ques: 2 |"));
        RecyclerView rows = tabs.findViewById(R.id.exam_level);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.weak_topics).performClick();
        // Laid out again because clicking weak_topics revealed the topic list inside the first
        // row.
        layout(tabs.getWindow().getDecorView());
        assertTrue(texts(first).endsWith("1) Speed and Distance | 2) Percentages | 3) Interest | "));
        // Drops the activities tabs has started so far, so the one started by take_test is what
        // remains recorded.
        shadowOf(tabs).clearNextStartedActivities();
        first.findViewById(R.id.take_test).performClick();
        Activity info = AppHost.next(tabs);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(info).contains("Arithmetic - remedial | 3 min | Sec 1: Arithmetic | 3 |")));
    }
}
