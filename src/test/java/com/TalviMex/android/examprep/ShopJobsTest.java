/*
 * Drives the shop screens end to end under Robolectric against the stub server that AppHost runs.
 * The flows covered are buying a pack with wallet and promo deductions, the pack and owned-product
 * lists, the refer, contact and feedback screens, promotional and auto-login web links, and the
 * profile picture upload. Most tests log in with DiscussionJobsTest.login and reach a screen by
 * its drawer title with DiscussionJobsTest.open. They then click views directly and poll with
 * AppHost.runUntil until the asynchronous result shows. Where the app only hands a URL to a
 * WebView, the test fetches that URL itself to check the page or file the server returns.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.backgroundservices.ProfileImageUploadService;
import com.TalviMex.android.examprep.backgroundservices.UploadStatusActivity;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric shadows let the tests read toasts, dialogs, started intents, notifications and the
 * URLs a WebView was asked to load, without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Follows one purchase from the empty My Products screen, through the pack list, order summary
     * and payment page, and back to the pending order, which it then cancels.
     */
    @Test
    public void buyPack() throws Exception {
        NewDashboard d = DiscussionJobsTest.login("shop1", "shop1234");
        Activity mine = DiscussionJobsTest.open(d, "My Products");
        // "not bought" is waited for because the screen fills in after its request returns; only
        // then does the subscribe button lead to the packs screen.
        AppHost.runUntil(() -> AppHost.texts(mine).contains("not bought"));
        mine.findViewById(R.id.subscribe_btn).performClick();
        Activity packs = AppHost.next(mine);
        Activity order = orderFirstPack(packs);
        // The outer list counts groups, not packs; orderFirstPack has already waited for its
        // adapter, so getAdapter is not null here.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) packs.findViewById(R.id.packs_list)).getAdapter().getItemCount());
        TextView fin = order.findViewById(R.id.tv_price_final);
        // Wallet 250: at most 100 is deducted from the 1499 pack.
        AppHost.runUntil(() -> fin.getText().toString().contains("1399.00"));
        // The exact match also pins the currency prefix and the two decimal places.
        assertEquals("\u20B91399.00", fin.getText().toString());
        // With the code field still empty, applying only raises the valid_promocode toast, read
        // back synchronously.
        order.findViewById(R.id.btn_apply_promo).performClick();
        assertEquals(order.getString(R.string.valid_promocode), ShadowToast.getTextOfLatestToast());
        EditText code = order.findViewById(R.id.et_promo_code);
        code.setText("BOGUS");
        order.findViewById(R.id.btn_apply_promo).performClick();
        // The latest dialog may be absent or still without its message while the request runs, so
        // the wait checks for null first and dialogText yields "" until the message view exists.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("Invalid"));
        assertEquals("Invalid promo code.", dialogText());
        // The code is entered in lower case; the applied notice checked below shows it as
        // WELCOME10.
        code.setText("welcome10");
        order.findViewById(R.id.btn_apply_promo).performClick();
        // 1249.10 is 1499 less 10 percent of 1499 (149.90), less the 100 from the wallet; taking
        // the 10 percent after the wallet would give 1259.10 instead.
        AppHost.runUntil(() -> fin.getText().toString().contains("1249.10"));
        assertTrue(AppHost.texts(order).contains("Promo code WELCOME10 applied"));
        order.findViewById(R.id.confirm_order).performClick();
        Activity pay = AppHost.next(order);
        // Robolectric's WebView loads nothing, so the payment URL is read from its shadow and
        // fetched below with java.net.URL.
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        // The test plays the web view's part: it fetches the page, which answers unpaid.
        String page = new String(new java.net.URL(url).openStream().readAllBytes());
        assertTrue(page, page.contains("<p id=\"status\">pending</p>"));
        // A fresh My Products screen is opened from the same dashboard so the pending list is
        // loaded anew.
        Activity mine2 = DiscussionJobsTest.open(d, "My Products");
        mine2.findViewById(R.id.pending_orders).performClick();
        // The order is due at the pack's price less the promo and 100 from the wallet.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(mine2).contains("Amount: 1249.10")));
        // The pending order reopens the order summary, where removing its pack cancels it.
        androidx.recyclerview.widget.RecyclerView pending = ((MyProducts) mine2).getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.common_list);
        // The second fragment of the screen holds the pending list; measure and layout with fixed
        // bounds make the RecyclerView bind its rows, without which
        // findViewHolderForAdapterPosition returns null.
        pending.measure(0, 0);
        pending.layout(0, 0, 1000, 4000);
        // The first pending row's button starts the order summary again, read with AppHost.next
        // below.
        pending.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activate_btn).performClick();
        Activity again = AppHost.next(mine2);
        android.widget.ListView cart = again.findViewById(R.id.mListView);
        assertEquals(1, cart.getCount());
        assertTrue(AppHost.texts(again).contains("CAT Mock Series"));
        // ListView rows are not laid out here, so the row is built through the adapter's getView.
        // Removing the only pack finishes the screen and leaves the stored pending-pack list as an
        // empty JSON array.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.cross_icon).performClick();
        assertTrue(again.isFinishing());
        assertEquals("[]", PrefsHelper.getString(again, "PendingOrderPack"));
    }

    /**
     * Reaches the packs from the drawer rather than My Products, then checks a card footer, a
     * promo refused for the wrong pack, and the payment URL.
     */
    @Test
    public void plansAndPricingListsThePacksToBuy() throws Exception {
        NewDashboard d = DiscussionJobsTest.login("shop3", "shop3234");
        Activity packs = DiscussionJobsTest.open(d, "Plans & Pricing");
        Activity order = orderFirstPack(packs);
        // each pack card ends with its own footer text, not its header again
        View card = ((androidx.recyclerview.widget.RecyclerView) packs.findViewById(R.id.packs_list)).findViewHolderForAdapterPosition(0).itemView;
        // The footer is set with loadData, so the shadow's last load data holds the footer text,
        // not a URL.
        assertEquals("Each plan runs from the day it is bought.", shadowOf((WebView) card.findViewById(R.id.wVFooter)).getLastLoadData().data);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(order).contains("CAT Mock Series")));
        ((EditText) order.findViewById(R.id.et_promo_code)).setText("GMAT25");
        // The code is refused after a server round trip, so the dialog text is polled below.
        order.findViewById(R.id.btn_apply_promo).performClick();
        // GMAT25 holds for the GMAT pack only: refused, and not passed on to the payment.
        AppHost.runUntil(() -> dialogText().contains("GMAT25"));
        assertEquals("The promo code GMAT25 does not apply to these packs.", dialogText());
        order.findViewById(R.id.confirm_order).performClick();
        Activity pay = AppHost.next(order);
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        // The payment request carries the full 1499.0 and an empty promocode, which shows the
        // refused code was dropped before payment.
        assertTrue(url, url.contains("&product_id=502&month=12&amount=1499.0&promocode=&"));
        String page = new String(new java.net.URL(url).openStream().readAllBytes());
        assertTrue(page, page.contains("<p id=\"status\">pending</p>"));
    }

    /** Once the packs list has loaded, chooses the first pack of its first group; returns the order summary. */
    static Activity orderFirstPack(Activity packs) {
        androidx.recyclerview.widget.RecyclerView list = packs.findViewById(R.id.packs_list);
        // The adapter is set only after the packs request returns.
        AppHost.runUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        androidx.recyclerview.widget.RecyclerView grid = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rVGrid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        // Tapping the row layer, not the card, is what starts the order summary.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_layer).performClick();
        return AppHost.next(packs);
    }

    /**
     * Returns "" when the latest dialog has no dialog_message view, so runUntil conditions can
     * poll it while other dialogs are showing.
     */
    static String dialogText() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Puts two paid records for user 1502 into the stub store's owned list before logging in, so
     * the My Products request returns both.
     */
    @Test
    public void myProductsListsPaidPacks() throws Exception {
        List<Map<String, Object>> owned = GeneratorJobsTest.store("owned");
        for (String pid : new String[]{"502", "504"}) {
            Map<String, Object> paid = new LinkedHashMap<>();
            paid.put("user_id", "1502");
            paid.put("product_id", pid);
            paid.put("price", "100");
            paid.put("order_date", "2026-01-01");
            paid.put("activation_date", "2026-01-01");
            paid.put("expiry_date", "2099-01-01");
            owned.add(paid);
        }
        NewDashboard d = DiscussionJobsTest.login("shop2", "shop2234");
        Activity mine = DiscussionJobsTest.open(d, "My Products");
        androidx.recyclerview.widget.RecyclerView list = mine.findViewById(R.id.common_list);
        AppHost.runUntil(() -> list.getAdapter() != null);
        // Each record becomes one row, so two records give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // AppHost.texts joins the shown texts with " | ", so this checks one row's name, order and
        // expiry texts and its category in order.
        assertTrue(AppHost.texts(mine).contains("CAT Mock Series | 2026-01-01 | 2099-01-01 | MBA Entrance"));
    }

    /**
     * Covers three drawer screens in one login: refer, contact and feedback.
     */
    @Test
    public void referContactFeedback() throws Exception {
        NewDashboard d = DiscussionJobsTest.login("shop1", "shop1234");
        Activity refer = DiscussionJobsTest.open(d, "Refer a Friend");
        AppHost.runUntil(() -> AppHost.texts(refer).contains("joined so far"));
        android.widget.GridView apps = refer.findViewById(R.id.apps_grid);
        // The grid's last entry copies the referral link instead of sharing it; the link ends with
        // the user's id.
        apps.performItemClick(null, apps.getCount() - 1, 0);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) refer.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/r/1501"));

        Activity contact = DiscussionJobsTest.open(d, "Contact Us");
        EditText name = contact.findViewById(R.id.contact_name);
        // A name of only a space is refused just like an empty one.
        name.setText(" ");
        contact.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(contact).contains("Please enter your name")));
        name.setText("Shop One");
        contact.findViewById(R.id.submit_btn).performClick();
        // The thanks message repeats the entered name and adds the phone number from the account.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(contact).contains("Thank you, Shop One. Our team will call you on 9876500501.")));

        Activity feedback = DiscussionJobsTest.open(d, "Feedback");
        ((EditText) feedback.findViewById(R.id.cfe_subject)).setText("Plans");
        ((EditText) feedback.findViewById(R.id.cfe_description)).setText("More GMAT mocks please");
        feedback.findViewById(R.id.submitFeedback).performClick();
        AppHost.runUntil(() -> dialogText().contains("Thank you"));
        assertEquals("Thank you for your feedback.", dialogText());
        // The stub store is read directly to confirm that the comment was saved under the
        // logged-in user's id.
        List<Map<String, Object>> stored = GeneratorJobsTest.store("feedback");
        assertTrue(stored.stream().anyMatch(m -> "More GMAT mocks please".equals(m.get("comment")) && "1501".equals(m.get("user_id"))));
    }

    /**
     * Checks that both web link routes load the given URL unchanged.
     */
    @Test
    public void webLinks() throws Exception {
        NewDashboard d = DiscussionJobsTest.login("shop1", "shop1234");
        String page = AppHost.server().baseUrl() + "/app/files/formula_sheet.pdf";
        // These extras make the dashboard show a promotion alert at start; its positive button
        // opens the web screen.
        Intent promo = new Intent(d, NewDashboard.class).putExtra("promotion", 1).putExtra("promotional_link", page).putExtra("promotion_title", "Offer");
        NewDashboard d2 = Robolectric.buildActivity(NewDashboard.class, promo).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity web = AppHost.next(d2);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // With get_auto_login set, the URL is loaded only after an asynchronous step, hence the
        // wait before reading it.
        Intent auto = new Intent(d, WebLink_new.class).putExtra("link", page).putExtra("header_text", "Notes").putExtra("get_auto_login", 1);
        Activity web2 = Robolectric.buildActivity(WebLink_new.class, auto).setup().get();
        AppHost.runUntil(() -> shadowOf((WebView) web2.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertEquals(page, shadowOf((WebView) web2.findViewById(R.id.webview)).getLastLoadedUrl());

    }

    @Test
    public void profilePictureUpload() throws Exception {
        NewDashboard d = DiscussionJobsTest.login("shop1", "shop1234");
        // The tap asks for an image through ACTION_GET_CONTENT, started for a result.
        d.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Handing back a file URI makes the dashboard start the upload service, whose intent is
        // read next.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/server/data/files/avatar.png"))));
        Intent start = shadowOf(d.getApplication()).getNextStartedService();
        // onHandleIntent is protected and Robolectric does not run the service's work by itself,
        // so it is called by reflection on a created service.
        ProfileImageUploadService service = Robolectric.buildService(ProfileImageUploadService.class, start).create().get();
        Method handle = ProfileImageUploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The notification's status screen, before and after the upload.
        NotificationManager nm = (NotificationManager) d.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification's content intent opens the upload status screen; it is opened once
        // before the upload and once after.
        Intent status = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals("Uploading Image", uploadStatus(status));
        handle.invoke(service, start);
        assertEquals("No image is being uploaded.", uploadStatus(status));
        String url = PrefsHelper.getString(d, "user_profile_img");
        assertEquals(AppHost.server().baseUrl() + "/app/files/uploads/profile_1501.jpg", url);
        byte[] sent = java.nio.file.Files.readAllBytes(new File("stubs/server/data/files/avatar.png").toPath());
        // The bytes served back at the stored URL must equal the picked file's bytes.
        assertArrayEquals(sent, new java.net.URL(url).openStream().readAllBytes());
        // The first broadcast sent carries the new image URL as its path extra.
        assertEquals(url, shadowOf(d.getApplication()).getBroadcastIntents().get(0).getStringExtra("path"));
    }

    /**
     * Builds a fresh status screen on each call, so it reads the upload state at that moment.
     */
    static String uploadStatus(Intent status) {
        return ((TextView) Robolectric.buildActivity(UploadStatusActivity.class, status).setup().get().findViewById(R.id.status_text)).getText().toString();
    }
}
