/*
 * Robolectric tests for the test generator as user tgen: listing generated tests, building quick
 * and custom tests from categories, sorting, downloading, starting, analysing, taking a similar
 * test, and refusing an empty choice. store reaches into the object AppHost.server() returns by
 * reflection, to add an owned pack and to read the tests it saved, and web posts forms to it the
 * way the website would. open logs in and stores the dashboard in a static field, which reopen
 * then uses, so open must run first in each test. The checks also read the static lists
 * TestGenAdapter.tests and GenNewTestFragment.sectionFragments directly.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.adapters.TestGenAdapter;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.TestGenMainCat;
import com.TalviMex.android.examprep.fragments.GenNewTestFragment;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.testplatform.TestInfo;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneratorJobsTest {

    /** The stand-in's data, reached by reflection (to mark a payment as paid, and to read what the server stored). */
    @SuppressWarnings("unchecked")
    static <T> T store(String field) throws Exception {
        // The private field "store" is looked up, then the named field on its value; a wrong name
        // throws NoSuchFieldException. The unchecked cast is only resolved where the caller
        // assigns the result, so a wrong type fails there.
        Field f = AppHost.server().getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object st = f.get(AppHost.server());
        Field g = st.getClass().getDeclaredField(field);
        g.setAccessible(true);
        return (T) g.get(st);
    }

    /** Launches, logs tgen in (its pack 502 is marked paid here) and opens the dashboard's Test Generator. */
    static TestGen open() throws Exception {
        List<Map<String, Object>> owned = store("owned");
        // The paid row is added only when no row for user 1201 exists, so later open calls in the
        // same process add no duplicate; a row for 1201 with any product also blocks the add.
        if (owned.stream().noneMatch(o -> "1201".equals(o.get("user_id")))) {
            Map<String, Object> paid = new LinkedHashMap<>();
            paid.put("user_id", "1201");
            paid.put("product_id", "502");
            paid.put("expiry_date", "2099-01-01");
            owned.add(paid);
        }
        // The splash's next screen is only stepped past; the login screen is then built directly.
        AppHost.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        MBA_Login1 login = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("tgen");
        login.findViewById(R.id.sign_up).performClick();
        Activity pw = AppHost.next(login);
        ((EditText) pw.findViewById(R.id.password)).setText("tgen1234");
        pw.findViewById(R.id.sign_up).performClick();
        // The chained assignment also keeps the dashboard in the static field that reopen reads.
        Activity d = dashboard = AppHost.next(pw);
        AppHost.runUntil(() -> true);
        // The empty loop drops every screen the dashboard started by itself before the Test
        // Generator entry is clicked.
        while (shadowOf(d).getNextStartedActivity() != null) { }
        return reopen();
    }

    static Activity dashboard;

    /** The dashboard's Test Generator entry: my generated tests. */
    static TestGen reopen() {
        dashboard.findViewById(R.id.dash_test_generator).performClick();
        TestGen tg = AppHost.next(dashboard);
        loaded(tg);
        return tg;
    }

    /** Waits for the list request to be answered (the bottom button shows again). */
    static void loaded(TestGen tg) {
        // Reused after each sort choice, since each choice sends the list request again.
        AppHost.runUntil(() -> tg.findViewById(R.id.bottom_button).getVisibility() == View.VISIBLE);
    }

    /** Generates a quick test from one category and returns the test's info screen. */
    static TestInfo quick(TestGen tg, String category) {
        TestGenMainCat cat = categories(tg);
        // Only the checkbox is ticked on page 0, so the quick test draws from this one category.
        row(0, category, false);
        cat.findViewById(R.id.quickGen).performClick();
        return shown(AppHost.next(cat));
    }

    /** The new test's info screen once it shows the test. */
    static TestInfo shown(TestInfo info) {
        // "Sec 1:" appears once the test's sections are shown, which only happens after the new
        // test has loaded.
        AppHost.runUntil(() -> AppHost.texts(info).contains("Sec 1:"));
        return info;
    }

    /** What the user does on the website, posted to the stand-in. */
    static String web(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; getBytes uses
        // the platform charset, and the forms here are ASCII. A status other than 200 fails before
        // the body is read.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHost.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes());
    }

    /** Submits the test unanswered on the web test page, as the user would on a desktop. */
    static void attemptOnWeb(String testId) throws Exception {
        // user_id 1201 is the same user that open marks as owning the pack.
        web("/app/test_platform/html.php", "action=submit&test_id=" + testId + "&user_id=1201");
    }

    static View rowView(TestGen tg, int k) {
        androidx.recyclerview.widget.RecyclerView list = tg.findViewById(R.id.common_list);
        // findViewByPosition returns null for a position not laid out, so callers ask only for row
        // 0 after the list has loaded.
        return list.getLayoutManager().findViewByPosition(k);
    }

    /** Generate New Test: the category screen with its first page of categories. */
    static TestGenMainCat categories(TestGen tg) {
        tg.findViewById(R.id.bottom_button).performClick();
        TestGenMainCat cat = AppHost.next(tg);
        // "Arithmetic" is used as the sign that the first page of categories has loaded.
        AppHost.runUntil(() -> AppHost.texts(cat).contains("Arithmetic"));
        return cat;
    }

    /** Ticks (or, with open, taps to open) the named row on the given page of categories. */
    static void row(int page, String name, boolean open) {
        // The page's fragment must exist and have a view before its root is cast to ListView. Only
        // laid-out children are searched, the match on listText must be exact, and a missing name
        // clicks nothing. open picks mainItemData, which leads to the next page (as Algebra leads
        // to page 1), instead of the checkbox.
        AppHost.runUntil(() -> GenNewTestFragment.sectionFragments.size() > page && GenNewTestFragment.sectionFragments.get(page).getView() != null);
        ListView list = (ListView) GenNewTestFragment.sectionFragments.get(page).getView();
        for (int k = 0; k < list.getChildCount(); k++)
            if (((TextView) list.getChildAt(k).findViewById(R.id.listText)).getText().toString().equals(name)) {
                list.getChildAt(k).findViewById(open ? R.id.mainItemData : R.id.listCheckBox).performClick();
                break;
            }
        AppHost.runUntil(() -> true);
    }

    static String texts(View v) {
        // A view that is not visible gives "" for itself and all its children; the "|" separator
        // has no spaces, unlike DiscussionJobsTest.texts.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(texts(((ViewGroup) v).getChildAt(k)));
        return b.toString();
    }

    static View dialog() {
        // A null latest dialog throws here, so the download check tests for null before calling
        // this.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /** Subject of each question of the generated test the screen shows, counted. */
    static Map<String, Integer> subjects(TestInfo info) throws Exception {
        Map<String, Map<String, Object>> tests = store("tests");
        // The info screen's test_id extra keys the saved tests. Each question of each section is
        // counted under "subject_id:topic", and the TreeMap keeps the keys sorted; five questions
        // of subject 31 with topic T give {"31:T"=5}.
        Map<String, Object> t = tests.get(info.getIntent().getStringExtra("test_id"));
        Map<String, Integer> n = new TreeMap<>();
        for (Object s : (List<?>) t.get("sections"))
            for (Object q : (List<?>) ((Map<?, ?>) s).get("questions"))
                n.merge(((Map<?, ?>) q).get("subject_id") + ":" + ((Map<?, ?>) q).get("topic"), 1, Integer::sum);
        return n;
    }

    /** Per subject, the number of questions of a stored test; topics (and only those) for the subjects listed in topicsOf. */
    static Map<String, Integer> count(Map<String, Integer> questions, String topicsOf) {
        Map<String, Integer> n = new TreeMap<>();
        // The subject is the part before ':' and is tested with String.contains against topicsOf.
        // With "-", every topic merges into its subject, so {"31:A"=3, "31:B"=2} becomes {"31"=5}.
        // With "32", the keys for 32 keep their topic.
        questions.forEach((k, v) -> n.merge(topicsOf.contains(k.split(":")[0]) ? k : k.split(":")[0], v, Integer::sum));
        return n;
    }

    @Test
    public void generatedTestsHoldOnlyTheChosenCategories() throws Exception {
        TestGen tg = open();
        TestInfo info = quick(tg, "Arithmetic");
        assertTrue(AppHost.texts(info).contains("Sec 1: Arithmetic"));
        assertEquals(Map.of("31", 5), count(subjects(info), "-"));

        // Customized: Verbal and Data Interpretation, and a topic opened under Algebra, with a count each
        TestGenMainCat cat = categories(tg);
        row(0, "Verbal", false);
        row(0, "Data Interpretation", false);
        // Opening Algebra fills page 1 with its topics, where Linear Equations is then ticked.
        row(0, "Algebra", true);
        row(1, "Linear Equations", false);
        cat.findViewById(R.id.customGen).performClick();
        AppHost.runUntil(() -> true);
        View step1 = dialog();
        ListView chosen = step1.findViewById(R.id.selectedCats);
        // The counts follow the order of the selectedCats rows, which are Verbal, Data
        // Interpretation and Linear Equations; 6 + 3 + 1 gives the 10 checked below, and the
        // subject counts 33:6, 34:3 and 32:Linear Equations:1 checked at the end.
        String[] counts = {"6", "3", "1"};
        for (int k = 0; k < 3; k++) {
            EditText field = chosen.getChildAt(k).findViewById(R.id.quesCount);
            field.requestFocus();   // the user taps the field, then types
            field.setText(counts[k]);
        }
        step1.findViewById(R.id.nextStep).performClick();
        View step2 = dialog();
        assertTrue(texts(step2).contains("No. of Questions 10"));
        ((Spinner) step2.findViewById(R.id.marksperques)).setSelection(2);
        ((EditText) step2.findViewById(R.id.testndia)).setText("My mix");
        ((EditText) step2.findViewById(R.id.testtime)).setText("20");
        AppHost.runUntil(() -> true);
        step2.findViewById(R.id.generateb).performClick();
        info = shown(AppHost.next(cat));
        // The full screen text is given as the failure message.
        assertTrue(AppHost.texts(info), AppHost.texts(info).contains("My mix | 20 min | Sec 1: Verbal | 6 | 12"));
        assertEquals(Map.of("32:Linear Equations", 1, "33", 6, "34", 3), count(subjects(info), "32"));
    }

    @Test
    public void myGeneratedTestsSortDownloadStartAndAnalyse() throws Exception {
        TestGen tg = open();
        // A test generated on the website: listed here, not downloaded yet
        String id = new org.json.JSONObject(web("/app/utils/mobapp_tg.php", "action=quick_generate&userid=1201&cids=34")).getString("newtestid");
        // The sort dialog's view is kept and clicked again later for other sort orders.
        shadowOf(tg).clickMenuItem(R.id.action_sortby);
        View sort = dialog();
        // Sorting by attempted leaves out the new test, since it has not been taken.
        sort.findViewById(R.id.attempt_layer).performClick();
        loaded(tg);
        assertTrue(TestGenAdapter.tests.stream().noneMatch(t -> t.getTestId().equals(id)));
        sort.findViewById(R.id.latest_layer).performClick();
        loaded(tg);
        assertEquals(id, TestGenAdapter.tests.get(0).getTestId());
        // The default name carries today's date from LocalDate.now(), with 5 questions and 5
        // minutes.
        assertTrue(AppHost.texts(tg).contains("Generated test " + java.time.LocalDate.now() + " | Q 5 | 5.00  min"));

        rowView(tg, 0).findViewById(R.id.download).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains("Select option for the downloaded test."));
        // The dialog's positive button starts the test's info screen for the same id.
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        Activity start = AppHost.next(tg);
        assertTrue(start instanceof TestInfo);
        assertEquals(id, start.getIntent().getStringExtra("test_id"));

        // Submitting on the web marks the test as attempted, which switches its second button to
        // Analysis.
        attemptOnWeb(id);
        sort.findViewById(R.id.rate_layer).performClick();
        loaded(tg);
        Button action = rowView(tg, 0).findViewById(R.id.action_btn2);
        assertEquals("Analysis", action.getText().toString());
        action.performClick();
        Activity analysis = AppHost.next(tg);
        assertTrue(analysis instanceof GeneralAnalysis);
        assertEquals(id, analysis.getIntent().getStringExtra("test_id"));
    }

    @Test
    public void similarTestIsAskedCreatedAndListed() throws Exception {
        // A quick test is generated and then submitted on the web, so its row offers a similar
        // test.
        attemptOnWeb(quick(open(), "Arithmetic").getIntent().getStringExtra("test_id"));
        TestGen tg = reopen();
        View similar = rowView(tg, 0).findViewById(R.id.takesimilartest);
        similar.performClick();
        assertTrue(texts(dialog()).contains("Do you want to take similar test?"));
        // The negative button closes the dialog without starting anything.
        dialog().findViewById(R.id.dialog_neg_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        similar.performClick();
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        TestInfo twin = shown(AppHost.next(tg));
        // The twin's name ends in " - similar", and it keeps the same time and section.
        assertTrue(AppHost.texts(twin).contains(" - similar | 5 min | Sec 1: Arithmetic"));
        assertEquals(Map.of("31", 5), count(subjects(twin), "-"));
        reopen();
        // After reloading, the twin is first in the list.
        assertEquals(twin.getIntent().getStringExtra("test_id"), TestGenAdapter.tests.get(0).getTestId());
    }

    @Test
    public void nothingChosenIsRefusedWithoutARequest() throws Exception {
        // The count of saved tests is taken before any generation is tried.
        int before = ((Map<?, ?>) store("tests")).size();
        TestGenMainCat cat = categories(open());
        for (int button : new int[]{R.id.quickGen, R.id.customGen}) {
            cat.findViewById(button).performClick();
            // Both buttons show the same refusal dialog, which is closed before the next button is
            // tried.
            assertTrue(texts(dialog()).startsWith("No Category Selected||Please select at least one category."));
            dialog().findViewById(R.id.dialog_pos_btn).performClick();
        }
        AppHost.runUntil(() -> true);
        assertNull(shadowOf(cat).getNextStartedActivity());
        // No saved test was added, so neither button sent a request.
        assertEquals(before, ((Map<?, ?>) store("tests")).size());
    }

    @Test
    public void customCountsIncludeRowsScrolledOutOfView() throws Exception {
        TestGenMainCat cat = categories(open());
        ListView page = (ListView) GenNewTestFragment.sectionFragments.get(0).getView();
        for (int k = 0; k < page.getChildCount(); k++) {
            // Every laid-out row of page 0 is ticked, one pass at a time.
            page.getChildAt(k).findViewById(R.id.listCheckBox).performClick();
            AppHost.runUntil(() -> true);
        }
        cat.findViewById(R.id.customGen).performClick();
        AppHost.runUntil(() -> true);
        View step1 = dialog();
        ListView chosen = step1.findViewById(R.id.selectedCats);
        // More categories are chosen than rows are shown, so some fields start out of view.
        assertTrue(chosen.getChildCount() < chosen.getCount());
        // two questions each, scrolling down to each row before tapping its field
        for (int k = 0; k < chosen.getCount(); k++) {
            // setSelection scrolls row k into view, and its child index is then offset by the
            // first visible position.
            chosen.setSelection(k);
            AppHost.runUntil(() -> true);
            EditText field = chosen.getChildAt(k - chosen.getFirstVisiblePosition()).findViewById(R.id.quesCount);
            field.requestFocus();
            field.setText("2");
        }
        step1.findViewById(R.id.nextStep).performClick();
        // Each chosen category adds 2, so the total must be twice the number of rows.
        assertTrue(texts(dialog()), texts(dialog()).contains("No. of Questions " + 2 * chosen.getCount()));
    }
}
