/*
 * Builds the app's home screen: a drawer of named entries, a profile header and a grid of
 * main-page entries, each of which starts a screen with "app_in_bg" set to false. onCreate wires
 * every click target, hides entries according to int flags in the launching intent, and shows at
 * most one startup dialog. Tapping the profile image runs a chain: pick an image, copy it to the
 * cache in onActivityResult, then hand it to ProfileImageUploadService. A broadcast with the
 * "com.TalviMex.android.examprep.image_receiver" action redraws the name and picture through
 * showUser. The receiver is registered at the end of onCreate and unregistered in onDestroy, so
 * the two must stay paired.
 */
package com.TalviMex.android.examprep;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TCY.android.R;
import com.TalviMex.android.examprep.adapters.NavigationDrawerAdapter;
import com.TalviMex.android.examprep.backgroundservices.ProfileImageUploadService;
import com.TalviMex.android.examprep.challengezone.ChallengeZoneActivity;
import com.TalviMex.android.examprep.classes.ContactUs;
import com.TalviMex.android.examprep.classes.DiscussionPanelNew;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.Feedback;
import com.TalviMex.android.examprep.classes.GkUpdates;
import com.TalviMex.android.examprep.classes.ListEalerts;
import com.TalviMex.android.examprep.classes.MyOfflineTests;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.NotificationsNew;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.ReferToFriend;
import com.TalviMex.android.examprep.classes.Settings;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's hub. The splash and the login screens open it with the promotion, maintenance and
 * feature extras; every other screen comes back to it with CLEAR_TOP. Its drawer is
 * NavigationDrawerAdapter and its main page opens each area of the app.
 */
public class NewDashboard extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code that ties the picker started in onClick to its result in onActivityResult,
     * which ignores any other code.
     */
    private static final int PICK_IMAGE = 11;

    DrawerLayout drawerLayout;
    ListView drawerList;
    NavigationDrawerAdapter drawerAdapter;
    ImageView profileImage;
    TextView userName;

    /**
     * Main-page entries and the screens they open, index for index.
     */
    final int[] entryIds = {R.id.dash_exam_levels, R.id.dash_offline_tests, R.id.dash_test_history,
            R.id.dash_test_generator, R.id.dash_challenge_zone, R.id.dash_gk_updates,
            R.id.dash_exam_alerts, R.id.dash_alert_list, R.id.dash_notifications};
    /**
     * Both arrays must keep the same length and order, because onClick uses the index it finds in
     * entryIds to pick the screen here; for example, index 4 (dash_challenge_zone) opens
     * ChallengeZoneActivity. Both alert entries open ListEalerts and differ only in the extras
     * onClick adds.
     */
    final Class<?>[] entryScreens = {ExamLevels.class, MyOfflineTests.class, TestHistory.class,
            TestGen.class, ChallengeZoneActivity.class, GkUpdates.class,
            ListEalerts.class, ListEalerts.class, NotificationsNew.class};

    /**
     * Re-reads the name and picture from prefs each time the image-receiver action arrives, so the
     * header follows whatever was stored last.
     */
    final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar; syncState, called after the toggle is
        // added as a listener, makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        drawerList = findViewById(R.id.drawer_list);
        drawerAdapter = new NavigationDrawerAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        profileImage = findViewById(R.id.profile_image);
        userName = findViewById(R.id.user_name);
        profileImage.setOnClickListener(this);
        // Fills the header from prefs once here; later changes arrive through imageReceiver.
        showUser();

        Intent intent = getIntent();
        // Every entry shares this activity as its listener; onClick then resolves the clicked
        // view's id against entryIds.
        for (int k = 0; k < entryIds.length; k++) {
            findViewById(entryIds[k]).setOnClickListener(this);
        }
        // The GK, test-generator and exam-alert entries show only when their flag is 1.
        findViewById(R.id.dash_gk_updates).setVisibility(intent.getIntExtra("show_gk", 1) == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.dash_test_generator).setVisibility(intent.getIntExtra("show_tg", 1) == 1 ? View.VISIBLE : View.GONE);
        // One flag governs both alert entries, so show_ealert 0 hides Exam Alerts and All Alerts
        // together; a missing extra defaults to 1, so a launch without these extras shows every
        // entry.
        int alerts = intent.getIntExtra("show_ealert", 1) == 1 ? View.VISIBLE : View.GONE;
        findViewById(R.id.dash_exam_alerts).setVisibility(alerts);
        findViewById(R.id.dash_alert_list).setVisibility(alerts);

        // Maintenance takes precedence: when both maintenance and promotion are 1, only the
        // maintenance dialog appears. Both default to 0, so a plain return to the dashboard shows
        // neither.
        if (intent.getIntExtra("maintenance", 0) == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("maintenance_title"))
                    .setMessage(intent.getStringExtra("maintenance_message"))
                    .setPositiveButton("OK", null)
                    .show();
        } else if (intent.getIntExtra("promotion", 0) == 1) {
            final String link = intent.getStringExtra("promotional_link");
            ImageView promotionImage = new ImageView(this);
            // Glide loads the promotion picture asynchronously into the view, so the dialog can
            // appear before its picture does.
            Glide.with(this).load(intent.getStringExtra("promotion_image")).into(promotionImage);
            // "Open" starts WebLink with the promotional link and uses the promotion title as its
            // header; "Close" only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("promotion_title"))
                    .setView(promotionImage)
                    .setPositiveButton("Open", (dialog, which) -> startActivity(new Intent(this, WebLink.class)
                            .putExtra("link", link).putExtra("header_text", intent.getStringExtra("promotion_title"))
                            .putExtra("app_in_bg", false)))
                    .setNegativeButton("Close", null)
                    .show();
        }
        // On the first login the refer prompt opens; its back button returns here.
        if (intent.getBooleanExtra("first_time", false)) {
            // Started after any startup dialog has been shown, so the refer screen opens on top of
            // the dashboard.
            startActivity(new Intent(this, ReferToFriend.class).putExtra("first_time", true));
        }
        registerReceiver(imageReceiver, new IntentFilter("com.TalviMex.android.examprep.image_receiver"));
    }

    /**
     * The picture is loaded only when "user_profile_img" is non-empty, so an empty value leaves
     * the view showing whatever image it already has.
     */
    void showUser() {
        userName.setText(PrefsHelper.getString(this, "name_of_user"));
        String image = PrefsHelper.getString(this, "user_profile_img");
        if (!image.equals("")) {
            Glide.with(this).load(image).into(profileImage);
        }
    }

    @Override
    public void onClick(View view) {
        // The profile image is checked first and returns, so it never reaches the entry loop
        // below.
        if (view.getId() == R.id.profile_image) {
            // Lets any app that can supply an image answer; the result comes back to
            // onActivityResult under PICK_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            return;
        }
        // Linear search of entryIds for the clicked id; for example, a tap on dash_gk_updates
        // matches index 5 and starts GkUpdates.
        for (int k = 0; k < entryIds.length; k++) {
            if (entryIds[k] == view.getId()) {
                Intent intent = new Intent(this, entryScreens[k]).putExtra("app_in_bg", false);
                // Exam Alerts lists the alerts of the user's category (ExamAlerts shows one alert by
                // its "rid"); All Alerts starts from the category tree.
                if (view.getId() == R.id.dash_exam_alerts && !PrefsHelper.getString(this, "main_cat_id").isEmpty()) {
                    // When no main category is stored, Exam Alerts opens without cat_id and
                    // cat_name.
                    intent.putExtra("cat_id", PrefsHelper.getString(this, "main_cat_id")).putExtra("cat_name", PrefsHelper.getString(this, "main_cat_name"));
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed before the next screen starts, so it is shut when the user comes
        // back.
        drawerLayout.closeDrawer(GravityCompat.START);
        // The item is the entry's title string and the switch matches it exactly, so a title
        // changed in NavigationDrawerAdapter must be changed here as well.
        String title = (String) drawerAdapter.getItem(position);
        Class<?> screen = null;
        switch (title) {
            case "My Products":
                screen = MyProducts.class;
                break;
            case "Plans & Pricing":
                screen = PacksActivity.class;
                break;
            case "Refer a Friend":
                screen = ReferToFriend.class;
                break;
            case "Feedback":
                screen = Feedback.class;
                break;
            case "Contact Us":
                screen = ContactUs.class;
                break;
            case "Discussion":
                screen = DiscussionPanelNew.class;
                break;
            case "Settings":
                screen = Settings.class;
                break;
            case "Logout":
                // A guest is led to the login screen; a user's data is cleared and the app starts
                // again, which sets the category and routes the logged-out user.
                if (PrefsHelper.getString(this, "user_id").isEmpty()) {
                    screen = MBA_Login1.class;
                    break;
                }
                // Data is cleared before SplashScreen starts. NEW_TASK together with CLEAR_TASK
                // removes every screen in the task, so Back cannot return to the logged-in
                // dashboard.
                PrefsHelper.clearUserData(this);
                startActivity(new Intent(this, SplashScreen.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                // Returns here so the common start below is skipped for a real logout.
                return;
        }
        // Drawer targets get "first_time" false, so a ReferToFriend opened from here is not
        // treated like the first-login prompt that onCreate starts with true.
        startActivity(new Intent(this, screen).putExtra("app_in_bg", false).putExtra("first_time", false));
    }

    /**
     * Copies the picked picture into the app's cache, stores its path under "selected_path" and
     * starts the upload, which reads it from there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaves on any other request code, on a cancelled pick, or when no content URI came back.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The copy always goes to the same cache file name, so each new pick overwrites the
        // previous one.
        File file = new File(getCacheDir(), "profile_image.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1, writing only the count read each time,
            // so the last partial chunk is not padded.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the copy fails, nothing is stored and the upload is not started;
            // try-with-resources has already closed both streams.
            return;
        }
        // The path must be stored before startService, because the service reads the image's
        // location from "selected_path".
        PrefsHelper.putString(this, "selected_path", file.getPath());
        startService(new Intent(this, ProfileImageUploadService.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button opens the drawer; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, before the activity is torn down.
        unregisterReceiver(imageReceiver);
        super.onDestroy();
    }
}
