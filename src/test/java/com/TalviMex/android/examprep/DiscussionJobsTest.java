/*
 * Robolectric tests that drive the discussion screens the way a user would: logging in through the
 * splash and drawer, opening forums, asking plain and poll questions, answering, liking and
 * commenting, then checking the texts the views show. The static helpers chain together. login and
 * relog use open to walk the drawer, and forums, forum, ask, answer and row walk down from the
 * forum list to answers and comments. After each click, the helpers wait with AppHost.runUntil for
 * the asynchronous reply before reading any view. They share the application's queue of started
 * activities, which relog empties, and Robolectric's latest dialog, which dialog() returns right
 * after the click that opened it.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscussionJobsTest {

    /** Launches the app, skips the slides and logs in through the drawer's Logout entry. */
    static NewDashboard login(String user, String password) throws Exception {
        // Called only for its effect before the SplashScreen is built; its result is not used
        // here.
        AppHost.server();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // The installed version code is stored under "version_key" before the launch, so the
        // splash reads it on its first run.
        PrefsHelper.putInt(ctx, "version_key", AppUtils.getVersionCode(ctx));
        // The screen after the splash is cast to NewDashboard, so a launch that leads anywhere
        // else fails here with ClassCastException; relog then moves that session to the given
        // user.
        return relog((NewDashboard) AppHost.next(Robolectric.buildActivity(SplashScreen.class).setup().get()), user, password);
    }

    /** Logs out and in as another user; drops the screens the dashboard opens by itself. */
    static NewDashboard relog(NewDashboard dash, String user, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drops every start the dashboard made by itself, so the drawer click is
        // the only new start.
        Activity a = open(dash, "Logout");
        // a user's logout starts the app again, which leads to the dashboard; its Logout leads a guest to the login
        if (a instanceof SplashScreen) a = open((NewDashboard) AppHost.next(a), "Logout");
        ((EditText) a.findViewById(R.id.username)).setText(user);
        // The same sign_up id serves both steps: here it submits the username, and the screen it
        // starts holds the password field.
        a.findViewById(R.id.sign_up).performClick();
        a = AppHost.next(a);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.sign_up).performClick();
        // A rejected login that stays off the dashboard fails at this cast instead of in a later
        // assertion.
        NewDashboard next = AppHost.next(a);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The queue was emptied again just above, so screens the new dashboard opened on its own
        // do not reach the caller's AppHost.next calls.
        return next;
    }

    /**
     * Compares entry with each adapter item in turn using equals; the loop has no end check of its
     * own, so entry must be listed in the drawer.
     */
    static Activity open(NewDashboard dash, String entry) {
        ListView drawer = dash.findViewById(R.id.drawer_list);
        int k = 0;
        while (!entry.equals(drawer.getAdapter().getItem(k))) k++;
        // The row view is passed as null, and the id is given the same value as the position.
        drawer.performItemClick(null, k, k);
        return AppHost.next(dash);
    }

    /**
     * Walks the tree depth first and appends each TextView's text with " | ", including EditTexts
     * and Buttons; a group that is not a TextView adds only its children. Example: a row whose
     * TextViews read "Reply (0)", "(1)" and "(0)" gives "Reply (0) | (1) | (0) | ", which is what
     * the like assertions search. Hidden views are included.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) out.append(texts(((ViewGroup) view).getChildAt(k)));
        return out.toString();
    }

    /**
     * Each helper calls this right after the click that should open a dialog, so a click that
     * opens none leaves the helper acting on an older dialog.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the forum list, waits for its first page and returns it. */
    static Activity forums(NewDashboard dash) {
        Activity forums = open(dash, "Discussion");
        // The first page is waited for but not checked; an empty reply keeps runUntil polling
        // until it gives up.
        AppHost.runUntil(() -> ((ListView) forums.findViewById(R.id.listview)).getCount() > 0);
        return forums;
    }

    /** Opens the forum row whose title is given. */
    static Activity forum(Activity forums, String title) {
        // Each row is built afresh with getView(k, null, list) rather than taken from the screen,
        // so rows scrolled out of view are found too. Every row containing title as a substring is
        // clicked, not only the first.
        ListView list = forums.findViewById(R.id.listview);
        for (int k = 0; k < list.getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            if (texts(row).contains(title)) row.findViewById(R.id.parent).performClick();
        }
        Activity posts = AppHost.next(forums);
        // Stops on either a set adapter or a visible error view, so both an empty forum and a
        // failed load return the screen.
        AppHost.runUntil(() -> ((RecyclerView) posts.findViewById(R.id.recycler)).getAdapter() != null
                || posts.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        return posts;
    }

    /** Asks a plain question from a forum's posts screen; returns the ask dialog. */
    static Dialog ask(Activity posts, String question) {
        // The fab opens a chooser dialog; normal_type_ques then opens a second dialog, which is
        // why dialog() is read again.
        posts.findViewById(R.id.fab).performClick();
        dialog().findViewById(R.id.normal_type_ques).performClick();
        Dialog ask = dialog();
        ((EditText) ask.findViewById(R.id.add_quedata)).setText(question);
        // The dialog is returned so the caller can check whether it stayed open after the click.
        ask.findViewById(R.id.ask_question).performClick();
        return ask;
    }

    /** Submits an answer from a question's answers screen. */
    static void answer(Activity answers, String text) {
        answers.findViewById(R.id.fab).performClick();
        // The submit dialog is the latest one once the fab has been clicked.
        Dialog submit = dialog();
        ((EditText) submit.findViewById(R.id.add_quedata)).setText(text);
        submit.findViewById(R.id.submit).performClick();
    }

    /** Opens the list row (by its shown text) of the answers list and returns the row. */
    static View row(ListView list, String text) {
        // Rows are built afresh as in forum, and the first one whose texts contain text is
        // returned.
        for (int k = 0; k < list.getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            if (texts(row).contains(text)) return row;
        }
        // The missing text is named in the failure message.
        throw new AssertionError(text + " not listed");
    }

    /** A user creates a forum that then stands in the list, and asks a poll question in it. */
    @Test
    public void forumsAndPosts() throws Exception {
        NewDashboard dash = login("disc1", "disc1234");
        Activity forums = forums(dash);
        // On the forum list, the fab opens the create dialog instead of a question chooser.
        forums.findViewById(R.id.fab).performClick();
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.add_title)).setText("Disc1 forum");
        ((EditText) create.findViewById(R.id.add_desc)).setText("Talk about reasoning");
        create.findViewById(R.id.create_discussion).performClick();
        // dialog() is read again on each poll because the confirmation comes in a new dialog.
        assertTrue(AppHost.runUntil(() -> texts(dialog().getWindow().getDecorView()).contains("Your discussion has been created.")));
        // The list is finished and opened again so that the reloaded first page carries the new
        // forum.
        forums.finish();
        Activity posts = forum(forums(dash), "Disc1 forum");
        assertTrue(AppHost.runUntil(() -> AppHost.texts(posts).contains("No questions here yet. Ask the first one!")));
        posts.findViewById(R.id.fab).performClick();
        dialog().findViewById(R.id.normal_type_ques).performClick();
        Dialog ask = dialog();
        ((EditText) ask.findViewById(R.id.add_quedata)).setText("Which is the best book?");
        // add_options shows the option rows option1 and option2, each with its own option_text
        // field.
        ask.findViewById(R.id.add_options).performClick();
        ((EditText) ask.findViewById(R.id.option1).findViewById(R.id.option_text)).setText("Book A");
        ((EditText) ask.findViewById(R.id.option2).findViewById(R.id.option_text)).setText("Book B");
        ask.findViewById(R.id.ask_question).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(posts).contains("Which is the best book? | Book A (0 votes) | Book B (0 votes)")));
        assertTrue(AppHost.texts(posts).contains("Your question has been posted."));
        RecyclerView recycler = posts.findViewById(R.id.recycler);
        // The recycler lays out its rows after the reply, so the holder at position 0 may still be
        // null right after the text appears.
        AppHost.runUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reply).performClick();
        Activity answers = AppHost.next(posts);
        ((android.widget.RadioGroup) answers.findViewById(R.id.options)).check(2);
        // Choosing an option opens the submit dialog by itself, without a fab click.
        Dialog submit = dialog();
        ((EditText) submit.findViewById(R.id.add_quedata)).setText("B has more sums");
        submit.findViewById(R.id.submit).performClick();
        ListView list = answers.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getCount() == 1));
        // The row is found by the author's shown name, and the vote and the answer text sit in one
        // TextView separated by a newline.
        assertTrue(texts(row(list, "Disc One")).contains("Voted: Book B\nB has more sums"));
    }

    /** An empty question is refused before anything is sent, with the code's toast. */
    @Test
    public void emptyQuestionIsRefused() throws Exception {
        // The question is whitespace only, which the asking code refuses.
        Dialog ask = ask(forum(forums(login("disc1", "disc1234")), "CAT Quant doubts"), "   ");
        assertEquals("Please write your question", ShadowToast.getTextOfLatestToast());
        // The ask dialog stays open after the refusal.
        assertTrue(ask.isShowing());
    }

    /** One user asks; another answers, likes the answer and comments on it; all are listed back. */
    @Test
    public void answersAndComments() throws Exception {
        NewDashboard dash = login("disc2", "disc2234");
        Activity posts = forum(forums(dash), "GMAT study group");
        ask(posts, "Disc2 asks: best GMAT mock series?");
        // The shown author name confirms that the question was posted under disc2.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(posts).contains("Disc Two")));

        // relog returns a new dashboard for disc1; the forum list is opened from that dashboard.
        Activity posts1 = forum(forums(relog(dash, "disc1", "disc1234")), "GMAT study group");
        RecyclerView recycler = posts1.findViewById(R.id.recycler);
        AppHost.runUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null);
        // The question disc2 just asked is expected first in the list.
        assertTrue(texts(recycler.findViewHolderForAdapterPosition(0).itemView).contains("Disc2 asks"));
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reply).performClick();
        Activity answers = AppHost.next(posts1);
        ListView list = answers.findViewById(R.id.listview);
        answer(answers, "Disc1 says: the official ones");
        assertTrue(AppHost.runUntil(() -> list.getCount() == 1));
        row(list, "Disc1 says").findViewById(R.id.likes).performClick();
        // Only the middle count changes after the like; the reply count before it stays 0.
        assertTrue(AppHost.runUntil(() -> texts(row(list, "Disc1 says")).contains("Reply (0) | (1) | (0)")));
        row(list, "Disc1 says").findViewById(R.id.replies).performClick();
        Activity comments = AppHost.next(answers);
        ((EditText) comments.findViewById(R.id.answer_here)).setText("Disc1 comment");
        comments.findViewById(R.id.send_post).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(comments).contains("Your comment has been posted.")));

        // The same posts screen opens a new answers screen, which loads the answer again with its
        // reply count raised to 1.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reply).performClick();
        Activity again = AppHost.next(posts1);
        ListView list2 = again.findViewById(R.id.listview);
        // Both conditions are polled together, so the check waits until the reloaded row shows the
        // comment count.
        assertTrue(AppHost.runUntil(() -> list2.getCount() == 1 && texts(row(list2, "Disc One")).contains("Reply (1) | (1) | (0)")));
        row(list2, "Disc One").findViewById(R.id.replies).performClick();
        Activity comments2 = AppHost.next(again);
        // On the comments screen, the list id is answer_list, not listview.
        ListView commentList = comments2.findViewById(R.id.answer_list);
        row(commentList, "Disc1 comment").findViewById(R.id.likes).performClick();
        // A comment row shows its counts as "Likes (n) | Dislikes (n)", unlike the shorter form
        // used for answers.
        assertTrue(AppHost.runUntil(() -> texts(row(commentList, "Disc1 comment")).contains("Likes (1) | Dislikes (0)")));
    }

    /** Likes tapped on two answers before either reply arrives each count on their own row. */
    @Test
    public void likesOnTwoAnswersCountOnTheirOwnRows() throws Exception {
        Activity posts = forum(forums(login("disc1", "disc1234")), "GMAT study group");
        ask(posts, "Disc1 asks: which verbal guide?");
        RecyclerView recycler = posts.findViewById(R.id.recycler);
        // the newest question stands first once the list has reloaded
        assertTrue(AppHost.runUntil(() -> recycler.findViewHolderForAdapterPosition(0) != null
                && texts(recycler.findViewHolderForAdapterPosition(0).itemView).contains("which verbal guide")));
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reply).performClick();
        Activity answers = AppHost.next(posts);
        ListView list = answers.findViewById(R.id.listview);
        answer(answers, "First: the official guide");
        // Waiting for the first answer before sending the second keeps the list order and the
        // counts predictable.
        assertTrue(AppHost.runUntil(() -> list.getCount() == 1));
        answer(answers, "Second: the review book");
        assertTrue(AppHost.runUntil(() -> list.getCount() == 2));
        row(list, "First:").findViewById(R.id.likes).performClick();
        // The second like is tapped right after the first, without waiting for any reply in
        // between.
        row(list, "Second:").findViewById(R.id.likes).performClick();
        // Both rows must show exactly one like, so a reply counted on the wrong row fails this
        // check.
        assertTrue(AppHost.runUntil(() -> texts(row(list, "First:")).contains("| (1) | (0)")
                && texts(row(list, "Second:")).contains("| (1) | (0)")));
    }
}
