/*
 * Screen shown after a test, where the user rates it and may leave a comment, or skips. Saving
 * checks the star rating and the comment length and writes both to the local test_info row. It
 * then posts them, with the test, category, user and ttaken ids, to the rating service. onResult
 * opens GeneralAnalysis on success, or shows the form again with the service message. Skipping
 * writes NA to the same row and opens GeneralAnalysis at once. A broadcast receiver, registered
 * between onResume and onPause, reports lost connectivity while a request runs.
 */
package com.TalviMex.android.examprep.testplatform;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ResultCallback {
    TextView skipRatingView;
    TextView testNameView;
    Toolbar toolbar;
    RelativeLayout rootLayout;
    ScrollView scrollView;
    /**
     * Built on each save and kept in this field so onResult can attach it to crash reports.
     */
    FormBody.Builder ratingRequest;
    /**
     * Read from the launching intent's test_id extra. It is the key for the local test_info row
     * and is passed on to GeneralAnalysis.
     */
    String testId;
    Button saveRatingButton;
    EditText commentInput;
    String commentText;
    RatingBar ratingBar;
    TextView charCountView;
    /**
     * Latest star value read from ratingBar on save; it can be fractional, such as 3.5.
     */
    float rating = 0.0f;
    private final TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Above 250 characters the counter is not updated, so it keeps the last value it
            // showed.
            if (s.length() > 250)
                return;
            charCountView.setText(String.valueOf(s.length()) + "/250");
        }
    };

    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string matches the filter registered in onResume. On a match the loader
            // is dismissed and the layout is made visible again before the offline snackbar
            // appears.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showNoInternetSnackbar(rootLayout);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_rating:
                rating = ratingBar.getRating();
                commentText = commentInput.getText().toString().trim();
                // Math.round rounds half up, so 2.5 stars becomes 3 and 0.4 becomes 0.
                int rate = Math.round(rating);
                // Both halves of this test hold whenever rate is 0 or less, so an unrated test is
                // refused whatever the comment says.
                if ((rate <= 0 && commentText.length() <= 0) || (rate <= 0 && commentText.length() > 0)) {
                    AppUtils.showSimpleDialog(this, "", "Please rate this test to continue");
                    return;
                } else if (rate > 0 && rate <= 3 && commentText.length() < 10) {
                    AppUtils.showSimpleDialog(this, "", "Please add your review about test in few words.");
                    return;
                } else if (!((rating > 0 && commentText.length() >= 9) || rating > 3)) {
                    return;
                }
                // The float is kept in its string form, such as "4.0" or "3.5", both in the local
                // row and in the request.
                String ratingStr = rating + "";
                ContentValues contentValues = new ContentValues();
                contentValues.put("rating", ratingStr);
                contentValues.put("comment", commentText);
                // The local row is updated before the network check, so it keeps the rating even
                // when the device is offline and nothing is sent.
                AppUtils.getDatabase(this).update("test_info", contentValues, "test_id like ?", new String[]{testId});
                ratingRequest = new FormBody.Builder();
                // The ids come from the launching intent's extras and from stored preferences.
                ratingRequest.add("test_id", getIntent().getExtras().getString("test_id"));
                ratingRequest.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
                ratingRequest.add("user_id", PrefsHelper.getString(this, "user_id"));
                ratingRequest.add("ttakenid", getIntent().getExtras().getString("ttakenId"));
                ratingRequest.add("rating", ratingStr);
                ratingRequest.add("comment", commentText);
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    // This activity is passed as the callback, so the response arrives in onResult
                    // tagged TEST_TYPE.
                    ServiceCallTask serviceCallTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating", ratingRequest, AppUtils.ApiRequestType.TEST_TYPE, this);
                    // The form is hidden while the request runs. onResult shows it again after an
                    // empty or unsuccessful response.
                    scrollView.setVisibility(View.GONE);
                    AppUtils.showLoadingWithTask(this, "", serviceCallTask, false);
                    serviceCallTask.execute();
                    return;
                }
                // Offline: the form stays visible and nothing is posted.
                AppUtils.showNoInternetSnackbar(rootLayout);
                return;
            case R.id.skip_rating:
                ContentValues contentValues2 = new ContentValues();
                // NA marks the local row as skipped rather than rated.
                contentValues2.put("rating", "NA");
                contentValues2.put("comment", "NA");

                AppUtils.getDatabase(this).update("test_info", contentValues2, "test_id like ?", new String[]{testId});
                Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
                intent.putExtra("test_id", testId);
                intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                // Today's date in the MMM dd, yyyy pattern, formatted in the device's default
                // locale.
                intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                // The skip path sends no_entry_in_database false, while a successful save in
                // onResult sends true.
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("boolFlag", false);
                intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                intent.putExtra("main_cat_id", PrefsHelper.getString(this, "main_cat_id"));
                intent.putExtra("main_cat_name", PrefsHelper.getString(this, "main_cat_name"));
                // CLEAR_TOP removes any activities above an existing GeneralAnalysis in the task,
                // and finish removes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rate_test);
        /***
         * Initializes UI Elements
         */
        scrollView = findViewById(R.id.scrollView1);
        saveRatingButton = findViewById(R.id.save_rating);
        AppUtils.setTypefaceForView(this, saveRatingButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        ratingBar = findViewById(R.id.qual_rel);
        skipRatingView = findViewById(R.id.skip_rating);
        rootLayout = findViewById(R.id.rate_test);
        commentInput = findViewById(R.id.comment_test);
        charCountView = findViewById(R.id.comment_char_count);
        AppUtils.setTypefaceForView(this, skipRatingView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, charCountView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(this, commentInput, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Feedback");

        /**
         * Initialize UI that depends on bundle parameters
         */

        testNameView = findViewById(R.id.test_name);
        testNameView.setText(getIntent().getExtras().getString("test_name"));
        saveRatingButton.setOnClickListener(this);
        skipRatingView.setOnClickListener(this);
        commentInput.addTextChangedListener(commentWatcher);
        testId = getIntent().getStringExtra("test_id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down only shows this toast and returns false, without calling super.
        AppUtils.showToast(RateTest.this, "Please share your views about this test to continue");
        return false;
    }

    /**
     * Left empty, so the back button does not leave the rating screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering throws if the receiver is not registered; the exception is logged and
            // ignored.
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for the same action string that onReceive checks, so the receiver is active
        // only while the screen is in the foreground.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();

        switch (v.getId()) {
            case R.id.qual_rel:
                // Maps the touch x across the bar's width to whole stars. On a 500-pixel bar, x =
                // 230 gives 230 / 500 * 5 = 2.3, which truncates to 2, so the rating is set to 3.
                float rating = ratingBar.getWidth();
                int value = (int) (x / rating * 5);
                ratingBar.setRating(value + 1);
                break;
        }
        // Returning false leaves the event to the RatingBar's own touch handling.
        return false;
    }

    @Override
    public void onResult(String jsonResponse, AppUtils.ApiRequestType apiRequestType) {
        // The progress dialog is dismissed first, whatever the outcome.
        AppUtils.dismissProgress();
        // An empty body counts as a failure: the form is shown again with an error snackbar.
        if (!jsonResponse.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // A missing success or message key throws JSONException and goes to the catch
                // below.
                if (jsonObject.getInt("success") == 1) {
                    // The message may contain HTML, so it is converted to plain text before the
                    // toast. Android N and later use the legacy mode flag; older versions use the
                    // one-argument overload.
                    AppUtils.showToast(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "" : Html.fromHtml(jsonObject.getString("message")) + "");
                    Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
                    intent.putExtra("test_id", testId);
                    intent.putExtra("main_cat_id", PrefsHelper.getString(this, "main_cat_id"));
                    intent.putExtra("main_cat_name", PrefsHelper.getString(this, "main_cat_name"));
                    intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                    intent.putExtra("no_entry_in_database", true);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Any success value other than 1 shows the form again so the user can retry,
                    // with the server's message as a toast.
                    scrollView.setVisibility(View.VISIBLE);
                    AppUtils.showToast(RateTest.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures are reported with the request and the raw response, then the
                // screen closes without opening GeneralAnalysis.
                AppUtils.reportCrashWithParams(this, apiRequestType, ratingRequest, jsonResponse, e);
                RateTest.this.finish();
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            AppUtils.showSuccessSnackbar(rootLayout, "An error occurred! Please try again.");
        }
    }
}
