/*
 * Robolectric tests of the challenge zone. Seeded accounts take turns in one process:
 * DiscussionJobsTest.relog switches users on the same dashboard, so a host and an invitee act one
 * after the other. Screens are reached by clicks and AppHost.next, and show and settle let
 * background requests answer before anything is read. Waiting rooms and choose-opponent screens
 * are built from their intents with ActivityController. This lets a test pause, stop and destroy
 * them when play passes to the other user, and build them again later from the same intent. Tests
 * are played by calling the QuizWebInterface registered on the test page's WebView directly.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.Opponent;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.webinterface.QuizWebInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Challenge zone: two seeded users (chal1, chal2) host, join, play and rank a challenge. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest {

    /** Each test is a fresh app process: the database singleton of an earlier test is gone. */
    @Before
    public void freshProcess() {
        DatabaseHelper.instance = null;
    }

    /** Launches the app, skips the slides and logs in; returns the dashboard. */
    static Activity login(String user, String password) throws Exception {
        // The dashboard comes back typed as Activity; callers cast it to NewDashboard to pass it
        // to relog.
        return DiscussionJobsTest.login(user, password);
    }

    /** Lets pending requests answer (about 1.5 s, longer while a loading dialog shows). */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // The wait always lasts at least 1.5 s of wall time, then goes on while
        // AppUtils.loadingDialog shows, up to runUntil's 40 s cap. Its result is ignored, so a
        // dialog that never closes ends the wait without failing.
        AppHost.runUntil(() -> System.currentTimeMillis() > end && (AppUtils.loadingDialog == null || !AppUtils.loadingDialog.isShowing()));
    }

    /** Clicks the first shown view whose text is the given one, or its nearest clickable parent. */
    static void click(Activity a, String text) {
        // The search is depth-first and skips hidden subtrees, so the match is the first visible
        // view in layout order.
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppHost.texts(a));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole text, so "Challenge" does not match a longer label that
        // only begins with it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Settles, then hands back the same activity so it can wrap AppHost.next inline.
     */
    static Activity show(Activity a) {
        settle();
        return a;
    }

    /** The texts of the dialog on screen. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        // The dialog read here is the latest one Robolectric recorded, so it must be read right
        // after the step that opens it; with no dialog yet this throws a NullPointerException.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        // Unlike AppHost.texts, this neither skips hidden views nor empty texts. Every TextView
        // adds a " | " separator, which lets assertions match a message with its separators on
        // both sides.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** From the dashboard: challenge zone, host, category, product, the test's Challenge button. */
    static Activity chooseOpponents(Activity dash, String level, String product) {
        dash.findViewById(R.id.dash_challenge_zone).performClick();
        Activity cz = show(AppHost.next(dash));
        assertTrue(AppHost.texts(cz), AppHost.texts(cz).contains("Host new challenge"));
        cz.findViewById(R.id.host_challenge).performClick();
        Activity host = show(AppHost.next(cz));
        host.findViewById(R.id.cat1_layout).performClick();
        Activity levels = show(AppHost.next(host));
        // The level and product are chosen by their shown names; click fails with the screen's
        // texts if the name is not there.
        click(levels, level);
        Activity products = show(AppHost.next(levels));
        click(products, product);
        Activity tests = show(AppHost.next(products));
        // Clicking the test's Challenge button opens the choose-opponents screen that this method
        // returns.
        click(tests, "Challenge");
        return show(AppHost.next(tests));
    }

    /** From the dashboard: the challenge zone, then one of its entries. */
    static Activity zoneEntry(Activity dash, int entry) {
        dash.findViewById(R.id.dash_challenge_zone).performClick();
        Activity zone = show(AppHost.next(dash));
        zone.findViewById(entry).performClick();
        return show(AppHost.next(zone));
    }

    /** The footer of the waiting room's test-info list, where the start buttons are. */
    static View footer(Activity waiting) {
        ListView sections = waiting.findViewById(R.id.section_list);
        // The footer is the adapter's last item. It is built fresh by getView with no view to
        // reuse, so the buttons found in it are those of this new view, not of a row on screen.
        return sections.getAdapter().getView(sections.getAdapter().getCount() - 1, null, sections);
    }

    /** Plays the page's part: answers every question with the given option, then submits. */
    static void play(Activity testView, String option) {
        WebView web = find(testView.getWindow().getDecorView(), WebView.class);
        // interface_obj is the name under which the app registers its QuizWebInterface on the
        // page.
        QuizWebInterface js = (QuizWebInterface) shadowOf(web).getJavascriptInterface("interface_obj");
        int n = 5;
        for (int i = 0; i < n; i++) {
            // Each of the five questions is saved in turn, then scored with the chosen option.
            js.saveInDB(i, 0, i);
            // The last argument is the option's position counted from 1: "A" gives 1 and "B" gives
            // 2.
            js.saveScoreNew(option, false, "", false, option.charAt(0) - 'A' + 1);
            // Settling after each answer lets its request finish before the next one is sent.
            settle();
        }
        // Saving the test info and then the test details with empty arrays ends the test, after
        // which the score card starts.
        js.saveTestInfo(n, n, 0, 2, 60, 0f);
        js.saveTestDetails(0, new int[0], new String[0], new String[0], new String[0], new int[0], new int[0], new String[0]);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Returns the first view of the type in depth-first order, including hidden ones.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T f = find(((ViewGroup) v).getChildAt(k), type);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void hostedChallengeIsJoinedPlayedAndRankedByAnswers() throws Exception {
        // chal2 logs in first so that it is online when chal1 hosts
        Activity dash = DiscussionJobsTest.relog((NewDashboard) login("chal2", "chal21234"), "chal1", "chal11234");
        Activity choose = chooseOpponents(dash, "CAT", "CAT Free Practice");
        ListView list = choose.findViewById(R.id.dataList);
        int k = 0;
        while (!"Chal Two".equals(((Opponent) list.getAdapter().getItem(k)).getName())) k++;
        list.getAdapter().getView(k, null, list).findViewById(R.id.listText).performClick();
        ((View) list.getParent()).findViewById(R.id.sendRequest).performClick();
        Intent[] hosted = new Intent[1];
        // The host's intent is kept so the same waiting room can be built again when the host
        // returns.
        AppHost.runUntil(() -> (hosted[0] = shadowOf(choose).getNextStartedActivity()) != null);
        // Built with a controller so that the room can be destroyed when play passes to the other
        // user.
        ActivityController<Challenge_Zone_Waiting> room1 = Robolectric.buildActivity(Challenge_Zone_Waiting.class, hosted[0]).setup();
        Activity wait1 = show(room1.get());
        assertTrue(AppHost.texts(wait1), AppHost.texts(wait1).contains("Arithmetic and Algebra Basics"));

        // the host's device is another one: its waiting room leaves this process while the other user plays
        room1.pause().stop().destroy();

        // the invited user sees it among the upcoming challenges, joins and plays it
        Activity dash2 = DiscussionJobsTest.relog((NewDashboard) dash, "chal2", "chal21234");
        Activity upcoming = zoneEntry(dash2, R.id.upcoming);
        assertTrue(AppHost.texts(upcoming), AppHost.texts(upcoming).contains("Hosted by Chal One"));
        RecyclerView rows = upcoming.findViewById(R.id.common_list);
        rows.getChildAt(0).findViewById(R.id.join).performClick();
        // The join intent is built here with a controller rather than through AppHost.next, so
        // this room can be destroyed later.
        ActivityController<Challenge_Zone_Waiting> room2 = Robolectric.buildActivity(Challenge_Zone_Waiting.class, CatalogJobsTest.started(upcoming)).setup();
        Activity wait2 = show(room2.get());
        Button start2 = footer(wait2).findViewById(R.id.startchlng);
        // The start button is enabled only after the room has loaded; the assertion fails if it
        // never is within 40 s.
        assertTrue(AppHost.runUntil(start2::isEnabled));
        start2.performClick();
        Activity play2 = show(AppHost.next(wait2));
        play(play2, "B");
        Activity card2 = show(AppHost.next(play2));
        String seen2 = AppHost.texts(card2);
        // The host has not played yet, so both players show as waiting and no loss is shown.
        assertTrue(seen2, seen2.matches(".*Chal Two .*wait.*Chal One .*wait.*") && !seen2.contains("loss"));

        // the host comes back to its waiting room, starts and plays; both are ranked by their answers
        // logging out clears the task: this waiting room, and the test and score card after it
        room2.pause().stop().destroy();
        // The test and score card were built by AppHost.next without controllers, so their
        // lifecycle is driven by hand through Instrumentation.
        Instrumentation clearing = new Instrumentation();
        for (Activity screen : new Activity[] {card2, play2}) {
            clearing.callActivityOnPause(screen);
            clearing.callActivityOnStop(screen);
            clearing.callActivityOnDestroy(screen);
        }
        Activity dash1 = DiscussionJobsTest.relog((NewDashboard) dash2, "chal1", "chal11234");
        wait1 = show((room1 = Robolectric.buildActivity(Challenge_Zone_Waiting.class, hosted[0]).setup()).get());
        Button start1 = footer(wait1).findViewById(R.id.startchlng);
        assertTrue(AppHost.runUntil(start1::isEnabled));
        start1.performClick();
        Activity play1 = show(AppHost.next(wait1));
        String live = AppHost.texts(play1);
        // While the host plays, the screen already shows the invitee's result: score 11 with 5
        // attempted.
        assertTrue(live, live.contains("Chal Two | Score: 11 | Attempted: 5"));
        play(play1, "A");
        Activity card1 = show(AppHost.next(play1));
        String seen1 = AppHost.texts(card1);
        // All "B" answers give the invitee 4 and 11; all "A" answers give the host 0 and -5, so
        // the invitee wins.
        assertTrue(seen1, seen1.matches(".*Chal Two \\| 4 \\| 11 \\| WON .*Chal One \\| 0 \\| -5 \\| You lost.*"));

        // the challenge zone counts it, and the history lists it with the host's rank
        dash1.findViewById(R.id.dash_challenge_zone).performClick();
        Activity zone = show(AppHost.next(dash1));
        assertTrue(AppHost.texts(zone), AppHost.texts(zone).startsWith("Challenge Zone | 1 | 0 |"));
        zone.findViewById(R.id.chlng_history).performClick();
        Activity history = show(AppHost.next(zone));
        assertTrue(AppHost.texts(history), AppHost.texts(history).startsWith("You lost | Arithmetic and Algebra Basics | "));

        // the host page lists it; played again with the same opponents, a similar test is made and they are invited to it
        zone.findViewById(R.id.host_challenge).performClick();
        Activity host = show(AppHost.next(zone));
        CatalogJobsTest.row(host.findViewById(R.id.hostcz_recyclert), 0).findViewById(R.id.play_again).performClick();
        settle();
        // Play again asks how to play; the SOST button makes a similar test and invites the same
        // opponents to it.
        assertTrue(dialogText(), dialogText().contains("Choose to play"));
        ShadowDialog.getLatestDialog().findViewById(R.id.SOST).performClick();
        Intent again = CatalogJobsTest.started(host);
        assertEquals(Challenge_Zone_Waiting.class.getName(), again.getComponent().getClassName());
        ActivityController<Challenge_Zone_Waiting> room3 = Robolectric.buildActivity(Challenge_Zone_Waiting.class, again).setup();
        Activity wait3 = show(room3.get());
        // A fresh generated test starts with its one invitee not yet joined.
        assertTrue(AppHost.texts(wait3), AppHost.texts(wait3).matches(".*Generated test .*0 out of 1 joined.*"));
        room1.pause().stop().destroy();   // logging out clears the task, and these waiting rooms with it
        room3.pause().stop().destroy();

        // the invited user's score card, opened from the history, ranks them the same way
        Activity dash2b = DiscussionJobsTest.relog((NewDashboard) dash1, "chal2", "chal21234");
        Activity history2 = zoneEntry(dash2b, R.id.chlng_history);
        CatalogJobsTest.row(history2.findViewById(R.id.common_list), 0).findViewById(R.id.rank).performClick();
        String card = AppHost.texts(show(AppHost.next(history2)));
        // The invitee's own card shows the same ranking, with the wording for that side: "You won"
        // for the invitee and LOST for the host.
        assertTrue(card, card.matches(".*Chal Two \\| 4 \\| 11 \\| You won .*Chal One \\| 0 \\| -5 \\| LOST.*"));
    }

    @Test
    public void theToppersTabTakesOneOpponentAndAnAvatarPlaysForTheComputer() throws Exception {
        Activity choose = chooseOpponents(login("chal1", "chal11234"), "GMAT", "GMAT Free Drill");
        ViewPager pager = choose.findViewById(R.id.friendListPager);
        // Page 3 of the opponents pager is the toppers tab, and page 1, used below, is the avatars
        // tab.
        pager.setCurrentItem(3);
        settle();
        ListView toppers = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.dataList);
        toppers.getAdapter().getView(0, null, toppers).findViewById(R.id.listText).performClick();
        toppers.getAdapter().getView(1, null, toppers).findViewById(R.id.listText).performClick();
        // Only one topper may be chosen, so the second tick is refused with this toast.
        assertEquals("You can select maximum 1 opponents.", ShadowToast.getTextOfLatestToast());
        ((View) toppers.getParent()).findViewById(R.id.sendRequest).performClick();
        Intent topper = CatalogJobsTest.started(choose);
        // Inviting a topper sends the TOPPER challenge type to the next screen.
        assertEquals(AppUtils.ChallengeType.TOPPER, topper.getSerializableExtra("challenge_type"));

        // the screen closed on inviting; opened again, a tap on an avatar plays against the computer
        Activity again = show(Robolectric.buildActivity(Choose_Opponents.class, choose.getIntent()).setup().get());
        ViewPager pager2 = again.findViewById(R.id.friendListPager);
        pager2.setCurrentItem(1);
        settle();
        View avatarTab = ((FragmentStatePagerAdapter) pager2.getAdapter()).getItem(1).getView();
        ListView avatars = avatarTab.findViewById(R.id.dataList);
        // offline, a tap sends nothing: the list comes back and no loading dialog is left
        ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline; the network is restored right
        // after the tap, so only that tap runs offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        avatars.performItemClick(null, 0, 0);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The avatar list stays shown and no loading dialog is left open after the offline tap.
        assertEquals(View.VISIBLE, avatarTab.findViewById(R.id.dataView).getVisibility());
        assertTrue(AppUtils.loadingDialog == null || !AppUtils.loadingDialog.isShowing());
        avatars.performItemClick(null, 0, 0);
        Intent computer = CatalogJobsTest.started(again);
        assertEquals(Challenge_Zone_Waiting.class.getName(), computer.getComponent().getClassName());
        // Tapping an avatar while online starts a waiting room with the COMPUTER challenge type.
        assertEquals(AppUtils.ChallengeType.COMPUTER, computer.getSerializableExtra("challenge_type"));

        // tapped, then left before the answer came: the late answer is dropped
        ActivityController<Choose_Opponents> left = Robolectric.buildActivity(Choose_Opponents.class, choose.getIntent()).setup();
        settle();
        ViewPager pager3 = left.get().findViewById(R.id.friendListPager);
        pager3.setCurrentItem(1);
        settle();
        ListView avatars3 = ((FragmentStatePagerAdapter) pager3.getAdapter()).getItem(1).getView().findViewById(R.id.dataList);
        // The screen is destroyed right after the tap and before settle, so the answer to the tap
        // arrives only after the screen is gone.
        avatars3.performItemClick(null, 0, 0);
        left.pause().stop().destroy();
        settle();
        // Nothing is started from the destroyed screen once the late answer has come.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void beatTheToppersChallengesATestsTopper() throws Exception {
        Activity dash = login("chal1", "chal11234");
        dash.findViewById(R.id.dash_challenge_zone).performClick();
        Activity zone = show(AppHost.next(dash));
        zone.findViewById(R.id.beat_toppers).performClick();
        Activity toppers = show(AppHost.next(zone));
        assertTrue(AppHost.texts(toppers), AppHost.texts(toppers).contains("Arithmetic and Algebra Basics"));
        CatalogJobsTest.row(toppers.findViewById(R.id.common_list), 0).performClick();
        Intent waiting = CatalogJobsTest.started(toppers);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        // Test 9001 is the test whose topper is challenged here.
        assertEquals("9001", waiting.getStringExtra("test_id"));

        // this host's storage reports no free room, so the images are not cached: no network fault is told, and Start starts the test
        Activity room = show(Robolectric.buildActivity(Challenge_Zone_Waiting.class, waiting).setup().get());
        Button start = footer(room).findViewById(R.id.startbtn);
        assertTrue(AppHost.runUntil(start::isEnabled));
        // The latest dialog must not mention the internet, which shows that no network fault was
        // reported.
        assertTrue(dialogText(), !dialogText().contains("internet"));
        start.performClick();
        assertEquals(Challenge_Test_View.class, AppHost.next(room).getClass());
    }

    @Test
    public void invitingWithNoOpponentChosenAsksForOne() throws Exception {
        Activity choose = chooseOpponents(login("chal1", "chal11234"), "GMAT", "GMAT Free Drill");
        View invite = ((View) choose.findViewById(R.id.dataList).getParent()).findViewById(R.id.sendRequest);
        invite.performClick();
        settle();
        // Inviting with no opponent chosen shows this message in a dialog, starts nothing and
        // leaves the invite button enabled.
        assertTrue(dialogText(), dialogText().contains("Please select at least one opponent."));
        assertNull(shadowOf(choose).getNextStartedActivity());
        assertTrue(invite.isEnabled());
    }

    /** The phone's contacts provider, with three numbers in name order; columns as asked for (id, photo, name, number, lookup key, sort key). */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[]{1, null, "Asha V", "+91 98765 00001", "k1", "Asha V"});
            rows.addRow(new Object[]{2, null, "Bina", "+91 98765 00003", "k2", "Bina"});
            rows.addRow(new Object[]{3, null, "Kashi Rao", "+91 90000 11111", "k3", "Kashi Rao"});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void invitedContactsWithAnAccountGetTheChallenge() throws Exception {
        // Registers the provider under the contacts authority, and the next line grants
        // READ_CONTACTS, so the invite screen reads these rows as the phone's contacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        NewDashboard dash = DiscussionJobsTest.login("chal1", "chal11234");
        Activity choose = chooseOpponents(dash, "GMAT", "GMAT Free Drill");
        ((Toolbar) choose.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.invite_friends, 0);
        Activity invite = show(AppHost.next(choose));
        invite.findViewById(R.id.contact_submit).performClick();
        // Submitting before any contact is ticked asks the user to pick one.
        assertTrue(AppHost.runUntil(() -> DiscussionJobsTest.texts(invite.getWindow().getDecorView()).contains("Please select a friend to invite.")));

        // searched, two contacts ticked: one a user's number, one no one's
        MenuItem search = ((Toolbar) invite.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ash", false);
        RecyclerView list = invite.findViewById(R.id.contact_list);
        CatalogJobsTest.row(list, 0).findViewById(R.id.contactSelect).performClick();
        CatalogJobsTest.row(list, 1).findViewById(R.id.contactSelect).performClick();
        invite.findViewById(R.id.contact_submit).performClick();
        settle();
        // The contact whose number has an account is named by that account's name. The other
        // contact, with no account, is named by its number.
        assertTrue(dialogText(), dialogText().contains("| Invited Asha Verma. No account for +91 90000 11111. |"));

        // the invited user finds it among the upcoming challenges
        Activity dash2 = DiscussionJobsTest.relog(dash, "asha", "asha1234");
        Activity upcoming = zoneEntry(dash2, R.id.upcoming);
        // The contact who was invited sees the challenge among the upcoming ones, hosted by the
        // inviting user.
        assertTrue(AppHost.texts(upcoming), AppHost.texts(upcoming).matches(".*Data Interpretation Drill.*Hosted by Chal One.*"));
    }
}
