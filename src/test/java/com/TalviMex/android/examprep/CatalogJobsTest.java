/*
 * Robolectric tests that walk the exam catalog the way a user would: from the dashboard to the
 * exam levels, a level's tabs, a product's tests, notes and videos, the packs offered for a locked
 * test, and test search. Each screen is reached by clicking a row and letting AppHost.next build
 * the started activity. AppHost.runUntil then drives the main looper until an awaited text shows,
 * because the screens fill from background requests. The static helpers levels, row, product,
 * started and searchBox are also used by ChallengeJobsTest. Most assertions match AppHost.texts,
 * the shown texts joined by " | " in layout order, against regular expressions, so they check the
 * order of items as well as their presence.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.SearchTests;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    /** Launches, logs asha in, logs out from the drawer, logs ravi in and opens the exam levels. */
    static Activity levels() throws Exception {
        // relog returns the dashboard after the second login, so every click below acts for the
        // second user.
        NewDashboard d = DiscussionJobsTest.relog(DiscussionJobsTest.login("asha", "asha1234"), "ravi", "ravi1234");
        d.findViewById(R.id.dash_exam_levels).performClick();
        Activity levels = AppHost.next(d);
        // The levels test expects CAT before GMAT, so waiting for GMAT means the list has filled
        // at least that far.
        AppHost.runUntil(() -> AppHost.texts(levels).contains("GMAT"));
        return levels;
    }

    /** Lays the list out around the row and returns that row's view. */
    static View row(RecyclerView list, int row) {
        // scrollToPosition only records the target; the measure and layout calls below make the
        // RecyclerView bind holders around it, since nothing lays it out on its own here.
        list.scrollToPosition(row);
        // 0 is MeasureSpec.UNSPECIFIED with size 0 for both axes; the explicit layout on the next
        // line sets the real 1000 by 2000 pixel bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // If the row is still not bound, findViewHolderForAdapterPosition returns null and reading
        // itemView throws a NullPointerException, which fails the calling test.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** CAT's tabs, then the product in the given row of its first tab. */
    static Activity product(Activity levels, int index, String shows) {
        // Row 0 of the levels list is CAT, the first level in the order the levels test asserts.
        row(levels.findViewById(R.id.exam_level), 0).findViewById(R.id.mRow).performClick();
        Activity tabs = AppHost.next(levels);
        // "CAT Mock Series" comes last in the tabs' text, so its presence means the tab has
        // loaded.
        AppHost.runUntil(() -> AppHost.texts(tabs).contains("CAT Mock Series"));
        row(tabs.findViewById(R.id.exam_level), index).findViewById(R.id.mRow).performClick();
        Activity product = AppHost.next(tabs);
        AppHost.runUntil(() -> AppHost.texts(product).contains(shows));
        return product;
    }

    /**
     * Polls until the activity starts another screen and returns that intent without building the
     * screen, or null after runUntil's 40 s limit; the one-element array carries the intent out of
     * the lambda, which may only capture effectively final locals.
     */
    static Intent started(Activity a) {
        Intent[] i = new Intent[1];
        AppHost.runUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void levelsOpenTabsAndProductsAndALockedTestLeadsToThePacks() throws Exception {
        Activity levels = levels();
        assertTrue(AppHost.texts(levels), AppHost.texts(levels).matches(".*CAT.*GMAT.*"));
        row(levels.findViewById(R.id.exam_level), 0).findViewById(R.id.mRow).performClick();
        Activity tabs = AppHost.next(levels);
        AppHost.runUntil(() -> AppHost.texts(tabs).contains("CAT Mock Series"));
        String shown = AppHost.texts(tabs);
        // Checks the section headings, then the free practice product with its counts of 2 tests,
        // 2 videos and 2 PDFs, then the mock series, in that order.
        assertTrue(shown, shown.matches(".*Quantitative Ability.*Verbal Ability.*Sectional Drills.*CAT Free Practice.*2 Tests.*2 Videos.*2 PDF.*CAT Mock Series.*"));
        row(tabs.findViewById(R.id.exam_level), 1).findViewById(R.id.mRow).performClick();
        Activity mock = AppHost.next(tabs);
        // Row 1 of the tab is the mock series, whose tests are locked; "Unlock" on the screen
        // means its list has loaded.
        AppHost.runUntil(() -> AppHost.texts(mock).contains("Unlock"));
        assertTrue(AppHost.texts(mock).contains("CAT Mock 1"));
        row(mock.findViewById(R.id.testlists), 0).findViewById(R.id.action_btn2).performClick();
        // A locked test's button opens a bottom sheet that the app keeps in
        // AppUtils.bottomSheetDialog; its yes button leads to the packs screen.
        AppHost.runUntil(() -> AppUtils.bottomSheetDialog != null && AppUtils.bottomSheetDialog.isShowing());
        AppUtils.bottomSheetDialog.findViewById(R.id.yes_btn).performClick();
        Activity packs = AppHost.next(mock);
        assertTrue(packs instanceof PacksActivity);
        AppHost.runUntil(() -> AppHost.texts(packs).contains("1,499"));
        assertTrue(AppHost.texts(packs), AppHost.texts(packs).contains("Full-pattern CAT mocks with analysis. | \u20b9 1,499.00"));
    }

    @Test
    public void testRowsOpenAnalysisOrLoadTheTestAndStartIt() throws Exception {
        Activity tests = product(levels(), 0, "Number Series Sprint");
        RecyclerView list = tests.findViewById(R.id.testlists);
        // Row 0 has been attempted already and offers Analysis; row 1 has not been loaded yet.
        assertTrue(AppHost.texts(tests), AppHost.texts(tests).matches(".*Arithmetic and Algebra Basics.*Analysis.*Number Series Sprint.*2 Ques in 2  Mins.*"));
        row(list, 0).findViewById(R.id.action_btn2).performClick();
        Intent analysis = started(tests);
        assertEquals("com.TalviMex.android.examprep.analytics.GeneralAnalysis", analysis.getComponent().getClassName());
        assertEquals("9001", analysis.getStringExtra("test_id"));
        // Not yet loaded: its download button fetches the paper, stores it and offers to take it
        row(list, 1).findViewById(R.id.download).performClick();
        // a row tapped while that test loads is refused with a note
        row(list, 0).findViewById(R.id.action_btn2).performClick();
        // The tap on the other row is refused while the download runs, and the assertion below
        // checks that it starts nothing.
        assertEquals("Please wait test is downloading....", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tests).getNextStartedActivity());
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Select option for the downloaded test.", ((TextView) options.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog's positive button starts the test info screen for the test just loaded.
        options.findViewById(R.id.dialog_pos_btn).performClick();
        Intent start = started(tests);
        assertEquals("com.TalviMex.android.examprep.testplatform.TestInfo", start.getComponent().getClassName());
        assertEquals("9006", start.getStringExtra("test_id"));
        // Once the test is stored, its row offers Take Test in place of the download button.
        assertTrue(AppHost.texts(tests).contains("Number Series Sprint | 2 Ques in 2  Mins | Take Test"));
    }

    @Test
    public void notesAndVideosOfAProduct() throws Exception {
        Activity product = product(levels(), 0, "Number Series Sprint");
        ViewPager pager = product.findViewById(R.id.viewpager);
        // Page 1 of the product's pager lists the notes and page 2 lists the videos.
        pager.setCurrentItem(1);
        AppHost.runUntil(() -> AppHost.texts(product).contains("Algebra identities"));
        assertTrue(AppHost.texts(product), AppHost.texts(product).matches(".*Arithmetic formula sheet.*Algebra identities.*"));
        RecyclerView notes = pager.getChildAt(1).findViewById(R.id.recyclerView);
        row(notes, 0).findViewById(R.id.parent).performClick();
        // the note comes over https, is saved in the user's folder and opens in a PDF viewer
        Intent pdf = started(product);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The stored note must exist and be non-empty under the app's files path.
        File saved = new File(AppUtils.getFilesDirectoryPath(product) + "1002/formula_sheet.pdf");
        assertTrue(saved.getPath(), saved.length() > 0);
        pager.setCurrentItem(2);
        AppHost.runUntil(() -> AppHost.texts(product).contains("Number series patterns"));
        assertTrue(AppHost.texts(product), AppHost.texts(product).matches(".*Percentages in ten minutes \\| Number series patterns.*"));
        RecyclerView videos = pager.getChildAt(2).findViewById(R.id.recyclerView);
        row(videos, 1).findViewById(R.id.parent).performClick();
        Intent player = started(product);
        assertEquals("com.TalviMex.android.examprep.customviews.VideoPlayer", player.getComponent().getClassName());
        String link = player.getStringExtra("video_link");
        assertTrue(link, link.startsWith("https://") && link.endsWith("/app/files/videos/number_series.mp4"));
        // the player plays the link, which the stand-in serves
        VideoView view = Robolectric.buildActivity(VideoPlayer.class, player).setup().get().findViewById(R.id.VideoView);
        assertEquals(link, shadowOf(view).getVideoPath());
        // The listener is called by hand with a null player because media are never prepared here;
        // isPlaying holds only if the app's listener starts playback.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        // This fetches the same https link over a real connection, checking that the server
        // answers it with an MP4 body.
        HttpURLConnection video = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, video.getResponseCode());
        assertEquals("video/mp4", video.getContentType());
        assertTrue(video.getInputStream().readAllBytes().length > 0);
    }

    static SearchView searchBox(Activity a, int toolbar) {
        // The search item lives in the toolbar's menu; expanding its action view makes the
        // SearchView live so a query can be set.
        MenuItem item = ((Toolbar) a.findViewById(toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    @Test
    public void searchListsMatchesPagesOnScrollAndSaysWhenNothingMatches() throws Exception {
        Activity levels = levels();
        // Passing true submits the query, which starts the search results screen.
        searchBox(levels, R.id.exm_lvl_header).setQuery("drill", true);
        Activity search = AppHost.next(levels);
        assertTrue(search instanceof SearchTests);
        RecyclerView list = search.findViewById(R.id.search_list);
        AppHost.runUntil(() -> list.getAdapter() != null);
        // The first page holds 10 matches.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(search), AppHost.texts(search).matches(".*Sectional Drill 01: Percentages \\|   Q 1 ques \\| 01:00  min \\| Sectional Drill 02: Ratios.*Search for : drill.*"));
        // scrolling to the end asks for the next page: 12 drills match in all
        list.layout(0, 0, 1000, 300);
        list.scrollBy(0, 100000);
        AppHost.runUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(((TextView) row(list, 11).findViewById(R.id.test_name)).getText().toString().contains("Drill"));
        // a second query lists its own matches only
        searchBox(search, R.id.search_toolbar).setQuery("ratios", true);
        // runUntil's result is asserted, so a list that never drops the first query's rows fails
        // instead of passing on a timeout.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(search).contains("Sectional Drill 02: Ratios")
                && !AppHost.texts(search).contains("Percentages")));
        // a query that matches nothing says so
        searchBox(search, R.id.search_toolbar).setQuery("zzz", true);
        AppHost.runUntil(() -> AppHost.texts(search).contains("No tests match"));
        assertTrue(AppHost.texts(search), AppHost.texts(search).contains("No tests match zzz."));
    }
}
