/*
 * Runs a live challenge test inside a WebView. loadTest parses the stored test JSON into
 * per-question arrays indexed from 0 across all sections, seeds the resume row and loads the local
 * page, which calls back through QuizWebInterface with answers, scores and the final result. The
 * public fields and methods are the surface that bridge works with. Each step goes to the
 * challenge_scores service with the shared ids from scoreParams; score replies refresh the host's
 * participant list, and the finish reply opens ScoreCard and closes the host. While the fragment
 * is resumed, a Runnable polls opponents' scores every 10 seconds; onPause stops it, and onDestroy
 * stops the timers, media and every pending callback.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.OpponentScore;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.webinterface.QuizWebInterface;

import okhttp3.FormBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The question pages of a challenge test, hosted by Challenge_Test_View. The test JSON that
 * ChallengeTestInfoFragment stored is shown in a WebView, which answers through QuizWebInterface.
 * Answers and the running score go to the challenge score service, whose replies fill the live
 * score list; the score card opens once the page has reported the result.
 */
public class ChallengeTestFragment extends Fragment implements View.OnClickListener, ResultCallback {

    public WebView webView;
    public TextView questionTextView, markQuestionButton, optionMenuButton, passageButton, answerGridButton;
    public TextView backButton, nextButton, myScoreView, myAttemptedView;
    public EditText descriptiveAnswer, numeratorInput, denominatorInput;
    public View fractionAnswerLayout;
    public AlertDialog submitDialog;
    public JSONObject testJson;
    /**
     * Both arrays use the flat question index across all sections; userAnswers holds "u" for a
     * question not yet answered.
     */
    public String[] userAnswers, correctAnswers;
    /**
     * Set by saveAnswer: 0 for unanswered, 1 for a right answer, 2 for a wrong one.
     */
    public int[] answerStatus;
    public boolean[] markedQuestions;
    /**
     * currentIndex is the flat position that the mark, record, answer and passage steps all read.
     */
    public int currentIndex, sectionIndex, questionInSection;
    /**
     * gridAnswer receives the trimmed text from the grid dialog; the four saved inputs, joined,
     * pre-fill that dialog.
     */
    public String gridAnswer = "";
    public String savedGridInput1 = "", savedGridInput2 = "", savedGridInput3 = "", savedGridInput4 = "";
    /**
     * When true, the end of playback starts one recording; startRecording resets it to false.
     */
    public boolean recordingEnabled;
    // QuizWebInterface updates resume_question through this handle
    public DatabaseHelper database;
    public String testId;

    /**
     * Set in onAttach and used instead of getActivity() by every method here.
     */
    Activity hostActivity;
    String userId, challengeId, ttakenId, testName;
    String[] questionIds;
    /**
     * sectionStart[s] is the flat index of section s's first question; for example, sections of 10
     * and 15 questions give {0, 10}.
     */
    int[] sectionStart;
    ArrayList<String> sectionNames = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries the score poll.
     */
    Handler handler = new Handler();
    Runnable scorePoll;
    CountDownTimer testTimer, answerTimer;
    MediaPlayer mediaPlayer;
    MediaRecorder mediaRecorder;
    /**
     * Holds the builder last made by scoreParams; onResult uses it only when reporting a parse
     * failure.
     */
    FormBody.Builder requestParams;

    /**
     * QuizWebInterface calls in on the WebView's background thread, so it is handed the activity
     * captured on attach rather than getActivity().
     */
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the database and prefs calls there already have an
        // activity.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, as test_id and the other ids are read from it without a
        // check.
        database = AppUtils.getDatabase(hostActivity);
        Bundle bundle = getArguments();
        testId = bundle.getString("test_id");
        challengeId = bundle.getString("challenge_id");
        ttakenId = bundle.getString("ttakenId");
        userId = bundle.getString("user_id");
        // The user id from the arguments wins; prefs are the fallback when it is missing or empty.
        if (TextUtils.isEmpty(userId)) {
            userId = PrefsHelper.getString(hostActivity, "user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_test_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.passWeb);
        questionTextView = (TextView) view.findViewById(R.id.Question);
        markQuestionButton = (TextView) view.findViewById(R.id.mark_question);
        optionMenuButton = (TextView) view.findViewById(R.id.optionmenu);
        passageButton = (TextView) view.findViewById(R.id.passageViewButton);
        answerGridButton = (TextView) view.findViewById(R.id.txtanswergrid);
        backButton = (TextView) view.findViewById(R.id.back);
        nextButton = (TextView) view.findViewById(R.id.next);
        myScoreView = (TextView) view.findViewById(R.id.my_score);
        myAttemptedView = (TextView) view.findViewById(R.id.my_attempted);
        descriptiveAnswer = (EditText) view.findViewById(R.id.descriptiveAns);
        numeratorInput = (EditText) view.findViewById(R.id.numerator);
        denominatorInput = (EditText) view.findViewById(R.id.denominator);
        fractionAnswerLayout = view.findViewById(R.id.fracans);
        passageButton.setVisibility(View.GONE);
        answerGridButton.setVisibility(View.GONE);
        fractionAnswerLayout.setVisibility(View.GONE);
        descriptiveAnswer.setVisibility(View.GONE);
        backButton.setEnabled(false);
        // One listener covers every button, including live_score, which has no field; onClick
        // switches on the view id.
        for (View v : new View[]{backButton, nextButton, markQuestionButton, optionMenuButton, passageButton,
                answerGridButton, view.findViewById(R.id.live_score)}) {
            v.setOnClickListener(this);
        }
        // A first dialog so submitDialog is not null before showSubmitDialog replaces it.
        submitDialog = new AlertDialog.Builder(hostActivity).create();
        // loadTest may finish the host when parsing fails, and the view is still returned.
        loadTest();
        return view;
    }

    // Reads the test JSON stored for this test and sets up the answer arrays and the page
    private void loadTest() {
        try {
            // The prefs copy of the JSON is used first; the test_json row is read only when prefs
            // hold nothing.
            String json = PrefsHelper.getString(hostActivity, "Jsonstring");
            if (TextUtils.isEmpty(json)) {
                // The where clause is built as text, so both values are escaped with
                // sqlEscapeString.
                json = database.getLongString("test_json", "Jsonstring", "test_id = " + DatabaseUtils.sqlEscapeString(testId)
                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(userId));
            }
            testJson = new JSONObject(json);
            testName = testJson.getString("test_name");
            // totalquestions is read as a string and parsed, and it sizes every per-question
            // array.
            int totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
            userAnswers = new String[totalQuestions];
            correctAnswers = new String[totalQuestions];
            questionIds = new String[totalQuestions];
            answerStatus = new int[totalQuestions];
            markedQuestions = new boolean[totalQuestions];
            JSONArray sections = testJson.getJSONArray("sections");
            sectionStart = new int[sections.length()];
            int index = 0;
            for (int s = 0; s < sections.length(); s++) {
                sectionStart[s] = index;
                sectionNames.add(sections.getJSONObject(s).getString("name"));
                JSONArray questions = sections.getJSONObject(s).getJSONArray("question_array");
                // The index < totalQuestions guard stops filling at the array size; for example, a
                // total of 20 with two sections of 12 fills indexes 12 to 19 from the second
                // section and skips its last four questions.
                for (int q = 0; q < questions.length() && index < totalQuestions; q++, index++) {
                    userAnswers[index] = "u";
                    questionIds[index] = questions.getJSONObject(q).getString("question_id");
                    // Answers are stored Base64 encoded
                    correctAnswers[index] = new String(Base64.decode(questions.getJSONObject(q).getString("answer"), 0), "UTF-8");
                }
            }
            // The timer starts only once every question has been parsed.
            startTestTimer(testJson.getLong("total_time_in_sec"));
        } catch (Exception e) {
            // Any parse or decode failure shows a toast, finishes the host and returns before the
            // resume row or the page is set up.
            e.printStackTrace();
            AppUtils.showToast(hostActivity, "Could not load the test.");
            hostActivity.finish();
            return;
        }

        // saveInDB only updates, so the resume row must exist
        database.deleteRows("resume_question", "test_id = ? AND user_id = ?", new String[]{testId, userId});
        // Deleting first and then inserting leaves exactly one row for the test and user, with all
        // three counters at 0.
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("user_id", userId);
        values.put("ans_counter", 0);
        values.put("section_counter", 0);
        values.put("insection_counter", 0);
        database.insertRow("resume_question", values);

        // JavaScript must be enabled both for the page and for every javascript: call this class
        // makes through loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setLongClickable(false);
        // The page reaches the bridge by the name "interface_obj".
        webView.addJavascriptInterface(new QuizWebInterface(hostActivity, this), "interface_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The test goes to getJsonWhole only after the page has loaded, since the page
                // defines that function; the JSONObject's text form is inserted directly as a
                // script literal.
                webView.loadUrl("javascript:getJsonWhole(" + testJson + ",false)");
            }
        });
        webView.loadUrl("file:///android_asset/index.html");
    }

    private void startTestTimer(long seconds) {
        // Ticks once per second; for example, 1800 seconds gives a 1,800,000 ms countdown.
        testTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            // Each tick writes the remaining time into the action bar subtitle, which the cast
            // requires the host to be an AppCompatActivity with an action bar.
            @Override
            public void onTick(long millisUntilFinished) {
                ((AppCompatActivity) hostActivity).getSupportActionBar().setSubtitle(AppUtils.formatMillisDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                AppUtils.showToast(hostActivity, "Time over. Submitting the test.");
                stopMedia();
                // On timeout, media is stopped, then the score is saved and then the result is
                // calculated, in that order.
                webView.loadUrl("javascript:saveScore()");
                webView.loadUrl("javascript:calculateResult()");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Playback, recording and any answer timer stop before the page moves, so a
                // recording ends when its question is left.
                stopMedia();
                AppUtils.hideKeyboard(hostActivity);
                webView.loadUrl("javascript:next()");
                // Back stays disabled from onCreateView until the first Next.
                backButton.setEnabled(true);
                break;
            case R.id.back:
                stopMedia();
                AppUtils.hideKeyboard(hostActivity);
                webView.loadUrl("javascript:back()");
                break;
            case R.id.mark_question:
                // Toggles the current question's mark, tells the page, and shows a marked question
                // in red text.
                markedQuestions[currentIndex] = !markedQuestions[currentIndex];
                webView.loadUrl("javascript:mark(" + currentIndex + "," + markedQuestions[currentIndex] + ")");
                markQuestionButton.setTextColor(ContextCompat.getColor(hostActivity,
                        markedQuestions[currentIndex] ? R.color.red : R.color.white));
                break;
            case R.id.optionmenu:
                webView.loadUrl("javascript:questionTrack(" + sectionIndex + ")");
                break;
            case R.id.passageViewButton:
                webView.loadUrl("javascript:showPassage()");
                break;
            case R.id.txtanswergrid:
                showGridAnswerDialog();
                break;
            // The live-score entry asks the host activity to refresh its score list.
            case R.id.live_score:
                ((Challenge_Test_View) hostActivity).refreshLiveScore();
                break;
        }
    }

    // Grid answers are typed as one value; the page fetches it through getGridQueAns
    private void showGridAnswerDialog() {
        // The box is pre-filled with the four saved grid inputs joined together; OK stores the
        // trimmed text in gridAnswer, and Cancel keeps the earlier value.
        final EditText input = new EditText(hostActivity);
        input.setText(savedGridInput1 + savedGridInput2 + savedGridInput3 + savedGridInput4);
        new AlertDialog.Builder(hostActivity).setTitle("Grid Answer").setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gridAnswer = input.getText().toString().trim();
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    public void playAudio(String url) {
        // Any earlier playback or recording is released before the new player is made.
        stopMedia();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only once asynchronous preparation has finished.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends, the navigation buttons are enabled again and, if the
                    // flag is set, recording starts.
                    backButton.setEnabled(true);
                    optionMenuButton.setEnabled(true);
                    markQuestionButton.setEnabled(true);
                    if (recordingEnabled) {
                        startRecording();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Records the spoken answer until the question is left; the page is told where the file goes
    private void startRecording() {
        // Cleared first so that each playback starts at most one recording.
        recordingEnabled = false;
        // For example, testId "42" and userId "7" give a folder ending in pte_rec/42_7/, where the
        // file is named after the current question's id with a .3gp extension.
        String audioPath = AppUtils.getFilesDirectoryPath(hostActivity) + "pte_rec/" + testId + "_" + userId + "/";
        new File(audioPath).mkdirs();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioPath + questionIds[currentIndex] + ".3gp");
            mediaRecorder.prepare();
            mediaRecorder.start();
            webView.loadUrl("javascript:setAudioPath('" + audioPath + "')");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is dropped, so stopMedia does not call stop on it.
            mediaRecorder = null;
        }
    }

    private void stopMedia() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (mediaRecorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when nothing was recorded; it
                    // is caught so that release still runs.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both handles are cleared whatever happened, so the next playback or recording starts
            // fresh.
            mediaPlayer = null;
            mediaRecorder = null;
        }
        // Moving on also ends any timed answer, since its timer is cancelled here.
        if (answerTimer != null) {
            answerTimer.cancel();
            answerTimer = null;
        }
    }

    public void startTenMinuteTimer(String url) {
        // 600,000 ms is ten minutes, and the twenty-minute variant passes 1,200,000 ms; both open
        // the same timed answer box.
        startAnswerTimer(600000L);
    }

    public void startTwentyMinuteTimer(String url) {
        startAnswerTimer(1200000L);
    }

    // Opens the answer box for the given time, then moves on to the next question
    private void startAnswerTimer(long millis) {
        // The answer box is editable only while this timer runs.
        descriptiveAnswer.setEnabled(true);
        descriptiveAnswer.setFocusableInTouchMode(true);
        answerTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                descriptiveAnswer.setHint(AppUtils.formatMillisDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When time runs out, the timer is cleared, the box is locked, and Next is
                // clicked, which follows the same path as a user's tap.
                answerTimer = null;
                descriptiveAnswer.setEnabled(false);
                nextButton.performClick();
            }
        }.start();
    }

    public void showSubmitDialog() {
        // Called from the page's thread, so the dialog is built on the UI thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitDialog = new AlertDialog.Builder(hostActivity).setMessage("Want to submit the challenge test?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopMedia();
                                AppUtils.showLoadingSimple(hostActivity, "Please wait...", false);
                                // The page computes the result and reports it back through the
                                // bridge; the score card opens once the finish request has been
                                // answered.
                                webView.loadUrl("javascript:calculateResult()");
                            }
                        }).setNegativeButton("No", null).create();
                submitDialog.show();
            }
        });
    }

    public void showPassageDialog(String passage) {
        WebView passageView = new WebView(hostActivity);
        // The passage is loaded as HTML text with an empty base URL.
        passageView.loadDataWithBaseURL("", passage + "<br/>", "text/html", null, "");
        new AlertDialog.Builder(hostActivity).setTitle("Passage for Question No. " + (currentIndex + 1))
                .setView(passageView).setPositiveButton("Close", null).show();
    }

    public void showQuestionPicker(int current) {
        // One label per question; for example, index 2, if current, answered and marked, reads "Q
        // 3 (current) - Answered, marked".
        String[] labels = new String[userAnswers.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "Q " + (i + 1) + (i == current ? " (current)" : "")
                    + ("u".equals(userAnswers[i]) ? " - Not answered" : " - Answered")
                    + (markedQuestions[i] ? ", marked" : "");
        }
        new AlertDialog.Builder(hostActivity).setTitle("Questions")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int section = 0;
                        // Finds the last section whose start is at or below the chosen index; with
                        // sectionStart {0, 10}, choosing 12 gives section 1 and an in-section
                        // position of 2.
                        while (section + 1 < sectionStart.length && sectionStart[section + 1] <= which) {
                            section++;
                        }
                        int inSection = which - sectionStart[section];
                        // The page's counters are updated in this order before questionView draws
                        // the chosen question.
                        webView.loadUrl("javascript:updateSectionCounter(" + section + ")");
                        webView.loadUrl("javascript:questionInSection(" + section + ")");
                        webView.loadUrl("javascript:updateAnsCounter(" + which + ")");
                        webView.loadUrl("javascript:updateInSectionCounter(" + inSection + ")");
                        webView.loadUrl("javascript:questionView(" + section + "," + inSection + ")");
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    public void showSectionDialog() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chosen section's index goes to the page's questionTrack.
                new AlertDialog.Builder(hostActivity).setTitle("Select Section")
                        .setItems(sectionNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                webView.loadUrl("javascript:questionTrack(" + which + ")");
                            }
                        }).setNegativeButton("Cancel", null).show();
            }
        });
    }

    private FormBody.Builder scoreParams() {
        // Each call makes a fresh builder with the challenge, test, user and taken ids plus "pf";
        // callers then add their own fields.
        requestParams = new FormBody.Builder();
        requestParams.add("chId", challengeId);
        requestParams.add("testid", testId);
        requestParams.add("userid", userId);
        requestParams.add("ttakenid", ttakenId);
        requestParams.add("pf", "mobile");
        return requestParams;
    }

    // The page calls in off the UI thread, so requests are started from the UI thread
    private void sendScoreRequest(final FormBody.Builder params, final AppUtils.ApiRequestType type) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests made while offline are dropped; only the finish request tells the user,
                // and it dismisses the progress so the screen is not left waiting.
                if (ConnectivityChecker.getInstance(hostActivity).isNetworkAvailable()) {
                    new ServiceCallTask(hostActivity, AppUtils.getWwwDomain(hostActivity) + "/challenge-zone/test_zone/challenge_scores.php",
                            params, type, ChallengeTestFragment.this).execute();
                } else if (type == AppUtils.ApiRequestType.SAVE_TEST) {
                    AppUtils.dismissProgress();
                    AppUtils.showToast(hostActivity, "Please check your internet connection.");
                }
            }
        });
    }

    // Sends the running score the page computed; the reply carries every player's score
    public void saveChallengeRecord(float correct, int wrong, double score, double challengeScore) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("correct", correct);
        record.put("wrong", wrong);
        record.put("score", score);
        record.put("challenge_score", challengeScore);
        FormBody.Builder params = scoreParams();
        params.add("set", "score");
        params.add("score_data", record.toString());
        sendScoreRequest(params, AppUtils.ApiRequestType.SAVE_SCORE);
    }

    /**
     * Records the answer to the current question and sends it. Returns 1 once it is sent, 0 when
     * offline.
     */
    public int saveAnswer(String response, boolean answer, String correctAnswer, int givenAnswer) {
        // An empty response counts as "u" and gets status 0 whatever the answer flag says;
        // otherwise the flag gives 1 or 2.
        userAnswers[currentIndex] = TextUtils.isEmpty(response) ? "u" : response;
        answerStatus[currentIndex] = "u".equals(userAnswers[currentIndex]) ? 0 : (answer ? 1 : 2);
        // A correct answer supplied by the page replaces the decoded one only when it is
        // non-empty.
        if (!TextUtils.isEmpty(correctAnswer)) {
            correctAnswers[currentIndex] = correctAnswer;
        }
        // The answer is kept locally even when offline; the 0 tells the page it was not sent.
        if (!ConnectivityChecker.getInstance(hostActivity).isNetworkAvailable()) {
            return 0;
        }
        FormBody.Builder params = scoreParams();
        params.add("set", "answer");
        // qno is the flat, 0-based question index.
        params.add("qno", "" + currentIndex);
        params.add("qid", questionIds[currentIndex]);
        params.add("answer", userAnswers[currentIndex]);
        params.add("option", "" + givenAnswer);
        sendScoreRequest(params, AppUtils.ApiRequestType.SAVE_SCORE);
        return 1;
    }

    public boolean saveTestInfo(int questionCount, int answeredQuestions, int correctAnswers, int attendedSections, int timeTaken, float scorePercent) {
        try {
            // Ending the countdown here means onFinish cannot submit the test a second time.
            if (testTimer != null) {
                testTimer.cancel();
            }
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("test_id", testId);
            values.put("test_name", testName);
            values.put("totalsections", attendedSections);
            values.put("totalquestions", questionCount);
            values.put("attempted", answeredQuestions);
            values.put("correct", correctAnswers);
            values.put("score", scorePercent);
            values.put("stamptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            values.put("test_type", 3);
            values.put("test_attempted", "Y");
            values.put("ttakenId", ttakenId);
            // Deleting first and then inserting keeps one test_info row per test and user.
            database.deleteRows("test_info", "test_id = ? AND user_id = ?", new String[]{testId, userId});
            // Returns true only when the insert returns a positive row id.
            return database.insertRow("test_info", values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Submits every answer with the section summary the page reports; the score card follows
    public void saveTestDetails(int sectionCount, int[] sectionIds, String[] sectionNames, String[] sectionDetails, String[] sectionOrders, int[] questionCounts, int[] correctAnswers, String[] sectionMarks) {
        try {
            JSONArray sections = new JSONArray();
            // Only the first sectionCount entries of each section array are read, so each array
            // must hold at least that many.
            for (int i = 0; i < sectionCount; i++) {
                JSONObject section = new JSONObject();
                section.put("id", sectionIds[i]);
                section.put("name", sectionNames[i]);
                section.put("questions", questionCounts[i]);
                section.put("correct", correctAnswers[i]);
                section.put("marks", sectionMarks[i]);
                sections.put(section);
            }
            JSONArray answers = new JSONArray();
            // Every question is sent, with unanswered ones sent as "u".
            for (int i = 0; i < userAnswers.length; i++) {
                answers.put(new JSONObject().put("qid", questionIds[i]).put("answer", userAnswers[i]));
            }
            FormBody.Builder params = scoreParams();
            params.add("set", "finish");
            params.add("answers", answers.toString());
            params.add("sections", sections.toString());
            sendScoreRequest(params, AppUtils.ApiRequestType.SAVE_TEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openScoreCard() {
        // The score card gets the ids, the test name, today's date and the stored main category.
        Intent intent = new Intent(hostActivity, ScoreCard.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("ttakenId", ttakenId);
        intent.putExtra("challenge_id", challengeId);
        intent.putExtra("test_name", testName);
        intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date()));
        intent.putExtra("main_cat_id", PrefsHelper.getString(hostActivity, "main_cat_id"));
        intent.putExtra("main_cat_name", PrefsHelper.getString(hostActivity, "main_cat_name"));
        intent.putExtra("no_entry_in_database", false);
        startActivity(intent);
        // The host is finished, so Back from the score card does not return to the test.
        hostActivity.finish();
    }

    // Fills the live score list from a reply's "scores"
    private void showScores(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // A reply without "scores" leaves the live list unchanged.
        if (!json.has("scores")) {
            return;
        }
        JSONArray scores = json.getJSONArray("scores");
        ArrayList<OpponentScore> players = new ArrayList<>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject item = scores.getJSONObject(i);
            OpponentScore player = new OpponentScore();
            player.setUserId(item.getString("userid"));
            player.setName(item.getString("name"));
            player.setImage(item.getString("image"));
            player.setScore(item.getString("score"));
            // "attempted" is read as a double; the other fields are read as strings.
            player.setAttempted(item.getDouble("attempted"));
            players.add(player);
        }
        ((Challenge_Test_View) hostActivity).setParticipants(players);
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // A null getActivity() means the fragment is detached. A finish reply that arrives then,
        // or one that is empty, still clears the progress and shows a toast, while score replies
        // are dropped.
        if (getActivity() == null || TextUtils.isEmpty(result)) {
            if (requestType == AppUtils.ApiRequestType.SAVE_TEST) {
                AppUtils.dismissProgress();
                AppUtils.showToast(hostActivity, "An error occurred! Please try again.");
            }
            return;
        }
        try {
            // Score-saving and score-polling replies both carry the players' scores; only the
            // finish reply opens the score card.
            switch (requestType) {
                case SAVE_SCORE:
                case SCORE_INFO:
                    showScores(result);
                    break;
                case SAVE_TEST:
                    AppUtils.dismissProgress();
                    openScoreCard();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported together with the last request's parameters and the raw
            // reply.
            AppUtils.reportCrashWithParams(hostActivity, requestType, requestParams, result, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opponents' scores are polled while the test is on screen
        scorePoll = new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = scoreParams();
                params.add("get", "scores");
                sendScoreRequest(params, AppUtils.ApiRequestType.SCORE_INFO);
                // The poll reschedules itself 10 seconds after each send, whether or not the
                // previous reply has arrived.
                handler.postDelayed(this, 10000L);
            }
        };
        // The first poll runs as soon as the fragment resumes.
        handler.post(scorePoll);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending poll means only one chain runs after the next resume.
        handler.removeCallbacks(scorePoll);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMedia();
        if (testTimer != null) {
            testTimer.cancel();
        }
        // Clears every pending callback on the handler, including the score poll.
        handler.removeCallbacksAndMessages(null);
    }
}
