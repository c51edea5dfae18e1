package com.TalviMex.android.examprep.testplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.GeneralAnalysisRemedial;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.jsinterface.JsBridge;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.InternetCheckTask;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileZipper;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the footer and toolbar views, as the language toggle's check
 * listener, and as the callback of InternetCheckTask, which Next uses before advancing when
 * submitOnNext is set.
 */
public class TestViewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, InternetCheckTask.InternetCheckCallback {
    /**
     * Static so other classes can read it; set from the test JSON, or from the test_list table for
     * HTML file tests, and passed to the analysis screen by uploadReceiver.
     */
    public static String testName;
    /**
     * These static view references are reassigned in every onViewCreated. timerView, testNameView
     * and subtitleView come from the custom action bar view, which is only inflated for a test
     * being taken, so they stay unset otherwise; the others are found in the fragment layout.
     */
    public static CustomTextviews markQuestionView;
    public static CustomTextviews timerView;
    public static CustomTextviews testNameView;
    public static CustomTextviews scribblePadView;
    public static CustomTextviews optionMenuView;
    public static CustomTextviews subtitleView;
    /**
     * Seconds left on sectionTimer, rewritten on every tick and stored as time_left in resume_test
     * rows; setCountDownTimer seeds it from sectional_timing or from totalTimeSec.
     */
    public static Long timeLeftSeconds;
    /**
     * Static, so it is shared beyond this instance; setCountDownTimer replaces it, onPageFinished
     * starts it, and exit, upload, saveTestInfo and a failed connectivity check cancel it.
     */
    public static CountDownTimer sectionTimer;
    /**
     * Seconds spent per question, indexed like userAnswers; each timer tick adds one to the entry
     * at questionIndex.
     */
    public int[] questionTimeSpent;
    /**
     * Filled by decodeCorrectAnswers in section order, so index i matches question i of the
     * flattened test.
     */
    public String[] correctAnswers;
    /**
     * One entry per question in global order; the string "u" marks an unanswered question
     * throughout this class and in the stored rows.
     */
    public String[] userAnswers;
    public TextView passageButton;
    /**
     * The four answer boxes of the grid dialog, filled from gridValue1..4 when the current
     * question already has an answer.
     */
    public TextView gridInput1, gridInput2, gridInput3, gridInput4;
    /**
     * Counts down the recording time in scheduleRecordingStart; stopMediaAndTimers cancels it only
     * while recordingActive is true.
     */
    CountDownTimer audioCountdown;
    public TextView questionCounterView;
    ImageView recordingImage;
    ImageView fontButton;
    public TextView recordingInfoText;
    MediaRecorder mediaRecorder;
    /**
     * Marks per question, copied from the section's correct and incorrect values while the start
     * dialog builds per-question data.
     */
    protected double[] positiveMarks;
    private MediaPlayer mediaPlayer;
    protected double[] negativeMarks;
    private AudioPlaybackTask playbackTask;
    public EditText descriptiveAnswer;
    public EditText numeratorInput;
    public EditText denominatorInput;
    /**
     * correctMarks and incorrectMarks hold the values of whichever section loadSectionData read
     * last, like sectionQuestionCount and sectionQuestions; callers must load the right section
     * before reading them.
     */
    double incorrectMarks;
    Double correctMarks;
    public Chronometer answerChronometer;
    /**
     * The test's total time in seconds; on resume it is replaced by the stored time_to_resume_test
     * value, and in switchable mode it sets the timer's length.
     */
    protected long totalTimeSec;
    protected long sectionTimeSec;
    CountDownTimer recordingCountdown;
    /**
     * question_id value saveCurrentQuestionState uses to find the stored row to update.
     */
    protected long currentQuestionId;
    /**
     * Screen size in pixels and in dp, measured in onViewCreated; the width in dp is reduced by
     * 10.
     */
    private int screenHeightPx;
    public String submitTimestamp;
    private int screenWidthPx;
    String htmlFilePath;
    public String selectedGridValue;
    private int screenWidthDp;
    boolean sectionChangeHandled;
    public String gridAnswer;
    private int screenHeightDp;
    public String languageCode;
    RelativeLayout testRootLayout;
    public AlertDialog startDialog;
    public DatabaseHelper localDatabase;
    public AlertDialog submitDialog;
    /**
     * Display number of each question, 1 to totalQuestions, used for the counter text and the
     * passage dialog title.
     */
    int[] questionNumbers;
    public AlertDialog exitDialog;
    /**
     * 1-based section number of each question, filled alongside the marks arrays.
     */
    int[] sectionOfQuestion;
    public AlertDialog sectionDialog;
    public WebView webView;
    public Dialog paletteDialog;
    public WebView passageWebView;
    public String timerText;
    public String testId;
    public RelativeLayout fractionLayout;
    public Spinner sectionSpinner;
    /**
     * question_array of the section last read by loadSectionData.
     */
    JSONArray sectionQuestions;
    protected int sectionCount;
    public GridView paletteGrid;
    LinearLayout footerButtons;
    protected int totalQuestions;
    /**
     * Question count of the section last read by loadSectionData; questionsBefore and
     * buildQuestionPalette change it as a side effect.
     */
    protected int sectionQuestionCount;
    /**
     * Section whose question the page shows; with sectionQuestionIndex and questionIndex it is
     * mirrored into the resume_question row.
     */
    public int sectionIndex;
    protected int lastQuestionNumber;
    /**
     * In-section counter moved by Back and Next, set by the palette and setLastQuestionIndex, and
     * stored as ans_counter by recordNotVisited.
     */
    public int questionCounter;
    String userId;
    AlertDialog fontDialog;
    /**
     * Seconds left for the whole test while sections are timed one by one; onTick decrements it
     * and writes it to test_json.
     */
    protected long resumeTimeLeft;
    ToggleButton languageToggle;
    /**
     * total_time_in_sec from the JSON, kept unchanged so onTick can rebuild resumeTimeLeft when a
     * later section starts.
     */
    protected long originalTimeSec;
    public JSONObject testJson;
    /**
     * allow_section_switch from the JSON. Zero means each section has its own timer and the user
     * cannot switch sections; any other value runs one timer for the whole test.
     */
    public int sectionSwitchMode;
    public boolean[] markedQuestions;
    /**
     * ques_type of the current media question, set by AudioPlaybackTask's constructor;
     * saveCurrentAnswer and the Next button branch on it.
     */
    public int questionType;
    protected JSONArray sectionJson;
    /**
     * Stored test-wide remaining seconds as text; parsed into totalTimeSec when resume_test rows
     * exist.
     */
    String timeLeftFromDb;
    /**
     * time_sec of each section, in JSON order.
     */
    public Long[] sectionTimes;
    String[] questionIds;
    View secQuestionDetail;
    String[] questionTypes;
    public Button nextButton;
    View queQuestionDetail;
    String attemptedJson;
    /**
     * With sectionSwitchMode 0, a true value makes Next ask whether to return to the section's
     * first question or end the section.
     */
    public boolean sectionEndReached;
    public Button backButton;
    public TextView answerStatusView;
    public boolean bridgeFlag;
    JSONObject resumeJson;
    public TextView answerGridView;
    Iterator<String> resumeKeys;
    public TextView sectionNameView;
    protected int totalMarks;
    ProgressBar loadingBar;
    /**
     * Result per question while viewing a finished attempt: 0 shows the unattempted icon, 1 the
     * check and 2 the wrong icon in the palette.
     */
    public int[] answerResults;
    Context appContext;
    /**
     * Seconds for the current question copied on each tick, written by saveCurrentQuestionState
     * and then reset to zero.
     */
    int pendingQuestionTime = 0;
    /**
     * 0-based position in the whole test; moveToSection and the palette set it to
     * questionsBefore(sectionIndex) + sectionQuestionIndex.
     */
    public int questionIndex = 0;
    public int sectionQuestionIndex = 0;
    public int loadedFlag = 0;
    /**
     * Raised by moveToSection and showQuestionPalette; Back or Next then slide the footer down and
     * reset it to zero.
     */
    int navigationCount = 0;
    protected boolean isHtmlTest = false;
    protected boolean isResumableTest = false;
    protected boolean databaseReady = true;
    protected boolean languageHindi = false;
    /**
     * Grid answer digits shown again when the grid dialog reopens for an answered question.
     */
    public String gridValue1 = "";
    public String gridValue2 = "";
    public String gridValue3 = "";
    public String gridValue4 = "";
    /**
     * True while Reset clears the grid columns, so the check listener ignores the clearCheck
     * callbacks.
     */
    boolean gridResetting = false;
    /**
     * True until the first timer tick of this instance has seeded the resume_test and
     * resume_question rows.
     */
    boolean firstTimerTick = true;
    // Set when a failed connectivity check cancels sectionTimer, so a later successful check restarts it.
    boolean sectionTimerCancelled = false;
    AnimationDrawable recordingAnimation = null;
    String audioPath = "";
    /**
     * Counts ticks after the first, so the delayed position restore in onTick runs only once.
     */
    int tickCount = 0;
    /**
     * Saved answers joined with '|', handed to the page in onPageFinished.
     */
    String answersCsv = "";
    String ttakenId = "";
    /**
     * True from the start of a recording countdown until it finishes or is stopped.
     */
    boolean recordingActive = false;
    /**
     * Set once a MediaRecorder has started; together with the category check it makes submission
     * zip and upload the recordings before scoring.
     */
    public boolean recordedAudio = false;
    /**
     * When true, Next runs a connectivity check and the page's next() is called from
     * onCheckComplete instead.
     */
    public boolean submitOnNext = false;
    ArrayList<String> sectionNames = new ArrayList<>();
    /**
     * Section selected in the section spinner; setCountDownTimer and onTick read and write
     * sectional_timing rows by this number.
     */
    public int currentSection = 0;
    /**
     * Palette counters, recomputed by buildQuestionPalette for one section at a time.
     */
    private int answeredCount = 0;
    private int notAnsweredCount = 0;
    private int markedCount = 0;
    private int markedAnsweredCount = 0;
    private int notVisitedCount = 0;
    public boolean questionMoved = false;
    private boolean paletteSelectionChanged = false;
    /**
     * When true, recordNotVisited tells the user which section is being entered; cleared before
     * section changes made by code.
     */
    public boolean showSwitchAlert = true;
    /**
     * An extra second onTick subtracts from resumeTimeLeft once; set for a fresh start and
     * whenever a section ends.
     */
    public int sectionTimeFlag = 0;
    /**
     * Set once the time of earlier sections has been deducted for the current section, or on
     * resume, where the stored total already accounts for it.
     */
    public boolean resumeSectionTimeSet = false;
    /**
     * On resume, stops setCountDownTimer from starting the timer itself; onPageFinished starts it
     * and clears the flag.
     */
    public boolean resumeHandled = false;
    /**
     * True on resume until the first moveToSection puts the restored in-section position back.
     */
    public boolean resumeQuestionPending = false;
    public int resumeInSection = 0;

    // Opens the analysis screen once the submitted test has been uploaded
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        // Registered in onResume and removed in onPause, so an upload finishing while the fragment
        // is paused opens nothing here.
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "broadcast received", "TVFND received....");

            // The action is compared so only the TEST_UPLOADED broadcast leads to the analysis
            // screen.
            if (intent.getAction() != null && intent.getAction().equals("TEST_UPLOADED")) {
                Intent intent1;

                // Test ids containing "gen" open the remedial analysis screen; all others open the
                // general one.
                if (testId.contains("gen")) {
                    intent1 = new Intent(getActivity(), GeneralAnalysisRemedial.class);
                } else {
                    intent1 = new Intent(getActivity(), GeneralAnalysis.class);
                }

                intent1.putExtra("test_id", testId);
                intent1.putExtra("test_name", testName);
                // Today's date as month abbreviation, two-digit day and year, in the device's
                // default locale.
                intent1.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                // ttakenId comes from the hosting activity's launch extras.
                intent1.putExtra("ttakenId", getActivity().getIntent().getExtras().getString("ttakenId"));
                intent1.putExtra("no_entry_in_database", false);
                intent1.putExtra("boolFlag", false);
                // Sectional analysis is requested only for tests with more than one section.
                if (sectionCount > 1) {
                    intent1.putExtra("show_sectional_analysis", true);
                } else {
                    intent1.putExtra("show_sectional_analysis", false);
                }

                intent1.putExtra("lang", getArguments().getInt("lang"));
                intent1.putExtra("main_cat_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
                intent1.putExtra("main_cat_name", PrefsHelper.getString(getActivity(), "main_cat_name"));

                // CLEAR_TOP removes activities above an existing instance of the analysis screen
                // in the back stack, and this activity is finished right after.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent1);
                // The progress shown during submission is dismissed here, after the next screen is
                // launched.
                AppUtils.dismissProgress();
                getActivity().finish();
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * inputs arrive through getArguments().
     */
    public TestViewFragment() {
        AppUtils.getSdkVersion();
    }

    /**
     * Creates sectionTimer for the current section (sectionSwitchMode 0) or for the whole test. In
     * section mode the length is read from the sectional_timing row of currentSection, so those
     * rows must already exist, as onViewCreated seeds them; Long.parseLong throws if the value is
     * missing. The timer is started here only when moving to a later section while resumeHandled
     * is false; the first start happens in onPageFinished.
     */
    private void setCountDownTimer() {
        if (sectionSwitchMode == 0) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "in", "setCountDownTimer sec=" + currentSection);
            timeLeftSeconds = Long.parseLong(localDatabase.getFirstValue("sectional_timing", "time_to_resume_test",
                    "test_id = '" + testId + "' AND user_id = '" + userId + "' AND section_no = '" + currentSection + "'"));
            AppUtils.logMessage(AppUtils.LogLevel.e, "in", "setCountDownTimer sec=" + currentSection + " timeLeftStore=" + timeLeftSeconds);
        } else {
            timeLeftSeconds = totalTimeSec;
        }

        // Length in milliseconds with one-second ticks: 900 seconds left gives 900000 ms and about
        // 900 onTick calls.
        sectionTimer = new CountDownTimer(1000L * timeLeftSeconds, 1000L) {
            // Section or test time is over; onSectionTimeUp moves on or submits, and any exception
            // it throws is logged instead of escaping the timer callback.
            @Override
            public void onFinish() {
                try {
                    onSectionTimeUp(true);
                } catch (Exception ex) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "exception ", "TestView " + ex.toString());
                }
            }

            // Each tick charges one second to the current question, updates the page and the title
            // timer, then persists the remaining time so a killed process can resume from the last
            // saved second.
            @Override
            public void onTick(long millisUntilFinished) {

                // Guards the increment when questionIndex has run past the last question.
                if (questionIndex < totalQuestions) {
                    questionTimeSpent[questionIndex] += 1;
                }

                // Lets the page run its own per-second work through timeTicked().
                webView.loadUrl("javascript:timeTicked()");

                pendingQuestionTime = questionTimeSpent[questionIndex];

                timerText = AppUtils.formatMillisDuration(millisUntilFinished);
                timerView.setText(timerText);
                // Whole seconds left on this timer: 125999 ms becomes 125.
                timeLeftSeconds = millisUntilFinished / 1000L;
                AppUtils.logMessage(AppUtils.LogLevel.e, "in", "onTick sec=" + currentSection);

                ContentValues localValuesSection = new ContentValues();

                // In section mode two values are kept: the test-wide total in test_json and this
                // section's remainder in sectional_timing.
                if (sectionSwitchMode == 0) {

                    Long st = 0L;
                    // On the first tick of a resumed later section, deduct the time of the earlier sections
                    if (currentSection > 0 && !resumeSectionTimeSet) {
                        resumeSectionTimeSet = true;
                        resumeTimeLeft = originalTimeSec;
                        // Adds the full time of every earlier section: with currentSection 2 and
                        // sectionTimes 600 and 900, st becomes 1500.
                        for (int i = 0; i < currentSection; i++) {
                            st = st + sectionTimes[i];
                        }
                    }

                    AppUtils.logMessage(AppUtils.LogLevel.e, "onTick", "st=" + st + " Quesposition=" +
                            currentSection + " isResumeSecTime=" + resumeSectionTimeSet + " oneSec=" + sectionTimeFlag);
                    // Takes one second plus any earlier-section time and the one-off
                    // sectionTimeFlag second, and stays at 0 once it reaches 0. Example:
                    // resumeTimeLeft reset to originalTimeSec 3600, st 1500 and sectionTimeFlag 1
                    // give 3600 - 1 - 1500 - 1 = 2098; later ticks subtract only 1.
                    resumeTimeLeft = resumeTimeLeft > 0L ? resumeTimeLeft - 1L - st - sectionTimeFlag : 0L;
                    // The extra second is taken only once per start or section change.
                    sectionTimeFlag = 0;

                    AppUtils.logMessage(AppUtils.LogLevel.e, "in", "onTick time=" + resumeTimeLeft);

                    localValuesSection.put("time_to_resume_test", resumeTimeLeft);

                    ContentValues localValues1 = new ContentValues();

                    localValues1.put("time_to_resume_test", timeLeftSeconds);

                    // The section's own remainder is stored so re-entering after a restart resumes
                    // this section with the same time.
                    localDatabase.updateRecords("sectional_timing", localValues1, "test_id = '" + testId + "' AND user_id ='" + userId + "' AND section_no = '" + currentSection + "'", null);

                } else {
                    localValuesSection.put("time_to_resume_test", timeLeftSeconds);
                }

                // Runs in both modes; in switchable mode this is the only remaining-time record.
                localDatabase.updateRecords("test_json", localValuesSection, "test_id = '" + testId + "' AND user_id ='" + userId + "'", null);

                // On the first tick resume_test gets one row per question (saveResumeState inserts
                // them when none exist) and resume_question gets a row with all counters at zero.
                // On the next tick tickCount reaches 1 and the position is read back from
                // resume_question; tickCount keeps rising afterwards, so that branch never runs
                // again for this instance.
                if (firstTimerTick) {

                    saveResumeState("u", false, "", 0);

                    AppUtils.logMessage(AppUtils.LogLevel.e, "in", "onTick");
                    ContentValues resumeValues = new ContentValues();

                    resumeValues.put("user_id", PrefsHelper.getString(appContext, "user_id"));
                    resumeValues.put("test_id", testId);
                    resumeValues.put("ans_counter", 0);
                    resumeValues.put("section_counter", 0);
                    resumeValues.put("insection_counter", 0);
                    // moveToSection and the palette later update this row; the delayed restore
                    // below reads it.
                    localDatabase.insertRow("resume_question", resumeValues);
                    firstTimerTick = false;

                } else if (++tickCount == 1) {

                    for (int i = 0; i < userAnswers.length; i++) {
                        String userAnswer = userAnswers[i];
                    }

                    // Restore the saved question position once the page has settled
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Integer.valueOf throws if the resume_question row is absent, which
                            // ends this runnable before the page is told anything.
                            int questionFlag = Integer.valueOf(localDatabase.getFirstValue("resume_question", "ans_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
                            int sectionFlag = Integer.valueOf(localDatabase.getFirstValue("resume_question", "section_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
                            int inSectionFlag = Integer.valueOf(localDatabase.getFirstValue("resume_question", "insection_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'"));
                            questionIndex = questionFlag;
                            sectionIndex = sectionFlag;
                            sectionQuestionIndex = inSectionFlag;

                            // Back is enabled only when the restored index is 2 or more.
                            if (questionFlag > 1) {
                                backButton.setEnabled(true);
                            }

                            // Shows text such as "12 of 50" from the 1-based numbers.
                            questionCounterView.setText(questionNumbers[questionIndex] + " of " + lastQuestionNumber);

                            // Order matters: the page gets the section, then the full resume
                            // position, then is asked to show the question, then to apply the
                            // language.
                            webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");
                            webView.loadUrl("javascript:resumeTest(" + questionIndex + "," + sectionIndex + "," + sectionQuestionIndex + ")");

                            webView.loadUrl("javascript:questionView(" + sectionIndex + ", " + sectionQuestionIndex + ")");
                            webView.loadUrl("javascript:toggleLanguage(" + languageHindi + ")");

                            AppUtils.logMessage(AppUtils.LogLevel.e, "resume test case ", "ansCounter " + questionIndex + " sectionCounter " + sectionIndex + " inSectionCounter " + sectionQuestionIndex);
                        }
                    }, 200L);
                }
            }
        };

        AppUtils.logMessage(AppUtils.LogLevel.e, "Timer", "outer sectionCounter=" + sectionIndex);
        // Starting here covers the move into a later section after onSectionTimeUp; for section 0
        // and on resume the page-load callback starts the timer.
        if (!resumeHandled && sectionSwitchMode == 0 && currentSection > 0) {
            sectionTimer.start();
        }
    }

    /**
     * Shows a radio dialog for the WebView text size and stores the choice under selected_font.
     * fontDialog is shared with showInstructionsDialog, so any dialog already held there is
     * dismissed first.
     */
    private void showFontDialog() {
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.show_font_dialog, null);
        CustomTextviews crossIcon = (CustomTextviews) view.findViewById(R.id.cross_icon);
        crossIcon.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.font_group);
        RadioButton verySmall = (RadioButton) view.findViewById(R.id.very_small);
        RadioButton small = (RadioButton) view.findViewById(R.id.small);
        RadioButton normal = (RadioButton) view.findViewById(R.id.normal);
        RadioButton large = (RadioButton) view.findViewById(R.id.large);
        // Font preference: 0 normal, 1 small, 2 very small, 3 large
        int font = PrefsHelper.getInt(appContext, "selected_font");
        // Any stored value outside 0..3 shows Small checked, though applyFontSize leaves the
        // WebView unchanged for such values.
        if (font == 2) {
            verySmall.setChecked(true);
        } else if (font == 1) {
            small.setChecked(true);
        } else if (font == 0) {
            normal.setChecked(true);
        } else if (font == 3) {
            large.setChecked(true);
        } else {
            small.setChecked(true);
        }
        builder.setView(view);
        fontDialog = builder.create();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontDialog.dismiss();
            }
        });

        // Maps the checked button back to its stored number, applies it at once and closes; an id
        // outside the four choices returns without saving.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int selectedFont;
                switch (checkedId) {
                    case R.id.large:
                        selectedFont = 3;
                        break;
                    case R.id.normal:
                        selectedFont = 0;
                        break;
                    case R.id.small:
                        selectedFont = 1;
                        break;
                    case R.id.very_small:
                        selectedFont = 2;
                        break;
                    default:
                        return;
                }
                PrefsHelper.putInt(appContext, "selected_font", selectedFont);
                applyFontSize();
                fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }

    /**
     * Builds one palette cell per question of a section and recounts the palette totals.
     * loadSectionData and questionsBefore set sectionQuestionCount for sectionNo; the not-visited
     * rows are looked up with sectionIndex, which showQuestionPalette sets to the same section
     * before calling. Exceptions inside the loop are printed and the cells built so far are
     * returned.
     */
    private ArrayList<QuestionItem> buildQuestionPalette(int sectionNo) {

        // Counters start from zero and are rebuilt from the answers, marks and not-visited rows.
        markedAnsweredCount = 0;
        markedCount = 0;
        answeredCount = 0;
        notAnsweredCount = 0;

        ArrayList<QuestionItem> list = new ArrayList<>();

        loadSectionData(sectionNo);

        String[] title = new String[sectionQuestionCount];
        Integer[] notVisitedArray = new Integer[sectionQuestionCount];

        // Offset of the section in the flat arrays: for sections of 10 and 15 questions, section 1
        // starts at index 10.
        int questionNo = questionsBefore(sectionNo);
        int quesCount = questionsBefore(sectionNo);

        try {
            // Each row stores an in-section position, compared with the cell index i in the loop
            // below.
            notVisitedArray = localDatabase.queryIntegers(false, "question_not_visited", "ans_counter", "test_id = '" + testId + "' AND user_id = '" + userId + "' AND section_no = '" + sectionIndex + "'", "id");

            AppUtils.logMessage(AppUtils.LogLevel.e, "values ", "not_visited_array" + notVisitedArray.length);

            notVisitedCount = notVisitedArray.length;
        } catch (Exception ex) {
            // If the query fails the count falls back to 1.
            notVisitedCount = 1;
        }

        try {
            for (int i = 0; i < sectionQuestionCount; i++) {

                QuestionItem item = new QuestionItem();

                // A test being taken shows answered, visited and marked states; a finished attempt
                // shows check, wrong or unattempted from answerResults.
                if (isResumableTest) {
                    int index = quesCount + i;
                    if (userAnswers[index].equalsIgnoreCase("u")) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else {
                        item.setStatus("<img src=\"attempted\">");
                        item.setPosition(1);
                        answeredCount++;
                    }

                    // A cell counts as visited but unanswered when its position has a not-visited
                    // row, its answer is still "u" and it is not marked.
                    for (int j = 0; notVisitedArray != null && j < notVisitedArray.length; j++) {
                        AppUtils.LogLevel temp = AppUtils.LogLevel.e;
                        AppUtils.logMessage(temp, "GetQuestionInfo ", "i == not_visited_array[j] " + i + " == " + notVisitedArray[j]);

                        if (i == notVisitedArray[j].intValue() && userAnswers[index].equalsIgnoreCase("u") && !markedQuestions[index]) {
                            AppUtils.logMessage(temp, "GetQuestionInfo ", "setSelectionBool " + paletteSelectionChanged);

                            item.setWrong(1);
                            item.setIndex(i);
                            notAnsweredCount++;
                        }
                    }

                    // Marked and unanswered gets the flag icon and counts under markedCount.
                    if (markedQuestions[index] && userAnswers[index].equalsIgnoreCase("u")) {
                        item.setIconResId(R.drawable.flag);
                        item.setReviewed(1);
                        markedCount++;
                    } else {
                        item.setReviewed(0);
                        item.setIconResId(0);
                    }

                    // Answered and marked moves the question from answeredCount to
                    // markedAnsweredCount: 5 answered with 2 of them marked gives 3 and 2.
                    if (!userAnswers[index].equalsIgnoreCase("u") && markedQuestions[index]) {
                        markedAnsweredCount++;
                        answeredCount--;
                        item.setFlagged(1);
                    } else {
                        item.setFlagged(0);
                    }

                } else {
                    int index = quesCount + i;
                    if (answerResults[index] == 0) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else if (answerResults[index] == 1) {
                        item.setStatus("<img src=\"check\">");
                    } else if (answerResults[index] == 2) {
                        item.setStatus("<img src=\"wrong\">");
                    }

                    if (markedQuestions[index]) {
                        item.setIconResId(R.drawable.flag);
                    } else {
                        item.setIconResId(0);
                    }
                }

                // Titles continue the test-wide numbering: after sections of 20 and 15, section
                // 2's first cell is "Question 36".
                questionNo++;
                list.add(item);
                title[i] = "Question " + questionNo;
                item.setTitle(title[i]);
            }
            AppUtils.logMessage(AppUtils.LogLevel.e, "no_answered ", notAnsweredCount + " totalQuestionsInSection" + sectionQuestionCount + " not_visited_count " + notVisitedCount + " answered " + answeredCount);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called only for its side effect: questionsBefore loads every section from the last down
        // to sectionNo, so sectionNo's fields are loaded again when the list is returned.
        questionsBefore(sectionNo);
        return list;
    }

    /**
     * Lists each section with how many of its questions have an answer other than "u", for the
     * section selection dialog. The first loop stops at the first exception, which the empty catch
     * absorbs, so any section not reached keeps a count of zero.
     */
    private ArrayList<QuestionItem> buildSectionSummary() {
        ArrayList<QuestionItem> list = new ArrayList<>();

        String[] sectionName = new String[sectionCount];
        int[] answeredQuestCount = new int[sectionCount];

        try {
            for (int s = 0; s < userAnswers.length; s++) {
                sectionName[s] = String.valueOf(sectionNames.get(s));
                loadSectionData(s);
                // Range of the section in the flat answer array runs from questionsBefore(s) up
                // to, but not including, that plus the section's count: indices 10 to 24 for a
                // 15-question section after 10 questions.
                int totalQuestionsInSection = questionsBefore(s) + sectionQuestionCount;

                int k = questionsBefore(s);
                int index = k;
                for (; k < totalQuestionsInSection; k++) {
                    if (userAnswers[index].equalsIgnoreCase("u")) {
                        answeredQuestCount[s] += 0;
                    } else {
                        answeredQuestCount[s]++;
                    }
                    index++;
                }
            }
        } catch (Exception e) {
        }

        for (int s = 0; s < sectionCount; s++) {
            QuestionItem item = new QuestionItem();

            item.setTitle("<b>" + sectionName[s] + "</b>");
            int totquestions = 0;
            try {
                JSONObject sectionJSONobj = sectionJson.getJSONObject(s);
                // The total comes from the section's own questions value while sectionIndex is a
                // valid section.
                totquestions = sectionIndex < sectionCount ? sectionJSONobj.getInt("questions") : sectionQuestionCount;
            } catch (Exception e) {
            }

            // Rendered as HTML text, for example "Attempted 7/15".
            item.setStatus("<font color=\"#00b5d9;\">Attempted " + String.valueOf(answeredQuestCount[s]) + "/" + String.valueOf(totquestions) + "</font>");

            list.add(item);
        }

        return list;
    }

    /**
     * Closes the dialog held in fontDialog if it is showing and always clears the field, so the
     * next show builds a fresh dialog; failures while dismissing are only printed.
     */
    private void dismissFontDialog() {
        try {
            if (fontDialog != null && fontDialog.isShowing()) {
                fontDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fontDialog = null;
        }
    }

    /**
     * Same pattern for the palette dialog, used when a section's time ends.
     */
    private void dismissPaletteDialog() {
        try {
            if (paletteDialog != null && paletteDialog.isShowing()) {
                paletteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            paletteDialog = null;
        }
    }

    /**
     * Same pattern for the exit dialog.
     */
    private void dismissExitDialog() {
        try {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exitDialog = null;
        }
    }

    /**
     * Shows the test's instructions, total time and per-section table. It reuses the fontDialog
     * field, and it also overwrites sectionCount and totalQuestions from the given JSON, so the
     * JSON passed in must be the running test's; the About menu passes testJson.
     */
    private void showInstructionsDialog(JSONObject instructionJson) {
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.instruction_dialog_layout, null);
        TextView crossIcon = (CustomTextviews) view.findViewById(R.id.cross_icon);
        crossIcon.setTypeface(AppUtils.loadTypeface(getActivity(), AppUtils.FontType.ICON_FONT));
        TextView nameTest = (TextView) view.findViewById(R.id.nametest);
        TextView totalTime = (TextView) view.findViewById(R.id.timetotal);
        AppUtils.setTypefaceForView(getActivity(), nameTest, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(getActivity(), totalTime, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        ListView sectionList = (ListView) view.findViewById(R.id.section_list);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.test_info_footer, null);
        footerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        Button startBtn = (Button) footerView.findViewById(R.id.startbtn);
        TextView switch_alert = (TextView) footerView.findViewById(R.id.tv_switchInst);
        // The no-switch notice is shown only when sections are timed separately.
        switch_alert.setVisibility(sectionSwitchMode == 0 ? View.VISIBLE : View.GONE);
        // The footer's Start button is hidden because the test is already running.
        startBtn.setVisibility(View.GONE);
        TextView markingScheme = (TextView) footerView.findViewById(R.id.markingScheme1);
        // Added as a non-selectable footer so the instructions scroll below the section rows.
        sectionList.addFooterView(footerView, null, false);

        JSONObject instructionObject = new JSONObject();
        instructionObject = instructionJson;
        try {
            // Html.FROM_HTML_MODE_LEGACY exists from API 24; older devices use the one-argument
            // overload.
            markingScheme.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(instructionObject.getString("instruction"), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(instructionObject.getString("instruction")));

            sectionCount = Integer.parseInt(instructionObject.getString("totalsections"));
            String time = AppUtils.formatSecondsAsHours("" + instructionObject.getLong("total_time_in_sec"));
            String testName = instructionObject.getString("test_name");
            totalQuestions = Integer.parseInt(instructionObject.getString("totalquestions"));

            nameTest.setText(testName);
            totalTime.setText(time);

            JSONArray sectionArray = instructionObject.getJSONArray("sections");
            ArrayList<SectionItem> list = new ArrayList<>();
            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionObject = sectionArray.getJSONObject(i);
                SectionItem item = new SectionItem();
                item.setName("Sec " + (i + 1) + ": " + sectionObject.getString("name"));
                item.setValue1(sectionObject.getString("questions"));
                item.setValue2(sectionObject.getString("section_marks"));
                // negative_marking is optional; sections without it show an empty value.
                item.setValue3(sectionObject.has("negative_marking") ? sectionObject.getString("negative_marking") : "");
                item.setTime(AppUtils.formatSecondsToHms("" + sectionObject.getString("time_sec")));
                list.add(item);
            }

            SectionAdapter adapter = new SectionAdapter(getActivity(), list, sectionSwitchMode);
            sectionList.setAdapter(adapter);
            sectionList.setAdapter(adapter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        builder.setView(view);
        fontDialog = builder.create();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontDialog.dismiss();
            }
        });
        fontDialog.show();
    }

    /**
     * Applies the stored size to the WebView: 0 is 100% text zoom, 1 is 75%, 2 is 50% and 3 is
     * 150%, each with a matching default font size from dimens; any other value changes nothing.
     */
    void applyFontSize() {
        int font = PrefsHelper.getInt(appContext, "selected_font");
        switch (font) {
            case 2:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
                webView.getSettings().setTextZoom(50);
                break;
            case 1:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
                webView.getSettings().setTextZoom(75);
                break;
            case 0:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
                webView.getSettings().setTextZoom(100);
                break;
            case 3:
                webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
                webView.getSettings().setTextZoom(150);
                break;
        }
    }

    /**
     * Turns the WebView's vertical scrollbar on; failures are logged, not thrown.
     */
    public void enableVerticalScroll() {
        try {
            webView.setVerticalScrollBarEnabled(true);
        } catch (Exception ex) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "setupTouchListeners ", "Exception " + ex.toString());
        }
    }

    // Number of questions that come before the given section
    public int questionsBefore(int sIndex) {
        // Starts from the test total and subtracts each section's count from the last down to
        // sIndex. Sections of 10, 15 and 20 (45 total) give questionsBefore(1) = 45 - 20 - 15 =
        // 10. It relies on totalquestions equalling the sum of the sections, and leaves sIndex's
        // section loaded as a side effect.
        int currentIndex = totalQuestions;
        for (int s = sectionCount - 1; s >= sIndex; s--) {
            loadSectionData(s);
            currentIndex -= sectionQuestionCount;
        }
        return currentIndex;
    }

    /**
     * Streams an audio solution. The new MediaPlayer must be assigned before AudioPlaybackTask is
     * constructed, because the task captures mediaPlayer in a field at construction. Offline, a
     * message is shown and the player is left unprepared; any exception, such as bad JSON, is
     * swallowed.
     */
    public void playAudioSolution(String audioQuestion1) {
        try {
            stopMediaAndTimers();
            JSONObject audioQuestion = new JSONObject(audioQuestion1);
            ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
            String audio = rewriteUrls("http://examprep.example/onlinetest/" + audioQuestion.getString("folder_name") + "/" + audioQuestion.getString("audio_sol"));
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (ConnectivityChecker.getInstance(appContext).isNetworkAvailable()) {
                playbackTask = new AudioPlaybackTask(audioQuestion);
                playbackTask.execute(audio);
            } else {
                AppUtils.showSuccessSnackbar(testRootLayout, "To attempt PTE tests good internet connection is required.");
            }
        } catch (Exception ex) {
        }
    }

    // Enables the answer box for ten minutes, then moves to the next question
    public void startTenMinuteChronometer(final String questionObject) {
        // Parsing the argument only checks that it is valid JSON; a JSONException skips the whole
        // setup.
        try {
            new JSONObject(questionObject);

            // After one second the answer box is enabled and the chronometer starts from the
            // current elapsed time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            descriptiveAnswer.setEnabled(true);
                            descriptiveAnswer.setFocusable(true);
                            descriptiveAnswer.setFocusableInTouchMode(true);
                            answerChronometer.setVisibility(View.VISIBLE);
                            answerChronometer.setBase(SystemClock.elapsedRealtime());
                            answerChronometer.start();
                        }
                    });
                }
            }, 1000L);

            answerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // 600000 ms is 10 minutes; at that point the box is locked and Next is pressed
                    // from code, which goes through onClick.
                    if ((SystemClock.elapsedRealtime() - chronometer.getBase()) >= 600000L) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                descriptiveAnswer.setEnabled(false);
                                answerChronometer.stop();
                                answerChronometer.setVisibility(View.GONE);
                                nextButton.performClick();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enables the answer box for twenty minutes, then moves to the next question
    public void startTwentyMinuteChronometer(final String questionObject) {
        // Same flow as startTenMinuteChronometer with a longer limit.
        try {
            new JSONObject(questionObject);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            descriptiveAnswer.setEnabled(true);
                            descriptiveAnswer.setFocusable(true);
                            descriptiveAnswer.setFocusableInTouchMode(true);
                            answerChronometer.setVisibility(View.VISIBLE);
                            answerChronometer.setBase(SystemClock.elapsedRealtime());
                            answerChronometer.start();
                        }
                    });
                }
            }, 1000L);

            answerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // 1200000 ms is 20 minutes.
                    if ((SystemClock.elapsedRealtime() - chronometer.getBase()) >= 1200000L) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                descriptiveAnswer.setEnabled(false);
                                answerChronometer.stop();
                                answerChronometer.setVisibility(View.GONE);
                                nextButton.performClick();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home and Save & Exit both go through the activity's back handling; Evaluate stores the
     * current typed answer and opens the submit dialog; the scribble pad is drawn by the
     * TestPlatform activity, so the host must be that class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;
            case R.id.about:
                showInstructionsDialog(testJson);
                break;
            case R.id.evaluate_test:
                saveCurrentAnswer();
                break;
            case R.id.mark_question:
                toggleMarkQuestion();
                break;
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).setupViews();
                break;
            default:
                // Menu items without an id handled above are matched by the title "Exit", ignoring
                // case.
                if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
                    getActivity().onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters uploadReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException, which the catch absorbs.
     */
    @Override
    public void onPause() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Pause ", "called");
        super.onPause();
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(uploadReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registers uploadReceiver for TEST_UPLOADED for as long as the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().registerReceiver(uploadReceiver, new IntentFilter("TEST_UPLOADED"));
        }
    }

    /**
     * Moves the footer up by five of its own heights over 200 ms, then pins it to the top of the
     * parent with new layout params. fillAfter holds the moved position until clearAnimation,
     * which runs right before the params change.
     */
    public void slideFooterUp() {
        Animation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -5.0F);
        animate.setDuration(200L);
        animate.setFillAfter(true);
        animate.setFillEnabled(true);
        footerButtons.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                footerButtons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerButtons.getWidth(), footerButtons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerButtons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Stops playback, recording and their countdowns when the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logMessage(AppUtils.LogLevel.e, "Stop ", "called");
        stopMediaAndTimers();
        CountDownTimer timer = recordingCountdown;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reverse of slideFooterUp: down by 5.2 heights, then pinned to the parent's bottom.
     */
    public void slideFooterDown() {
        Animation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 5.2F);
        animate.setDuration(200L);
        animate.setFillAfter(true);
        animate.setFillEnabled(true);
        footerButtons.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                footerButtons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerButtons.getWidth(), footerButtons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerButtons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Builds the whole test screen. Steps run in this order: measure the screen, bind views,
     * restore the saved section position, configure the WebView and its bridge, then either load
     * an HTML file test and return, or read the test JSON, seed timing rows, allocate the
     * per-question arrays and show the start dialog (test being taken) or load a finished
     * attempt's answers. The per-question arrays exist only after totalQuestions is known, so
     * nothing before that point may touch them.
     */
    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeightPx = displayMetrics.heightPixels;
        screenWidthPx = displayMetrics.widthPixels;
        DisplayMetrics m = getResources().getDisplayMetrics();
        float screenWidth = screenWidthPx;
        float density = m.density;
        // dp = px / density: 1080 px at density 3.0 gives 360 dp, then 350 after subtracting 10.
        screenWidthDp = (int) (screenWidth / density);
        screenWidthDp = screenWidthDp - 10;
        screenHeightDp = (int) (screenHeightPx / density);

        testRootLayout = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        testRootLayout.setKeepScreenOn(true);
        nextButton = (Button) view.findViewById(R.id.next);
        backButton = (Button) view.findViewById(R.id.back);
        secQuestionDetail = view.findViewById(R.id.secquestiondetail);
        queQuestionDetail = view.findViewById(R.id.quequestiondetail);
        optionMenuView = (CustomTextviews) view.findViewById(R.id.optionmenu);
        questionCounterView = (TextView) view.findViewById(R.id.Question);
        fontButton = (ImageView) view.findViewById(R.id.font);
        RelativeLayout pauseLayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_web_testhistory);
        webView = (WebView) view.findViewById(R.id.passWeb);

        answerGridView = (TextView) view.findViewById(R.id.txtanswergrid);

        AppUtils.setTypefaceForView(appContext, answerGridView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        answerGridView.setOnClickListener(this);

        answerChronometer = (Chronometer) view.findViewById(R.id.timer);

        recordingImage = (ImageView) view.findViewById(R.id.recording_image);

        // The background must be an animation-list drawable, since it is cast to AnimationDrawable
        // right after.
        recordingImage.setBackgroundResource(R.drawable.microphone_anim);

        recordingAnimation = (AnimationDrawable) recordingImage.getBackground();

        recordingImage.setVisibility(View.GONE);

        recordingInfoText = (TextView) view.findViewById(R.id.info_txt);
        testId = getArguments().getString("test_id");
        userId = PrefsHelper.getString(appContext, "user_id");
        // Count of saved answer rows; non-zero means this launch resumes an earlier attempt. Final
        // so the page-load callback below can read it.
        final int isResumed = localDatabase.countRows("resume_test", "test_id like '" + testId + "' AND user_id = '" + userId + "'");

        try {
            // Restores the section and in-section position from resume_question; a missing row
            // (null) gives 0, and an unparsable value leaves the defaults.
            String section = localDatabase.getFirstValue("resume_question", "section_counter", "user_id= '" + userId + "' AND " + "test_id" + "= '" + testId + "'");
            String inSection = localDatabase.getFirstValue("resume_question", "insection_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'");
            AppUtils.logMessage(AppUtils.LogLevel.e, "TestViewFragmentNewDesign ", "section=" + section + " insection=" + inSection);

            currentSection = Integer.valueOf(section == null ? "0" : section);
            sectionQuestionIndex = Integer.valueOf(inSection == null ? "0" : inSection);
            resumeInSection = sectionQuestionIndex;
            AppUtils.logMessage(AppUtils.LogLevel.e, "TestViewFragmentNewDesign ", "inSectionCounter value === " + sectionQuestionIndex + " Quesposition " + currentSection);
        } catch (Exception exception) {
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // Runs when a page finishes loading. It sends the test JSON, the saved answers and the
        // marked flags to the page, and only then wires the buttons, so taps cannot reach a page
        // that is not ready; it also starts sectionTimer. For an HTML file test the arrays are
        // still null, so the first loop throws and the empty catch skips the rest; the progress
        // bar is hidden either way.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String promptJson = "";
                try {
                    // Marks are sent as one flag per question followed by '|': true, false, true
                    // becomes "1|0|1|".
                    for (int i = 0; i < markedQuestions.length; i++) {
                        if (markedQuestions[i]) {
                            promptJson = promptJson + "1|";
                        } else {
                            promptJson = promptJson + "0|";
                        }
                    }

                    JSONObject jsonObject = testJson;
                    if (isResumed == 0) {
                        // The JSONObject is concatenated through its toString(), so the page
                        // receives it as a JavaScript object literal.
                        webView.loadUrl("javascript:getJsonWhole(" + jsonObject + ",false)");
                    } else {
                        webView.loadUrl("javascript:getJsonWhole(" + jsonObject + ",false)");
                    }
                    webView.loadUrl("javascript:getAnsValues('" + answersCsv + "')");
                    webView.loadUrl("javascript:setMarkedQues('" + promptJson + "')");

                    nextButton.setOnClickListener(TestViewFragment.this);
                    fontButton.setOnClickListener(TestViewFragment.this);
                    backButton.setOnClickListener(TestViewFragment.this);
                    optionMenuView.setOnClickListener(TestViewFragment.this);
                    passageButton.setOnClickListener(TestViewFragment.this);
                    markQuestionView.setOnClickListener(TestViewFragment.this);
                    scribblePadView.setOnClickListener(TestViewFragment.this);
                    languageToggle.setOnCheckedChangeListener(TestViewFragment.this);
                    sectionTimer.start();
                    resumeHandled = false;
                } catch (Exception e) {
                }

                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // Swallows console messages; a plain WebChromeClient replaces this one further down.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cs) {
                return true;
            }
        });

        numeratorInput = (EditText) view.findViewById(R.id.numerator);

        fractionLayout = (RelativeLayout) view.findViewById(R.id.fracans);
        int sdkInt = Build.VERSION.SDK_INT;
        // Software layers for this WebView on API 11 and above.
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        denominatorInput = (EditText) view.findViewById(R.id.denominator);
        markQuestionView = (CustomTextviews) view.findViewById(R.id.mark_question);
        languageToggle = (ToggleButton) view.findViewById(R.id.language);

        // lang 2 means the test has two languages: the toggle is shown, and languageFlag true
        // starts in English (languageHindi false) while false starts in Hindi.
        if (getArguments().getInt("lang") == 2) {
            languageToggle.setVisibility(View.VISIBLE);
            languageHindi = !getArguments().getBoolean("languageFlag");
            if (getArguments().getBoolean("languageFlag")) {
                languageCode = "english";
            } else {
                languageCode = "hindi";
            }
            languageToggle.setChecked(languageHindi);
        } else {
            languageCode = "english";
            languageToggle.setVisibility(View.GONE);
        }
        passageButton = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAnswer = (EditText) view.findViewById(R.id.descriptiveAns);
        footerButtons = (LinearLayout) view.findViewById(R.id.footerbuttons);
        answerStatusView = (TextView) view.findViewById(R.id.answer_status);

        passageButton.setText(sdkInt >= Build.VERSION_CODES.N ? Html.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("<u>Directions/Passage</u>"));

        scribblePadView = (CustomTextviews) view.findViewById(R.id.scribble_pad);
        AppUtils.setTypefaceForView(appContext, passageButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        AppUtils.setTypefaceForView(appContext, numeratorInput, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, denominatorInput, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, descriptiveAnswer, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);

        markQuestionView.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        scribblePadView.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        optionMenuView.setCustomFont(AppUtils.FontType.ICON_FONT, 0);

        // boolFlag true means a test being taken; false means viewing a finished attempt. Only the
        // former gets the custom action bar with section spinner, timer and titles.
        isResumableTest = getArguments().getBoolean("boolFlag", false);
        if (isResumableTest) {
            ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform_design, null);
            getActionBarCompat().setDisplayShowHomeEnabled(false);
            getActionBarCompat().setDisplayShowTitleEnabled(false);
            getActionBarCompat().setDisplayHomeAsUpEnabled(false);
            getActionBarCompat().setHomeButtonEnabled(false);
            getActionBarCompat().setDisplayShowCustomEnabled(true);
            getActionBarCompat().setCustomView(v);
            getActionBarCompat().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.actionbar_bg));

            v.setPadding(0, 0, 0, 0);
            RelativeLayout topLayout = (RelativeLayout) getActionBarCompat().getCustomView().findViewById(R.id.section_relative);

            sectionNameView = (TextView) getActionBarCompat().getCustomView().findViewById(R.id.section_name);
            sectionSpinner = (Spinner) getActionBarCompat().getCustomView().findViewById(R.id.section_spinner);

            timerView = (CustomTextviews) getActionBarCompat().getCustomView().findViewById(R.id.ques_timer);
            timerView.setCustomFont(AppUtils.FontType.BEBAS, 0);

            testNameView = (CustomTextviews) getActionBarCompat().getCustomView().findViewById(R.id.test_name);
            testNameView.setCustomFont(AppUtils.FontType.CALLIBRI, 0);
            testNameView.setSelected(true);

            subtitleView = (CustomTextviews) getActionBarCompat().getCustomView().findViewById(R.id.test_subtitle);
            subtitleView.setCustomFont(AppUtils.FontType.CALLIBRI, 0);
            subtitleView.setSelected(true);
        }

        // Answer widgets start hidden; other code shows the one a question type needs.
        passageButton.setVisibility(View.GONE);
        fractionLayout.setVisibility(View.GONE);
        descriptiveAnswer.setVisibility(View.GONE);
        backButton.setClickable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page reaches this fragment through the object named interface_obj.
        webView.addJavascriptInterface(new JsBridge(appContext, this), "interface_obj");
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Long presses are consumed and long-click disabled, so no text-selection menu appears on
        // the question.
        webView.setLongClickable(false);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings settings = webView.getSettings();
        if (sdkInt >= 5) {
            // Storage settings are set by reflection as some of them are missing on newer API levels
            try {
                // The calls run in one try block, so the first method that cannot be found or
                // invoked skips all later ones, including the file-URL settings below.
                WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{boolean.class})
                        .invoke(settings, Boolean.TRUE);
                WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{boolean.class})
                        .invoke(settings, Boolean.TRUE);
                WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class})
                        .invoke(settings, "/data/data/" + appContext.getPackageName() + "/databases/");
                // 8388608 bytes is 8 MiB (8 x 1024 x 1024).
                WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{long.class})
                        .invoke(settings, 8388608);
                WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class})
                        .invoke(settings, "/data/data/" + appContext.getPackageName() + "/cache/");
                WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{boolean.class})
                        .invoke(settings, Boolean.TRUE);
                if (sdkInt >= 16) {
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }

        // Placeholder dialogs so the fields are non-null before the real ones are built.
        startDialog = new AlertDialog.Builder(appContext).create();
        submitDialog = new AlertDialog.Builder(appContext).create();
        exitDialog = new AlertDialog.Builder(appContext).create();

        timeLeftFromDb = localDatabase.getFirstValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'");

        String[] dbCheckValues = localDatabase.queryStrings(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");

        if (dbCheckValues != null) {
            for (int i = 0; i < dbCheckValues.length; i++) {
            }
        }

        // Marking is offered only while taking a test.
        if (!isResumableTest) {
            markQuestionView.setVisibility(View.GONE);
        } else {
            markQuestionView.setVisibility(View.VISIBLE);
        }
        scribblePadView.setVisibility(View.GONE);

        if (isResumableTest) {
            timerView.setText(timerText);
        }

        // A test being taken gets attempted data from the activity's intent; otherwise the static
        // value set by GeneralAnalysis is used. showExitDialog and the finished-attempt branch
        // call equalsIgnoreCase on it, so it must not be null there.
        if (isResumableTest) {
            attemptedJson = getActivity().getIntent().getStringExtra("testattempted");
        } else {
            attemptedJson = GeneralAnalysis.attemptedJson;
        }

        if (testId != null && !testId.equals("")) {
            // An id containing ".html" names a stored HTML file that is loaded directly; the
            // method returns early, so the JSON fields and per-question arrays are never set for
            // it.
            if (testId.contains(".html")) {
                isHtmlTest = true;
            }
        } else {
            AppUtils.showSuccessSnackbar(testRootLayout, "Invalid testId found");
            getActivity().finish();
        }

        if (isHtmlTest) {
            footerButtons.setVisibility(View.GONE);
            testName = localDatabase.getFirstValue("test_list", "test_name", "test_id like '" + testId + "'");
            htmlFilePath = AppUtils.getFilesDirectoryPath(appContext) + File.separator + testId;
            webView.loadUrl("file://" + htmlFilePath);
            return;
        }

        try {
            // Required keys: test_name, totalquestions, total_time_in_sec, allow_section_switch,
            // and sections with name and time_sec. Any failure jumps to the catch, leaving later
            // settings at their defaults.
            String jsonString = localDatabase.getLongString("test_json", "Jsonstring", "test_id = '" + testId + "' AND user_id = '" + PrefsHelper.getString(appContext, "user_id") + "'");
            testJson = new JSONObject(jsonString);

            testName = testJson.getString("test_name");
            totalQuestions = testJson.getInt("totalquestions");
            long totalTime = testJson.getLong("total_time_in_sec");
            totalTimeSec = totalTime;
            resumeTimeLeft = totalTime;
            originalTimeSec = totalTime;
            sectionSwitchMode = testJson.getInt("allow_section_switch");
            sectionJson = testJson.getJSONArray("sections");
            sectionCount = sectionJson.length();
            sectionTimes = new Long[sectionJson.length()];

            for (int i = 0; i < sectionJson.length(); i++) {
                sectionNames.add(sectionJson.getJSONObject(i).getString("name"));
                sectionTimes[i] = sectionJson.getJSONObject(i).getLong("time_sec");
                AppUtils.logMessage(AppUtils.LogLevel.e, "sectionList ", "sectionList 0 " + sectionNames.get(i));
            }

            int count = localDatabase.countRows("sectional_timing", "test_id = '" + testId + "' AND user_id = '" + userId + "'");

            AppUtils.logMessage(AppUtils.LogLevel.e, "total time", "inside if update sec_resume_time=" + count);

            // On the first launch in section mode one sectional_timing row is inserted per section
            // with its full time, so sections of 600 and 900 seconds give rows 0 and 1 with those
            // values; later launches keep the stored remainders.
            if (sectionSwitchMode == 0 && count <= 0) {
                for (int i = 0; i < sectionJson.length(); i++) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "total time", "inside if update section time");
                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("test_id", testId);
                    values.put("section_no", i);
                    values.put("time_to_resume_test", sectionTimes[i]);
                    localDatabase.insertRow("sectional_timing", values);
                }
            }

            if (sectionSwitchMode == 0) {

                sectionSpinner.setClickable(false);

                // In section mode the spinner consumes every touch and shows a notice instead of
                // opening, so sections cannot be switched by hand.
                sectionSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "onTouch", "click");

                            AppUtils.showDialog(getActivity(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.dismissAlertDialog();
                                }
                            }, 1, 1);
                        }
                        return true;
                    }
                });
            }

            // Resume: the stored total replaces the full time, and the flags make the timer and
            // the first moveToSection use stored values instead of starting over. Long.valueOf
            // throws if the value is null, which jumps to the catch.
            if (isResumed > 0) {
                resumeSectionTimeSet = true;
                resumeHandled = true;
                resumeQuestionPending = true;
                totalTimeSec = Long.valueOf(timeLeftFromDb);
                resumeTimeLeft = totalTimeSec;
                AppUtils.logMessage(AppUtils.LogLevel.e, "time", "resumeCheck left time= " + timeLeftFromDb);
            } else {
                // Fresh start: the first tick takes one extra second from resumeTimeLeft.
                sectionTimeFlag = 1;
            }

            if (isResumableTest) {
                testNameView.setText(testName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadedFlag = 1;

        questionNumbers = new int[totalQuestions];

        int no = 1;
        // Display numbers run 1..totalQuestions, so three questions get 1, 2 and 3.
        for (int i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i] = no;
            no++;
        }

        // No questions, as after a failed JSON read, stops here before arrays are allocated.
        if (totalQuestions == 0) {
            return;
        }
        lastQuestionNumber = questionNumbers[totalQuestions - 1];
        userAnswers = new String[totalQuestions];
        correctAnswers = new String[totalQuestions];
        questionTimeSpent = new int[totalQuestions];
        answerResults = new int[totalQuestions];
        markedQuestions = new boolean[totalQuestions];
        positiveMarks = new double[totalQuestions];
        negativeMarks = new double[totalQuestions];
        sectionOfQuestion = new int[totalQuestions];
        questionIds = new String[totalQuestions];
        questionTypes = new String[totalQuestions];

        backButton.setEnabled(false);
        nextButton.setEnabled(false);

        // Correct answers are decoded before any question data is used.
        decodeCorrectAnswers();
        boolean boolFlag = isResumableTest;

        if (boolFlag) {

            // The timer is created now but normally started by onPageFinished once Start Now has
            // loaded the page.
            setCountDownTimer();
            if (appContext == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            View dialoglay = LayoutInflater.from(appContext).inflate(R.layout.dialog_view, null);

            RelativeLayout viewTitle = (RelativeLayout) dialoglay.findViewById(R.id.dialog_view_title);
            viewTitle.setVisibility(View.GONE);

            TextView viewContent = (TextView) dialoglay.findViewById(R.id.dialog_message);
            Button butOk = (Button) dialoglay.findViewById(R.id.dialog_pos_btn);
            Button butCancel = (Button) dialoglay.findViewById(R.id.dialog_neg_btn);

            butOk.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
            butOk.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            String offerText;
            // Durations of an hour or more are labelled hour(s), shorter ones min(s).
            if (totalTimeSec >= 3600L) {
                offerText = "Time to complete is " + "<font color='#3F51B5'>" + AppUtils.formatMillisDuration(totalTimeSec * 1000L) + " hour(s)</font>";
            } else {
                offerText = "Time to complete is " + "<font color='#3F51B5'>" + AppUtils.formatMillisDuration(totalTimeSec * 1000L) + " min(s)</font>";
            }
            viewContent.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(offerText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(offerText));
            butOk.setText("Start Now");
            butCancel.setText("Later");
            builder.setView(dialoglay);
            startDialog = builder.create();
            startDialog.setCanceledOnTouchOutside(false);
            startDialog.setCancelable(false);

            // Later: stops the timer, rebuilds per-question data the same way Start Now does,
            // pulls any saved answers and marks from resume_test, rereads the stored time and
            // closes the activity.
            butCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sectionTimer.cancel();
                    startDialog.dismiss();

                    if (sectionCount > 1 && sectionIndex < sectionCount) {
                        loadSectionData(sectionIndex);
                    }
                    if (questionIndex < totalQuestions) {
                        questionTimeSpent[questionIndex] += 1;
                    }

                    for (int j = 0; j < totalQuestions; j++) {
                        userAnswers[j] = "u";
                        answerResults[j] = 0;
                        markedQuestions[j] = false;
                    }

                    int questionCounter = 0;

                    try {
                        for (int sectionNo = 0; sectionNo < sectionCount; sectionNo++) {

                            loadSectionData(sectionNo);

                            for (int inSectionNo = 0; inSectionNo < sectionQuestions.length(); inSectionNo++) {
                                userAnswers[inSectionNo] = "u";

                                // The running total is truncated to int after every question, so
                                // marks of 2.5 each give 2, then 4, not 5.
                                sectionOfQuestion[questionCounter] = sectionNo + 1;
                                positiveMarks[questionCounter] = correctMarks;
                                totalMarks = (int) (totalMarks + positiveMarks[questionCounter]);
                                negativeMarks[questionCounter] = incorrectMarks;
                                questionIds[questionCounter] = sectionQuestions.getJSONObject(inSectionNo).getString("question_id");
                                questionTypes[questionCounter] = sectionQuestions.getJSONObject(inSectionNo).getString("ques_type");

                                String[] select = {"test_id", "time", "section_no", "answer_given"};

                                // A cursor per question only tests whether a saved row exists; it
                                // is closed in finally.
                                Cursor c3 = localDatabase.queryCursor("resume_test", select, "test_id = '" + testId + "' AND " + "question_id" + " = '" + questionIds[questionCounter] + "' AND " + "user_id" + " = '" + userId + "'", "id");
                                try {

                                if (c3.getCount() > 0) {

                                    // Saved answers replace the array as a whole, in row id order,
                                    // so they line up with questions only when rows were inserted
                                    // in question order, as saveResumeState inserts them.
                                    userAnswers = localDatabase.queryStrings(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

                                    Integer[] markStatus = localDatabase.queryIntegers(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

                                    // is_marked 0 means unmarked, any other value marked.
                                    for (int mark = 0; mark < markStatus.length; mark++) {
                                        if (markStatus[mark].intValue() == 0) {
                                            markedQuestions[mark] = false;
                                        } else {
                                            markedQuestions[mark] = true;
                                        }
                                    }

                                    String markedFlags = "";
                                    for (int mark = 0; mark < markedQuestions.length; mark++) {
                                        markedFlags = markedFlags + (markedQuestions[mark] ? "1|" : "0|");
                                    }
                                    webView.loadUrl("javascript:setMarkedQues('" + markedFlags + "')");
                                    firstTimerTick = false;
                                }
                                } finally {
                                    if (c3 != null) {
                                        c3.close();
                                    }
                                }
                                questionCounter++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    timeLeftSeconds = Long.parseLong(localDatabase.getFirstValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'"));

                    if (appContext == null) {
                        return;
                    }
                    ((Activity) appContext).finish();
                }
            });
            // Start Now: loads the bundled page (its load callback sends the JSON and starts the
            // timer), flags the test as started in test_json, rebuilds per-question data, restores
            // saved answers and marks, and attaches the section spinner.
            butOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    webView.loadUrl("file:///android_asset/index.html");
                    startDialog.dismiss();
                    nextButton.setEnabled(true);
                    sectionIndex = 0;
                    questionIndex = 0;
                    sectionQuestionIndex = 0;

                    ContentValues resumeTestXML = new ContentValues();
                    resumeTestXML.put("test_started", 1);
                    localDatabase.updateRecords("test_json", resumeTestXML, "user_id = '" + PrefsHelper.getString(getActivity(), "user_id") + "' AND test_id = '" + testId + "'", null);

                    for (int i = 0; i < totalQuestions; i++) {
                        userAnswers[i] = "u";
                        answerResults[i] = 0;
                        markedQuestions[i] = false;
                    }

                    int questionCounter = 0;

                    try {
                        for (int sectionNo = 0; sectionNo < sectionCount; sectionNo++) {

                            loadSectionData(sectionNo);

                            for (int inSectionNo = 0; inSectionNo < sectionQuestions.length(); inSectionNo++) {

                                userAnswers[inSectionNo] = "u";

                                sectionOfQuestion[questionCounter] = sectionNo + 1;
                                positiveMarks[questionCounter] = correctMarks;
                                totalMarks = (int) (totalMarks + positiveMarks[questionCounter]);
                                negativeMarks[questionCounter] = incorrectMarks;
                                questionIds[questionCounter] = sectionQuestions.getJSONObject(inSectionNo).getString("question_id");
                                questionTypes[questionCounter] = sectionQuestions.getJSONObject(inSectionNo).getString("ques_type");

                                String[] select = {"test_id", "time", "section_no", "answer_given"};

                                Cursor c3 = localDatabase.queryCursor("resume_test", select, "test_id = '" + testId + "' AND question_id = '" + questionIds[questionCounter] + "' AND user_id = '" + userId + "'", "id");
                                try {

                                if (c3.getCount() > 0) {
                                    userAnswers = localDatabase.queryStrings(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

                                    try {
                                        // Answers are joined for the page: "a", "u", "c" become
                                        // "a|u|c|" and then "a|u|c".
                                        answersCsv = "";
                                        for (int i = 0; i < userAnswers.length; i++) {
                                            answersCsv = answersCsv + userAnswers[i] + "|";
                                        }

                                        // Remove the trailing separator
                                        answersCsv = answersCsv.substring(0, answersCsv.length() - 1);
                                    } catch (Exception e) {
                                    }

                                    Integer[] markStatus = localDatabase.queryIntegers(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

                                    for (int mark = 0; mark < markStatus.length; mark++) {
                                        if (markStatus[mark].intValue() == 0) {
                                            markedQuestions[mark] = false;
                                        } else {
                                            markedQuestions[mark] = true;
                                        }
                                    }
                                }
                                } finally {
                                    if (c3 != null) {
                                        c3.close();
                                    }
                                }
                                questionCounter++;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Start time, stored later by saveTestInfo as stamptime.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Date date = new Date();
                    submitTimestamp = dateFormatter.format(date);

                    loadSectionData(sectionIndex);
                    onQuestionViewed(sectionIndex, sectionQuestionIndex);

                    // Suppresses the section notice while the spinner applies its first selection.
                    showSwitchAlert = false;
                    // White text for the selected item on the action bar, black in the drop-down
                    // list.
                    ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, sectionNames) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            ((TextView) view).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                            return view;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            ((TextView) view).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            return view;
                        }
                    };
                    sectionSpinner.setAdapter(arrayAdapter);

                    // The restored section is selected before the listener is attached; when the
                    // spinner reports its selection, moveToSection runs and, on resume, applies
                    // the saved in-section position.
                    sectionSpinner.setSelection(currentSection);
                    sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            currentSection = position;
                            AppUtils.logMessage(AppUtils.LogLevel.e, "ansCounter ", "ansCounter " + questionIndex + " inSectionCounter " + sectionQuestionIndex);
                            showSwitchAlert = false;
                            moveToSection(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            });
            startDialog.show();

        } else if (!boolFlag) {

            // Viewing a finished attempt: navigation starts at the first question with Next
            // enabled.
            sectionIndex = 0;
            sectionQuestionIndex = 0;
            questionIndex = 0;
            nextButton.setEnabled(true);

            // Attempt data is given: its resume object maps question_id to answer and answered,
            // and each match is copied into the arrays and into test_details.
            if (!attemptedJson.equalsIgnoreCase("")) {
                for (int i = 0; i < totalQuestions; i++) {
                    userAnswers[i] = "u";
                    answerResults[i] = 0;
                    markedQuestions[i] = false;
                }

                try {
                    resumeJson = new JSONObject(attemptedJson).getJSONObject("resume");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                int questionCounter = 0;

                try {
                    for (int sectionNo = 0; sectionNo < sectionCount; sectionNo++) {

                        loadSectionData(sectionNo);

                        for (int inSectionNo = 0; inSectionNo < sectionQuestions.length(); inSectionNo++) {
                            // All keys are scanned for every question; a match fills the next free
                            // slot, so the arrays are filled in the order questions are matched.
                            resumeKeys = resumeJson.keys();
                            while (resumeKeys.hasNext()) {
                                try {
                                    String questionId = resumeKeys.next();
                                    JSONObject questionObject = resumeJson.getJSONObject(questionId);
                                    if (sectionQuestions.getJSONObject(inSectionNo).getString("question_id").equals(questionId)) {
                                        questionCounter++;
                                        userAnswers[questionCounter - 1] = questionObject.getString("answer");
                                        answerResults[questionCounter - 1] = Integer.parseInt(questionObject.getString("answered"));

                                        ContentValues testDatabase = new ContentValues();
                                        testDatabase.put("user_id", userId);
                                        testDatabase.put("question_id", sectionQuestions.getJSONObject(inSectionNo).getString("question_id"));
                                        testDatabase.put("answer_given", userAnswers[questionCounter - 1]);
                                        testDatabase.put("result", answerResults[questionCounter - 1]);
                                        localDatabase.insertRow("test_details", testDatabase);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            loadSectionData(sectionIndex);
                            onQuestionViewed(sectionIndex, sectionQuestionIndex);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {

                // No attempt data: answers and results come from test_details, one query per field
                // per question, taking the i-th row; a failed index leaves that entry at its
                // default.
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        userAnswers[i] = localDatabase.queryStrings(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];

                        String correctAnsw = localDatabase.queryStrings(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];
                        answerResults[i] = Integer.parseInt(correctAnsw);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loadSectionData(sectionIndex);
                onQuestionViewed(sectionIndex, sectionQuestionIndex);
            }
        }
        // Runs for every JSON test once the arrays exist.
        applyFontSize();

        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
    }

    /**
     * For a finished attempt (attempted data present) nothing is shown unless the activity was
     * launched with no_entry_in_database, in which case the submit dialog appears. Otherwise an
     * exit dialog is built; it is shown only for a test being taken, and its positive button stops
     * the timer and media and asks the page to saveAndExit().
     */
    public void showExitDialog() {

        if (!attemptedJson.equalsIgnoreCase("")) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                showSubmitDialog();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_view, null);
        View exitTitle = view.findViewById(R.id.dialog_view_title);
        TextView save_exitText = (CustomTextviews) exitTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews save_exit = (CustomTextviews) exitTitle.findViewById(R.id.cross_icon);
        save_exit.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        Button buttonPositive = (Button) view.findViewById(R.id.dialog_pos_btn);
        Button buttonNegative = (Button) view.findViewById(R.id.dialog_neg_btn);
        buttonPositive.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
        buttonPositive.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        exitTitle.setVisibility(View.GONE);
        save_exitText.setText("Exit");
        // Texts depend on the mode: "Want to Exit?" when viewing, "Save & Resume the Test Anytime"
        // with Save & Exit while taking the test.
        if (!isResumableTest) {
            message.setText("Want to Exit?");
            buttonPositive.setText("Yes");
        } else {
            message.setText("Save & Resume the Test Anytime");
            buttonPositive.setText("Save & Exit");
        }

        buttonNegative.setText("Cancel");
        builder.setView(view);
        exitDialog = builder.create();

        buttonPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                exitDialog.dismiss();

                try {
                    // Only a JSON test being taken is saved on exit; for other cases the button
                    // only closes the dialog.
                    if (isResumableTest && !isHtmlTest) {
                        try {
                            sectionTimer.cancel();

                            stopMediaAndTimers();

                            webView.loadUrl("javascript:saveAndExit()");

                        } catch (Exception e) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception TestViewFragmentNew ", "" + e.toString());
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "exception ", " " + e.toString());
                }
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        save_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        if (isResumableTest) {
            exitDialog.show();
        }
    }

    // Stopping all the currently playing media and audio recording by the user
    public void stopMediaAndTimers() {
        // The recording countdown is cancelled only while a recording is active, but the animation
        // and image are reset whenever it exists. An exception from any step (MediaRecorder.stop
        // can throw when nothing was recorded) skips the rest, while finally still clears the
        // player, recorder and pre-recording countdown references.
        try {
            if (audioCountdown != null) {
                if (recordingActive) {
                    audioCountdown.cancel();
                }
                if (recordingAnimation != null) {
                    recordingAnimation.stop();
                }
                if (recordingImage != null) {
                    recordingImage.setVisibility(View.GONE);
                }
                recordingActive = false;
            }
            if (recordingCountdown != null) {
                recordingInfoText.setVisibility(View.GONE);
                recordingCountdown.cancel();
            }
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // release frees the player; the reference is cleared in finally so it is not
                // reused.
                mediaPlayer.release();
            }
        } catch (Exception ex) {

        } finally {
            mediaPlayer = null;
            mediaRecorder = null;
            recordingCountdown = null;
        }
    }

    /**
     * Sets questionCounter to the last in-section index of a section: 25 questions give 24. Errors
     * are logged and leave it unchanged.
     */
    public void setLastQuestionIndex(int currentSection) {
        try {
            questionCounter = Integer.parseInt(testJson.getJSONArray("sections").getJSONObject(currentSection).getString("questions")) - 1;
        } catch (Exception ex) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "checkSectionTotalQuestion", "exception" + ex.toString());
        }
    }

    /**
     * Ends the current section or the whole test; over is true when the timer ran out and false
     * when the user chose to leave the section. With sectionSwitchMode 0, currentSection is passed
     * to deleteFirstRow and the remaining sectional_timing rows decide the path: rows left move to
     * the next section after 3 seconds, none left submit after 3 seconds. In switchable mode the
     * test is submitted at once.
     */
    public void onSectionTimeUp(boolean over) {
        // The next tick takes one extra second from resumeTimeLeft.
        sectionTimeFlag = 1;
        // A voluntary switch makes the next section's first tick deduct earlier sections' time
        // again.
        if (!over) {
            resumeSectionTimeSet = false;
        }
        // Open dialogs are closed first so none stays on screen across the move.
        AppUtils.dismissAlertDialog();
        dismissPaletteDialog();
        dismissFontDialog();
        dismissExitDialog();

        AppUtils.logMessage(AppUtils.LogLevel.e, "Timer", "onFinish sec=" + currentSection + " timeLeftStore=" + timeLeftSeconds);

        if (sectionSwitchMode == 0) {
            localDatabase.deleteFirstRow(testId, userId, currentSection);
        }

        int count = localDatabase.countRows("sectional_timing", "test_id = '" + testId + "' AND user_id ='" + userId + "'");

        AppUtils.logMessage(AppUtils.LogLevel.e, "Timer", "onFinish count=" + count);

        Handler handler;
        Runnable runnable;
        if (sectionSwitchMode == 0 && count > 0) {
            String message = over ? "Time over for this section. Moving to Next Section" : "Moving to Next Section";
            AppUtils.showLoadingSimple(getActivity(), message, false);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissProgress();
                    webView.loadUrl("javascript:saveScore()");
                    // Selecting the spinner item fires its listener, which calls moveToSection;
                    // setCountDownTimer then builds and, for currentSection above 0 with
                    // resumeHandled clear, starts the next section's timer.
                    currentSection++;
                    sectionSpinner.setSelection(currentSection);
                    setCountDownTimer();
                }
            };
        } else {

            AppUtils.logMessage(AppUtils.LogLevel.e, "Timer", "done");

            // Switchable mode has one timer for the whole test, so time over submits immediately
            // without the delay.
            if (sectionSwitchMode != 0) {

                AppUtils.showSuccessSnackbar(testRootLayout, "Time Limit Completed! Submitting Test...");
                backButton.setEnabled(false);
                nextButton.setEnabled(false);
                stopMediaAndTimers();

                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                webView.loadUrl("javascript:saveScore()");
                webView.loadUrl("javascript:calculateResult()");
                return;
            }

            String message = over ? "Time Over. Now Submitting Test" : "Submitting Test";
            AppUtils.showLoadingSimple(getActivity(), message, false);

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    backButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    stopMediaAndTimers();
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    webView.loadUrl("javascript:saveScore()");

                    AppUtils.dismissProgress();
                    webView.loadUrl("javascript:calculateResult()");
                }
            };
        }
        // Both delayed paths run 3 seconds after the loading message appears.
        handler.postDelayed(runnable, 3000L);
    }

    /**
     * Confirms evaluation. The message depends on HTML file test versus JSON test and on taking
     * versus viewing; the dialog is not cancelable and is shown only for a test being taken. Yes
     * scores the test through the page's calculateResult(), first zipping and uploading recordings
     * when the category matches and audio was recorded, or finishes the activity for an HTML file
     * test.
     */
    public void showSubmitDialog() {

        if (appContext == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_view, null);

        View title = view.findViewById(R.id.dialog_view_title);
        TextView view_title = (TextView) title.findViewById(R.id.title);
        TextView view_cancel = (CustomTextviews) title.findViewById(R.id.cross_icon);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        Button buttonPositive = (Button) view.findViewById(R.id.dialog_pos_btn);
        buttonPositive.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
        buttonPositive.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        Button buttonNegative = (Button) view.findViewById(R.id.dialog_neg_btn);
        title.setVisibility(View.GONE);
        buttonNegative.setText("No");

        String messageString;

        if (!isHtmlTest) {
            if (!isResumableTest) {
                messageString = " Want to end reviewing the test analysis?";
                message.setText(messageString);
            } else if (isResumableTest) {
                messageString = "Want to Evaluate this Test?";
                message.setText(messageString);
            }
        } else {
            messageString = "Want to Exit?";
            message.setText(messageString);
        }

        buttonPositive.setText("Yes");

        builder.setView(view);
        submitDialog = builder.create();

        submitDialog.setCancelable(false);
        submitDialog.setCanceledOnTouchOutside(false);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitDialog.dismiss();
                stopMediaAndTimers();
                AppUtils.showLoadingSimple(appContext, "Please wait...", false);
                if (!isHtmlTest) {

                    // PTE tests with recordings upload the zipped recordings before evaluation
                    if (PrefsHelper.getString(appContext, "main_cat_id").equals("107197") && recordedAudio) {
                        // Recordings sit in a folder named after test and user; with none there
                        // the page is asked to score directly.
                        String audioPath = AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId;
                        File directory = new File(audioPath);
                        File[] files = directory.listFiles();
                        if (files == null || files.length == 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:calculateResult()");
                                }
                            });
                            return;
                        }
                        // All files in the folder are zipped into testId_userId.zip beside it.
                        String[] filePaths = new String[files.length];
                        for (int files2 = 0; files2 < files.length; files2++) {
                            filePaths[files2] = files[files2].getPath();
                        }
                        FileZipper compressor = new FileZipper(filePaths, AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId + ".zip");
                        compressor.compress();

                        // The timer is stopped before the upload; TestUploadTask asks the page to
                        // score once the server reports success.
                        sectionTimer.cancel();
                        if (ConnectivityChecker.getInstance(appContext).isNetworkAvailable()) {
                            new TestUploadTask(appContext, AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId + ".zip", userId, testId, ttakenId).execute();
                        } else {
                            AppUtils.showNoInternetSnackbar(testRootLayout);
                        }
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:calculateResult()");
                            }
                        });
                    }
                } else {
                    getActivity().finish();
                }
                // Cleared after submission so a later call takes the JSON path.
                isHtmlTest = false;
            }
        });
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDialog.dismiss();
            }
        });
        view_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.dismiss();
            }
        });
        if (isResumableTest) {
            submitDialog.show();
        }
    }

    /**
     * Copies a typed answer into userAnswers, then opens the submit dialog. Types 3 and 76 store
     * the text box; type 10 stores numerator and denominator joined by '^', so 3 and 4 become
     * "3^4" and 3 with an empty denominator becomes "3^". Empty input stores "u"; other types are
     * left as they are.
     */
    public void saveCurrentAnswer() {

        if (!isHtmlTest) {

            if ((questionType == 3) || (questionType == 76)) {
                String currentAnswer = descriptiveAnswer.getText().toString();

                if (currentAnswer.length() == 0) {
                    userAnswers[questionIndex] = "u";
                } else {
                    userAnswers[questionIndex] = currentAnswer;
                }

            } else if (questionType == 10) {
                String numerator = numeratorInput.getText().toString().trim();
                String denominator = denominatorInput.getText().toString().trim();

                String fractionAnswer = numerator + "^" + denominator;

                if ((numerator.length() == 0) && (denominator.length() == 0)) {
                    userAnswers[questionIndex] = "u";
                } else {
                    userAnswers[questionIndex] = fractionAnswer;
                }
            }
        }

        showSubmitDialog();
    }

    /**
     * Result of the connectivity check started by Next. Connected: the page moves on, and a timer
     * stopped by an earlier failed check is refreshed with onTick and started again. Not
     * connected: the timer is stopped and a Retry dialog runs the check again, repeating until the
     * network returns.
     */
    @Override
    public void onCheckComplete(boolean connected) {
        if (connected) {
            webView.loadUrl("javascript:next()");
            if (sectionTimer != null && sectionTimerCancelled) {
                sectionTimerCancelled = false;
                sectionTimer.onTick(timeLeftSeconds * 1000L);
                sectionTimer.start();
            }
        } else {
            if (sectionTimer != null) {
                sectionTimer.cancel();
                sectionTimerCancelled = true;
            }
            AppUtils.showMessageDialog(appContext, "", AppConstants.networkErrorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.activeAlertDialog.dismiss();

                    new InternetCheckTask(appContext, AppUtils.getWwwDomain(getActivity()), TestViewFragment.this).execute();
                }
            }, 1, "Retry", "", 1);
        }
    }

    /**
     * Same submission path as the submit dialog's Yes, without asking.
     */
    public void submitTest() {
        stopMediaAndTimers();
        AppUtils.showLoadingSimple(appContext, "Please wait...", false);
        if (!isHtmlTest) {

            if (PrefsHelper.getString(appContext, "main_cat_id").equals("107197") && recordedAudio) {
                String audioPath = AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId;
                File directory = new File(audioPath);
                File[] files = directory.listFiles();
                if (files == null || files.length == 0) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                    return;
                }
                String[] filePaths = new String[files.length];
                for (int files2 = 0; files2 < files.length; files2++) {
                    filePaths[files2] = files[files2].getPath();
                }
                FileZipper compressor = new FileZipper(filePaths, AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId + ".zip");
                compressor.compress();

                sectionTimer.cancel();
                if (ConnectivityChecker.getInstance(appContext).isNetworkAvailable()) {
                    new TestUploadTask(appContext, AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId + ".zip", userId, testId, ttakenId).execute();
                } else {
                    AppUtils.showNoInternetSnackbar(testRootLayout);
                }
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:calculateResult()");
                    }
                });
            }
        } else {
            getActivity().finish();
        }
        isHtmlTest = false;
    }

    /**
     * appContext must be an AppCompatActivity, as it is cast directly.
     */
    public ActionBar getActionBarCompat() {
        return ((AppCompatActivity) appContext).getSupportActionBar();
    }

    /**
     * Shows a four-column digit grid for grid-type answers. Each column's checked button writes
     * its label into the matching box; Submit joins the four boxes into the answer and advances,
     * and Reset clears everything. The first column hides its divide and zero choices and the
     * fourth hides divide.
     */
    public void showMarkAnswerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.sat_grid, null);

        View view_close = view.findViewById(R.id.close_format);
        CustomTextviews view_cancel = (CustomTextviews) view_close.findViewById(R.id.cross_icon);
        view_cancel.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        TextView title = (TextView) view_close.findViewById(R.id.dialog_title_text);
        title.setText("MARK ANSWER");
        AppUtils.setTypefaceForView(appContext, title, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        Button submitGridAns = (Button) view.findViewById(R.id.submit_grid_answer);
        Button resetGridAns = (Button) view.findViewById(R.id.reset_grid_answer);
        AppUtils.setTypefaceForView(appContext, submitGridAns, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, resetGridAns, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        gridInput1 = (TextView) view.findViewById(R.id.input1);
        gridInput2 = (TextView) view.findViewById(R.id.input2);
        gridInput3 = (TextView) view.findViewById(R.id.input3);
        gridInput4 = (TextView) view.findViewById(R.id.input4);

        AppUtils.setTypefaceForView(appContext, gridInput1, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, gridInput2, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, gridInput3, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, gridInput4, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        // Previous grid digits are shown only when this question already has an answer.
        if (!userAnswers[questionIndex].equalsIgnoreCase("u")) {
            gridInput1.setText(gridValue1);
            gridInput2.setText(gridValue2);
            gridInput3.setText(gridValue3);
            gridInput4.setText(gridValue4);
        }

        final RadioGroup radioGroup1 = (RadioGroup) view.findViewById(R.id.col1);
        final RadioGroup radioGroup2 = (RadioGroup) view.findViewById(R.id.col2);
        final RadioGroup radioGroup3 = (RadioGroup) view.findViewById(R.id.col3);
        final RadioGroup radioGroup4 = (RadioGroup) view.findViewById(R.id.col4);

        RadioButton dev1 = (RadioButton) radioGroup1.findViewById(R.id.divide);
        RadioButton zer1 = (RadioButton) radioGroup1.findViewById(R.id.option_0);
        RadioButton dev2 = (RadioButton) radioGroup4.findViewById(R.id.divide);

        dev1.setVisibility(View.INVISIBLE);
        dev2.setVisibility(View.INVISIBLE);
        zer1.setVisibility(View.INVISIBLE);

        final TextView[] gridInputs = {gridInput1, gridInput2, gridInput3, gridInput4};

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // Each column writes its selected digit into the matching input box
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            // Column ids map to box indexes 1 to 3; anything else is treated as the first column.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (!gridResetting) {
                    int arrIndex = 0;
                    RadioGroup column;
                    switch (radioGroup.getId()) {
                        case R.id.col2:
                            arrIndex = 1;
                            column = radioGroup2;
                            break;
                        case R.id.col3:
                            arrIndex = 2;
                            column = radioGroup3;
                            break;
                        case R.id.col4:
                            arrIndex = 3;
                            column = radioGroup4;
                            break;
                        default:
                            column = radioGroup1;
                            break;
                    }
                    RadioButton selectedRButton = (RadioButton) column.findViewById(checkedId);

                    selectedGridValue = selectedRButton.getText().toString();

                    gridInputs[arrIndex].setText(selectedGridValue);
                }
            }
        };

        submitGridAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // Boxes are concatenated left to right: "2", "0", "1", "5" give "2015"; four empty
                // boxes give "" and the answer is stored as "u".
                gridAnswer = gridInput1.getText().toString() + gridInput2.getText().toString() + gridInput3.getText().toString() + gridInput4.getText();
                Toast.makeText(appContext, gridAnswer, Toast.LENGTH_LONG).show();
                if (gridAnswer.equals("")) {
                    userAnswers[questionIndex] = "u";
                } else {
                    userAnswers[questionIndex] = gridAnswer;
                }

                // Advance: the last question of a section that is not the last moves to the next
                // section's first question; otherwise the next question in the section; the very
                // last question opens the submit dialog and keeps the position.
                if (sectionQuestionIndex == (sectionQuestionCount - 1) && sectionIndex < (sectionCount - 1)) {
                    sectionIndex = sectionIndex + 1;
                    sectionQuestionIndex = 0;
                    questionIndex++;
                } else if (sectionQuestionIndex < (sectionQuestionCount - 1) && sectionIndex <= (sectionCount - 1)) {
                    sectionQuestionIndex = sectionQuestionIndex + 1;
                    questionIndex++;
                } else if (sectionQuestionIndex == (sectionQuestionCount - 1) && sectionIndex == (sectionCount - 1)) {
                    showSubmitDialog();
                }
                backButton.setEnabled(true);
                onQuestionViewed(sectionIndex, sectionQuestionIndex);
                webView.scrollTo(0, 0);
            }
        });

        resetGridAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks the check listener while clearCheck fires its callbacks.
                gridResetting = true;
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();
                radioGroup3.clearCheck();
                radioGroup4.clearCheck();
                gridInput1.setText("");
                gridInput2.setText("");
                gridInput3.setText("");
                gridInput4.setText("");
                gridResetting = false;
            }
        });

        radioGroup1.setOnCheckedChangeListener(onCheckedChangeListener);
        radioGroup2.setOnCheckedChangeListener(onCheckedChangeListener);
        radioGroup3.setOnCheckedChangeListener(onCheckedChangeListener);
        radioGroup4.setOnCheckedChangeListener(onCheckedChangeListener);

        view_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Flips the mark on the current question, tells the page, shows a toast and recolours the icon
     * (red when marked); the options menu is rebuilt afterwards.
     */
    public void toggleMarkQuestion() {
        if (!markedQuestions[questionIndex]) {
            markedQuestions[questionIndex] = true;

            webView.loadUrl("javascript:mark(" + questionIndex + ",true)");
            AppUtils.showToast(appContext, "Question Marked");

            markQuestionView.setTextColor(ContextCompat.getColor(appContext, R.color.red));

        } else {
            markedQuestions[questionIndex] = false;

            webView.loadUrl("javascript:mark(" + questionIndex + ",false)");

            AppUtils.showToast(appContext, "Question Unmarked");

            markQuestionView.setTextColor(ContextCompat.getColor(appContext, R.color.flag_color));
        }
        ((AppCompatActivity) appContext).supportInvalidateOptionsMenu();
    }

    /**
     * Shows a section and persists the position. On the first call after a resume the saved
     * in-section position is used; after that questionMoved makes every switch start at the
     * section's first question. For sections of 10 and 15, a later move to section 1 gives
     * questionIndex 10 + 0 = 10.
     */
    public void moveToSection(int moveSection) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "moveSectionQuestion test fragment", "inner side isResumeQues=" + resumeQuestionPending + " resumeInSection=" + resumeInSection);

        if (resumeQuestionPending) {
            resumeQuestionPending = false;
            sectionQuestionIndex = resumeInSection;
        }

        navigationCount++;
        secQuestionDetail.setVisibility(View.GONE);
        sectionIndex = moveSection;
        int startQuestionNo = questionsBefore(moveSection);
        int sizeSection;

        try {
            JSONObject sectionObject = sectionJson.getJSONObject(moveSection);

            if (sectionIndex < sectionCount) {
                sizeSection = sectionObject.getInt("questions");
            } else {
                sizeSection = sectionQuestionCount;
            }
        } catch (Exception e) {
            Log.e("questionTrack Exception", " = " + e.toString());
            sizeSection = 0;
        }

        int[] questionNos = new int[sizeSection];
        for (int j = 0; j < sizeSection; j++) {
            startQuestionNo = startQuestionNo + 1;
            questionNos[j] = startQuestionNo;
        }

        sectionIndex = moveSection;

        // The page is updated in this order: section, question-in-section data, global index,
        // in-section index, then the view itself.
        webView.loadUrl("javascript:updateSectionCounter(" + sectionIndex + ")");
        webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");

        if (questionMoved) {
            questionCounter = 0;
            sectionQuestionIndex = 0;
        }

        questionIndex = questionsBefore(sectionIndex) + sectionQuestionIndex;
        AppUtils.logMessage(AppUtils.LogLevel.e, "moveSectionQuestion test ", questionsBefore(sectionIndex) + " ansCounter " + questionIndex);

        webView.loadUrl("javascript:updateAnsCounter(" + questionIndex + ")");
        backButton.setEnabled(true);

        webView.loadUrl("javascript:updateInSectionCounter(" + sectionQuestionIndex + ")");
        webView.loadUrl("javascript:questionView(" + sectionIndex + "," + sectionQuestionIndex + ")");

        // The resume_question row keeps the latest position for the next launch.
        ContentValues testDatabase = new ContentValues();
        testDatabase.put("ans_counter", questionIndex);
        testDatabase.put("section_counter", sectionIndex);
        testDatabase.put("insection_counter", sectionQuestionIndex);
        localDatabase.updateRecords("resume_question", testDatabase, "user_id= '" + userId + "' AND test_id= '" + testId + "'", null);

        questionMoved = true;
    }

    /**
     * Shows passage HTML in its own WebView inside a dialog; links are rewritten to local files
     * first, and the title uses the current question's display number.
     */
    public void showPassage3(String passage) {
        passage = rewriteUrls(passage);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setCancelable(true);

        passageWebView = new WebView(appContext);
        passageWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        passageWebView.setLongClickable(false);
        builder.setView(passageWebView);

        passageWebView.getSettings().setBuiltInZoomControls(true);
        passageWebView.getSettings().setDisplayZoomControls(false);
        // Loads the passage as HTML with a trailing line break and an empty base URL.
        passageWebView.loadDataWithBaseURL("", passage + "<br/>", "text/html", null, "");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog aux = builder.create();
        aux.setTitle("Passage for Question No. " + questionNumbers[questionIndex]);
        aux.show();
        // getButton is reliable only once show() has run, so the caps change comes last.
        aux.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    // Plays a beep, then shows the recording countdown for the question
    public void scheduleRecordingStart(final JSONObject questionObject) {
        // Three seconds after being called, plays a beep and starts a countdown of time2 seconds;
        // when it ends the recorder is stopped, the microphone animation hidden and Next pressed.
        // Nothing happens if the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (isDetached()) {
                    return;
                }

                // The beep player is stored in mediaPlayer, so stopMediaAndTimers also stops and
                // releases it.
                mediaPlayer = MediaPlayer.create(appContext, R.raw.beep);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();

                recordingInfoText.setVisibility(View.VISIBLE);

                try {
                    audioCountdown = new CountDownTimer(1000L * Long.parseLong(questionObject.getString("time2")), 1000L) {
                        @Override
                        public void onFinish() {

                            recordingInfoText.setVisibility(View.VISIBLE);
                            recordingActive = false;
                            try {
                                if (mediaRecorder != null) {
                                    mediaRecorder.stop();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            recordingImage.setVisibility(View.GONE);
                            recordingAnimation.stop();
                            nextButton.performClick();
                        }

                        @Override
                        public void onTick(long l) {

                            try {
                                recordingInfoText.setText(AppUtils.formatMillisDuration(l));
                                // Cancels the countdown if a tick reports the full time or more
                                // still remaining.
                                if (l >= (Long.parseLong(questionObject.getString("time2")) * 1000L)) {
                                    audioCountdown.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } catch (Exception ex) {

                }

                // The microphone animation starts even if creating the countdown failed.
                recordingImage.setVisibility(View.VISIBLE);
                recordingAnimation.start();
                recordingActive = true;
            }
        }, 3000L);
    }

    /**
     * The toggle's checked state is the Hindi flag, passed to the page as true or false.
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        languageHindi = isChecked;
        webView.loadUrl("javascript:toggleLanguage(" + languageHindi + ")");
    }

    /**
     * Every click first reloads the current section's data so the section fields match
     * sectionIndex.
     */
    @Override
    public void onClick(View view) {

        loadSectionData(sectionIndex);

        switch (view.getId()) {

            case R.id.back:
                // Back moves the page one question back, closes the keyboard, stops any audio and
                // restores the footer if the palette moved it.
                questionCounter -= 1;
                webView.loadUrl("javascript:back()");
                AppUtils.hideKeyboard(getActivity());
                stopMediaAndTimers();

                if (navigationCount > 0) {
                    slideFooterDown();
                    navigationCount = 0;
                }
                break;

            case R.id.font:
                showFontDialog();
                break;

            case R.id.mark_question:
                toggleMarkQuestion();
                AppUtils.hideKeyboard((Activity) appContext);
                break;

            case R.id.next:
                AppUtils.hideKeyboard(getActivity());
                AppUtils.logMessage(AppUtils.LogLevel.e, "TVFND", "next ansCounter=" + questionIndex + " inSectionCounter=" + sectionQuestionIndex);

                // At a section's end in section mode Next asks first: the first button ends the
                // section now through onSectionTimeUp(false); the second saves and calls
                // moveToSection, which returns to the section's first question once questionMoved
                // is set.
                if (sectionSwitchMode == 0 && sectionEndReached) {

                    AppUtils.logMessage(AppUtils.LogLevel.e, "TVFND", "next inside");

                    AppUtils.showTwoButtonDialog(getActivity(), "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sectionTimer != null) {
                                sectionTimer.cancel();
                            }
                            onSectionTimeUp(false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.dismissAlertDialog();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "JS", "move_section=" + currentSection);
                            webView.loadUrl("javascript:saveScore()");
                            moveToSection(currentSection);
                        }
                    }, 2, "No, move to next section", "Yes, move to first question", 0);

                } else {
                    stopMediaAndTimers();

                    if (navigationCount > 0) {
                        slideFooterDown();
                        navigationCount = 0;
                    }
                    // Type 36 stops media and type 25 hides the answer chronometer before leaving
                    // the question.
                    if (questionType == 36) {
                        stopMediaAndTimers();
                    }

                    if (questionType == 25) {
                        if (answerChronometer != null) {
                            answerChronometer.stop();
                            answerChronometer.setVisibility(View.GONE);
                        }
                    }

                    // With submitOnNext the page's next() waits for the connectivity check, and
                    // onCheckComplete calls it.
                    if (submitOnNext) {
                        new InternetCheckTask(appContext, AppUtils.getWwwDomain(appContext), this).execute();
                    } else {
                        questionCounter += 1;
                        webView.loadUrl("javascript:next()");
                    }

                    // Back stays disabled for the one category id checked here and is enabled for
                    // all others.
                    if (!PrefsHelper.getString(appContext, "main_cat_id").equalsIgnoreCase("107197")) {
                        backButton.setEnabled(true);
                    } else {
                        backButton.setEnabled(false);
                    }
                    AppUtils.hideKeyboard(getActivity());
                }
                break;

            case R.id.optionmenu:
                // Ignored while the section dialog is open.
                if (sectionDialog != null && sectionDialog.isShowing()) {
                    break;
                }
                // The posted saveScore runs after this click handler returns, so the page receives
                // questionTrack first and saveScore second.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:saveScore()");
                    }
                });

                AppUtils.hideKeyboard(getActivity());
                AppUtils.logMessage(AppUtils.LogLevel.e, "optionmenu ", "here " + currentSection);

                webView.loadUrl("javascript:questionTrack(" + currentSection + ")");
                break;

            case R.id.passageViewButton:
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                AppUtils.hideKeyboard(getActivity());
                break;

            case R.id.scribble_pad:
                AppUtils.hideKeyboard((Activity) appContext);
                ((TestPlatform) appContext).setupViews();
                break;

            case R.id.txtanswergrid:
                showMarkAnswerDialog();
                AppUtils.hideKeyboard(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Records once per question and section that the question has been visited, storing
     * questionCounter as ans_counter; the questionNo argument is not stored. Unless
     * showSwitchAlert is off, the user is told which section is being entered.
     */
    public void recordNotVisited(int questionId, int sectionCounter, int questionNo) {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("question_id", questionId);
        values.put("section_no", sectionCounter);
        values.put("ans_counter", questionCounter);
        values.put("user_id", userId);
        values.put("cat_id", PrefsHelper.getString(getActivity(), "main_cat_id"));

        AppUtils.logMessage(AppUtils.LogLevel.e, "quesNotVisited ", " ansCount " + questionCounter + " again count " + localDatabase.countRows("question_not_visited", "test_id = '" + testId + "' AND user_id = '" + userId + "' AND question_id = '" + questionId + "' AND section_no = '" + sectionCounter + "'"));

        try {
            // A row is inserted only if none exists for this question and section, so repeated
            // visits add no duplicates.
            if (localDatabase.countRows("question_not_visited", "test_id = '" + testId + "' AND user_id = '" + userId + "' AND question_id = '" + questionId + "' AND section_no = '" + sectionCounter + "'") == 0) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "quesNotVisited ", "quesNotVisited if");
                localDatabase.insertRow("question_not_visited", values);
            }
        } catch (Exception ex) {
        }

        if (showSwitchAlert) {
            AppUtils.showMessageDialog(getActivity(), "Information", "Switching to " + sectionNames.get(sectionCounter), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.activeAlertDialog.dismiss();
                }
            }, 1, "Ok", null, 1);
        }
    }

    /**
     * Reads one section's fields from sectionJson. Keys are read in order (name, time_sec,
     * section_no, correct, incorrect, questions, question_array); a missing key or an index past
     * the array's end throws, is printed, and leaves the remaining fields holding the previous
     * section's values.
     */
    protected void loadSectionData(int index) {
        try {
            JSONObject sectionObject = sectionJson.getJSONObject(index);
            if (index < sectionCount) {
                String sectionName = sectionObject.getString("name");

                sectionTimeSec = sectionObject.getLong("time_sec");

                int sectionNo = sectionObject.getInt("section_no");

                correctMarks = sectionObject.getDouble("correct");
                incorrectMarks = sectionObject.getDouble("incorrect");

                String time = AppUtils.formatMillisDuration(sectionTimeSec * 1000L);

                sectionQuestionCount = sectionObject.getInt("questions");

                sectionQuestions = sectionObject.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the question palette for a section: a section spinner (locked in section mode), a grid
     * of cells from buildQuestionPalette, and totals. Picking another section moves there and
     * closes; tapping a cell jumps to that question and persists the position.
     */
    public void showQuestionPalette(final int sectionNo) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "questionTrack test fragment", "inner side ");

        try {
            if (paletteDialog != null && paletteDialog.isShowing()) {
                paletteDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            paletteDialog = null;
        }

        // Reset before buildQuestionPalette recounts it.
        notVisitedCount = 0;
        navigationCount++;
        secQuestionDetail.setVisibility(View.GONE);
        sectionIndex = sectionNo;
        int startQuestionNo = questionsBefore(sectionNo);
        int sizeSection = 0;

        try {
            JSONObject sectionObject = sectionJson.getJSONObject(sectionNo);

            if (sectionIndex < sectionCount) {
                sizeSection = sectionObject.getInt("questions");
            } else {
                sizeSection = sectionQuestionCount;
            }
        } catch (Exception e) {
        }

        int[] questionNos = new int[sizeSection];
        for (int j = 0; j < sizeSection; j++) {
            startQuestionNo = startQuestionNo + 1;
            questionNos[j] = startQuestionNo;
        }

        paletteDialog = new Dialog(appContext, R.style.CustomDialog);
        View view = LayoutInflater.from(appContext).inflate(R.layout.list_dialog_view_design, null);
        TextView round_answer_text = (TextView) view.findViewById(R.id.round_answer_text);
        TextView round_not_answer_text = (TextView) view.findViewById(R.id.round_not_answer_text);
        TextView round_not_visited_text = (TextView) view.findViewById(R.id.round_not_visited_text);
        TextView round_mark_review_text = (TextView) view.findViewById(R.id.round_mark_review_text);
        TextView round_answer_mark_review_text = (TextView) view.findViewById(R.id.round_answer_mark_review_text);
        TextView section_name_text = (TextView) view.findViewById(R.id.section_name_text);
        ImageView cross_icon = (ImageView) view.findViewById(R.id.cross_icon);

        TextView choose_question_text = (TextView) view.findViewById(R.id.choose_question_text);
        TextView answer_text = (TextView) view.findViewById(R.id.answer_text);
        TextView not_answer_text = (TextView) view.findViewById(R.id.not_answer_text);
        TextView not_visited_text = (TextView) view.findViewById(R.id.not_visited_text);
        TextView mark_review_text = (TextView) view.findViewById(R.id.mark_review_text);
        TextView mark_ans_review_text = (TextView) view.findViewById(R.id.mark_ans_review_text);

        Spinner paletteSpinner = (Spinner) view.findViewById(R.id.section_spinner_palette);

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, sectionNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                return view;
            }
        };

        if (sectionSwitchMode == 0) {

            paletteSpinner.setClickable(false);

            paletteSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "onTouch1", "click");

                        AppUtils.showDialog(getActivity(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissAlertDialog();
                            }
                        }, 1, 1);
                    }
                    return true;
                }
            });
        }

        paletteSpinner.setAdapter(arrayAdapter);

        // Set before the listener; when the spinner reports this initial position the check below
        // ignores it.
        paletteSpinner.setSelection(sectionNo);

        paletteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (sectionNo != position) {
                    showSwitchAlert = false;
                    moveToSection(position);
                    currentSection = position;
                    sectionSpinner.setSelection(position);
                    paletteDialog.dismiss();
                    paletteSelectionChanged = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        paletteGrid = (GridView) view.findViewById(R.id.dialog_list);

        QuestionGridAdapter questionAdapter = new QuestionGridAdapter(appContext, buildQuestionPalette(sectionIndex));
        paletteGrid.setAdapter(questionAdapter);

        round_answer_text.setText("" + answeredCount);
        round_not_answer_text.setText("" + notAnsweredCount);
        // Not-visited is the section size minus the counted rows: 20 questions with 7 rows shows
        // 13.
        round_not_visited_text.setText("" + (sectionQuestionCount - notVisitedCount));
        round_mark_review_text.setText("" + markedCount);
        round_answer_mark_review_text.setText("" + markedAnsweredCount);

        AppUtils.setTypefaceForView(appContext, round_answer_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 1);
        AppUtils.setTypefaceForView(appContext, round_not_answer_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 1);
        AppUtils.setTypefaceForView(appContext, round_not_visited_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 1);
        AppUtils.setTypefaceForView(appContext, round_mark_review_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 1);
        AppUtils.setTypefaceForView(appContext, round_answer_mark_review_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 1);

        AppUtils.setTypefaceForView(appContext, answer_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, not_answer_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, not_visited_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, mark_review_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(appContext, mark_ans_review_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        AppUtils.setTypefaceForView(appContext, section_name_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        AppUtils.setTypefaceForView(appContext, choose_question_text, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        // Tapping cell 3 of section 2 after sections of 10 and 15 gives questionIndex 10 + 15 + 3
        // = 28, shown as Question 29.
        paletteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sectionIndex = sectionNo;
                webView.loadUrl("javascript:updateSectionCounter(" + sectionIndex + ")");
                webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");

                sectionQuestionIndex = position;

                questionCounter = 0;
                questionCounter = position;
                questionIndex = questionsBefore(sectionIndex) + sectionQuestionIndex;
                webView.loadUrl("javascript:updateAnsCounter(" + questionIndex + ")");
                backButton.setEnabled(true);

                webView.loadUrl("javascript:updateInSectionCounter(" + sectionQuestionIndex + ")");
                webView.loadUrl("javascript:questionView(" + sectionIndex + "," + sectionQuestionIndex + ")");

                ContentValues values = new ContentValues();
                values.put("ans_counter", questionIndex);
                values.put("section_counter", sectionIndex);
                values.put("insection_counter", sectionQuestionIndex);
                localDatabase.updateRecords("resume_question", values, "user_id= '" + userId + "' AND test_id= '" + testId + "'", null);

                paletteDialog.dismiss();
            }
        });

        paletteDialog.setContentView(view);

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paletteDialog.dismiss();
            }
        });

        if (paletteDialog != null && !paletteDialog.isShowing()) {
            paletteDialog.show();
        }
    }

    /**
     * appContext is set here before onCreate, which needs it to open the database.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Hook called after a position change; it has no body here.
     */
    public void onQuestionViewed(int sectionIndex, int inSectionIndex) {
    }

    // Points site links in question content at the locally stored files
    public String rewriteUrls(String content) {
        // Escaped quotes are unescaped first so the src patterns below can match.
        content = content.replace("\\\"", "\"");
        content = content.replace("\\'", "'");
        content = content.replace("\\'", "'");
        // Duplicated or parent-relative onlinetest segments collapse to one.
        content = content.replace("/onlinetest/onlinetest", "/onlinetest");
        content = content.replace("/onlinetest/../..", "/onlinetest");
        content = content.replace("src=/", "src=file://" + AppUtils.getFilesDirectoryPath(appContext));
        content = content.replace("src=http://www.examprep.example/", "src=file://" + AppUtils.getFilesDirectoryPath(appContext));
        content = content.replace("http://examprep.example/", "file://" + AppUtils.getFilesDirectoryPath(appContext));
        content = content.replace("src=/", "src=file://" + AppUtils.getFilesDirectoryPath(appContext));
        content = content.replace("src=\"/", "src=\"file://" + AppUtils.getFilesDirectoryPath(appContext));
        return content;
    }

    /**
     * Fills correctAnswers with each question's Base64-decoded answer as UTF-8 text, walking
     * sections in order with one running index. A value that fails to decode becomes ""; if the
     * JSON holds more questions than correctAnswers has slots, the outer catch ends the walk.
     */
    public void decodeCorrectAnswers() {
        try {
            String correctAns = "";
            int index = 0;
            for (int s = 0; s < sectionJson.length(); s++) {
                JSONArray questions = sectionJson.getJSONObject(s).getJSONArray("question_array");

                for (int i = 0; i < questions.length(); i++) {
                    try {
                        // Answers are stored Base64 encoded
                        byte[] data = Base64.decode(questions.getJSONObject(i).getString("answer"), 0);
                        correctAns = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        correctAns = "";
                    }

                    correctAnswers[index++] = correctAns;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the local database; onAttach has already set appContext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseReady = true;
        localDatabase = AppUtils.getDatabase(appContext);
    }

    /**
     * Saves the current question for resuming, only when the database is ready and a test is being
     * taken. If a row for currentQuestionId exists it is updated with the answer, the pending
     * seconds, time left, language and mark, and the pending seconds reset; otherwise a full row
     * per question is inserted.
     */
    public void saveCurrentQuestionState(int position) {
        try {
            if (!databaseReady || !isResumableTest) {
                return;
            }

            ContentValues resumeValues = new ContentValues();

            int count = localDatabase.countRows("resume_test", "test_id like '" + testId + "' and question_id = '" + currentQuestionId + "' AND user_id = '" + userId + "'");

            if (count > 0) {
                resumeValues = new ContentValues();
                resumeValues.put("answer_given", userAnswers[questionIndex]);
                resumeValues.put("time", pendingQuestionTime);
                resumeValues.put("time_left", "" + timeLeftSeconds);
                resumeValues.put("language", languageCode);
                resumeValues.put("is_marked", markedQuestions[questionIndex] ? 1 : 0);
                localDatabase.updateRecords("resume_test", resumeValues, "test_id like '" + testId + "' and question_id = '" + currentQuestionId + "' AND user_id = '" + userId + "'", null);
                pendingQuestionTime = 0;
            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    resumeValues = new ContentValues();
                    resumeValues.put("user_id", userId);
                    resumeValues.put("test_id", testId);
                    resumeValues.put("question_id", questionIds[i]);
                    resumeValues.put("language", languageCode);
                    resumeValues.put("answer_given", userAnswers[i]);
                    resumeValues.put("time", questionTimeSpent[i]);
                    resumeValues.put("time_left", "" + timeLeftSeconds);
                    resumeValues.put("is_marked", markedQuestions[i] ? 1 : 0);
                    localDatabase.insertRow("resume_test", resumeValues);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves one question for resuming: updates the row for quesId when any row exists for this
     * test, otherwise inserts a row per question from the arrays. Returns 1 when it ran, 0 when
     * skipped or on an exception. onTick's first call passes an empty id, so on a fresh test it
     * seeds all rows.
     */
    public int saveResumeState(String selectedValue, boolean flagMarked, String quesId, int time) {
        try {
            if (databaseReady && isResumableTest) {

                if (localDatabase.countRows("resume_test", "test_id like '" + testId + "' and user_id = '" + userId + "'") > 0) {
                    ContentValues resumeValues = new ContentValues();
                    resumeValues.put("answer_given", selectedValue);
                    resumeValues.put("time", time);
                    resumeValues.put("time_left", "" + timeLeftSeconds);
                    resumeValues.put("language", languageCode);
                    resumeValues.put("is_marked", flagMarked ? 1 : 0);
                    localDatabase.updateRecords("resume_test", resumeValues, "test_id like '" + testId + "' and question_id = '" + quesId + "' AND user_id = '" + userId + "'", null);
                } else {
                    for (int i = 0; i < totalQuestions; i++) {
                        ContentValues resumeValues = new ContentValues();
                        resumeValues.put("user_id", userId);
                        resumeValues.put("test_id", testId);
                        resumeValues.put("question_id", questionIds[i]);
                        resumeValues.put("language", languageCode);
                        resumeValues.put("answer_given", userAnswers[i]);
                        resumeValues.put("time", questionTimeSpent[i]);
                        resumeValues.put("time_left", "" + timeLeftSeconds);
                        resumeValues.put("is_marked", markedQuestions[i] ? 1 : 0);
                        localDatabase.insertRow("resume_test", resumeValues);
                    }
                }
                return 1;
            }
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores the final per-question results and queues the upload. The arrays must hold at least
     * questionCount entries in question order, matching questionTypes. Results are inserted only
     * if test_details has no rows for this test, so a repeat call adds nothing; when online the
     * rows are flagged DTflag Y and BackgroundUploading is queued, and the resume and not-visited
     * rows are deleted in either case. Exceptions are swallowed.
     */
    public void finishAndUpload(int questionCount, int[] timeTaken, String[] questionIdArray, String[] answerArray, String[] resultArray, int[] questionNoArray, int[] sectionNoArray, String[] marksArray) {

        getActivity().getIntent().getExtras().getString("ttakenId");

        try {
            if (localDatabase.countRows("test_details", "test_id like '" + testId + "' AND user_id = '" + userId + "'") <= 0) {

                for (int k = 0; k < questionCount; k++) {
                    int time = timeTaken[k];
                    String questionId = questionIdArray[k];
                    String answer = answerArray[k];
                    String result = resultArray[k];
                    int questionNo = questionNoArray[k];
                    int sectionNo = sectionNoArray[k];
                    String marks = marksArray[k];

                    localDatabase.insertTestDetails(userId, testId, sectionNo, questionTypes[k], questionId, answer, marks, Integer.parseInt(result), time);
                }
            }

            if (ConnectivityChecker.getInstance(appContext).isNetworkAvailable()) {

                ContentValues values = new ContentValues();
                values.put("DTflag", "Y");
                localDatabase.updateRows("test_details", values, "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);

                Intent uploadIntent = new Intent(appContext, BackgroundUploading.class);

                BackgroundUploading.enqueueUpload(getActivity(), uploadIntent);
            }

            testId = getArguments().getString("test_id");

            // Clearing these rows makes the next launch start fresh instead of resuming.
            localDatabase.deleteRows("resume_question", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null);

            localDatabase.deleteRows("resume_test", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null);

            localDatabase.deleteRows("question_not_visited", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null);

            PrefsHelper.putBoolean(appContext, "show_comparative_analysis", false);

        } catch (Exception e) {
        }
    }

    /**
     * The menu is added only for a JSON test being taken; in section mode the Evaluate item is
     * hidden, so the test ends through section time or the Next dialog.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        if (isHtmlTest || !isResumableTest) {
            return;
        }

        menuInflater.inflate(R.menu.testviewmenudesign, menu);
        MenuItem evaluate = menu.findItem(R.id.evaluate_test);
        if (sectionSwitchMode == 0) {
            evaluate.setVisible(false);
        }
    }

    /**
     * Stops the timer and stores the summary row in test_info unless one already exists, with
     * DTflag N. Returns true unless an exception occurs.
     */
    public boolean saveTestInfo(int sectionCount, int totalQuestions, int totalScore, int attempted, int correct, float marksObtained) {
        try {

            if (sectionTimer != null) {
                sectionTimer.cancel();
            }
            int count = localDatabase.countRows("test_info", "test_id like '" + testId + "' AND user_id = '" + userId + "'");

            if (count <= 0) {

                String ttaken = getActivity().getIntent().getExtras().getString("ttakenId");

                ContentValues testDatabase = new ContentValues();

                testDatabase.put("user_id", userId);
                testDatabase.put("testxmlid", 6574);
                testDatabase.put("test_id", testId);
                testDatabase.put("test_name", testName);
                testDatabase.put("totalsections", sectionCount);
                testDatabase.put("totalquestions", totalQuestions);
                testDatabase.put("totalscore", totalScore);
                testDatabase.put("attempted", attempted);
                testDatabase.put("correct", correct);
                testDatabase.put("score", marksObtained);
                testDatabase.put("test_type", 1);
                testDatabase.put("stamptime", submitTimestamp);
                testDatabase.put("test_attempted", "Y");
                testDatabase.put("ttakenId", ttaken);
                testDatabase.put("language", languageCode);
                testDatabase.put("DTflag", "N");

                localDatabase.insertRow("test_info", testDatabase);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testnew_design, container, false);
    }

    /**
     * Lists sections with attempted counts. Tapping a section closes the dialog, shows that
     * section's palette through the page and slides the footer up; Finish goes through
     * saveCurrentAnswer to the submit dialog; Cancel closes the activity.
     */
    public void showSectionSelectDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.list_dialog_view, null);
        View title = view.findViewById(R.id.list_dialog_title);

        TextView view_title = (TextView) title.findViewById(R.id.dialog_title_text);

        CustomTextviews view_cancel = (CustomTextviews) title.findViewById(R.id.cross_icon);
        view_cancel.setCustomFont(AppUtils.FontType.ICON_FONT, 0);

        ListView qpListView = (ListView) view.findViewById(R.id.dialog_list);

        Button submit = (Button) view.findViewById(R.id.dialog_list_submit);
        Button cancel = (Button) view.findViewById(R.id.dialog_list_cancel);

        submit.setText("Finish");

        if (isResumableTest) {
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        sectionDialog = builder.create();

        view_title.setText("Select Section");
        view_title.setOnClickListener(this);
        qpListView.setAdapter(new ExplanationAdapter(appContext, buildSectionSummary()));

        qpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                sectionDialog.dismiss();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentSection = position;
                        webView.loadUrl("javascript:questionTrack(" + position + ")");
                        slideFooterUp();
                        sectionChangeHandled = false;
                    }
                });
            }
        });

        view_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sectionDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sectionDialog.dismiss();
                saveCurrentAnswer();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sectionDialog.dismiss();
                    getActivity().finish();
                } catch (Exception ex) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "exception ", "here");
                }
            }
        });

        if (sectionDialog.isShowing()) {
            sectionDialog.dismiss();
        }
        sectionDialog.show();
    }

    // Uploads the zipped PTE recordings as a multipart form
    class TestUploadTask extends AsyncTask<String, Integer, String> {

        /**
         * HTTP status of the upload, set only when the request completes.
         */
        protected int responseCode;
        public String responseBody = "";
        protected ProgressDialog progressDialog = null;
        protected String uploadUrl = "";
        String zipPath;
        String testIdForUpload;
        String ttakenIdForUpload;
        String userIdForUpload;

        /**
         * Builds the upload address from the app's www domain and keeps the ids sent with it; the
         * progress dialog is horizontal and cannot be cancelled.
         */
        public TestUploadTask(Context ctx, String zipFilePath, String userId, String testId, String ttakenId) {
            uploadUrl = AppUtils.getWwwDomain(ctx) + "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file";
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setCancelable(false);
            zipPath = zipFilePath;
            testIdForUpload = testId;
            ttakenIdForUpload = ttakenId;
            userIdForUpload = userId;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Submitting Recordings");
        }

        /**
         * Runs on a background thread; the returned body goes to onPostExecute.
         */
        @Override
        protected String doInBackground(String... sParameter) {
            return uploadFile(zipPath);
        }

        /**
         * Parses the server response on the UI thread. success 1 deletes the zip and asks the page
         * to score; any other value does nothing more. An empty or non-JSON body throws, dismisses
         * the progress and shows a warning, which is how every failed upload ends since uploadFile
         * then returns "".
         */
        @Override
        protected void onPostExecute(String sResponse) {
            progressDialog.dismiss();

            try {
                JSONObject results = new JSONObject(sResponse);
                if (results.getInt("success") == 1) {

                    File file = new File(zipPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.dismissProgress();
                AppUtils.showWarningSnackbar(testRootLayout, "Recordings could not be submitted. Please try again.");
            }
        }

        /**
         * Receives the percentage published from uploadFile.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        /**
         * Sends the file as one multipart part named zip_file: a boundary line, the part header, a
         * blank line, the bytes, a line break and the closing boundary; the ids travel in the
         * query string. Returns the response body, or "" if the path is not a file or any step
         * fails.
         */
        public String uploadFile(String inputFilepath) {
            final int maxBufferSize = 1024 * 1024;
            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "*****";
            File file = new File(inputFilepath);
            long fileSize = file.length();

            if (!file.isFile()) {
                progressDialog.dismiss();
                return "";
            }

            FileInputStream fileInputStream = null;
            DataOutputStream dos = null;
            HttpURLConnection connection = null;
            try {
                fileInputStream = new FileInputStream(file);

                URL url = new URL(uploadUrl + "&user_id=" + userIdForUpload + "&ttaken_id=" + ttakenIdForUpload + "&test_id=" + testIdForUpload + "&platform=android");
                connection = (HttpURLConnection) url.openConnection();
                // Allow Inputs
                connection.setDoInput(true);
                // Allow Outputs
                connection.setDoOutput(true);
                // Don't use a cached copy.
                connection.setUseCaches(false);
                // Use a post method.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                connection.setRequestProperty("uploaded_file", inputFilepath);

                dos = new DataOutputStream(connection.getOutputStream());

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"zip_file\";"
                        + "filename=\"" + inputFilepath + "\"" + lineEnd);
                dos.writeBytes(lineEnd);

                // create a buffer of maximum size
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                // Chunks are at most 1 MiB (1024 x 1024 bytes), sized from what the stream reports
                // as available.
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                int totalRead = 0;
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                    // Progress is bytes sent over file size: after 1 MiB of a 3 MiB file it
                    // publishes 33.
                    publishProgress((int) (totalRead * 100 / fileSize));
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necessary after file data...
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Responses from the server (code and message)
                responseCode = connection.getResponseCode();
                connection.getResponseMessage();

                // HttpURLConnection throws on getInputStream for error statuses, which lands in
                // the generic catch and leaves the body empty.
                InputStream is = connection.getInputStream();
                int ch;

                StringBuffer b = new StringBuffer();
                // Each byte is appended as one char, so the body matches the server text only for
                // single-byte characters.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                responseBody = b.toString();
                fileInputStream.close();

                dos.flush();
                dos.close();

            } catch (MalformedURLException e) {
                // Errors close the progress dialog; the body stays "", which onPostExecute reports
                // as a failed upload.
                progressDialog.dismiss();
                cancel(true);
                e.printStackTrace();
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (dos != null) {
                        dos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The streams and connection are closed in finally on every path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return responseBody;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

    // Streams a question's audio and sets up what happens once it finishes
    private class AudioPlaybackTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set when the pre-recording countdown ends, so the completion handler starts that
         * countdown only once.
         */
        boolean playbackFinished = false;
        int durationSec = 0;
        int countdownSec = 0;
        JSONObject questionJson;
        String questionId;
        /**
         * Captured when the task is constructed, so playAudioSolution must assign mediaPlayer
         * before creating the task.
         */
        MediaPlayer player = mediaPlayer;

        /**
         * Also sets the fragment-wide questionType, which onPostExecute and the Next button read.
         */
        public AudioPlaybackTask(JSONObject questionObject) {
            questionJson = questionObject;
            try {
                questionId = questionObject.getString("question_id");
                questionType = Integer.parseInt(questionObject.getString("ques_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the stream source and prepares asynchronously; the prepared listener starts
         * playback and records the duration in whole seconds. Always returns null; failures are
         * printed.
         */
        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                if (isDetached() || player == null) {
                    return null;
                }

                player.setDataSource(urls[0]);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        durationSec = mp.getDuration() / 1000;
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Attaches a completion handler by questionType, unless the fragment is detached or the
         * player was cleared by stopMediaAndTimers.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (isDetached() || mediaPlayer == null) {
                return;
            }

            // Type 36: after playback the user waits time1 minus the audio length, so time1 40
            // with 25 seconds of audio gives a 15-second countdown; it then schedules the beep and
            // recording countdown, creates the recording folder and tells the page its path.
            if (questionType == 36) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();

                        if (!playbackFinished) {
                            try {
                                countdownSec = Integer.parseInt(questionJson.getString("time1")) - durationSec;
                                recordingInfoText.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                            }
                            recordingCountdown = new CountDownTimer(countdownSec * 1000, 1000L) {
                                @Override
                                public void onFinish() {
                                    recordingInfoText.setVisibility(View.GONE);
                                    scheduleRecordingStart(questionJson);
                                    playbackFinished = true;
                                    audioPath = AppUtils.getFilesDirectoryPath(appContext) + "pte_rec/" + testId + "_" + userId + "/";
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "output path", "path= " + audioPath);
                                    File rec = new File(audioPath);
                                    if (!rec.isDirectory()) {
                                        try {
                                            rec.mkdirs();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    webView.loadUrl("javascript:setAudioPath('" + audioPath + "')");
                                }

                                @Override
                                public void onTick(long l) {
                                    recordingInfoText.setText("Your recording will start in " + l / 1000L + " seconds");
                                }
                            }.start();
                        }

                        // Independently of that countdown, the recorder starts 4 seconds after
                        // playback ends, writing questionId.3gp into audioPath and stopping itself
                        // after time2 seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mediaRecorder = new MediaRecorder();
                                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                    mediaRecorder.setOutputFile(audioPath + questionId + ".3gp");
                                    mediaRecorder.setMaxDuration(Integer.parseInt(questionJson.getString("time2")) * 1000);
                                    mediaRecorder.prepare();
                                    mediaRecorder.start();
                                    recordedAudio = true;
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 4000L);
                    }
                });
            }

            // Type 25: two seconds after playback a beep plays and the answer box opens with a
            // chronometer; after 10 minutes (600000 ms) the box is locked without pressing Next.
            if (questionType == 25) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                MediaPlayer beep = MediaPlayer.create(appContext, R.raw.beep);
                                beep.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer bp) {
                                        bp.release();
                                    }
                                });
                                beep.start();

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        descriptiveAnswer.setEnabled(true);
                                        descriptiveAnswer.setFocusable(true);
                                        descriptiveAnswer.setFocusableInTouchMode(true);
                                        answerChronometer.setVisibility(View.VISIBLE);
                                        answerChronometer.setBase(SystemClock.elapsedRealtime());
                                        answerChronometer.start();
                                    }
                                });
                            }
                        }, 2000L);

                        answerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) >= 600000L) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            descriptiveAnswer.setEnabled(false);
                                            answerChronometer.stop();
                                            answerChronometer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            // Types 0, 1, 26 and 28 only free the player when playback ends; type 26 also opens
            // the answer box.
            if ((questionType == 0) || (questionType == 1) || (questionType == 26) || (questionType == 28)) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.reset();
                        mediaPlayer.release();

                        if (questionType == 26) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    descriptiveAnswer.setEnabled(true);
                                    descriptiveAnswer.setFocusable(true);
                                    descriptiveAnswer.setFocusableInTouchMode(true);
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
