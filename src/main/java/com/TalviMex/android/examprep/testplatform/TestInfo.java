/*
 * Shows the details of one test before it is taken and launches the test screen. On creation the
 * test JSON is read from the local test_json table when an unstarted copy exists for this user;
 * otherwise it is fetched from the server through a ServiceCallTask, whose reply comes back in
 * onResult. Either way, populateTestInfo fills in the name, time, section list and instructions.
 * On first load it also stores the JSON and the test-taken id, and it then extracts or downloads
 * the test's image zip into the files directory. The start button goes through startTest, which
 * marks the stored test as started and opens TestPlatform.
 */
package com.TalviMex.android.examprep.testplatform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileDownloader;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.util.ZipExtractor;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback for server replies and both FileDownloader listener interfaces for the
 * image zip download, and all of these callbacks work on the fields of this activity.
 */
public class TestInfo extends AppCompatActivity
        implements ResultCallback, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {
    DatabaseHelper database;
    Toolbar toolbar;
    ServiceCallTask requestTask;
    ImageView errorImage;
    TextView errorTitleView;
    TextView errorMessageView;
    TextView tryAgainView;
    /**
     * Joined directly to the zip file name in both populateTestInfo and onProgress, so both places
     * build the same path.
     */
    String cacheDir;
    ProgressDialog progressDialog;
    TextView timeView;
    TextView nameView;
    TextView questionCountView;
    ListView sectionList;
    AlertDialog dialog;
    /**
     * Set by checkStorage and read right after that call in populateTestInfo, before a download
     * starts.
     */
    boolean storageReadable = false;
    boolean storageWritable = false;
    JSONObject testJson;
    ImageView noNetworkImage;
    View networkLayer;
    View footerView;
    String totalTimeText;
    /**
     * Comes from test_images_link. An empty string means the test has no images, and the last path
     * segment names the local zip file.
     */
    String imagesLink;
    int totalQuestions;
    TextView instructionView;
    TextView testInfoView;
    TextView switchInstructionView;
    RelativeLayout contentLayout;
    /**
     * Built in startTest; the GENERATE_NEW_TTAKEN branch of onResult launches it.
     */
    Intent testIntent;
    String testId;
    /**
     * Taken from the test JSON, or replaced by a GENERATE_NEW_TTAKEN reply, and passed to
     * TestPlatform as ttakenId.
     */
    String testTakenId;
    /**
     * Form of the last LOAD_TEST request, sent along with crash reports. It stays null when the
     * JSON came from the database.
     */
    FormBody.Builder requestParams;
    int resumeCount;
    String testName;
    Button startButton;
    /**
     * Registered only between onResume and onPause. Its filter action is the same text as the
     * error message, so it reacts only to a broadcast with exactly that action, and it swaps the
     * content for the no-network layer just as fetchTestInfo does when offline.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                contentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                errorTitleView.setText("Oops!");
                errorMessageView.setText("Please check your internet connection.");
                tryAgainView.setText("Try Again");
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out animation when leaving, matching the transition used by the home menu
        // item.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Views are looked up before the JSON source is chosen, because populateTestInfo writes into
     * the footer views and the section list. The start button label set from the btn extra is then
     * overwritten by the resume check further down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        String[] array = new String[totalQuestions];
        toolbar = findViewById(R.id.toolbar);
        contentLayout = findViewById(R.id.testInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Test Info");
        noNetworkImage = findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        errorImage = networkLayer.findViewById(R.id.image);
        tryAgainView = networkLayer.findViewById(R.id.try_again);
        errorTitleView = networkLayer.findViewById(R.id.title);
        errorMessageView = networkLayer.findViewById(R.id.message);
        // Try Again always retries the network fetch, even when a stored copy of the test exists.
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchTestInfo();
            }
        });
        AppUtils.setTypefaceForView(this, tryAgainView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                1);
        database = AppUtils.getDatabase(this);
        progressDialog = new ProgressDialog(this);
        cacheDir = AppUtils.getFilesDirectoryPath(this);
        nameView = findViewById(R.id.nametest);
        timeView = findViewById(R.id.timetotal);
        questionCountView = findViewById(R.id.questioncount);
        // Kept hidden even though populateTestInfo later sets its text.
        questionCountView.setVisibility(View.GONE);
        AppUtils.setTypefaceForView(this, nameView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        AppUtils.setTypefaceForView(this, timeView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        AppUtils.setTypefaceForView(this, questionCountView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        sectionList = findViewById(R.id.section_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        footerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        startButton = footerView.findViewById(R.id.startbtn);
        // The activity needs an extras bundle, because getExtras() is dereferenced here and later
        // for lang and isMock.
        startButton.setText(getIntent().getExtras().getString("btn"));
        AppUtils.setTypefaceForView(this, startButton, AppUtils.ViewType.BUTTON,
                AppUtils.FontType.CALLIBRI,
                0);
        instructionView = footerView.findViewById(R.id.markingScheme1);
        testInfoView = footerView.findViewById(R.id.test_info_txt);
        AppUtils.setTypefaceForView(this, testInfoView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        AppUtils.setTypefaceForView(this, instructionView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        switchInstructionView = footerView.findViewById(R.id.tv_switchInst);
        AppUtils.setTypefaceForView(this, switchInstructionView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,
                0);
        // Added with isSelectable false, so tapping the footer area does not count as a list item
        // click.
        sectionList.addFooterView(footerView, null, false);
        testId = getIntent().getStringExtra("test_id");
        AppUtils.logMessage(AppUtils.LogLevel.e, "TestInfo ", "Constant.TEST_ID " + testId);
        String cacheUrl = AppUtils.getServicesDomain(this)
                + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images";
        // Use the locally stored test JSON if the test has not been started yet
        if (database.countRows("test_json", ("test_id like " + quoted(testId) + " AND user_id = "
                + quoted(PrefsHelper.getString(this, "user_id"))) + " AND test_started=" + 0) > 0) {
            // Same where clause as the count above. quoted turns the test id and user id into
            // escaped SQL string literals, so a quote inside either value stays part of the
            // literal.
            String result = database.getLongString("test_json", "Jsonstring", ("test_id like " + quoted(testId) + " AND user_id = "
                    + quoted(PrefsHelper.getString(this, "user_id"))) + " AND test_started=" + 0);
            AppUtils.logMessage(AppUtils.LogLevel.e, "testing result= ", result);
            // When this path is taken no request is sent, so requestParams stays null.
            populateTestInfo(result);
        } else {
            fetchTestInfo();
        }
        // Any row in resume_test for this test and user switches the label to Resume; otherwise it
        // reads Start.
        resumeCount = database.countRows("resume_test", "test_id like " + quoted(testId) + " AND user_id = "
                + quoted(PrefsHelper.getString(this, "user_id")));
        if (resumeCount <= 0)
            startButton.setText("Start");
        else
            startButton.setText("Resume");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lang extra of 2 offers a language choice. The first dialog button starts the
                // test with the English flag true, the second with false, and the cross only
                // closes the dialog. Any other lang value starts the test with the flag true.
                if (getIntent().getExtras().getInt("lang") == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.language_dialog, null);
                    final CustomTextviews cb = dialogView.findViewById(R.id.cross_icon);
                    cb.setTypeface(AppUtils.loadTypeface(TestInfo.this, AppUtils.FontType.ICON_FONT));

                    Button b1 = dialogView.findViewById(R.id.english);

                    Button b2 = dialogView.findViewById(R.id.hindi);
                    builder.setView(dialogView);

                    dialog = builder.create();
                    // Not cancelable and not closed by touching outside, so only its three buttons
                    // dismiss it.
                    dialog.setCancelable(false);

                    dialog.setCanceledOnTouchOutside(false);
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    b1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startTest(true);
                        }
                    });
                    b2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startTest(false);
                        }
                    });
                    dialog.show();
                } else {
                    startTest(true);

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_home:
                Intent dashboardIntent = new Intent(this, NewDashboard.class);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch keeps onPause from failing in that case.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause, so the receiver listens only while the screen
        // is in front.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType from) {
        switch (from) {
            case LOAD_TEST:
                // Closes the loading dialog that showLoadingWithTask opened in fetchTestInfo, and
                // shows the content that fetchTestInfo had hidden.
                AppUtils.dismissProgress();
                contentLayout.setVisibility(View.VISIBLE);
                if (result.toString().isEmpty()) {
                    AppUtils.showDialog(this, "Error", "An error occurred! Please try again.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    finish();
                                }
                            }, 1, 0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both SDK branches show the same error dialog.
                    if (jsonObject.getInt("success") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            AppUtils.showDialog(this, "Error", "An error occurred! Please try again.",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            finish();
                                        }
                                    }, 1, 0);
                        } else {
                            AppUtils.showDialog(this, "Error", "An error occurred! Please try again.",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            finish();
                                        }
                                    }, 1, 0);
                        }
                        return;
                    }
                    populateTestInfo(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks success, is reported together
                    // with the request form and the raw reply; the screen stays as it is.
                    AppUtils.reportCrashWithParams(this, AppUtils.ApiRequestType.LOAD_TEST, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GENERATE_NEW_TTAKEN:
                // Relies on testIntent having been built by startTest before this reply arrives.
                contentLayout.setVisibility(View.VISIBLE);
                AppUtils.dismissProgress();
                if (result.toString().isEmpty()) {
                    AppUtils.showDialog(this, "Error", "An error occurred! Please try again.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    finish();
                                }
                            }, 1, 0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The server message is HTML. Prefixing "" turns the Spanned result
                            // into a plain String, so the markup is removed and styling is lost.
                            // FROM_HTML_MODE_LEGACY is used on API 24 and above, and the
                            // one-argument form on older versions.
                            AppUtils.showSimpleDialog(this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            AppUtils.showSimpleDialog(this, "", "" + Html.fromHtml(jsonObject.getString("message")));
                        }
                        return;
                    }
                    String newTestTakenId = jsonObject.getString("test_taken_id");
                    this.testTakenId = newTestTakenId;
                    // Records the new test-taken id for this user and test before the test screen
                    // opens.
                    database.insertTtakenRecord(PrefsHelper.getString(this, "user_id"),
                            this.testId, newTestTakenId);
                    // Finishing after the launch takes this screen out of the back stack, so back
                    // from the test does not return here.
                    startActivity(testIntent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.reportCrashWithParams(this, AppUtils.ApiRequestType.GENERATE_NEW_TTAKEN, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Required keys are instruction, totalsections, total_time_in_sec, test_name, totalquestions,
     * test_taken_id, sections, allow_section_switch and test_images_link. If one is missing, a
     * JSONException is thrown and reported, and every view after that point is left unfilled. The
     * keys test_info and negative_marking are optional.
     */
    private void populateTestInfo(String result) {
        JSONObject detail = new JSONObject();
        try {
            testJson = new JSONObject(result);
            if (testJson.has("test_info")) {
                testInfoView.setText(testJson.getString("test_info"));
            } else {
                testInfoView.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                instructionView.setText(Html.fromHtml(testJson.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                instructionView.setText(Html.fromHtml(testJson.getString("instruction")));
            }
            switchInstructionView.setVisibility(
                    testJson.has("allow_section_switch") && testJson.getInt("allow_section_switch") == 0 ? View.VISIBLE : View.GONE);
            Integer.parseInt(testJson.getString("totalsections"));
            long totalTime = testJson.getLong("total_time_in_sec");
            // The seconds are passed to AppUtils as a string; its formatted text is shown in the
            // time view and also stored with the JSON.
            totalTimeText = AppUtils.formatSecondsAsHours("" + totalTime);
            testName = testJson.getString("test_name");
            totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
            long totalTimeInt = testJson.getLong("total_time_in_sec");
            testTakenId = testJson.getString("test_taken_id");
            // Store the test JSON locally the first time it is loaded for this user
            int isTestJsonExists = database.countRows("test_json", "test_id = " + quoted(testId) + " AND user_id = " + quoted(PrefsHelper.getString(this, "user_id")));
            if (isTestJsonExists == 0) {
                database.insertTestJson(PrefsHelper.getString(this, "user_id"), PrefsHelper.getString(this, "main_cat_id"), testId, result, getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), testName, totalQuestions, totalTimeText, testJson.getLong("total_time_in_sec"), 0, 0);
                // The test-taken id is saved alongside the JSON only on this first insert.
                database.insertTtakenRecord(PrefsHelper.getString(this, "user_id"), testId, testTakenId);
            }
            nameView.setText(testName);
            questionCountView.setText(String.valueOf(totalQuestions) + " questions");
            timeView.setText(totalTimeText);
            SectionItem sectionItem;
            JSONObject objectNew;
            JSONArray sections = testJson.getJSONArray("sections");
            ArrayList<SectionItem> itemsList = new ArrayList<>();
            // c is incremented before the name is built, so sections are numbered from 1; for
            // example, the first becomes "Sec 1: " followed by its name.
            int c = 0;
            while (c < sections.length()) {
                objectNew = sections.getJSONObject(c);
                sectionItem = new SectionItem();
                ++c;
                sectionItem.setName("Sec " + c + ": " + objectNew.getString("name"));
                sectionItem.setValue1(objectNew.getString("questions"));
                sectionItem.setValue2(objectNew.getString("section_marks"));
                // A section without negative_marking gets an empty value instead of throwing.
                sectionItem.setValue3(objectNew.has("negative_marking") ? objectNew.getString("negative_marking") : "");
                sectionItem.setTime(AppUtils.formatSecondsToHms("" + objectNew.getString("time_sec")));
                itemsList.add(sectionItem);
            }
            // The adapter receives the same allow_section_switch value that controls the note
            // above.
            SectionAdapter adapter = new SectionAdapter(this, itemsList, testJson.getInt("allow_section_switch"));
            sectionList.setAdapter(adapter);
            imagesLink = testJson.getString("test_images_link");
            if (!imagesLink.equalsIgnoreCase("")) {
                // The file name is the last path segment: a link ending in /imgs/set.zip gives
                // set.zip, which is stored at cacheDir followed by set.zip.
                String paths[] = imagesLink.split("/");
                final String fileName = paths[paths.length - 1];
                if (new File(cacheDir + fileName).exists()) {
                    // A zip that is already on disk is extracted on a background thread, with no
                    // progress dialog and no download.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor extractor = new ZipExtractor(cacheDir + fileName, cacheDir);
                            extractor.extract();
                        }
                    }).start();
                } else {
                    File file = new File(cacheDir + fileName);
                    if (!file.exists()) {
                        // Creates the zip's parent directory so the download has somewhere to
                        // write.
                        file.getParentFile().mkdirs();
                    }
                    // Checks external storage state, even though the zip goes under cacheDir.
                    checkStorage();
                    if (storageReadable && storageWritable) {
                        // Progress and status come back through onProgress and onStatus. The
                        // non-cancelable dialog stays up until progress reaches 100 or a status
                        // arrives.
                        FileDownloader downloader = new FileDownloader(this);
                        downloader.startDownload(imagesLink, file);
                        downloader.setProgressListener(this);
                        downloader.setStatusListener(this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMessage("Caching images");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } else {
                        AppUtils.showSimpleDialog(this, "", "Not enough memory to store files.");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.reportCrashWithParams(this, AppUtils.ApiRequestType.LOAD_TEST, requestParams, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a LOAD_TEST request for testId, with the category and user id from preferences, and
     * the reply arrives in onResult. A null or empty testId shows an error and finishes the
     * activity. When offline, the no-network layer is shown, and its Try Again button calls this
     * method again.
     */
    private void fetchTestInfo() {
        if (testId == null || testId.equalsIgnoreCase("")) {
            AppUtils.showDialogWithFlags(this, "", "An error occurred! Please try again.", 1, 0);
            finish();
            return;
        }
        AppUtils.logMessage(AppUtils.LogLevel.e, "TESTINFO ", "test_id " + testId);
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            String serviceUrl = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
            // A new form is built for each call and kept in requestParams for crash reports.
            requestParams = new FormBody.Builder();
            requestParams.add("test_id", testId);
            AppUtils.logMessage(AppUtils.LogLevel.e, "TESTINFO ", "test_id " + testId);
            requestParams.add("isChallenge", "false");
            requestParams.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestTask = new ServiceCallTask(this, serviceUrl + "test_json", requestParams,
                    AppUtils.ApiRequestType.LOAD_TEST, this);
            // The content stays hidden until onResult makes it visible again.
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            AppUtils.showLoadingWithTask(this, "", requestTask, false);
            requestTask.execute();
        } else {
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            errorTitleView.setText("Oops!");
            errorMessageView.setText("Please check your internet connection.");
            tryAgainView.setText("Try Again");
        }
    }

    /**
     * Builds testIntent with the test id, mock flag, lang, the language choice and the test-taken
     * id. It then sets test_started to 1 on the stored row, so the next visit to this screen
     * fetches the test from the server again, and finally opens TestPlatform.
     */
    private void startTest(boolean English_Flag) {
        // Disabling the button stops a second tap from starting the test twice.
        startButton.setClickable(false);
        startButton.setText("Please Wait..");
        testIntent = new Intent(this, TestPlatform.class);
        testIntent.putExtra("test_id", testId);
        AppUtils.logMessage(AppUtils.LogLevel.e, "TestInfo ", "Constant.TEST_ID2 " + testId);
        testIntent.putExtra("boolFlag", true);
        testIntent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        testIntent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        testIntent.putExtra("languageFlag", English_Flag);
        testIntent.putExtra("testattempted", "");
        testIntent.putExtra("ttakenId", testTakenId);
        // Mark the stored test as started
        ContentValues updateStarted = new ContentValues();
        updateStarted.put("test_started", 1);
        database.updateRecords("test_json", updateStarted, "user_id = " +
                quoted(PrefsHelper.getString(this, "user_id")) + " AND test_id = " + quoted(testId), null);
        startActivity(testIntent);
        finish();
    }

    /**
     * Wraps the value in single quotes and doubles any quotes inside it, so ab'c becomes 'ab''c'.
     * String.valueOf turns a null value into the literal 'null'.
     */
    private static String quoted(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * MOUNTED sets both flags, MOUNTED_READ_ONLY sets readable only, and any other state clears
     * both.
     */
    protected void checkStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageReadable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageReadable = storageWritable = false;
        }
    }

    @Override
    public void onStatus(int status) {
        runOnUiThread(status == 0 ?
                new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (!isFinishing()) {
                            AppUtils.showDialog(TestInfo.this, "",
                                    "Please check your internet connection.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            finish();
                                        }
                                    }, 1, 0);
                        }
                    }
                } :
                new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (!isFinishing()) {
                            AppUtils.showDialog(TestInfo.this, "",
                                    "Not enough memory to store files.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            finish();
                                        }
                                    }, 1, 0);
                        }
                    }
                });
    }

    @Override
    public void onProgress(int progress) {
        progressDialog.setProgress(progress);
        if (progress == 100) {
            progressDialog.dismiss();
            // A test without an image link has nothing to extract.
            if (imagesLink.equalsIgnoreCase("")) {
                return;
            }
            String paths[] = imagesLink.split("/");
            final String fileName = paths[paths.length - 1];
            if (new File(cacheDir + fileName).exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZipExtractor extractor = new ZipExtractor(cacheDir + fileName, cacheDir);
                        extractor.extract();
                    }
                }).start();
            }
        }
    }

}
