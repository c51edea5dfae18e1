/*
 * Drives the dashboard's update screens under Robolectric against the test server and compares
 * what they show as flattened text. Each test logs in with DiscussionJobsTest.login and taps a
 * dashboard entry. Because content arrives asynchronously, every check polls with
 * AppHost.runUntil. GK updates are followed through day changes, a category's View All and a
 * post's WebView. Exam alerts go through an expandable category list. The alert setting goes
 * through a radio group, a toast and the filter_type preference. Notifications are checked in
 * their list and dialog, and through a push handed to the service the manifest declares for
 * messaging events.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.app.NotificationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.GkUpdates;
import com.TalviMex.android.examprep.classes.NotificationsNew;
import com.TalviMex.android.examprep.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class UpdatesJobsTest {

    /**
     * Taps the dashboard view with the given id; the test then uses whatever AppHost.next returns
     * for the dashboard as the screen that tap opened.
     */
    static Activity entry(NewDashboard dash, int id) {
        dash.findViewById(id).performClick();
        return AppHost.next(dash);
    }

    static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // getChildCount counts only children the RecyclerView has laid out, not adapter items, so
        // rows scrolled out of view would be missing from the string.
        for (int k = 0; k < list.getChildCount(); k++) out.append(DiscussionJobsTest.texts(list.getChildAt(k)));
        return out.toString();
    }

    /** Shows the GK rows once they arrive. */
    static String gkRows(Activity gk) {
        RecyclerView list = gk.findViewById(R.id.common_list);
        // Waits until every adapter item has a laid-out child, so a half-bound list is never read.
        // This wait never succeeds for an empty list, because it also requires at least one child.
        AppHost.runUntil(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return rows(list);
    }

    static void pickDay(Activity gk, int daysAgo) {
        gk.findViewById(R.id.date_txt).performClick();
        // The cast assumes tapping date_txt shows a DatePickerDialog; any other latest dialog
        // throws ClassCastException here.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // DatePicker months run 0–11 while getMonthValue runs 1–12. For example, the 5th of March
        // becomes updateDate(year, 2, 5).
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** One day's heads and topics; previous, next and the picker change the day; a head and a post open. */
    @Test
    public void gkUpdates() throws Exception {
        Activity gk = entry(DiscussionJobsTest.login("upd1", "upd11234"), R.id.dash_gk_updates);
        // Each category heading is followed by View All, then each post by a one-letter mark and
        // its title, all joined with " | " by the texts helper.
        assertEquals("Economy | View All | C | Central bank keeps the policy rate unchanged | "
                + "Sports | View All | N | National team wins the hockey series | ", gkRows(gk));
        gk.findViewById(R.id.prev_date).performClick();
        // runUntil's result is asserted so the test fails, rather than reading stale rows, if the
        // earlier day's content never replaces today's.
        assertTrue(AppHost.runUntil(() -> gkRows(gk).equals("Science | View All | N | New satellite launched for weather forecasting | ")));
        gk.findViewById(R.id.next_date).performClick();
        // Next from the earlier day brings back today's rows, which are recognised by the hockey
        // post.
        assertTrue(AppHost.runUntil(() -> gkRows(gk).contains("hockey")));
        // The picker counts two days back from today, not from the day currently shown.
        pickDay(gk, 2);
        assertTrue(AppHost.runUntil(() -> gkRows(gk).equals("Economy | View All | E | Exports rise for the third month | ")));
        RecyclerView list = gk.findViewById(R.id.common_list);
        // Row 0 is the Economy heading on the picked day. Its View All lists both Economy posts
        // seen so far: today's and the one from two days back.
        list.getChildAt(0).findViewById(R.id.categoryViewAll).performClick();
        assertEquals("Economy | View All | C | Central bank keeps the policy rate unchanged | E | Exports rise for the third month | ",
                gkRows(AppHost.next(gk)));
        // Row 1 on the picked day is the exports post, so the opened page must carry that post's
        // body.
        list.getChildAt(1).performClick();
        Activity post = AppHost.next(gk);
        WebView page = post.findViewById(R.id.daily_post);
        // The post body goes through WebView.loadData, which the shadow records as the last load
        // data.
        assertTrue(AppHost.runUntil(() -> shadowOf(page).getLastLoadData() != null));
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Merchandise exports grew for the third straight month."));
    }

    /** A day without updates is answered with the server's message in place of the list. */
    @Test
    public void gkDayWithoutUpdates() throws Exception {
        Activity gk = entry(DiscussionJobsTest.login("upd1", "upd11234"), R.id.dash_gk_updates);
        // Waits for the first day's rows so the picker is used only after the initial load has
        // finished.
        gkRows(gk);
        pickDay(gk, 5);
        TextView empty = gk.findViewById(R.id.no_item_text_new);
        assertTrue(AppHost.runUntil(() -> empty.getVisibility() == View.VISIBLE));
        // LocalDate.toString gives ISO form (yyyy-MM-dd), so the screen must print the date in
        // that same form.
        assertEquals("No GK updates for " + LocalDate.now().minusDays(5) + ".", empty.getText().toString());
    }

    /** The alert categories, one exam's alert list from the server, and one alert opened. */
    @Test
    public void examAlerts() throws Exception {
        Activity list = entry(DiscussionJobsTest.login("upd1", "upd11234"), R.id.dash_alert_list);
        ExpandableListView cats = list.findViewById(R.id.examalertscats);
        assertTrue(AppHost.runUntil(() -> cats.getExpandableListAdapter() != null));
        assertEquals("MBA Entrance", cats.getExpandableListAdapter().getGroup(0));
        cats.expandGroup(0);
        assertEquals(2, cats.getExpandableListAdapter().getChildrenCount(0));
        // In an expandable list's flat positions, group 0 sits at position 0, so its first child
        // is at position 1 once expanded.
        cats.performItemClick(cats.getExpandableListAdapter().getChildView(0, 0, false, null, cats), 1, 0);
        ListView alerts = list.findViewById(android.R.id.list);
        assertTrue(AppHost.runUntil(() -> alerts.getAdapter() != null && alerts.getCount() == 2));
        // The texts of the whole activity list the group name, then each alert title with its
        // arrow. The "Exam alert" header is removed before comparing.
        assertEquals("MBA Entrance | CAT registration opens | > | CAT admit cards released | > |", AppHost.texts(list).replace("Exam alert | ", ""));
        // Position 1 is the second alert, whose page is loaded with loadDataWithBaseURL.
        alerts.performItemClick(null, 1, 1);
        Activity alert = AppHost.next(list);
        WebView page = alert.findViewById(R.id.jobalert);
        assertTrue(AppHost.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Admit cards can be downloaded"));
    }

    /** Stop all is sent as alert_type 3, saved as filter_type 2, and comes back from the server. */
    @Test
    public void alertSettings() throws Exception {
        NewDashboard dash = DiscussionJobsTest.login("upd2", "upd21234");
        Activity settings = DiscussionJobsTest.open(dash, "Settings");
        RadioGroup group = settings.findViewById(R.id.manage_ealerts);
        // This account's saved setting is per category, so the group must show that before
        // anything is changed.
        assertTrue(AppHost.runUntil(() -> group.getCheckedRadioButtonId() == R.id.as_per_cat));
        ChallengeJobsTest.settle();   // the saved setting has come back from the server
        // The count is taken first so the wait below is met only by a toast shown after the tap.
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.stop_all).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("Your exam alert settings have been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", PrefsHelper.getString(settings, "filter_type"));
        // The preference is reset to 0 locally, so reopening Settings can show stop_all only if
        // the server sends it back.
        PrefsHelper.putString(settings, "filter_type", "0");
        RadioGroup again = DiscussionJobsTest.open(dash, "Settings").findViewById(R.id.manage_ealerts);
        assertTrue(AppHost.runUntil(() -> again.getCheckedRadioButtonId() == R.id.stop_all));
    }

    /** Notifications page in from the server; a tapped one shows in a dialog whose OK opens its screen. */
    @Test
    public void notifications() throws Exception {
        Activity notes = entry(DiscussionJobsTest.login("upd1", "upd11234"), R.id.dash_notifications);
        ListView list = notes.findViewById(R.id.common_list);
        assertTrue(AppHost.runUntil(() -> list.getCount() == 2));
        assertTrue(DiscussionJobsTest.texts(list.getAdapter().getView(1, null, list)).contains("Welcome to Exam Prep"));
        list.performItemClick(null, 0, 0);
        // Polls until the notification's custom dialog with its positive button is on screen.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(DiscussionJobsTest.texts(dialog.getWindow().getDecorView()).contains("New GK updates | Read today's general knowledge updates."));
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        // The first notification points to GK updates, so OK must open GkUpdates.
        assertEquals(GkUpdates.class, AppHost.next(notes).getClass());
    }

    /**
     * A push delivered as the system does posts a notification for the logged-in user, which opens the
     * notifications list; one for another user, or with alerts stopped, posts none.
     */
    @Test
    public void push() throws Exception {
        NewDashboard dash = DiscussionJobsTest.login("upd1", "upd11234");
        NotificationManager manager = (NotificationManager) dash.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push whose user_id is not the logged-in user's must post nothing.
        deliver(dash, "1412");
        assertEquals(0, shadowOf(manager).size());
        // The value 2 is what alertSettings shows Stop all saving, so the same user's push is
        // suppressed too.
        PrefsHelper.putString(dash, "filter_type", "2");
        deliver(dash, PrefsHelper.getString(dash, "user_id"));
        assertEquals(0, shadowOf(manager).size());
        PrefsHelper.putString(dash, "filter_type", "0");
        deliver(dash, PrefsHelper.getString(dash, "user_id"));
        // the message's own notification, not the group summary posted beside it
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().get();
        assertEquals("A new test is up", shown.extras.getString(Notification.EXTRA_TITLE));
        // Clears earlier starts so the next started activity is the one the notification's
        // PendingIntent launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the intent, so the test builds NotificationsNew from it to
        // check that the list loads.
        ListView list = Robolectric.buildActivity(NotificationsNew.class, opened).setup().get().findViewById(R.id.common_list);
        assertTrue(AppHost.runUntil(() -> list.getCount() == 2));
    }

    /** Starts the service that the manifest declares for a push with the message's data, and waits until it has handled it. */
    static void deliver(Context context, String userId) throws Exception {
        // The action is the one a Firebase messaging service registers for. The extras stand for
        // the message's data fields.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("user_id", userId).putExtra("title", "A new test is up")
                .putExtra("message", "Try the new mock test.").putExtra("type_text", "0");
        // The service class is found through the manifest and loaded by name, so the test depends
        // only on the declared action.
        String name = context.getPackageManager().resolveService(push, 0).serviceInfo.name;
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would for
        // a first start.
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), push).create().startCommand(0, 1).get();
        // The service stopping itself is taken as the sign that the push has been fully handled.
        assertTrue(AppHost.runUntil(() -> shadowOf(service).isStoppedBySelf()));
    }
}
