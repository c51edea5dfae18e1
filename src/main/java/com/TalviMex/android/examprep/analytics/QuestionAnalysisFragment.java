/*
 * Shows a test question by question inside a WebView page, with timed and untimed modes, audio
 * playback, error reports and mark-as-correct requests. Data flows from loadTestJson's LOAD_TEST
 * result, which stores the test JSON and requests the user's answers, to the TEST_ATTEMPTED
 * result, which saves them in attemptedData and calls loadTest. loadTest sizes and fills the
 * per-question arrays and loads the page, and onPageFinished then pushes those arrays in through
 * javascript: URLs. loadSection overwrites shared section fields, so code reads
 * sectionQuestionCount, questionArray and the marks only after loading the section it wants.
 */
package com.TalviMex.android.examprep.analytics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.ExplanationAdapter;
import com.TalviMex.android.examprep.testplatform.QuestionItem;
import com.TalviMex.android.examprep.testplatform.RateTest;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.tooltip.TooltipManager;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileDownloader;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.util.ZipExtractor;
import com.TalviMex.android.examprep.webinterface.JavascriptBridge;

import okhttp3.FormBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnalysisFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResultCallback, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {
	public static String testName;
	/**
	 * Static, so one player is shared by every instance; playAudio replaces it, stopAudio stops,
	 * releases and nulls it, and AudioTask prepares it on a background thread.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Sum of correctMarks, built when a timed test starts; the int field truncates each fractional
	 * mark added through +=. Example: three questions worth 1.5 each give 1, then 2, then 3.
	 */
	public int totalScore;
	/**
	 * Request for the user's answers; its reply arrives in onResult as TEST_ATTEMPTED.
	 */
	public ServiceCallTask submitTask;
	/**
	 * Per-question result code: 0 unattempted, 1 correct, 2 wrong, as set by submitTest and read
	 * by buildQuestionItems and the page.
	 */
	public int[] answerStatus;
	/**
	 * Seconds spent on each question, indexed like userAnswers; each timer tick adds one to the
	 * question on screen.
	 */
	public int[] timeSpent;
	/**
	 * Correct answers decoded from Base64 by decodeCorrectAnswers, indexed by position across all
	 * sections.
	 */
	public String[] correctAnswers;
	public ProgressDialog progressDialog;
	/**
	 * User answers indexed across all sections; the string u marks an unattempted question.
	 */
	public String[] userAnswers;
	public String imagesLink;
	/**
	 * Correct answers taken from the resume data in untimed review, with ^ turned into commas;
	 * sent to the page through getCorrectArray.
	 */
	public String[] savedCorrectAnswers;
	public String cacheDir;
	public TextView passageButton;
	public Context context;
	public TextView questionText;
	public TextView messageText;
	public Button subscribeButton;
	public Button queAudioButton;
	public double[] correctMarks;
	public Button yourResponseButton;
	public double[] incorrectMarks;
	public Button suggestedAnswerButton;
	public EditText descriptiveAnswer;
	public Button queHideButton;
	public EditText numeratorInput;
	public Button yourResponseHideButton;
	public EditText denominatorInput;
	public ImageView networkImage;
	public double incorrectMark;
	public RelativeLayout subscribedLayer;
	/**
	 * Boxed mark for a correct answer in the loaded section; incorrectMark is its counterpart for
	 * a wrong answer.
	 */
	public Double correctMark;
	public ImageView noNetworkImage;
	public AlertDialog fontDialog;
	public ProgressBar webProgress;
	/**
	 * Test duration in seconds; a resumed test replaces it with the stored time_left value.
	 */
	public long remainingTime;
	private AudioTask audioTask;
	public String audioUrl;
	public String responseAudioUrl;
	public String suggestedAnswer;
	public long sectionTimeSec;
	public String stampTime;
	public AlertDialog startDialog;
	public AlertDialog exitDialog;
	View networkLayer;
	public float score;
	public AlertDialog sectionListDialog;
	TextView tryAgainText;
	public String imagePath;
	public String timerText;
	TextView titleText;
	public String testId;
	TextView messageView;
	public RelativeLayout testLayer;
	public int sectionCount;
	private int screenHeightPx;
	public DatabaseHelper db;
	public int totalQuestions;
	private int screenWidthPx;
	/**
	 * Display numbers, questionNumbers[i] being i + 1.
	 */
	public int[] questionNumbers;
	/**
	 * Question count of the currently loaded section, taken from its questions key.
	 */
	public int sectionQuestionCount;
	private int screenWidthDp;
	/**
	 * One-based section number of each question, filled when a timed test starts.
	 */
	public int[] questionSections;
	private int screenHeightDp;
	public WebView analysisWeb;
	public LinearLayout markCorrectLayer;
	public WebView passageWeb;
	public Button markCorrectButton;
	public int attemptedCount;
	public TextView markCorrectHelp;
	public int correctCount;
	public String questionId;
	public RelativeLayout fracLayer;
	public String mainCatId;
	/**
	 * Questions of the currently loaded section; each loadSection call replaces it.
	 */
	public JSONArray questionArray;
	public LinearLayout footerLayer;
	public CustomTextviews markQuestionIcon;
	public ImageView reportErrorIcon;
	public CustomTextviews timerView;
	private AlertDialog reportDialog;
	/**
	 * Zero-based index of the section being shown.
	 */
	public int currentSection;
	public CustomTextviews testNameView;
	FormBody.Builder requestParams;
	public String userId;
	public CustomTextviews scribbleIcon;
	public ToggleButton languageToggle;
	public CustomTextviews optionMenuIcon;
	public CountDownTimer countDownTimer;
	public int questionType;
	public JSONObject testJson;
	public String timeLeftText;
	/**
	 * Per-question flags toggled by toggleFlag and shown as icons in the question list.
	 */
	public boolean[] flagged;
	/**
	 * Seconds left, updated on each tick and saved to resume_test as text.
	 */
	public Long timeLeft;
	public JSONArray sectionsJson;
	public View sectionDetailView;
	public String[] questionIds;
	public View questionDetailView;
	public String[] questionTypes;
	public Button nextButton;
	public String answerString;
	public Button backButton;
	public TextView answerStatusView;
	public JSONObject resumeJson;
	public Bundle arguments;
	public Iterator<String> resumeKeys;
	/**
	 * Request for the test JSON; its reply arrives in onResult as LOAD_TEST.
	 */
	public ServiceCallTask dataTask;
	/**
	 * True while the footer sits at the bottom and the question list is closed; slideFooterUp and
	 * slideFooterDown move the footer and callers flip this flag to match.
	 */
	public boolean questionListMode = true;
	/**
	 * Zero-based question index across all sections; it equals
	 * questionsBeforeSection(currentSection) plus sectionQuestionIndex.
	 */
	public int currentQuestion = 0;
	public int sectionQuestionIndex = 0;
	public int testLoaded = 0;
	/**
	 * Counts question-list openings; next and back slide the footer down and reset this only when
	 * it is above zero.
	 */
	public int listOpenCount = 0;
	/**
	 * Number of resume_test rows for this test and user, read in onViewCreated; above zero,
	 * loadTest takes the duration from timeLeftText.
	 */
	public int resumeCount = 0;
	/**
	 * Set when testId contains .html; the test is then a stored page loaded straight from the
	 * files directory.
	 */
	public boolean reviewOnly = false;
	/**
	 * Read from the boolFlag argument; true runs a timed attempt with a countdown, false shows the
	 * analysis.
	 */
	public boolean timedMode = false;
	/**
	 * saveResumeData writes nothing while this is false; onCreate sets it to true.
	 */
	public boolean isResumable = true;
	public boolean hindiLanguage = false;
	public boolean noEntryInDb = false;
	public boolean audioPlaying = false;
	public boolean yourResponsePlaying = false;
	/**
	 * Raw answers response; when it is non-empty, loadTest takes the untimed path that parses its
	 * resume object.
	 */
	public String attemptedData = "";
	public boolean storageReadable = false;
	public boolean storageWritable = false;
	public boolean tooltipShown = false;
	 
	  
	/**
	 * Fragments need a public no-argument constructor so the platform can re-create them; the SDK
	 * version call's result is not kept.
	 */
	public QuestionAnalysisFragment() {
		AppUtils.getSdkVersion();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isResumable = true;
		// Opens the database handle before onViewCreated, which queries resume_test through it.
		db = AppUtils.getDatabase(getActivity());
	}

	/**
	 * Builds one list row per question of section n. Status is an img tag: in timed mode attempted
	 * or unattempted from userAnswers, otherwise unattempted, check or wrong from answerStatus; a
	 * flagged question gets the flag icon. Rows carry the global number, e.g. with 10 questions
	 * before section 1, its third row is titled Question 13.
	 */
	private ArrayList<QuestionItem> buildQuestionItems(int n) {
		ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
		
		// Must come first: the loop bound below is the question count of the section just loaded.
		loadSection(n);// load section n
		String[] list = new String[sectionQuestionCount];
		int index = 0;
		// questionsBeforeSection loads sections from the last down to n, so section n is still the
		// loaded one when it returns.
		int secQ = questionsBeforeSection(n);
		int rem = questionsBeforeSection(n);
		try {
			for (int i = 0; i < sectionQuestionCount; i++) {
				QuestionItem item = new QuestionItem();
				if(timedMode){
					if (userAnswers[rem+i].equalsIgnoreCase("u")) {
						item.setStatus("<img src=\"unattempted\">");				
					} else {
						item.setStatus("<img src=\"attempted\">");
					}
				}else{
					// An answerStatus outside 0 to 2 leaves the row's status unset.
					if (answerStatus[rem+i] == 0) {
						item.setStatus("<img src=\"unattempted\">");				
					} else if (answerStatus[rem+i] == 1) {
						item.setStatus("<img src=\"check\">");
					} else if (answerStatus[rem+i] == 2) {
						item.setStatus("<img src=\"wrong\">");
					}
				}
				
				
				if(timedMode){
					if(flagged[rem+i] == true){
						item.setIconResId(R.drawable.flag);
					}else{
						item.setIconResId(0);
					}
				}else{
					if(flagged[rem+i] == true){
						item.setIconResId(R.drawable.flag);
					}else{
						item.setIconResId(0);
					}
				}
				
				index = secQ + (i + 1);
				items.add(item);
				list[i] = "Question " + index;
				item.setTitle(list[i]);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		secQ = questionsBeforeSection(n);

		return items;

	}

	/**
	 * Builds one row per section showing how many of its questions hold an answer other than u,
	 * e.g. Attempted 3/5 for a five-question section with three answers.
	 */
	private ArrayList<QuestionItem> buildSectionItems() {
		ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
		String[] list = new String[sectionCount];
		int[] attempted = new int[sectionCount];
		int index = 0;

		try {
			for (int i = 0; i < userAnswers.length; i++) {
				list[i] = "Section "+(i+1);
				
				loadSection(i);// load section i
				// max is the global index one past the section's last question; the inner loop
				// walks index from the section's first question up to it.
				int max = questionsBeforeSection(i) + sectionQuestionCount;
				
				index = questionsBeforeSection(i);
				for (int j = index; j < max; j++) {
					if(userAnswers[index].equalsIgnoreCase("u")){
						attempted[i] += 0; 
					}else{
						attempted[i] += 1;
					}
					
					index++;
				}

			}
		}
		catch (Exception e1) {
		}

		// Titles and counts are written in a second pass; each row reloads its section so
		// sectionQuestionCount is that section's total.
		for (int i = 0; i < sectionCount; i++) {
			
			QuestionItem item = new QuestionItem();
			item.setTitle("<b>" + list[i] + "</b>");
			
			loadSection(i);// load section i
			
			item.setStatus("<font color=\"#00b5d9;\">Attempted "+String.valueOf(attempted[i])+"/"+String.valueOf(sectionQuestionCount)+"</font>");
			items.add(item);
		}
		return items;

	}

	/**
	 * Prepares the static player off the main thread and wires its start and completion callbacks;
	 * the caller must create mediaPlayer first, as playAudio does.
	 */
	private class AudioTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... url) {
				try {
					// Skips preparing once the fragment is being removed.
					if (!isRemoving()) {
						if (mediaPlayer != null) {
							mediaPlayer.setDataSource(url[0]);
							// prepareAsync returns at once; playback starts in the onPrepared
							// callback set next.
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Starts playback and enables the hide button that matches the
									// clip, so the user can stop it only once it is actually
									// playing.
									mp.start();
									if (audioPlaying) {
										queHideButton.setEnabled(true);
									}
									if (yourResponsePlaying) {
										yourResponseHideButton.setEnabled(true);
									}
									else{
										yourResponseHideButton.setEnabled(false);
									}
								}
							});
						}
					}
				} catch (IllegalStateException e) {
				
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				
				 
				// The result is always null; onPostExecute does not read it.
				return null;

			}

			
			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				
				if (isRemoving())
	                return;
				// When a clip ends, the hide button goes back to its play button, both play
				// buttons are re-enabled and the player is reset and released.
				if (mediaPlayer != null) {
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								audioTask.cancel(true);
								
								if (audioPlaying) {
									if (queHideButton.getVisibility() == View.VISIBLE) {
										queHideButton.setVisibility(View.GONE);
										queAudioButton.setVisibility(View.VISIBLE);
										audioPlaying = false;
									}
								} else if (yourResponseHideButton.getVisibility() == View.VISIBLE) {
									yourResponseHideButton.setVisibility(View.GONE);
									yourResponseButton.setVisibility(View.VISIBLE);
								}
								queAudioButton.setEnabled(true);
								yourResponseButton.setEnabled(true);
								mediaPlayer.reset();
								mediaPlayer.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}


			
		}
	
	
	/**
	 * Stop audio
	 */
	public static void stopAudio() {
		// Nulling the field lets later calls skip the stop, and playAudio creates a fresh player
		// before the next clip.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ","is "
					+ e.toString());
		}
	}
	
	/**
	 * Request web service to mark question correct
	 */
	private void markAsCorrect() {
		try {
			// Form fields for the request; ttaken_id comes from the arguments Bundle that
			// loadTestJson stores, and a missing value is sent as the text null.
			requestParams = new FormBody.Builder();
			requestParams.add("question_id", questionId);
			requestParams.add("ttaken_id", arguments.getString("ttakenId") + "");
			requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
			if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
				// Raises the shared TestHistory flag as soon as the request is sent, whatever its
				// outcome.
				TestHistory.isAnalysisUpdate = true;
				ServiceCallTask task = new ServiceCallTask(context,
						AppUtils.getServicesDomain(context)
								+ "/app/exam_prep_app_upgraded/exam_prep.php/markUrCorrect",
						requestParams, AppUtils.ApiRequestType.MARK_AS_CORRECT,
						this);
				// Hides the test view while the request runs; onResult under MARK_AS_CORRECT shows
				// it again.
				testLayer.setVisibility(View.GONE);
				AppUtils.showLoadingWithTask(getActivity(), "", task, false);
				noNetworkImage.setVisibility(View.GONE);
				networkLayer.setVisibility(View.GONE);
				task.execute();
			} else {
				AppUtils.showToast(getActivity(), "Please check your internet connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load test
	 */
	private void loadTest() {
		
		// testId comes from the test_id argument; a value naming an .html file switches to
		// reviewOnly.
		if (testId == null || testId.equals("")) {
			AppUtils.showSuccessSnackbar(testLayer, "Invalid testId found");
			getActivity().finish();
		} else {
	
			if (testId.contains(".html")) {
				reviewOnly = true;
			}
		
		}
		
		// Review-only: hides navigation, reads the stored test name from test_list and loads the
		// saved page from the files directory; no per-question arrays are built.
		if (reviewOnly) {
			footerLayer.setVisibility(View.GONE);
			testName = db.getFirstValue("test_list",
					"test_name", new StringBuilder(
							"test_id").append(
							" like ").append(sqlLiteral(testId)).toString());
			imagePath = AppUtils.getFilesDirectoryPath(getActivity()) + File.separator + testId;
			analysisWeb.loadUrl("file://" + imagePath);
			return;
			
		} else {
			try {
				// Reads this user's stored test JSON; sqlLiteral quotes both values for the WHERE
				// clause.
				String JsonString = db.getLongString(
						"test_json",
						"Jsonstring",
						new StringBuilder("test_id")
								.append(" = ").append(sqlLiteral(testId))

								.append(" AND ")
								.append("user_id")
								.append(" = ")
								.append(sqlLiteral(PrefsHelper.getString(getActivity(),
										"user_id"))).toString());

				// No stored JSON: loadTestJson starts a download whose replies lead back to
				// loadTest through TEST_ATTEMPTED; meanwhile parsing the empty value below throws
				// into the catch.
				if (JsonString == null || JsonString.length() == 0) {
					loadTestJson();
				}

				testJson = new JSONObject(JsonString);
				testName = testJson.getString("test_name");
				totalQuestions = testJson.getInt("totalquestions");
				remainingTime = testJson.getLong("total_time_in_sec");

				sectionsJson = testJson.getJSONArray("sections");
				sectionCount = sectionsJson.length();
				
				// On resume, the saved time_left (seconds, as text) replaces the full duration,
				// e.g. 1200 gives a 1,200,000 ms countdown.
				if (resumeCount > 0) {
					remainingTime = Long.valueOf(timeLeftText);
				}
				
				if (timedMode) {
					testNameView.setText(testName);
				}
			}
			
			catch (Exception e) {
				e.printStackTrace();
			}
			testLoaded = 1;
		}
		
		
		// Numbers 1 to totalQuestions; with zero questions nothing further is set up.
		questionNumbers = new int[totalQuestions];
		for (int i = 0, j = 1; i < questionNumbers.length; i++, j++) {
			questionNumbers[i] = j;
		}
		if (totalQuestions == 0) {
			return;
		}
		int max = questionNumbers[totalQuestions - 1];

		// All per-question arrays share the global question index and are sized here; every later
		// method indexes into them, so loadTest must run first.
		userAnswers = new String[totalQuestions];
		correctAnswers = new String[totalQuestions];
		timeSpent = new int[totalQuestions];
		answerStatus = new int[totalQuestions];
		savedCorrectAnswers = new String[totalQuestions];
		flagged = new boolean[totalQuestions];
		correctMarks = new double[totalQuestions];
		incorrectMarks = new double[totalQuestions];
		questionSections = new int[totalQuestions];
		questionIds = new String[totalQuestions];
		questionTypes = new String[totalQuestions];

		// Navigation stays disabled until the start dialog or the untimed path enables next.
		backButton.setEnabled(false);
		nextButton.setEnabled(false);

		// Needs sectionsJson and the freshly sized correctAnswers.
		decodeCorrectAnswers();

		if (timedMode) {
			// Counts down remainingTime in one-second ticks.
			countDownTimer = new CountDownTimer(remainingTime * 1000L, 1000) {

				@Override
				public void onFinish() {
					backButton.setEnabled(false);
					nextButton.setEnabled(false);
					AppUtils.showSuccessSnackbar(testLayer, "Your time is over. Evaluate now");
					submitTest();
					saveResumeData(currentQuestion);
				}

				@Override
				public void onTick(long millisUntilFinished) {
					if (currentQuestion < totalQuestions) {
						timeSpent[currentQuestion]++;
					}
					timerText = AppUtils.formatMillisDuration(millisUntilFinished);
					timerView.setText(timerText);
					saveResumeData(currentQuestion);
					timeLeft = millisUntilFinished / 1000;

				}

			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View dialogView = inflater
					.inflate(R.layout.dialog_view, null);
			RelativeLayout titleLayer = (RelativeLayout) dialogView
					.findViewById(R.id.dialog_view_title);
			titleLayer.setVisibility(View.GONE);

			TextView cross_icon = (TextView) dialogView
					.findViewById(R.id.dialog_message);

			Button evaluate_btn = (Button) dialogView
					.findViewById(R.id.dialog_pos_btn);
			Button later_btn = (Button) dialogView
					.findViewById(R.id.dialog_neg_btn);
			cross_icon.setText("Time to complete is "
					+ AppUtils.formatMillisDuration(remainingTime * 1000) + " min");
			evaluate_btn.setText("Start Now");
			later_btn.setText("Later");

			builder.setView(dialogView);
			startDialog = builder.create();

			// Later cancels the unstarted timer and leaves the screen.
			later_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					countDownTimer.cancel();
					startDialog.dismiss();
					getActivity().finish();
				}
			});
			evaluate_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Start Now resets every answer to u, fills per-question metadata from each
					// section, applies any stored resume answers, stamps the start time and starts
					// the timer.
					startDialog.dismiss();
					nextButton.setEnabled(true);
					currentSection = 0;
					currentQuestion = 0;
					sectionQuestionIndex = 0;
					
					for (int i = 0; i < totalQuestions; i++) {
						userAnswers[i] = "u";
						answerStatus[i] = 0;
						flagged[i] = false;
					}
					try {
						int index = 0;
						
						
						for (int i = 0; i < sectionCount; i++) {
							loadSection(i);
							for (int j = 0; j < questionArray
									.length(); j++) {
								userAnswers[j] = "u";

								questionSections[index] = i + 1;

								// correctMark and incorrectMark are the values of the section
								// loaded just above.
								correctMarks[index] = correctMark;
								totalScore += correctMarks[index];

								incorrectMarks[index] = incorrectMark;
								questionIds[index] = questionArray
										.getJSONObject(j)
										.getString("question_id");
								questionTypes[index] = questionArray
										.getJSONObject(j).getString(
												"ques_type");

								
								// Checks for a saved resume row for this question; if one exists,
								// userAnswers is replaced by all saved answers for this test in
								// row-id order.
								Cursor resumeCursor = db.queryCursor(
										"resume_test", new String[] {
												"test_id", 
												"time",
												"section_no", 
												"answer_given" },
										new StringBuilder("test_id")
												.append(" = ")
												.append(sqlLiteral(testId))
												.append(" AND ")
												.append("question_id")
												.append(" = ")
												.append(sqlLiteral(questionIds[index]))
												.append(" AND ")
												.append("user_id")
												.append(" = ")
												.append(sqlLiteral(userId))
												.toString(), "id");
								if (resumeCursor.getCount() > 0) {

									userAnswers = db
											.queryStrings(
													false,

													"resume_test",
													"answer_given",
													new StringBuilder(
															"test_id")
															.append(" like ")
															.append(sqlLiteral(testId))
															.append(" AND ")
															.append("user_id")
															.append(" = ")
															.append(sqlLiteral(userId))
															.toString(), "id");
									
								}
								// Closes each cursor before the next question's query.
								resumeCursor.close();
								index++;

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Start time in yyyy-MM-dd HH:mm:ss with an English locale; submitTest stores
					// it as stamptime.
					final SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					Date d = new Date();
					stampTime = df.format(d);
					loadSection(currentSection);
					onQuestionChanged(currentSection, sectionQuestionIndex);
					countDownTimer.start();
				}
			});
			startDialog.show();
		} else {
			if (!timedMode) {
				currentSection = 0;
				sectionQuestionIndex = 0;
				currentQuestion = 0;
					nextButton.setEnabled(true);
					// Untimed with answer data: rebuilds answers from the resume object in
					// attemptedData.
					if(!attemptedData.equalsIgnoreCase("")){
						for (int i = 0; i < totalQuestions; i++) {
							userAnswers[i] = "u";
							answerStatus[i] = 0;
							flagged[i] = false;
						}
						try {
							// If parsing fails, resumeJson keeps its earlier value, and when that
							// is null the loop below throws a NullPointerException that the outer
							// catch takes.
							resumeJson = new JSONObject(attemptedData)
							.getJSONObject("resume");
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						try {
							int m=0;
							for (int i = 0; i < sectionCount; i++) {
								loadSection(i);
								for (int j = 0; j < questionArray
										.length(); j++) {
			
										// For each question, scans every key of the resume object
										// for its question_id; matches are counted by m.
										resumeKeys = resumeJson
												.keys();
									
										while (resumeKeys.hasNext()) {
											try {
												String quesId = (String) resumeKeys.next();
												JSONObject innerObj = resumeJson
														.getJSONObject(quesId);
												if (questionArray
														.getJSONObject(j)
														.getString("question_id").equals(quesId)) {
													// m counts matches, so results fill slots in
													// question order and line up with question positions
													// only when every question has a resume entry.
													m++;
													String userAnswerString = innerObj
															.getString("answer");
													// Normalises the answer: ^ becomes a comma and one
													// leading and one trailing comma are dropped, e.g.
													// ^2^3^ becomes 2,3 and a fraction 3^4 becomes 3,4.
													userAnswerString = ((String) userAnswerString)
															.replace("^", ",");
													if (userAnswerString.length() > 0) {
														if ((((String) userAnswerString).charAt(0) == ',')) {

															userAnswerString = ((String) userAnswerString)
																	.substring(1);
														}
														if ((((String) userAnswerString).charAt(((String) userAnswerString)
																.length() - 1) == ',')) {

															userAnswerString = ((String) userAnswerString)
																	.substring(
																			0,
																			((String) userAnswerString)
																					.length() - 1);
														}
													}
													

													userAnswers[m-1] = userAnswerString;

														// answered is parsed as the answerStatus code; a
														// non-number throws and only this key is skipped.
														answerStatus[m-1] = Integer
																.parseInt(innerObj
																		.getString("answered"));
														
														
														String correctAnswerString = innerObj
																.getString("correct_ans");
														// The correct answer gets the same comma
														// normalisation as the user's answer.
														correctAnswerString = ((String) correctAnswerString)
																.replace("^", ",");
														if (correctAnswerString
																.length() > 0) {
															if ((((String) correctAnswerString)
																	.charAt(0) == ',')) {

																correctAnswerString = ((String) correctAnswerString)
																		.substring(1);
															}
															if ((((String) correctAnswerString)
																	.charAt(((String) correctAnswerString)
																			.length() - 1) == ',')) {

																correctAnswerString = ((String) correctAnswerString)
																		.substring(
																				0,
																				((String) correctAnswerString)
																						.length() - 1);
															}

														}
														savedCorrectAnswers[m-1] = correctAnswerString;
														// Writes each matched question's answer and result
														// into test_details.
														final ContentValues values = new ContentValues();
														values.put(
																"user_id",
																userId);
														values.put(
																"question_id",
																questionArray
																		.getJSONObject(
																				j)
																		.getString("question_id"));
														values.put(
																"answer_given",
																userAnswers[m - 1]);
														values.put(
																"result",
																answerStatus[m - 1]);
													
													db.insertRow(
															"test_details",
															values);
												}
											}
											catch (Exception e) {
			
												e.printStackTrace();
											}
										}
									
								}
								// onQuestionChanged has an empty body, so this call changes
								// nothing here.
								onQuestionChanged(currentSection, sectionQuestionIndex);
							}
						} catch (NullPointerException e) {
							
							e.printStackTrace();
						}
						
					
					// Joins all answers with |, e.g. a, u and 2,3 give a|u|2,3; onPageFinished
					// passes it to getAnsValues.
					answerString = "";
					for (int l = 0; l < userAnswers.length; l++) {

						answerString = answerString + userAnswers[l] + "|";

					}
					answerString = answerString.substring(0, answerString.length() - 1);
					// Loading the bundled analysis page triggers onPageFinished, which pushes the
					// test data into it.
					analysisWeb.loadUrl("file:///android_asset/analysis.html");
					}
					else{
					
						// No answer data: reads answer_given and result from test_details; each
						// question re-runs both queries over all rows and takes row i, and a
						// failure affects only that question.
						for (int i = 0; i < totalQuestions; i++) {
							try {
							userAnswers[i] = db.queryStrings(false,
								"test_details", "answer_given",
								new StringBuilder("test_id")
										.append(" like ").append(sqlLiteral(testId))
										.append(" AND ").append("user_id")
										.append(" = ").append(sqlLiteral(userId))
										.toString(), null)[i];

						String value = db.queryStrings(
								false,
								"test_details",
								"result",
								new StringBuilder("test_id")
										.append(" like ").append(sqlLiteral(testId))
										.append(" AND ").append("user_id")
										.append(" = ").append(sqlLiteral(userId))
										.toString(), null)[i];
								answerStatus[i] = Integer.parseInt(value);
							
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						loadSection(currentSection);
						onQuestionChanged(currentSection, sectionQuestionIndex);
					
					}
				}
		}

		analysisWeb.setScrollbarFadingEnabled(false);
		analysisWeb.setVerticalScrollBarEnabled(true);
		languageToggle.setOnCheckedChangeListener(this);
	}

	/**
	 * Posts an error report for quesId with the user's comment; other fields come from the
	 * fragment arguments, missing ones sent as the text null. The reply is handled in onResult
	 * under MARK_ERROR_QUES.
	 */
	private void reportQuestion(String quesId, String comments) {
		try {
			requestParams = new FormBody.Builder();
			requestParams.add("whichCategory", getArguments().getString("main_cat_id") + "");
			requestParams.add("ques_id", quesId);
			requestParams.add("comment", comments);
			requestParams.add("ttakenid", getArguments().getString("ttakenId") + "");
			requestParams.add("test_id", getArguments().getString("test_id") + "");
			requestParams.add("beta_id", PrefsHelper.getString(context, "user_id"));
			if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
				ServiceCallTask task = new ServiceCallTask(
						getActivity(),
						AppUtils.getServicesDomain(getActivity())
								+ "/app/common_services/mode_test_questions.php/mark_error_ques ",
						requestParams, AppUtils.ApiRequestType.MARK_ERROR_QUES,
						this);
				AppUtils.showLoadingWithTask(getActivity(), "Please wait...", task, false);
				task.execute();
			} else {
				
				AppUtils.showSuccessSnackbar(testLayer, "Please check your internet connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the four font choices with the stored one checked; the stored codes are 2 very small,
	 * 1 small, 0 normal and 3 large.
	 */
	private void showFontDialog() {
		if (fontDialog!=null && fontDialog.isShowing()) {
			fontDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater
				.inflate(R.layout.show_font_dialog, null);

		CustomTextviews cross_icon = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
		cross_icon.setFont(AppUtils.FontType.ICON_FONT,0);
		final RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.font_group);
		
		final RadioButton very_small = (RadioButton) dialogView.findViewById(R.id.very_small);
		final RadioButton small = (RadioButton) dialogView.findViewById(R.id.small);
		final RadioButton normal = (RadioButton) dialogView.findViewById(R.id.normal);
		final RadioButton large = (RadioButton) dialogView.findViewById(R.id.large);
		
		int textSize = PrefsHelper.getInt(getActivity(), "selected_font");
		if (textSize == 2) {
			very_small.setChecked(true);
		}
		else if(textSize == 1)
		{
			small.setChecked(true);
		}else if(textSize == 0)
		{
			normal.setChecked(true);
		}else if(textSize == 3)
		{
			large.setChecked(true);
		}
		
		builder.setView(dialogView);
		fontDialog = builder.create();
		cross_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontDialog.dismiss();
				
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{ 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
	    	  switch(checkedId)
	    	  {
	      

	         case R.id.small:
	         // Applies the size at once to the analysis WebView, saves its code and closes the
	         // dialog; the dimension resource is read in pixels and cast to int.
	         analysisWeb.getSettings().setDefaultFontSize(
						(int) getResources().getDimension(R.dimen.small_size));
	         PrefsHelper.putInt(getActivity(), "selected_font", 1);
	         fontDialog.dismiss();
	         break;
	         
	         case R.id.normal:
	         	analysisWeb.getSettings().setDefaultFontSize(
	 					(int) getResources().getDimension(R.dimen.web_text));
	         	PrefsHelper.putInt(getActivity(), "selected_font", 0);
	         	fontDialog.dismiss();
	         break;
	         
	         case R.id.large:
	         analysisWeb.getSettings().setDefaultFontSize(
						(int) getResources().getDimension(R.dimen.large_size));
	         PrefsHelper.putInt(getActivity(), "selected_font", 3);
	         fontDialog.dismiss();
	        
	         
	         break;
	         
	      
	         case R.id.very_small:
	         analysisWeb.getSettings().setDefaultFontSize(
						(int) getResources().getDimension(R.dimen.very_small_size));
	         PrefsHelper.putInt(getActivity(), "selected_font", 2);
	         fontDialog.dismiss();
	         break;
	         
	      }
	   }
	   });
		fontDialog.show();
		
		
	}

	/**
	 * Show dialog to report question
	 */
	private void showReportDialog() {
		AppUtils.logMessage(AppUtils.LogLevel.e,
				"showReportQuesDialog", "question report");
		// Needs an attached activity to build the dialog.
		if (getActivity() == null) {
			return;
		}
		// Clears any earlier report dialog before building a new one.
		dismissReportDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater
				.inflate(R.layout.ques_report, null);
		final TextView tVTitle = (TextView) dialogView
				.findViewById(R.id.tVTitle);
		AppUtils.setTypefaceForView(getActivity(), tVTitle,
				AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
		tVTitle.setText("Error Report");
		ImageButton iBCross = (ImageButton) dialogView.findViewById(R.id.iBCross);
		final Button submit = (Button) dialogView
				.findViewById(R.id.submit);
		AppUtils.setTypefaceForView(getActivity(), submit,
				AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
		final EditText comment = (EditText) dialogView
				.findViewById(R.id.etComment);
		AppUtils.setTypefaceForView(getActivity(), comment,
				AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
		
		// Not cancelable, so the dialog closes only through submit or the cross icon.
		builder.setCancelable(false);
		builder.setView(dialogView);
		reportDialog = builder.create();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires at least 10 characters after trimming; shorter text keeps the dialog
				// open with a notice.
				if (comment.getText().toString().trim().length() < 10) {
					AppUtils.showSimpleDialog(getActivity(), "", "Minimum 10 characters required.");
				} else {
					reportQuestion(
							questionId,
							comment.getText().toString()
									.trim());
					dismissReportDialog();
				}

			}
		});
		iBCross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissReportDialog();
			}
		});
		reportDialog.show();
	}

	/**
	 * Check action bar item is selected or not
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Maps menu actions to the same handlers as the on-screen icons; every branch then returns
		// the superclass result.
		switch (item.getItemId()) {
		case R.id.mark_question:
			toggleFlag();
			break;
		case android.R.id.home:
		case R.id.save_and_exit:
			getActivity().onBackPressed();
			break;
		case R.id.scribble_pad:
			TestPlatform testPlatform = (TestPlatform) getActivity();
			testPlatform.setupViews();
			break;
		case R.id.evaluate_test:
			// Saves the typed answer and asks for confirmation through showExitDialog.
			saveCurrentAnswer();
			break;
		case R.id.font:
			showFontDialog();
			break;
			default:break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume; unregistering a receiver that is not
			// registered throws, which is caught.
			getActivity().unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		 TCY.getInstance().logSelectItem("Ques by Ques Analysis");
		// The filter's action is the no-network message text itself; networkReceiver reacts only
		// to that same action.
		getActivity().registerReceiver(networkReceiver,
				new IntentFilter("Please check your internet connection."));
	}

	public void slideFooterUp() {
		// Moves the footer up by five times its own height over 200 ms; on end the animation is
		// cleared and the footer is re-anchored to the parent top, so the position holds without
		// the animation.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -5);
		slide.setDuration(200);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		footerLayer.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				footerLayer.clearAnimation();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						footerLayer.getWidth(), footerLayer.getHeight());

				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				footerLayer.setLayoutParams(lp);
			}

		});
	}
	

	@Override
	public void onStop() {
		super.onStop();
		// Stops any clip so audio does not keep playing off screen.
		stopAudio();
		AppUtils.logMessage(AppUtils.LogLevel.e, "Stop ","called");
	}

	public void slideFooterDown() {
		// Mirror of slideFooterUp: moves down 5.2 heights, then re-anchors to the parent bottom.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 5.2f);
		slide.setDuration(200);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		footerLayer.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				footerLayer.clearAnimation();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						footerLayer.getWidth(), footerLayer.getHeight());
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footerLayer.setLayoutParams(lp);
			}

		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeightPx = dm.heightPixels;
		screenWidthPx = dm.widthPixels;
		// Screen size in dp for the page, e.g. 1080 by 1920 px at density 3 gives 360 by 640, with
		// the width trimmed by 10 to 350.
		screenWidthDp = (int) (screenWidthPx / getResources()
				.getDisplayMetrics().density);
		screenWidthDp = screenWidthDp - 10;

		screenHeightDp = (int) (screenHeightPx / getResources()
				.getDisplayMetrics().density);
		
		testLayer = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
		testLayer.setKeepScreenOn(true);
		subscribedLayer = (RelativeLayout) view.findViewById(R.id.subscribed);
		messageText = (TextView) view.findViewById(R.id.text_msg);
		subscribeButton = (Button) view.findViewById(R.id.subscribe_btn);
		noNetworkImage = (ImageView) view.findViewById(R.id.no_network);
		networkLayer = view.findViewById(R.id.network_layer);
		networkImage = (ImageView) networkLayer.findViewById(R.id.image);
		tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
		AppUtils.setTypefaceForView(getActivity(), tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
		titleText = (TextView) networkLayer.findViewById(R.id.title);
		messageView = (TextView) networkLayer.findViewById(R.id.message);
		tryAgainText.setOnClickListener(this);
		
		markCorrectLayer = (LinearLayout) view.findViewById(R.id.mark_as_correct_layer);
		markCorrectButton = (Button) view.findViewById(R.id.mark_as_correct);
		markCorrectHelp = (TextView) view.findViewById(R.id.mark_as_correct_help);
		nextButton = (Button) view.findViewById(R.id.next);
		backButton = (Button) view.findViewById(R.id.back);
		sectionDetailView = (View) view.findViewById(R.id.secquestiondetail);
		questionDetailView = (View) view.findViewById(R.id.quequestiondetail);
		optionMenuIcon = (CustomTextviews) view.findViewById(R.id.optionmenu);
		questionText = (TextView) view.findViewById(R.id.Question);
		RelativeLayout pauseLayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
		webProgress = (ProgressBar)view.findViewById(R.id.progress_web_testhistory);
		analysisWeb = (WebView) view.findViewById(R.id.passWeb);
		queAudioButton = (Button) view.findViewById(R.id.que_audio);
		yourResponseButton = (Button) view.findViewById(R.id.your_response);
		suggestedAnswerButton = (Button) view.findViewById(R.id.suggested_answer);
		queHideButton = (Button) view.findViewById(R.id.que_hide);
		yourResponseHideButton = (Button) view.findViewById(R.id.your_response_hide);
		reportErrorIcon = (ImageView) view.findViewById(R.id.report_error);
		reportErrorIcon.setOnClickListener(this);
		
		queAudioButton.setOnClickListener(this);
		yourResponseButton.setOnClickListener(this);
		suggestedAnswerButton.setOnClickListener(this);
		queHideButton.setOnClickListener(this);
		yourResponseHideButton.setOnClickListener(this);
		
		queAudioButton.setVisibility(View.GONE);
		yourResponseButton.setVisibility(View.GONE);
		suggestedAnswerButton.setVisibility(View.GONE);
		queHideButton.setVisibility(View.GONE);
		yourResponseHideButton.setVisibility(View.GONE);

		
		

		analysisWeb.getSettings().setJavaScriptEnabled(true);
		analysisWeb.getSettings().setBuiltInZoomControls(true);
		analysisWeb.getSettings().setDisplayZoomControls(false);
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= 19) {
        	analysisWeb.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            analysisWeb.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        }
       
		// Exposes JavascriptBridge to page scripts as interface_analysis, which lets the page call
		// back into this fragment.
		analysisWeb.addJavascriptInterface(new JavascriptBridge(getActivity(),
				this), "interface_analysis");
		analysisWeb.getSettings().setBuiltInZoomControls(true);
		analysisWeb.getSettings().setDisplayZoomControls(false);
		analysisWeb.getSettings().setUseWideViewPort(true);
		// Clears the cache and disables caching so each load reads the current files.
		analysisWeb.clearCache(true);
		analysisWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		analysisWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		analysisWeb.getSettings().setAllowFileAccess(true);
		// Consuming long presses blocks text selection and the context menu in the page.
		analysisWeb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		analysisWeb.setLongClickable(false);
		
		analysisWeb.setWebChromeClient(new WebChromeClient());
		analysisWeb.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		analysisWeb.setLongClickable(false);
		analysisWeb.getSettings().setDomStorageEnabled(true);
		WebSettings settings = analysisWeb.getSettings();
		final int sdkVersion = Build.VERSION.SDK_INT;
		// Reflection sets storage and cache options whose methods may not exist on the running API
		// level; the first missing method throws, the rest are skipped and the error is logged.
		if (sdkVersion >= 5) {
			try {
				Method m = WebSettings.class.getMethod("setDomStorageEnabled",new Class[] { Boolean.TYPE });
				m.invoke(settings, new Object[] { Boolean.TRUE });

				m = WebSettings.class.getMethod("setDatabaseEnabled",new Class[] { Boolean.TYPE });
				m.invoke(settings, new Object[] { Boolean.TRUE });

				m = WebSettings.class.getMethod("setDatabasePath",new Class[] { String.class });
				m.invoke( settings, new Object[] { "/data/data/"+ getActivity().getPackageName() + "/databases/"});

				m = WebSettings.class.getMethod("setAppCacheMaxSize",new Class[] { Long.TYPE });
				m.invoke(settings, new Object[] { 1024 * 1024 * 8 });

				m = WebSettings.class.getMethod("setAppCachePath",new Class[] { String.class });
				m.invoke(settings, new Object[] { "/data/data/" + getActivity().getPackageName()+ "/cache/" });

				m = WebSettings.class.getMethod("setAppCacheEnabled",new Class[] { Boolean.TYPE });
				m.invoke(settings, new Object[] { Boolean.TRUE });
			} catch (NoSuchMethodException e) {
				AppUtils.logMessage(AppUtils.LogLevel.e, "Reflection fail",e.toString());
			} catch (InvocationTargetException e) {
				AppUtils.logMessage(AppUtils.LogLevel.e, "Reflection fail",e.toString());
			} catch (IllegalAccessException e) {
				AppUtils.logMessage(AppUtils.LogLevel.e, "Reflection fail",e.toString());
			}
		}

		analysisWeb.getSettings().setJavaScriptEnabled(true);
		analysisWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
					
				try {
					String answerStatusString = "";
					String correctString = "";
					// Statuses and correct answers are joined with a trailing |, e.g. statuses 1,
					// 2, 0 give 1|2|0|.
					for (int i = 0; i < answerStatus.length; i++) {

						answerStatusString = answerStatusString
								+ answerStatus[i] + "|";

					}
					
					for (int i = 0; i < savedCorrectAnswers.length; i++) {

						correctString = correctString
								+ savedCorrectAnswers[i] + "|";

					}
					if (resumeCount == 0) {
						// testJson's text is spliced in as a JavaScript object literal.
						analysisWeb.loadUrl("javascript:getJsonWhole("
								+ testJson + "," + false + ","
								+ screenWidthDp + "," + screenHeightDp + ")");
					} else {
						analysisWeb.loadUrl("javascript:getJsonWhole("
								+ testJson + "," + false + ","
								+ screenWidthDp + "," + screenHeightDp + ")");
					}
					// JSONObject.quote escapes the answers into a JavaScript string literal.
					analysisWeb.loadUrl("javascript:getAnsValues(" + JSONObject.quote(String.valueOf(answerString)) + ")");

					analysisWeb.loadUrl("javascript:getResultantArray('" + answerStatusString + "')");
					analysisWeb.loadUrl("javascript:getCorrectArray('" + correctString + "')");
					analysisWeb.loadUrl("javascript:toggleLanguage(" + hindiLanguage + ")");
					markCorrectButton.setOnClickListener(QuestionAnalysisFragment.this);
					markCorrectHelp.setOnClickListener(QuestionAnalysisFragment.this);
					nextButton.setOnClickListener(QuestionAnalysisFragment.this);
					backButton.setOnClickListener(QuestionAnalysisFragment.this);
					optionMenuIcon.setOnClickListener(QuestionAnalysisFragment.this);
					passageButton.setOnClickListener(QuestionAnalysisFragment.this);
					markQuestionIcon.setOnClickListener(QuestionAnalysisFragment.this);
					scribbleIcon.setOnClickListener(QuestionAnalysisFragment.this);
				} 
				catch (Exception e) {
				}
				// The spinner is hidden even when a push fails.
				webProgress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			
			}
		});
		// Replaces the earlier chrome client; returning true marks page console messages as
		// handled.
		analysisWeb.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID)
			{
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return true;
			}
		});
		
		numeratorInput = (EditText) view.findViewById(R.id.numerator);
		fracLayer = (RelativeLayout) view.findViewById(R.id.fracans);
		denominatorInput = (EditText) view.findViewById(R.id.denominator);
		markQuestionIcon = (CustomTextviews) view.findViewById(R.id.mark_question);
		languageToggle = (ToggleButton) view.findViewById(R.id.language);
		passageButton = (TextView) view.findViewById(R.id.passageViewButton);
		descriptiveAnswer = (EditText) view.findViewById(R.id.descriptiveAns);
		footerLayer = (LinearLayout) view.findViewById(R.id.footerbuttons);
		answerStatusView = (TextView) view.findViewById(R.id.answer_status);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY));
		}else {
			passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
		}
		scribbleIcon = (CustomTextviews) view.findViewById(R.id.scribble_pad);
		userId = PrefsHelper.getString(getActivity(), "user_id");
		
		AppUtils.setTypefaceForView(getActivity(), passageButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(getActivity(), numeratorInput, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(getActivity(), denominatorInput, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(getActivity(), descriptiveAnswer, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
		markQuestionIcon.setFont(AppUtils.FontType.ICON_FONT,0);
		scribbleIcon.setFont(AppUtils.FontType.ICON_FONT,0);
		optionMenuIcon.setFont(AppUtils.FontType.ICON_FONT,0);
		// The boolFlag argument selects timed mode, which swaps in the custom action bar holding
		// the timer and test name.
		timedMode = getArguments().getBoolean("boolFlag", false);
		if (timedMode == true) {
			ViewGroup customActionBar = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.actionbar_testplatform,null);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(customActionBar);
			
			timerView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.ques_timer);
			timerView.setFont(AppUtils.FontType.BEBAS,0);
			testNameView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.test_name);
			testNameView.setFont(AppUtils.FontType.CALLIBRI,0);
			testNameView.setSelected(true);
		}
		passageButton.setVisibility(View.GONE);
		fracLayer.setVisibility(View.GONE);
		descriptiveAnswer.setVisibility(View.GONE);
		backButton.setClickable(false);
		analysisWeb.getSettings().setJavaScriptEnabled(true);
		analysisWeb.getSettings().setBuiltInZoomControls(true);
		analysisWeb.getSettings().setDisplayZoomControls(false);
       // On API 11 and above this replaces the layer type chosen earlier, leaving the WebView on
       // software rendering.
       if (sdk >= 11) {
       	analysisWeb.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
       }
       startDialog = new AlertDialog.Builder(getActivity()).create();
       exitDialog = new AlertDialog.Builder(getActivity()).create();
       new AlertDialog.Builder(getActivity()).create();
		testId = getArguments().getString("test_id");
		// Counts saved resume rows and reads the saved time_left; loadTest uses both when
		// resuming.
		resumeCount = db.countRows("resume_test", new StringBuilder(
				"test_id").append(" = ")
				.append(sqlLiteral(testId)).append(" AND ")
				.append("user_id").append(" = ")
				.append(sqlLiteral(userId)).toString());
		
		timeLeftText = db.getFirstValue(
				"resume_test",
				"time_left",
				new StringBuilder("test_id")
						.append(" = ").append(sqlLiteral(testId))
						.append(" AND ").append("user_id")
						.append(" = ").append(sqlLiteral(userId)).toString());
		
		String[] times = db.queryStrings(
				false,
				"resume_test",
				"time",
				new StringBuilder(
						"test_id")
						.append(" = ").append(sqlLiteral(testId))
						.append(" AND ").append("user_id")
						.append(" = ").append(sqlLiteral(userId))
						.toString(), "id");
		if (times != null) {
			for (int i = 0; i < times.length; i++) {
			}

		}
		
		
		if (!timedMode) {
			markQuestionIcon.setVisibility(View.GONE);
			scribbleIcon.setVisibility(View.GONE);
		}
		else 
		{
			markQuestionIcon.setVisibility(View.VISIBLE);
			scribbleIcon.setVisibility(View.VISIBLE);
		}
		
		
		if (timedMode) {
			timerView.setText(timerText);
		}
		
		// In timed mode the answer data comes from the testattempted intent extra; loadTest runs
		// at once only when that data is non-empty.
		if(timedMode)
		{
			Intent i = getActivity().getIntent();
			attemptedData = i.getStringExtra("testattempted");
		}
		else
		{
			attemptedData.isEmpty();
		}
		if (!attemptedData.isEmpty()) {
			loadTest();
		}
		
		
	}
	
	/**
	 * Mounted media is readable and writable, read-only media only readable, anything else
	 * neither; LOAD_TEST downloads images only when both are true.
	 */
	protected void checkStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			storageWritable = storageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			storageWritable = false;
			storageReadable = true;
		} else {
			storageWritable = storageReadable = false;
		}
	}

	/**
	 * Builds a yes/no dialog whose message depends on reviewOnly and timedMode; Yes submits the
	 * attempt, or closes the screen in review-only mode, and then clears reviewOnly. The dialog is
	 * shown only in timed mode.
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater
				.inflate(R.layout.dialog_view, null);
		View titleLayer = dialogView
				.findViewById(R.id.dialog_view_title);
		TextView title = (TextView) titleLayer
				.findViewById(R.id.title);
		TextView closeButton = (CustomTextviews) titleLayer
				.findViewById(R.id.cross_icon);
		TextView message = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		Button yesButton = (Button) dialogView
				.findViewById(R.id.dialog_pos_btn);
		Button noButton = (Button) dialogView
				.findViewById(R.id.dialog_neg_btn);
		titleLayer.setVisibility(View.GONE);
		noButton.setText("No");
		if (!reviewOnly) {
			if (!timedMode) {
				message.setText(" Want to end reviewing the test analysis?");
			} else if (timedMode) {
				message.setText("Want to evaluate this test?");
					}
			
		} else
			message.setText("Want to Exit?");
		yesButton.setText("Yes");
		builder.setView(dialogView);
		exitDialog = builder.create();
		exitDialog.setCancelable(false);
		exitDialog.setCanceledOnTouchOutside(false);
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				
				if (reviewOnly == false) {
					submitTest();
				}
				
				else {
					getActivity().finish();
				}
				reviewOnly = false;
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				exitDialog.dismiss();
				
			}
		});
		
		if(timedMode)
		{
		exitDialog.show();
		}
	}

	/**
	 * Captures typed answers into the current slot before the exit prompt: question type 3 takes
	 * the descriptive text and type 10 joins numerator and denominator with ^, e.g. 3 and 4 give
	 * 3^4; empty input stores u. Other types are not changed here.
	 */
	public void saveCurrentAnswer() {
		if (reviewOnly == false) {
			if (questionType == 3) {
				String userAnswerCurrent = descriptiveAnswer.getText()
						.toString();
				if (userAnswerCurrent.length() == 0) {// user not attempted
					userAnswers[currentQuestion] = "u";
				} else {
					userAnswers[currentQuestion] = userAnswerCurrent;
				}
			} else if (questionType == 10) {
				String userAnswer1 = numeratorInput.getText().toString()
						.trim();
				String userAnser2 = denominatorInput.getText().toString()
						.trim();
				String fraction = userAnswer1 + "^" + userAnser2;
				if (userAnswer1.length() == 0 && userAnser2.length() == 0) {
					userAnswers[currentQuestion] = "u";
				} else {
					userAnswers[currentQuestion] = fraction;
				}

			}
		}
		showExitDialog();

	}

	public ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity())
				.getSupportActionBar();
	}
	

	/**
	 * Requests the test JSON for the test_id and ttakenId arguments and keeps the arguments Bundle
	 * for later requests. Online, content hides behind a loading indicator and onResult handles
	 * LOAD_TEST; offline, the no-network layer appears and its try-again text calls this method
	 * again.
	 */
	public void loadTestJson() {
		if (getActivity() == null) {
			return;
		}
		final FragmentActivity activity = getActivity();
		AppUtils.logMessage(AppUtils.LogLevel.e, "onatttach", "getInfo");
		arguments = getArguments();
		AppUtils.getDatabase(activity);
		mainCatId = getArguments().getString("main_cat_id");
		requestParams = new FormBody.Builder();
		requestParams.add("test_id",
				arguments.getString("test_id"));
		requestParams.add("isChallenge",
				"false");
		requestParams.add("user_id",
				PrefsHelper.getString(activity, "user_id"));
		requestParams.add("testtaken_id",
				arguments.getString("ttakenId"));
		requestParams.add("category_id",
				getArguments().getString("main_cat_id"));
		if (ConnectivityChecker.getInstance(activity).isNetworkAvailable()) {
			dataTask = new ServiceCallTask(activity,
					AppUtils.getServicesDomain(activity)
							+ "/app/exam_prep_app_upgraded/exam_prep.php/test_json",
					requestParams, AppUtils.ApiRequestType.LOAD_TEST, this);			
			testLayer.setVisibility(View.GONE);
			AppUtils.showLoadingWithTask(getActivity(), "", dataTask, false);
			noNetworkImage.setVisibility(View.GONE);
			networkLayer.setVisibility(View.GONE);
			subscribedLayer.setVisibility(View.GONE);
			dataTask.execute();
			
		} else {
			AppUtils.dismissProgress();
			testLayer.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.GONE);
			networkLayer.setVisibility(View.VISIBLE);
			networkImage.setImageResource(R.drawable.nonetwork_img);
			titleText.setText("Oops!");
			messageView.setText("Please check your internet connection.");
			tryAgainText.setText("Try Again");
			subscribedLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts questions before section n by subtracting the counts of sections n through last from
	 * totalQuestions, e.g. sections of 10, 15 and 20 give 0, 10 and 25. It loads each of those
	 * sections on the way, leaving section n loaded.
	 */
	public int questionsBeforeSection(int n) {
		int num = totalQuestions;
		
		for (int i = sectionCount - 1; i >= n; i--) {
			loadSection(i);// load section i
			num -= sectionQuestionCount;
		}
		return num;
	}

	public void dismissReportDialog() {
		try {
			if (reportDialog != null && reportDialog.isShowing()) {
				reportDialog.dismiss();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Nulled in every case so the next showReportDialog starts fresh.
			reportDialog = null;
		}
	}
	
	/**
	 * Replaces the shared player with a new one and prepares the URL in an AudioTask after
	 * fixImagePaths rewrites it; offline, only a message is shown and the new player stays
	 * unprepared.
	 */
	public void playAudio(String filePath){
		 try {
				stopAudio();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				if (ConnectivityChecker.getInstance(getActivity())
						.isNetworkAvailable()) {
					audioTask = new AudioTask();
					audioTask.execute(fixImagePaths(filePath));
				} else {
					AppUtils.showSuccessSnackbar(testLayer, "To Resume PTE tests good internet connection is required.");
				}
	        }
	        catch(Exception e) {
	            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception viewPte", ""+e.toString());
	        }
	}

	/**
	 * Flips the flag on the current question, tints the icon red or white to match and rebuilds
	 * the options menu; buildQuestionItems reads the same array for its icons.
	 */
	public void toggleFlag() {
		if (!flagged[currentQuestion]) {
			flagged[currentQuestion] = true;
			AppUtils.showToast(getActivity(), "Question Flagged");
			markQuestionIcon.setTextColor(ContextCompat.getColor(context, R.color.red));
		} else {
			flagged[currentQuestion] = false;
			AppUtils.showToast(getActivity(), "Question Unflagged");
			markQuestionIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		}
		((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();

	}
	/**
	 * Shows HTML in a new WebView inside a dialog after fixImagePaths; an empty title falls back
	 * to the current question's display number, e.g. currentQuestion 4 gives No. 5.
	 */
	public void showPassage2(String content, String title) {
		String s = content;
		s = fixImagePaths(s);
		AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
		d.setCancelable(true);
		
		passageWeb = new WebView(getActivity());
		passageWeb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		passageWeb.setLongClickable(false);
		d.setView(passageWeb);
		passageWeb.getSettings().setBuiltInZoomControls(true);
		passageWeb.getSettings().setDisplayZoomControls(false);
		passageWeb.loadDataWithBaseURL("", (s +"<br/>"), "text/html", null, "");
		d.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
					}
				});
		
		AlertDialog dialog = d.create();
		
		if (title.isEmpty()) {
			dialog.setTitle("Passage for Question No. " + questionNumbers[currentQuestion]);
		}
		else{
			dialog.setTitle(title);
		}
		dialog.show();
	
	}


	/**
	 * Makes section n current by copying its time, marks, question count and question array into
	 * shared fields. An index past the array throws inside the try, so the fields keep the
	 * previous section's values.
	 */
	protected void loadSection(int n) {
		try {
			JSONObject sectionJsonObject;
			sectionJsonObject = sectionsJson.getJSONObject(n);

			if (n < sectionCount) {
				
				sectionJsonObject.getString("name");
		
				sectionTimeSec = sectionJsonObject.getLong("time_sec");
				sectionJsonObject.getInt("section_no");
				correctMark = sectionJsonObject.getDouble("correct");
				incorrectMark = sectionJsonObject.getDouble("incorrect");
				AppUtils.formatMillisDuration(sectionTimeSec*1000);
				// The question count comes from the questions key, not the array length; callers
				// loop on one or the other.
				sectionQuestionCount = sectionJsonObject.getInt("questions");
				questionArray = sectionJsonObject.getJSONArray("question_array");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the question list for section number and wires its rows; tapping a row slides the
	 * footer down, stops audio and moves the page to that question.
	 */
	public void showQuestionList(final int number) {
		
		listOpenCount++;
		sectionDetailView.setVisibility(View.GONE);
		currentSection = number;
		int secQ = questionsBeforeSection(number);
		int size;
	
		try {
			
			JSONObject sectionJsonObject;
			sectionJsonObject = sectionsJson.getJSONObject(number);
			if (currentSection < sectionCount) {
				size = sectionJsonObject.getInt("questions");
			} else {
				size = sectionQuestionCount;
			}
		} catch (Exception e) {
			AppUtils.logMessage(AppUtils.LogLevel.e, "Exception",
					" = " + e.toString());
			size = 0;
		}

		int[] options = new int[size];

		for (int i = 0; i < options.length; i++) {
			secQ++;
			options[i] = secQ;
		}

		final View titleLayer = questionDetailView
				.findViewById(R.id.list_dialog_title);
		final CustomTextviews title = (CustomTextviews) titleLayer
				.findViewById(R.id.dialog_title_text);
		final CustomTextviews closeButton = (CustomTextviews) titleLayer
				.findViewById(R.id.cross_icon);
		title.setFont(AppUtils.FontType.CALLIBRI, 0);
		closeButton.setFont(AppUtils.FontType.ICON_FONT,0);

		final Button submitBtn = (Button) questionDetailView
				.findViewById(R.id.dialog_list_submit);
		final Button cancelBtn = (Button) questionDetailView
				.findViewById(R.id.dialog_list_cancel);
		AppUtils.setTypefaceForView(getActivity(), submitBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(getActivity(), cancelBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
		submitBtn.setText("Finish");
		if(timedMode) submitBtn.setVisibility(View.VISIBLE);
		if(timedMode) cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText("Close");
		cancelBtn.setVisibility(View.GONE);
		submitBtn.setVisibility(View.GONE);
		ListView list = (ListView) questionDetailView
				.findViewById(R.id.dialog_list);

		title.setText("Select Question");
		title.setOnClickListener(this);
		list.setAdapter(new ExplanationAdapter(getActivity(), buildQuestionItems(currentSection)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int arg2,
					long arg3) {
				slideFooterDown();
				stopAudio();
				currentSection = number;

				analysisWeb.loadUrl("javascript:updateSectionCounter("+currentSection+")");
				analysisWeb.loadUrl("javascript:questionInSection("+currentSection+")");
				questionListMode = true;
				
				sectionQuestionIndex = arg2;
				// Global index is the questions in earlier sections plus the tapped row, e.g. row
				// 2 of a section after 10 questions gives 12.
				currentQuestion = questionsBeforeSection(currentSection) + sectionQuestionIndex;
				analysisWeb.loadUrl("javascript:updateAnsCounter("+currentQuestion+")");
				backButton.setEnabled(true);
				analysisWeb.loadUrl("javascript:updateInSectionCounter("+sectionQuestionIndex+")");
				analysisWeb.loadUrl("javascript:questionView("+currentSection+","+sectionQuestionIndex+")");
				
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideFooterDown();
				questionListMode = true;
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCurrentAnswer();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideFooterDown();
				questionListMode = true;
			}
		});
	}
	
	@Override
    public void onStatus(final int status) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtils.showDialog(getActivity(), "", "Please check your internet connection.",
                        new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppUtils.activeAlertDialog.dismiss();
                        getActivity().finish();
                    }
                }, 1, 0);
            }
        });
    }


	/**
	 * Empty hook; loadTest calls it after positioning on a section and question.
	 */
	public void onQuestionChanged(int section,int question) {
		
	}



	/**
	 * Quotes a value for the hand-built WHERE clauses; String.valueOf turns null into the text
	 * null first, e.g. it's becomes 'it''s'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public String fixImagePaths(String s2) {
		String s = s2;

	    s = s.replace("\\\"", "\"");

	    s = s.replace("\\'", "'");
	    s = s.replace("\\'", "'");



	    // The path collapses run before the src rewrite so the rewritten paths carry no doubled
	    // segment.
	    s = s.replace("/onlinetest/onlinetest", "/onlinetest");
	    s = s.replace("/onlinetest/../..","/onlinetest");
	    s = s.replace("src=/", "src=file://" + AppUtils.getFilesDirectoryPath(getActivity()));
	    s = s.replace("src=http://www.testsite.example/", "src=file://" + AppUtils.getFilesDirectoryPath(getActivity()));
	    s = s.replace("http://testsite.example/", "file://" + AppUtils.getFilesDirectoryPath(getActivity()));
	    s = s.replace("src=/", "src=file://" + AppUtils.getFilesDirectoryPath(getActivity()));
	    s = s.replace("src=\"/","src=\"file://" + AppUtils.getFilesDirectoryPath(getActivity()));

	    return s;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		hindiLanguage = isChecked;
		analysisWeb.loadUrl("javascript:toggleLanguage("+hindiLanguage+")");
	}
	
	@Override
	public void onClick(View view) {
		// Loaded first so the section fields match currentSection in every branch.
		loadSection(currentSection);
		switch (view.getId()) {
		case R.id.optionmenu:
			tooltipShown = false;
			TooltipManager.dismissAll(getActivity());
			AppUtils.hideKeyboard(getActivity());
		
			// With several sections the page is asked for the section track; with one, the footer
			// toggles and the page shows question track 0.
			if (sectionCount > 1) {

				if (sectionListDialog != null && sectionListDialog.isShowing()) {
					return;
				}

				analysisWeb.loadUrl("javascript:sectionTrack()");
			} else {
				if (questionListMode) {
					slideFooterUp();
					questionListMode = false;
				} else {
					slideFooterDown();
					questionListMode = true;
				}
				analysisWeb.loadUrl("javascript:questionTrack(0)");
			}
			break;
		case R.id.next:
			tooltipShown = false;
			TooltipManager.dismissAll(getActivity());
			stopAudio();
			// Closes an open question list before moving on.
			if (listOpenCount > 0) {
				slideFooterDown();
				questionListMode = true;
				listOpenCount = 0;
			}
				backButton.setEnabled(true);
				analysisWeb.loadUrl("javascript:next()");
				AppUtils.hideKeyboard(getActivity());
				
				if(queHideButton.getVisibility() == View.VISIBLE){
					queHideButton.setVisibility(View.GONE);
				}
	
				if(yourResponseHideButton.getVisibility() == View.VISIBLE){
					yourResponseHideButton.setVisibility(View.GONE);
				}
			break;
		case R.id.back:
			tooltipShown = false;
			TooltipManager.dismissAll(getActivity());
			stopAudio();
			analysisWeb.loadUrl("javascript:back()");
			AppUtils.hideKeyboard(getActivity());
			
			if(queHideButton.getVisibility() == View.VISIBLE){
				queHideButton.setVisibility(View.GONE);
			}

			if(yourResponseHideButton.getVisibility() == View.VISIBLE){
				yourResponseHideButton.setVisibility(View.GONE);
			}
			if (listOpenCount > 0) {
				slideFooterDown();
				questionListMode = true;
				listOpenCount = 0;
			}
			
			break;
		case R.id.report_error:
			AppUtils.logMessage(AppUtils.LogLevel.e, "reportQuestionQuery", " quesid="+questionId);
				showReportDialog();
			
			break;
			
		// Plays the question audio: the hide button stays disabled until playback starts, the play
		// button swaps for hide, and the response player's hide state is closed.
		case R.id.que_audio:
			if(ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()){
				queHideButton.setEnabled(false);
				yourResponseButton.setEnabled(false);
				stopAudio();
				playAudio(audioUrl);
				audioPlaying = true;
				queAudioButton.setVisibility(View.GONE);
				queHideButton.setVisibility(View.VISIBLE);
				if(yourResponseHideButton.getVisibility() == View.VISIBLE){
					yourResponseButton.setVisibility(View.VISIBLE);
					yourResponseHideButton.setVisibility(View.GONE);
					
				}
			}else{
				AppUtils.showSuccessSnackbar(testLayer, "Please check your internet connection.");
			}
			break;
		case R.id.que_hide:
			if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
				stopAudio();
				queAudioButton.setVisibility(View.VISIBLE);
				yourResponseButton.setEnabled(true);
				queHideButton.setVisibility(View.GONE);
				
				if(yourResponseHideButton.getVisibility() == View.VISIBLE){
					yourResponseHideButton.setVisibility(View.GONE);
					yourResponseButton.setVisibility(View.VISIBLE);
					
				}
			}else{
				AppUtils.showSuccessSnackbar(testLayer,"Please check your internet connection.");
			}
			break;
			// Plays the recorded response; question audio goes back to its play button and stays
			// disabled until the response is stopped or finishes.
			case R.id.your_response:
			if(ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()){
				queAudioButton.setEnabled(false);
				stopAudio();
				playAudio(responseAudioUrl);
				yourResponsePlaying = true;
				yourResponseHideButton.setVisibility(View.VISIBLE);
				yourResponseButton.setVisibility(View.GONE);
				queHideButton.setVisibility(View.GONE);
				queAudioButton.setVisibility(View.VISIBLE);
			}else{
				AppUtils.showSuccessSnackbar(testLayer, "Please check your internet connection.");
			}
			
			break;
			case R.id.your_response_hide:
			if(ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()){
				stopAudio();
				queAudioButton.setEnabled(true);
				yourResponseHideButton.setVisibility(View.GONE);
				yourResponseButton.setVisibility(View.VISIBLE);
				queHideButton.setVisibility(View.GONE);
				queAudioButton.setVisibility(View.VISIBLE);
			}else{
				AppUtils.showSuccessSnackbar(testLayer, "Please check your internet connection.");
			}
			break;
		case R.id.suggested_answer:
			if(!suggestedAnswer.isEmpty()){
				showPassage2(suggestedAnswer, "Suggested Answer");
			}
			
			break;
			
		case R.id.passageViewButton:
			// Posted to the WebView so the script runs on its queue after the click returns.
			analysisWeb.post(new Runnable() {
				
				@Override
				public void run() {
					analysisWeb.loadUrl("javascript:showPassage()");
				}
			});
			
			break;

		case R.id.mark_question:
			toggleFlag();

			break;
			
		case R.id.try_again:
			if(ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()){
				loadTestJson();
			}else{
				AppUtils.showToast(getActivity(), "Please check your internet connection.");
			}
			
			break;
			
		case R.id.mark_as_correct_help:
			TooltipManager.dismissAll(getActivity());
			// Shows the help tooltip at most once per three seconds; tooltipShown is cleared by a
			// delayed runnable posted on every click.
			if (!tooltipShown) {
				FragmentActivity activity = getActivity();
				TooltipManager.TooltipBuilder builder = new TooltipManager.TooltipBuilder(101);
				builder.setAnchor(markCorrectHelp, TooltipManager.TooltipPosition.BOTTOM);
				TooltipManager.TooltipConfig config = new TooltipManager.TooltipConfig();
				config.setDismissOnTouch(true, false);
				config.setDismissOnBack(true, false);
				builder.setConfig(config, 3000L);
				builder.setShowDelay(800L);
				builder.setDuration(300L);
				builder.setText("If your answer conveys the same meaning, you can mark it as correct.");
				builder.setStyleRes(R.style.ToolTipLayoutCustomStyle);
				builder.setCancelable(true);
				builder.setOutsideTouchable(true);
				builder.setStyle(TooltipManager.TooltipStyle.DARK);
				builder.build();
				TooltipManager.create(activity, builder).show();
					
					tooltipShown = true;
				}
			new Handler().postDelayed(new Runnable() {

			    @Override 
			    public void run() {
			    	tooltipShown = false;
			    }
			}, 3000);
			
			break;
		case R.id.mark_as_correct:
			tooltipShown = false;
			TooltipManager.dismissAll(getActivity());
			markAsCorrect();
			break;
		case R.id.scribble_pad:
			AppUtils.hideKeyboard(getActivity());
			TestPlatform testPlatform = (TestPlatform) getActivity();
			testPlatform.setupViews();
			
			break;
		}
		
		
	}
	/**
	 * Registered in onResume for the action equal to the no-network message; on receipt it swaps
	 * the content for the no-network layer with a try-again link.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"Please check your internet connection.")) {
				testLayer.setVisibility(View.GONE);
				AppUtils.dismissProgress();
				noNetworkImage.setVisibility(View.GONE);
				networkLayer.setVisibility(View.VISIBLE);
				networkImage.setImageResource(R.drawable.nonetwork_img);
				titleText.setText("Oops!");
				messageView.setText("Please check your internet connection.");
				tryAgainText.setText("Try Again");
			}
		}
	};
	/**
	 * Scores the attempt, stores it locally, queues an upload and moves to the rating screen.
	 * Answers compare case-insensitively: with a correct mark of 2 and an incorrect mark of 0.5, a
	 * right answer sets status 1 and adds 2, a wrong one sets 2 and subtracts 0.5, and u changes
	 * nothing.
	 */
	public void submitTest() {
		try{
		correctCount = 0;
		score = 0;
		attemptedCount = 0;

		for (int i = 0; i < totalQuestions; i++) {

			boolean isAnswerGiven = (userAnswers[i] != null && !userAnswers[i]
					.equalsIgnoreCase("u"));
			if (isAnswerGiven) {
				attemptedCount += 1;
			} 
			
			if (userAnswers[i].equalsIgnoreCase(correctAnswers[i])
					&& !correctAnswers[i]
							.equalsIgnoreCase("u")
					&& !userAnswers[i]
							.equalsIgnoreCase("u")) {
				correctCount += 1;
				answerStatus[i] = 1;
				score += correctMarks[i];

			} else if (!userAnswers[i]
					.equalsIgnoreCase("u")
					&& !userAnswers[i]
							.equalsIgnoreCase(correctAnswers[i])) {
				answerStatus[i] = 2;
				score -= incorrectMarks[i];
			}
		}

	
		// Stops the countdown so no tick rewrites resume data after submitting.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		String ttakenId = "0";
		String DTFlag = "N";
		// With server answer data and no_entry_in_database set, totals, score, ttakenId and time
		// come from the intent and DTFlag becomes Y; without answer data only ttakenId is read.
		if (!attemptedData.equalsIgnoreCase("")) {
			noEntryInDb = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
			
			if (noEntryInDb) {
				totalScore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
				
				score = (int) getActivity().getIntent().getExtras().getDouble("score");
				ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
				stampTime = getActivity().getIntent().getExtras().getString("stamptime");
				DTFlag = "Y";
			}
		} else {
			ttakenId = getActivity().getIntent().getExtras().getString(
					"ttakenId");
			DTFlag = "N";
		}

		String s = new StringBuilder("test_id").append(
				" like ").append(sqlLiteral(testId)).append(" AND ").append(
				"user_id").append(" = ").append(sqlLiteral(userId))
				.toString();
		// Inserts a test_info summary only when none exists for this test and user, so repeated
		// submits keep the first row.
		if (db.countRows("test_info", new StringBuilder(
				"test_id").append(" like ")
				.append(sqlLiteral(testId)).append(" AND ")
				.append("user_id").append(" = ")
				.append(sqlLiteral(userId)).toString()) <= 0) {
			final ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("testxmlid",6574);
			values.put("test_id", testId);
			values.put("test_name", testName);
			values.put("totalsections", sectionCount);
			values.put("totalquestions", totalQuestions);
			values.put("totalscore", totalScore);
			values.put("attempted", attemptedCount);
			values.put("correct", correctCount);
			values.put("score", score);
			values.put("test_type", 1);
			values.put("stamptime", stampTime);
			values.put("test_attempted",
					"Y");
			values.put("ttakenId", ttakenId);
			values.put("DTflag", DTFlag);
			db.insertRow("test_info", values);
		}


		// Per-question rows are inserted only when none exist yet; otherwise the existing rows are
		// just flagged below.
		if ((db.countRows("test_details", s)) <= 0) {

			for (int i = 0; i < totalQuestions; i++) {

				int status = answerStatus[i];
				String type = questionTypes[i];
				String question_id = questionIds[i];
				String answer_given = userAnswers[i];
				int sectionNumber = questionSections[i];
				int time = timeSpent[i];
				String correctAnswer = correctAnswers[i];

				db.insertTestDetails(userId, testId, sectionNumber, type,
						question_id, answer_given, correctAnswer, status, time);

			}

		}

		
		final ContentValues values = new ContentValues();
		values.put("DTflag", "Y");
		// Flags every test_details row of this test and user with DTflag Y.
		db.updateRows("test_details", values,
				new StringBuilder("test_id").append(" = ")
						.append(sqlLiteral(testId)).append(" AND ")
						.append("user_id").append(" = ")
						.append(sqlLiteral(userId)).toString(), null);
		// Online only, queues the background upload job.
		if (ConnectivityChecker.getInstance(getActivity())
				.isNetworkAvailable()) {
			Intent intent = new Intent(getActivity(),BackgroundUploading.class);
			BackgroundUploading.enqueueUpload(getActivity(), intent);
		}
		getActivity().finish();
		Intent intent = new Intent(getActivity(), RateTest.class);
		
		// The rating screen shows sectional analysis only for tests with more than one section.
		if ((sectionCount > 1)) {
			intent.putExtra("show_sectional_analysis",
					true);
		} else {
			intent.putExtra("show_sectional_analysis",
					false);
		}
		
		intent.putExtra("test_id", testId);
		intent.putExtra("main_cat_id", PrefsHelper.getString(getActivity(),
				"main_cat_id"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("test_name", testName);
		
		// Date in MMM-dd,yyyy with the default locale.
		final SimpleDateFormat df = new SimpleDateFormat(
				"MMM-dd,yyyy");
		Date d = new Date();
		String date = df.format(d);
		intent.putExtra("date", date);
		startActivity(intent);
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
	}
		
		
		
/**
 * Base64-decodes each question's answer as UTF-8 into correctAnswers in section order, so index k
 * is the k-th question overall; correctAnswers must hold at least as many slots as there are
 * questions, or the outer catch stops decoding.
 */
public void decodeCorrectAnswers() {
		
		String decodedString = "";
		try {
			int index = 0;
			
			for (int i = 0; i < sectionsJson.length(); i++) {

				JSONObject sectionObject = sectionsJson.getJSONObject(i);
				JSONArray question_array = sectionObject
						.getJSONArray("question_array");
				for (int j = 0; j < question_array.length(); j++) {
					
					try {
						byte[] data = Base64.decode(question_array
								.getJSONObject(j)
								.getString("answer"),
								Base64.DEFAULT);
						decodedString = new String(data, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// answers are stored by their position across all sections
					correctAnswers[index++] = decodedString;
				}
			}
		}
	
	catch(Exception e)
	{
		e.printStackTrace();
	}
}	

	/**
	 * Writes one resume_test row per question with its answer, seconds spent and time left,
	 * updating an existing row or inserting a new one, only in timed mode and while isResumable; n
	 * is not read. Called on each tick, it runs a count plus a write per question, e.g. 100
	 * queries a second for 50 questions.
	 */
	public void saveResumeData(int n) {
		try {
			if (!isResumable) {
				return;
			}

			if (timedMode == true) {
			
				new ContentValues();
				for (int i = 0; i < totalQuestions; i++) {
				
					

					int count = db.countRows("resume_test",
							new StringBuilder("test_id").append(" like ")
									.append(sqlLiteral(testId))
									.append(" and ").append("question_id")
									.append(" like ").append(sqlLiteral(questionIds[i]))
									.append(" AND ").append("user_id")
									.append(" = ").append(sqlLiteral(userId))
									.toString());
					if (count > 0) {
					
						final ContentValues values = new ContentValues();
					
						values.put("answer_given", userAnswers[i]);
						
						values.put("time", timeSpent[i]);
						values.put("time_left", this.timeLeft + "");
						db.updateRecords("resume_test",values,
								new StringBuilder("test_id")
										.append(" like ").append(sqlLiteral(testId))
										.append(" and ")
										.append("question_id")
										.append(" like ")
										.append(sqlLiteral(questionIds[i]))
										.append(" AND ").append("user_id")
										.append(" = ").append(sqlLiteral(userId)).toString(), null);

					} else {
						final ContentValues values = new ContentValues();
						values.put("user_id", userId);
						values.put("test_id", testId);
						values.put("question_id", questionIds[i]);
						values.put("answer_given",
								userAnswers[i]);
					
						values.put("time", timeSpent[i]);
						values.put("time_left", this.timeLeft + "");

						db.insertRow("resume_test",values);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the context for toasts and colours, creates the progress dialog used by image
	 * downloads and resolves the files path used as the image cache.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
		progressDialog = new ProgressDialog(activity);
		cacheDir = AppUtils.getFilesDirectoryPath(activity);
	}

	/**
	 * Dialog listing sections with attempted counts; picking one dismisses it, asks the page for
	 * that section's question track and raises the footer. Close dismisses the dialog; the cancel
	 * button closes the whole screen.
	 */
	public void showSectionList() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater
				.inflate(R.layout.list_dialog_view, null);
		final View titleLayer = dialogView
				.findViewById(R.id.list_dialog_title);
		final TextView title = (TextView) titleLayer
				.findViewById(R.id.dialog_title_text);
		final CustomTextviews closeButton = (CustomTextviews) titleLayer
				.findViewById(R.id.cross_icon);
		closeButton.setFont(AppUtils.FontType.ICON_FONT,0);
		final ListView sectionList = (ListView) dialogView
				.findViewById(R.id.dialog_list);
		final Button submitBtn = (Button) dialogView
				.findViewById(R.id.dialog_list_submit);
		final Button cancelBtn = (Button) dialogView
				.findViewById(R.id.dialog_list_cancel);
		submitBtn.setText("Finish");
		if(timedMode) submitBtn.setVisibility(View.VISIBLE);
		if(timedMode) cancelBtn.setVisibility(View.VISIBLE);
		
		builder.setView(dialogView);
		sectionListDialog = builder.create();
	
		title.setText("Select Section");
		title.setOnClickListener(this);
		sectionList.setAdapter(new ExplanationAdapter(getActivity(), buildSectionItems()));
		sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,View view, final int position, long arg3) {
					sectionListDialog.dismiss();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							analysisWeb.loadUrl("javascript:questionTrack("+position+")");
							slideFooterUp();
							questionListMode = false;
						}
					});
					
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sectionListDialog.dismiss();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		sectionListDialog.show();

	}

	@Override
	public void onResult(String response, AppUtils.ApiRequestType serviceIdentifier) {
		if (getActivity() == null) {
			return;}
		
		if (isRemoving()) {
			return;
		}

		if (isAdded()) {
		try {
			switch (serviceIdentifier) {
			

			case LOAD_TEST:
				
				// An empty body shows the retry layer instead of the test.
				if(response.isEmpty()){
					networkLayer.setVisibility(View.VISIBLE);
					networkImage.setImageResource(R.drawable.nonetwork_img);
					tryAgainText.setText("Retry");
					messageView.setText("Please try again.");
					titleText.setText("Something went wrong");
					subscribedLayer.setVisibility(View.GONE);
		            testLayer.setVisibility(View.GONE);
			        noNetworkImage.setVisibility(View.GONE);
			        return;
				}
				final JSONObject testJsonObject = new JSONObject(response);
				
				long totalTime = testJsonObject
						.getLong("total_time_in_sec");
				String totalDuration = AppUtils.formatSecondsAsHours(totalTime + "");
				String testName = testJsonObject.getString("test_name");
				totalQuestions = Integer.parseInt(testJsonObject
						.getString("totalquestions"));

				// Caches the raw JSON so loadTest can read it from test_json later.
				db.insertTestJson(PrefsHelper.getString(context,
						"user_id"), arguments.getString("main_cat_id"), testId,
						response.toString(), arguments.getInt("isMock"),
						arguments.getInt("lang"), testName, totalQuestions,
						totalDuration, testJsonObject
								.getLong("total_time_in_sec"),
						1, 1);

				imagesLink = testJsonObject
						.getString("test_images_link");
				
				if (!imagesLink.equalsIgnoreCase("")) {
					// The zip name is the link's last path segment, e.g. a link ending
					// /pack/img.zip gives img.zip; an existing file is extracted at once,
					// otherwise it is downloaded and onProgress extracts it at 100.
					String[] separated = imagesLink.split("/");
					String zipName = separated[separated.length - 1];
					File f = new File(cacheDir + zipName);
					if (f.exists()) {
						ZipExtractor zipExtract = new ZipExtractor(cacheDir
								+ zipName, cacheDir);
						zipExtract.extract();
					} else {
						if (!f.exists()) {
							// Creates the parent folder so the download can write the file.
							f.getParentFile().mkdirs();
						}
						checkStorageState();
						if (storageReadable && storageWritable) {
							FileDownloader downloader = new FileDownloader(
									getActivity());
							downloader.startDownload(imagesLink, f);
							downloader.setProgressListener(this);
							downloader.setStatusListener(this);
							// Horizontal progress driven by onProgress; not cancelable, so it
							// closes only through onProgress at 100 or onStatus.
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setMessage("Caching images");
							progressDialog.setCancelable(false);
							progressDialog.show();
						} else {
							AppUtils.showSimpleDialog(context, "",
									"Not enough memory to store files.");

						}

					}
				}

				// Next step: fetch the user's answers; the reply returns as TEST_ATTEMPTED.
				requestParams = new FormBody.Builder();
				requestParams.add("ttakenid", arguments.getString("ttakenId"));
				requestParams.add("question_wise", "analysis");
				
				if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
				submitTask = new ServiceCallTask(context,
						AppUtils.getServicesDomain(context)
								+ "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
						requestParams, AppUtils.ApiRequestType.TEST_ATTEMPTED, this);
				testLayer.setVisibility(View.GONE);
				subscribedLayer.setVisibility(View.GONE);
				noNetworkImage.setVisibility(View.GONE);
				networkLayer.setVisibility(View.GONE);
				AppUtils.showLoadingWithTask(getActivity(), "", submitTask, false);
				submitTask.execute();
				} else {
					subscribedLayer.setVisibility(View.GONE);
					testLayer.setVisibility(View.GONE);
					noNetworkImage.setVisibility(View.GONE);
					networkLayer.setVisibility(View.VISIBLE);
					networkImage.setImageResource(R.drawable.nonetwork_img);
					titleText.setText("Oops!");
					messageView.setText("Please check your internet connection.");
					tryAgainText.setText("Try Again");
				}

				break;
				
			case TEST_ATTEMPTED:
				AppUtils.dismissProgress();
				testLayer.setVisibility(View.VISIBLE);
				if (response.toString().isEmpty()) {
					AppUtils.showDialog(context, "Error",
							"An error occurred! Please try again.", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.activeAlertDialog.dismiss();
							getActivity().finish();
						}
					}, 1, 0);
					return;
				}
				JSONObject jsonObject = new JSONObject(response);

				// success 0 or an empty body ends the screen after an error dialog, 2 shows the
				// server message, and user_subscribed 0 offers the packs screen; loading continues
				// only past these checks.
				int success = jsonObject.getInt("success");
				if (success == 0) {
					AppUtils.showDialog(context, "Error",
							"An error occurred! Please try again.", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.activeAlertDialog.dismiss();
							getActivity().finish();
						}
					}, 1, 0);
					return;
				}
				else if (success == 2) {
					AppUtils.dismissProgress();
					subscribedLayer.setVisibility(View.VISIBLE);
		            testLayer.setVisibility(View.GONE);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
			            messageText.setText(Html.fromHtml(jsonObject.getString("message"),Html.FROM_HTML_MODE_LEGACY));
		            }else {
		            	 messageText.setText(Html.fromHtml(jsonObject.getString("message")));
					}
		            subscribeButton.setVisibility(View.GONE);
		            return;
		        }
				
				int subscribe = jsonObject.getInt("user_subscribed");
				if (subscribe == 0) {
					AppUtils.dismissProgress();
					subscribedLayer.setVisibility(View.VISIBLE);
		            testLayer.setVisibility(View.GONE);
		            messageText.setText(jsonObject.getString("message"));
		            subscribeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(), PacksActivity.class);
							i.putExtra("category_id", getArguments().getString("main_cat_id"));
							i.putExtra("category_name", getArguments().getString("main_cat_name"));
							getActivity().startActivity(i);
						}
					});
		            return;
		        }
				
				int languageId = jsonObject.getInt("lang_id");
				
				// The language toggle appears only when the lang argument is 2; lang_id 1 leaves
				// hindiLanguage false and any other value sets it.
				if (getArguments().getInt("lang") == 2) {
					languageToggle.setVisibility(View.VISIBLE);
					if (languageId == 1) {
						hindiLanguage = false;
					}
					else{
						hindiLanguage = true;
					}
					languageToggle.setChecked(hindiLanguage);
				}
				else{
					languageToggle.setVisibility(View.GONE);
				}
						
				
				// Storing the reply sends loadTest down the path that parses its resume object.
				attemptedData = response;
				subscribedLayer.setVisibility(View.GONE);
	            testLayer.setVisibility(View.VISIBLE);
				AppUtils.dismissProgress();
				loadTest();
				
				break;

			case MARK_ERROR_QUES:
				AppUtils.dismissProgress();
				if (response.isEmpty()) {
					AppUtils.showSuccessSnackbar(testLayer, "Something went wrong");
				} else {
					JSONObject succesObject = new JSONObject(response);
					int success_value = succesObject.getInt("success");
					// The server message is shown whether or not success is 1.
					if (success_value == 1) {
						 AppUtils.showSuccessSnackbar(testLayer, succesObject
								.getString("message"));
					} else {
						AppUtils.showSuccessSnackbar(testLayer, succesObject
								.getString("message"));
					}
				}
				break;

			case MARK_AS_CORRECT:
				AppUtils.dismissProgress();
				testLayer.setVisibility(View.VISIBLE);
				if (response.toString().isEmpty()) {
					AppUtils.showDialog(context, "Error",
							"An error occurred! Please try again.", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.activeAlertDialog.dismiss();
							getActivity().finish();
						}
					}, 1, 0);
					return;
				}
				JSONObject correctJsonObject = new JSONObject(response);
				int correctSuccess = correctJsonObject.getInt("success");
				// On success the page is told to show the question as marked correct; any other
				// value ends the screen after an error dialog.
				if (correctSuccess == 1) {
					AppUtils.showToast(getActivity(), correctJsonObject.getString("message"));
					testLayer.setVisibility(View.VISIBLE);
					AppUtils.dismissProgress();
					analysisWeb.loadUrl("javascript:markAsCorrectQuestionView()");
				} else  {
					AppUtils.showDialog(context, "Error",
							"An error occurred! Please try again.", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.activeAlertDialog.dismiss();
							getActivity().finish();
						}
					}, 1, 0);
					return;
				}
				break;	
			default:
				break;
			}
		} catch (JSONException e) {
			 e.printStackTrace();
			 if (serviceIdentifier == AppUtils.ApiRequestType.MARK_ERROR_QUES) {
				 AppUtils.showSuccessSnackbar(testLayer, "Something went wrong");
			 }
			 AppUtils.reportCrashWithParams(getActivity(), serviceIdentifier, requestParams, response, e);
        } catch (final Exception e) {
        	if (serviceIdentifier == AppUtils.ApiRequestType.MARK_ERROR_QUES) {
        		AppUtils.showSuccessSnackbar(testLayer, "Something went wrong");
        	}
            e.printStackTrace();
        }
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Review-only pages get no menu; timed mode uses the test menu, untimed mode the font
		// menu.
		super.onCreateOptionsMenu(menu, inflater);
		if (reviewOnly == false) {
			if (timedMode) {
				inflater.inflate(R.menu.testviewmenu, menu);
			} else {
				inflater.inflate(R.menu.font_menu, menu);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.testnew_analysis, container, false);
	}

	@Override
	public void onProgress(int progress) {
		progressDialog.setProgress(progress);
		if (progress == 100) {
			progressDialog.dismiss();
			if (!imagesLink.equalsIgnoreCase("")) {
				String[] separated = imagesLink.split("/");
				String zipName = separated[separated.length - 1];
				File f = new File(cacheDir + zipName);
				if (f.exists()) {
					ZipExtractor zipExtract = new ZipExtractor(cacheDir
							+ zipName, cacheDir);
					zipExtract.extract();
				}
			}

			
		}
	}

}
