/*
 * Robolectric tests that walk the account flows end to end: first launch and the splash screen's
 * offline, update and failure cases, sign-up with code check, log-in by password or social
 * account, forgotten and changed passwords, and logout. Each test drives screens through small
 * helpers that type into fields, click views and follow the activity started next, then asserts on
 * the texts a user would see on the screen and its open dialogs. Replies come from the StubServer
 * that AppHost provides, whose lastCode gives the code a user would receive. The helpers build on
 * one another: toLogin uses launchToDashboard and logout, and signUp uses toLogin.
 */
package com.TalviMex.android.examprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.ChangePassword;
import com.TalviMex.android.examprep.classes.Settings;
import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login2;
import com.TalviMex.android.examprep.mba_user_screen.MBA_OTP;
import com.TalviMex.android.examprep.mba_user_screen.MBA_SignUp;
import com.TalviMex.android.examprep.newotp.ChangePasswordOTP;
import com.TalviMex.android.examprep.newotp.ForgotPasswordDialog;
import com.TalviMex.android.examprep.newotp.LinkingAccountScreen;
import com.TalviMex.android.examprep.newotp.New_OTP_Screen;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    StubServer server;
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the shared server and the application context; the device id is
        // set before any screen launches, since the app reads it for its requests.
        server = AppHost.server();
        ctx = RuntimeEnvironment.getApplication();
        // A device has an id; the app sends it with each request
        android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "acct0device");
    }

    // ---- helpers: what the user sees, and the ways through the screens ----

    static void collect(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children, so texts on hidden screens
        // never match.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each non-empty text is followed by " | ", which is why expected strings such as "No
        // internet connection! | RETRY" contain the separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) collect(((ViewGroup) view).getChildAt(k), out);
    }

    /** The texts of the screen and of the dialogs showing over it. */
    static String seen(Activity a) {
        // The screen's texts come first, then " || " and the texts of each dialog; dialogs that
        // were shown and since dismissed are left out by the isShowing check.
        StringBuilder out = new StringBuilder(AppHost.texts(a));
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) collect(d.getWindow().getDecorView(), out.append(" || "));
        return out.toString();
    }

    static void expect(Activity a, String text) {
        // The assertion is repeated after waiting so that, if the text never appears, the failure
        // message carries everything that was seen.
        AppHost.runUntil(() -> seen(a).contains(text));
        assertTrue(seen(a), seen(a).contains(text));
    }

    static View withText(View v, String text) {
        // contentEquals compares characters, so a styled text still matches. The search is depth
        // first, the first match wins, and null means no view has exactly this text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = withText(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The text is set directly, as if pasted, with no key events; listeners on the field's text
     * still see the change.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity a, Class<T> expected) {
        // The started activity must have exactly the expected class; a subclass fails
        // assertEquals.
        Activity n = AppHost.next(a);
        assertNotNull("nothing started from " + a.getClass().getSimpleName(), n);
        assertEquals(expected, n.getClass());
        // What the new screen starts by itself (the dashboard's refer prompt) is not followed
        shadowOf(n).clearNextStartedActivities();
        return (T) n;
    }

    static void drawer(NewDashboard d, String title) {
        // Earlier starts are cleared so the next call to next sees only what the chosen item
        // starts. Items are matched with equals against the title, so the adapter's items must be
        // the title strings; a missing title clicks nothing.
        shadowOf(d).clearNextStartedActivities();
        ListView list = d.findViewById(R.id.drawer_list);
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (title.equals(list.getAdapter().getItem(k))) list.performItemClick(null, k, k);
    }

    /** Launches the app and follows it to the dashboard (skipping the slides if they show). */
    static NewDashboard launchToDashboard() {
        // Starts left over from an earlier launch are cleared so the loop follows only this
        // launch's chain of screens. The loop fails at assertNotNull if the chain stops before a
        // dashboard, and on the slides it taps skip to move on.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity a = Robolectric.buildActivity(SplashScreen.class).setup().get();
        do {
            a = AppHost.next(a);
            assertNotNull(a);
            if (a instanceof Sliders) click(a, R.id.skip);
        } while (!(a instanceof NewDashboard));
        return (NewDashboard) a;
    }

    /** The drawer's Logout for a logged-in user: the app starts again and leads to the dashboard. */
    static NewDashboard logout(NewDashboard d) {
        drawer(d, "Logout");
        // Logout for a logged-in user restarts the splash screen, which leads back to the
        // dashboard, now as a guest.
        return next(next(d, SplashScreen.class), NewDashboard.class);
    }

    /** From the start to the log-in screen (the drawer's Logout for a guest, after a user's logout). */
    static MBA_Login1 toLogin() {
        NewDashboard d = launchToDashboard();
        // A non-empty user_id means a user is logged in, so that user is logged out first; the
        // second Logout, made as a guest, opens the log-in screen.
        if (!PrefsHelper.getString(d, "user_id").isEmpty()) d = logout(d);
        drawer(d, "Logout");
        return next(d, MBA_Login1.class);
    }

    static MBA_Login2 enterName(MBA_Login1 l1, String name) {
        type(l1, R.id.username, name);
        // The first log-in screen takes only the name; sign_up moves on to the password screen.
        click(l1, R.id.sign_up);
        return next(l1, MBA_Login2.class);
    }

    static void enterPassword(MBA_Login2 l2, String password) {
        type(l2, R.id.password, password);
        click(l2, R.id.sign_up);
    }

    /** Signs a new user up through the log-in screen's sign-up prompt; returns the code screen. */
    static MBA_OTP signUp(String name, String email, String mobile, String password) {
        // An address with no account makes the log-in screen offer sign-up in a dialog; the latest
        // dialog is taken to be that prompt.
        MBA_Login1 l1 = toLogin();
        type(l1, R.id.username, email);
        click(l1, R.id.sign_up);
        expect(l1, "Please sign up to continue.");
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.signup_pop_button).performClick();
        MBA_SignUp s = next(l1, MBA_SignUp.class);
        type(s, R.id.name, name);
        type(s, R.id.email, email);
        type(s, R.id.mobile, mobile);
        type(s, R.id.password, password);
        click(s, R.id.sign_up);
        return next(s, MBA_OTP.class);
    }

    /** Types the code the server sent (as the user reads it from the SMS). */
    static void typeCode(Activity a, String code) {
        type(a, R.id.code_ver, code);
    }

    /** Taps a social button and answers the stand-in's login screen with the account given. */
    static Intent socialLogin(MBA_Login1 l1, int button, Intent account) {
        click(l1, button);
        // The social button starts an activity for a result. The test takes its intent, clears the
        // queue so that a later next does not find it, and answers with RESULT_OK and the given
        // account extras; the intent is returned so callers can check its action.
        Intent asked = shadowOf(l1).getNextStartedActivityForResult().intent;
        shadowOf(l1).clearNextStartedActivities();
        shadowOf(l1).receiveResult(asked, Activity.RESULT_OK, account);
        return asked;
    }

    /** Opens the country list from the forgot-password dialog, searches it and picks the first match. */
    static void pickCountry(Dialog forgot, String search) {
        forgot.findViewById(R.id.relative_countryCode).performClick();
        // The country list opens as the newest dialog; setQuery with false filters the list
        // without submitting.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.SearchView) picker.findViewById(R.id.searchView)).setQuery(search, false);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.country_listview);
        // The first row exists only after the filtered list is laid out, so the test waits for its
        // view holder before clicking it; picking a country must close the list.
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(picker.isShowing());
    }

    String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput makes the request a POST. The form goes out as given, with no encoding, so
        // its values must not need escaping.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- the jobs ----

    @Test
    public void firstStartSlidesThenGuestThenLoginAndAutoLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Sliders sliders = next(splash, Sliders.class);
        assertEquals(server.baseUrl(), PrefsHelper.getString(ctx, "domain1"));
        // The slides fetch the client's log-in settings
        AppHost.runUntil(() -> !PrefsHelper.getString(ctx, "client_name").isEmpty());
        assertEquals(server.baseUrl() + "/app/files/logo.png", PrefsHelper.getString(ctx, "logo"));
        ViewPager pager = sliders.findViewById(R.id.view_pager);
        TextView nextButton = sliders.findViewById(R.id.next);
        // Four taps on next reach index 4, the last slide, where the button reads DONE; pressing
        // it opens the dashboard and stores the app's version code.
        for (int k = 0; k < 4; k++) nextButton.performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("DONE", nextButton.getText().toString());
        nextButton.performClick();
        next(sliders, NewDashboard.class);
        assertEquals(AppUtils.getVersionCode(ctx), PrefsHelper.getInt(ctx, "version_key"));

        // A guest relaunching goes straight to the dashboard, then logs in from its drawer
        MBA_Login1 l1 = toLogin();
        MBA_Login2 l2 = enterName(l1, "asha");
        expect(l2, "Welcome back, Asha Verma");
        enterPassword(l2, "asha1234");
        NewDashboard dash = next(l2, NewDashboard.class);
        assertEquals("Asha Verma", ((TextView) dash.findViewById(R.id.user_name)).getText().toString());

        // Relaunch: the stored login is checked again and opens the dashboard
        shadowOf(dash).clearNextStartedActivities();
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(again, NewDashboard.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void launchOfflineUpdatePromptAndServerFailure() {
        // The original common URL is restored in finally so later tests see it even when an
        // assertion fails.
        String commonUrl = System.getProperty("examprep.common_url");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // The current network info is kept so it can be restored before RETRY.
            android.net.NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
            expect(offline, "No internet connection! | RETRY");
            // RETRY after the network is back goes on to the slides
            shadowOf(cm).setActiveNetworkInfo(online);
            withText(offline.getWindow().getDecorView(), "RETRY").performClick();
            next(offline, Sliders.class);

            // A newer version on the server: the update prompt, shown again after "later"
            System.setProperty("examprep.common_url", commonUrl + "?version=" + (AppUtils.getVersionCode(ctx) + 1));
            // domain1 is emptied first so the test can check that the prompt stores no domain.
            PrefsHelper.putString(ctx, "domain1", "");
            SplashScreen old = Robolectric.buildActivity(SplashScreen.class).setup().get();
            AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog update = ShadowDialog.getLatestDialog();
            assertNotNull(update.findViewById(R.id.update));
            update.findViewById(R.id.later).performClick();
            // The wait needs a different dialog object that is showing, not the dismissed one.
            AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != update && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", PrefsHelper.getString(ctx, "domain1"));
            // No screen is started while the prompt is up.
            assertNull(shadowOf(old).getNextStartedActivity());

            // success 0: the server's message is shown and nothing is stored
            System.setProperty("examprep.common_url", commonUrl.replace("common_services/module_common_services.php/common_url", "exam_prep_app_upgraded/exam_prep.php/login"));
            // With the common URL pointed at the login endpoint, the splash screen receives that
            // endpoint's failure reply and shows its message.
            SplashScreen failed = Robolectric.buildActivity(SplashScreen.class).setup().get();
            expect(failed, "Invalid username/password");
            assertEquals("", PrefsHelper.getString(ctx, "domain1"));
        } finally {
            System.setProperty("examprep.common_url", commonUrl);
        }
    }

    @Test
    public void signUpStoresUserAndVerifiesMobile() {
        // Mistakes the sign-up screen checks for, then a taken e-mail address the server refuses
        MBA_OTP otpScreen = signUp("Tara Acct", "tara.acct@example.com", "7000012101", "tara1234");
        // user_id is stored at sign-up, before the mobile number is verified.
        String uid = PrefsHelper.getString(ctx, "user_id");
        assertFalse(uid.isEmpty());
        // The code screen shows the mobile number with the +91 prefix.
        expect(otpScreen, "+917000012101");

        // A wrong code is refused; after a resend, lastCode keyed by the user id gives the code
        // now valid.
        typeCode(otpScreen, "0000");
        expect(otpScreen, "The verification code is incorrect.");
        click(otpScreen, R.id.resend_pin);
        expect(otpScreen, "OTP is re-sent to the registered mobile number.");
        typeCode(otpScreen, server.lastCode(uid));
        next(otpScreen, NewDashboard.class);
        assertEquals("Your mobile number is verified.", ShadowToast.getTextOfLatestToast());

        // The new user logs in with the chosen password on a relaunch
        MBA_Login2 l2 = enterName(toLogin(), "7000012101");
        enterPassword(l2, "tara1234");
        next(l2, NewDashboard.class);
        assertEquals("tara.acct@example.com", PrefsHelper.getString(ctx, "email"));
    }

    @Test
    public void signUpMistakesAndTakenAddress() {
        MBA_Login1 l1 = toLogin();
        // An empty user name is refused before any other check.
        type(l1, R.id.username, "");
        click(l1, R.id.sign_up);
        expect(l1, "Please enter valid username/email.");
        type(l1, R.id.username, "nobody.acct@example.com");
        click(l1, R.id.sign_up);
        expect(l1, "No account was found for nobody.acct@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_pop_button).performClick();
        MBA_SignUp s = next(l1, MBA_SignUp.class);
        // Submitting the empty form shows the name check first.
        click(s, R.id.sign_up);
        expect(s, "Please enter your name");
        type(s, R.id.name, "Uma Acct");
        type(s, R.id.email, "ravi@example.com");
        // A five-digit mobile number fails the 10-digit check; a valid number then lets the server
        // refuse the registered address, and no user_id is stored.
        type(s, R.id.mobile, "70000");
        type(s, R.id.password, "uma12345");
        click(s, R.id.sign_up);
        expect(s, "Please enter a valid 10 digit mobile number");
        type(s, R.id.mobile, "7000012102");
        click(s, R.id.sign_up);
        expect(s, "The e-mail address ravi@example.com is already registered. Please log in.");
        assertEquals("", PrefsHelper.getString(ctx, "user_id"));
    }

    @Test
    public void loginWrongPasswordThenRightAndUnverifiedGoesToOtp() {
        MBA_Login2 l2 = enterName(toLogin(), "ravi@example.com");
        // An empty password is refused, then a wrong one, then the right one opens the dashboard
        // and stores the user's name.
        enterPassword(l2, "");
        expect(l2, "Please enter password");
        enterPassword(l2, "ravi0000");
        expect(l2, "Invalid username/password");
        enterPassword(l2, "ravi1234");
        next(l2, NewDashboard.class);
        assertEquals("Ravi Kumar", PrefsHelper.getString(ctx, "name_of_user"));

        // This account's mobile number is not yet verified, so a correct password leads to the
        // code screen instead of the dashboard.
        MBA_Login2 k2 = enterName(toLogin(), "kabir");
        enterPassword(k2, "kabir1234");
        MBA_OTP otp = next(k2, MBA_OTP.class);
        expect(otp, "+919876500004");
    }

    @Test
    public void socialLoginsThroughStandIns() {
        // Google: a new account, which has no mobile number yet, so the code screen asks for one
        MBA_Login1 l1 = toLogin();
        // The three social controls are seen, with room to tap
        for (int id : new int[]{R.id.btn_fb, R.id.button_twitter, R.id.button_sign_in}) {
            View b = l1.findViewById(id);
            // runUntil returns whether its condition held, so a button that is never shown or
            // never gets a size fails here.
            assertTrue(AppHost.runUntil(() -> b.isShown() && b.getWidth() > 0 && b.getHeight() > 0));
        }
        Intent asked = socialLogin(l1, R.id.button_sign_in, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "gita.acct@example.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Gita Acct"));
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.getAction());
        // A new Google account has no mobile number, so the code screen opens with a dialog asking
        // for one.
        MBA_OTP otp = next(l1, MBA_OTP.class);
        assertEquals("Gita Acct", PrefsHelper.getString(ctx, "name_of_user"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((TextView) ask.findViewById(R.id.entertext)).setText("70000");
        ask.findViewById(R.id.dialog_pos_btn).performClick();
        expect(otp, "Please enter valid mobile number");
        ((TextView) ask.findViewById(R.id.entertext)).setText("7000012103");
        ask.findViewById(R.id.dialog_pos_btn).performClick();
        expect(otp, "OTP is re-sent to the registered mobile number.");
        typeCode(otp, server.lastCode("7000012103"));
        next(otp, NewDashboard.class);

        // Facebook: an e-mail address already registered logs into that account
        l1 = toLogin();
        // The address already belongs to an account, so the stored name is that account's name,
        // not the one in the Facebook result.
        socialLogin(l1, R.id.btn_fb, new Intent().putExtra(LoginManager.EXTRA_EMAIL, "meera@example.com").putExtra(LoginManager.EXTRA_NAME, "Meera N"));
        next(l1, NewDashboard.class);
        assertEquals("Meera Nair", PrefsHelper.getString(ctx, "name_of_user"));

        // Twitter: the same Google account's address reaches the same account
        l1 = toLogin();
        // The Twitter result carries only an address; it reaches the account made through Google,
        // including the mobile number verified there.
        socialLogin(l1, R.id.button_twitter, new Intent().putExtra(TwitterAuthClient.EXTRA_EMAIL, "gita.acct@example.com"));
        next(l1, NewDashboard.class);
        assertEquals("Gita Acct", PrefsHelper.getString(ctx, "name_of_user"));
        assertEquals("7000012103", PrefsHelper.getString(ctx, "mobile_num"));
    }

    @Test
    public void forgotPasswordByMobileAndEmailThenLogin() {
        // Signs up and enters the right code without following the screens, so the account is
        // verified before the forgotten-password flow.
        typeCode(signUp("Nina Acct", "nina.acct@example.com", "7000012104", "nina1234"), server.lastCode("7000012104"));

        // By mobile: a short number is refused, then the code, the new password and a log-in
        MBA_Login2 l2 = enterName(toLogin(), "nina.acct@example.com");
        click(l2, R.id.text_forgotpass);
        // The dialog is read from the static field ForgotPasswordDialog.dialog.
        Dialog forgot = ForgotPasswordDialog.dialog;
        ((TextView) forgot.findViewById(R.id.entertext)).setText("70000");
        // A five-digit number leaves the send button disabled.
        assertFalse(forgot.findViewById(R.id.dialog_pos_btn).isEnabled());
        // Another country's number goes with its own code
        pickCountry(forgot, "united k");
        assertEquals("+44", ((TextView) forgot.findViewById(R.id.countryCode)).getText().toString());
        ((TextView) forgot.findViewById(R.id.entertext)).setText("77009001234");
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        expect(l2, "No account is registered with 77009001234.");
        // Switching back to India lets the registered number through to the code screen.
        pickCountry(forgot, "india");
        ((TextView) forgot.findViewById(R.id.entertext)).setText("7000012104");
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        New_OTP_Screen code = next(l2, New_OTP_Screen.class);
        expect(code, "+917000012104");
        // A wrong code is refused and a resend is confirmed before the current code opens the
        // password change screen.
        typeCode(code, "0000");
        expect(code, "The code is incorrect.");
        click(code, R.id.resend_pin);
        expect(code, "Code Resent Successfully");
        typeCode(code, server.lastCode("7000012104"));
        ChangePasswordOTP change = next(code, ChangePasswordOTP.class);
        type(change, R.id.change_password_edit, "nina5678");
        // Different confirmation text is refused; once both fields match, the password changes.
        type(change, R.id.re_change_password_edit, "nina5679");
        click(change, R.id.dialog_pos_btn);
        expect(change, "Please check confirmed password");
        type(change, R.id.re_change_password_edit, "nina5678");
        click(change, R.id.dialog_pos_btn);
        expect(change, "Your password has been changed.");
        // The password screen stays open under the flow; the old password is now refused and the
        // new one accepted.
        enterPassword(l2, "nina1234");
        expect(l2, "Invalid username/password");
        enterPassword(l2, "nina5678");
        next(l2, NewDashboard.class);

        // By e-mail address
        l2 = enterName(toLogin(), "7000012104");
        click(l2, R.id.text_forgotpass);
        forgot = ForgotPasswordDialog.dialog;
        // relative_email switches the dialog from mobile number to e-mail address, and lastCode is
        // then keyed by the address.
        forgot.findViewById(R.id.relative_email).performClick();
        ((TextView) forgot.findViewById(R.id.eText)).setText("nina.acct@example.com");
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        code = next(l2, New_OTP_Screen.class);
        expect(code, "email address");
        typeCode(code, server.lastCode("nina.acct@example.com"));
        change = next(code, ChangePasswordOTP.class);
        type(change, R.id.change_password_edit, "nina9999");
        type(change, R.id.re_change_password_edit, "nina9999");
        click(change, R.id.dialog_pos_btn);
        expect(change, "Your password has been changed.");
        enterPassword(l2, "nina9999");
        next(l2, NewDashboard.class);
    }

    @Test
    public void forgotPasswordOnSharedNumberChoosesTheAccount() {
        MBA_Login2 l2 = enterName(toLogin(), "diyam");
        click(l2, R.id.text_forgotpass);
        Dialog forgot = ForgotPasswordDialog.dialog;
        ((TextView) forgot.findViewById(R.id.entertext)).setText("9876500221");
        // This number is shared by two accounts, so after the code the app lists them for a
        // choice.
        forgot.findViewById(R.id.dialog_pos_btn).performClick();
        New_OTP_Screen code = next(l2, New_OTP_Screen.class);
        typeCode(code, server.lastCode("9876500221"));
        LinkingAccountScreen accounts = next(code, LinkingAccountScreen.class);
        expect(accounts, "Dev Mehta | dev.mehta@example.com | ");
        androidx.recyclerview.widget.RecyclerView list = accounts.findViewById(R.id.linked_recyclerView);
        // The second row is clicked once its view holder exists; the first row shows the other
        // account.
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChangePasswordOTP change = next(accounts, ChangePasswordOTP.class);
        // A four-character password is refused before the confirmation is checked.
        type(change, R.id.change_password_edit, "diya");
        click(change, R.id.dialog_pos_btn);
        expect(change, "Password must be at least 6 characters long.");
        type(change, R.id.change_password_edit, "diya5678");
        type(change, R.id.re_change_password_edit, "diya5678");
        click(change, R.id.dialog_pos_btn);
        expect(change, "Your password has been changed.");
        enterPassword(l2, "diya5678");
        next(l2, NewDashboard.class);
        assertEquals("Diya Mehta", PrefsHelper.getString(ctx, "name_of_user"));
        // The other account on the number keeps its password
        l2 = enterName(toLogin(), "devm");
        enterPassword(l2, "devm1234");
        next(l2, NewDashboard.class);
        assertEquals("Dev Mehta", PrefsHelper.getString(ctx, "name_of_user"));
    }

    @Test
    public void changePasswordThenLogoutClearsUser() throws Exception {
        MBA_OTP otp = signUp("Omar Acct", "omar.acct@example.com", "7000012105", "omar1234");
        typeCode(otp, server.lastCode("7000012105"));
        NewDashboard dash = next(otp, NewDashboard.class);
        drawer(dash, "Settings");
        Settings settings = next(dash, Settings.class);
        click(settings, R.id.change_pass);
        ChangePassword change = next(settings, ChangePassword.class);
        // An empty form asks for the current password, and a wrong current password is refused
        // before the right one succeeds.
        click(change, R.id.submit);
        expect(change, "Please enter your current password");
        type(change, R.id.current_pwd, "omar0000");
        type(change, R.id.new_pwd, "omar5678");
        type(change, R.id.cnfrm_pwd, "omar5678");
        click(change, R.id.submit);
        expect(change, "The current password is incorrect");
        type(change, R.id.current_pwd, "omar1234");
        click(change, R.id.submit);
        expect(change, "Your password has been changed successfully.");

        // Relaunch logs in with the new password; log out clears the user's data
        dash = logout(launchToDashboard());
        // After the relaunch logout, Logout as a guest opens the log-in screen; the stored id and
        // password are empty and the user_detail table has no rows.
        drawer(dash, "Logout");
        MBA_Login1 l1 = next(dash, MBA_Login1.class);
        assertEquals("", PrefsHelper.getString(ctx, "user_id"));
        assertEquals("", PrefsHelper.getString(ctx, "password"));
        assertEquals(0, AppUtils.getDatabase(ctx).countRows("user_detail", null));
        MBA_Login2 l2 = enterName(l1, "omar.acct@example.com");
        enterPassword(l2, "omar1234");
        expect(l2, "Invalid username/password");
        enterPassword(l2, "omar5678");
        next(l2, NewDashboard.class);

        // The password changed elsewhere: the stored log-in fails at the next launch
        post("/app/exam_prep_app_upgraded/exam_prep.php/change_pass",
                "user_id=" + PrefsHelper.getString(ctx, "user_id") + "&o_pass=omar5678&c_pass=omar9999");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(splash, MBA_Login1.class);
    }
}
