/*
 * Routes an action-button tap to the next screen. Each constructor sets exactly one listener
 * field, and run picks the path from that field. Both paths read the row's entry from a static
 * list by the position captured at bind time. They ask the adapter's DatabaseHelper about saved
 * resume rows, the recorded attempt flag and stored test_json rows, keyed by test id and the
 * user_id preference. The result is either an Intent started at once or, when the test is not on
 * the device, a test_json request posted with the adapter as its callback. Choices are left in
 * adapter fields such as intent, webLink and requestParams.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.adapters.TestGenAdapter.tests;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.fragments.TestListFragment;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decides what the action button does for a row. It serves two adapters, each through its own
 * click listener.
 *
 * For TestGenAdapter rows (ActionClickListener): a locked row shows the join dialog. An
 * unattempted native test leads to challenge, resume, analysis, start or download. A web test
 * opens its link, and an attempted test opens analysis. The position comes from bind time and
 * indexes the static list.
 *
 * For TestListAdapter2 rows (RowActionClickListener): the order is login if not logged in, the
 * packs sheet if locked, a toast while a download runs, then resume, analysis, start or load for
 * type-1 tests. Challenge mode opens opponents, other types open the web link, and submitted tests
 * open analysis.
 */
class ActionRunnable implements Runnable {


	/**
	 * Exactly one of these is non-null: the ActionClickListener constructor leaves rowListener
	 * null and the other constructor leaves listener null.
	 */
	final ActionClickListener listener;
	final RowActionClickListener rowListener;

	/**
	 * Used by ActionClickListener for TestGenAdapter rows; the position and holder it carries come
	 * from the bind that created that listener.
	 */
	ActionRunnable(ActionClickListener ac) {
		listener = ac;
		rowListener = null;
	}

	/**
	 * Used for TestListAdapter2 rows; runRowAction reads this listener's adapter, position and
	 * holder.
	 */
	ActionRunnable(RowActionClickListener listener) {
		this.listener = null;
		this.rowListener = listener;
	}

	@Override
	public void run() {
		// The row path returns here, so the TestGenAdapter branch below never dereferences the
		// null listener field.
		if (rowListener != null) {
			runRowAction();
			return;
		}
		// Access status 0 marks a locked row: only the join dialog is shown, and no adapter field
		// is written.
		if (tests.get(listener.position)
				.getAccessStatus() == 0) {
			listener.adapter.showJoinDialog();
		}
		else{
			// Stored before branching: the analysis intents below pass takenTestId as ttakenId,
			// and the adapter uses headerText as the header of a later GEN_SIMILAR result screen.
			listener.adapter.takenTestId = tests.get(listener.position).getTestTakenId();
			listener.adapter.headerText = tests.get(listener.position).getTestName();
			// Attempt status 0 is the unattempted case; any other value takes the attempted
			// branch, which restyles the button and opens analysis.
			if(tests.get(listener.position).getAttemptStatus()==0){
				AppUtils.logMessage(AppUtils.LogLevel.e,"position Adapter ", tests.get(listener.position)
						.getPlatformType()+"");
				// Platform type 1 is the native test player; every other type opens the test in
				// WebLink_new.
				if (tests.get(listener.position)
						.getPlatformType() == 1) {
					// Challenge mode skips the resume and download checks and starts
					// Choose_Opponents here with test id, language and mock flag, so it never
					// reaches the shared start further down.
					if(listener.adapter.isChallenge){
						listener.adapter.intent = new Intent(
								listener.adapter.context,
								Choose_Opponents.class);
						listener.adapter.intent.putExtra("test_id", tests.get(listener.position).getTestId());

						listener.adapter.intent.putExtra("lang", tests.get(listener.position).getLanguage());
						listener.adapter.intent.putExtra("isMock",
								tests.get(listener.position).getIsMock());
						listener.adapter.context
								.startActivity(listener.adapter.intent);
					}else{
						// Counts saved resume rows for this test and the logged-in user; any count
						// above zero means a test in progress, which is resumed instead of
						// started.
						int count1 = listener.adapter.database
								.countRows("resume_test",
										"test_id like '" + tests.get(listener.position)
												.getTestId()
												+ "' AND user_id = '"
												+ PrefsHelper.getString(
												listener.adapter.context, "user_id")
												+ "'");

						if (count1 > 0) {
							// The language saved with the resume row sets languageFlag: true only
							// for a case-insensitive match with english, false for any other
							// value.
							String language = listener.adapter.database
									.getFirstValue("resume_test",
											"language",
											"test_id like '" + tests.get(listener.position)
													.getTestId()
													+ "' AND user_id = '"
													+ PrefsHelper.getString(listener.adapter.context,"user_id")
													+ "'");

							// The test-taken id is read from ttaken_table rather than from the
							// list entry, so the resume continues the attempt recorded on this
							// device.
							String idValue = listener.adapter.database
									.getFirstValue("ttaken_table",
											"ttakenId", "test_id = '"
													+ tests.get(listener.position)
													.getTestId() + "' AND user_id = '"
													+ PrefsHelper.getString(listener.adapter.context,
													"user_id") + "'");
							listener.adapter.intent = new Intent(
									listener.adapter.context,
									TestPlatform.class);
							listener.adapter.intent.putExtra(
									"ttakenId",
									idValue);
							listener.adapter.intent
									.putExtra("btn", "Resume");
							listener.adapter.intent.putExtra("testattempted", "");
							if (language
									.equalsIgnoreCase("english")) {
								listener.adapter.intent.putExtra(
										"languageFlag", true);
							} else {
								listener.adapter.intent.putExtra(
										"languageFlag", false);
							}

							listener.adapter.intent.putExtra("test_id",
									tests.get(listener.position)
											.getTestId()+"");
							listener.adapter.intent.putExtra("boolFlag",
									true);
							listener.adapter.intent.putExtra(
									"no_entry_in_database", false);
							listener.adapter.intent.putExtra("test_name",
									tests.get(listener.position).getTestName());
							listener.adapter.intent.putExtra("isMock",
									tests.get(listener.position).getIsMock());
							listener.adapter.intent.putExtra("lang",
									tests.get(listener.position).getLanguage());
							// Resume passes the current date, formatted in the default locale as a
							// three-letter month, a two-digit day, a comma and a four-digit year.
							listener.adapter.intent.putExtra("date",
									new SimpleDateFormat(
											"MMM-dd,yyyy"
									).format(new Date()));

						} else {
							// Returns a string for this test and user; only Y and N lead anywhere,
							// and any other value returns without starting an activity.
							String attempt = listener.adapter.database
									.getTestAttempted(
											tests.get(listener.position)
													.getTestId()
													+ "",
											PrefsHelper.getString(
													listener.adapter.context,"user_id"));

							// Y means an attempt is recorded locally, so analysis opens even
							// though the list entry still has attempt status 0.
							if (!attempt.equals(null) && attempt.equalsIgnoreCase("Y")) {
								listener.adapter.analysisShown = true;
								// Challenge type 0 uses the general analysis screen; any other
								// value opens ScoreCard with the challenge id.
								if(tests.get(listener.position).getChallengeType() == 0) {
									listener.adapter.intent = new Intent(listener.adapter.context,GeneralAnalysis.class);
								}else{
									listener.adapter.intent = new Intent(listener.adapter.context,ScoreCard.class);
									listener.adapter.intent.putExtra("challenge_id",tests.get(listener.position).getChallengeId());
								}
								// Sectional analysis is requested only for more than one section:
								// a count of 2 gives true, while 1 or 0 gives false.
								if(tests.get(listener.position).getSectionCount() >1){
									listener.adapter.intent.putExtra("show_sectional_analysis",true);
								}else{
									listener.adapter.intent.putExtra("show_sectional_analysis",false);
								}
								listener.adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(
										listener.adapter.context, "main_cat_name"));
								listener.adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(
										listener.adapter.context, "main_cat_id"));
								listener.adapter.intent.putExtra("boolFlag", false);
								listener.adapter.intent.putExtra("testattempted", "");
								// no_entry_in_database is the inverse of whether this user's
								// test_json row for the test exists: one or more rows give false,
								// none gives true.
								if(listener.adapter.database.countRows("test_json","test_id = '"+tests.get(listener.position).getTestId()+"' AND user_id = '"+PrefsHelper.getString(listener.adapter.context, "user_id")+"'") >0){
									listener.adapter.intent.putExtra("no_entry_in_database", false);
								}else{
									listener.adapter.intent.putExtra("no_entry_in_database", true);
								}
								listener.adapter.intent.putExtra("test_name",tests.get(listener.position).getTestName());
								// Here the date comes from the list entry, while the resume branch
								// uses the current date.
								listener.adapter.intent.putExtra("date", tests.get(listener.position).getDate());
								listener.adapter.intent.putExtra("ttakenId",listener.adapter.takenTestId);
								listener.adapter.intent.putExtra("isMock",tests.get(listener.position).getIsMock());
								listener.adapter.intent.putExtra("lang",tests.get(listener.position).getLanguage());
								listener.adapter.intent.putExtra("test_id",tests.get(listener.position).getTestId()+"");
							} else if (attempt.equalsIgnoreCase("N")) {
								int databaseCount = listener.adapter.database.countRows(
										"test_json",
										"test_id = '"
												+ tests.get(listener.position).getTestId()
												+ "' AND user_id = '"
												+ PrefsHelper.getString(listener.adapter.context, "user_id")+"'");
								if (databaseCount > 0) {
									listener.adapter.intent = new Intent(
											listener.adapter.context, TestInfo.class);
									listener.adapter.intent.putExtra("btn", "Start");
									listener.adapter.intent
											.putExtra("test_id",
													tests.get(listener.position).getTestId()+"");
									AppUtils.logMessage(AppUtils.LogLevel.e,"TestGenAdapterNew ","Constants.TEST_ID " +
											tests.get(listener.position).getTestId());
									listener.adapter.intent.putExtra("isMock",
											tests.get(listener.position).getIsMock());
									listener.adapter.intent.putExtra("lang",
											tests.get(listener.position).getLanguage());
									ContentValues cv = new ContentValues();
									cv.put("isMock", tests.get(listener.position)
											.getIsMock());
									cv.put("language",
											tests.get(listener.position).getLanguage());
								} else {
									// With a network, the test_json request is posted as LOAD_TEST
									// with the adapter as callback, so the adapter's onResult
									// handles the response; without a network nothing happens.
									if (ConnectivityChecker
											.getInstance(
													listener.adapter.context)
											.isNetworkAvailable()) {
										String url = AppUtils
												.getServicesDomain(listener.adapter.context)
												+ "/app/exam_prep_app_upgraded/exam_prep.php/";
										// A fresh form builder replaces the adapter's
										// requestParams, which the adapter reads again when it
										// reports a response it cannot parse.
										listener.adapter.requestParams = new FormBody.Builder();
										listener.adapter.requestParams.add("test_id",
												tests.get(listener.position).getTestId());
										listener.adapter.requestParams.add("isChallenge","false");
										listener.adapter.requestParams.add(
												"category_id",
												PrefsHelper.getString(listener.adapter.context,
														"main_cat_id"));
										listener.adapter.requestParams.add("user_id",
												PrefsHelper.getString(listener.adapter.context,
														"user_id"));
										ServiceCallTask task = new ServiceCallTask(
												listener.adapter.context, url + "test_json",
												listener.adapter.requestParams,
												AppUtils.ApiRequestType.LOAD_TEST, listener.adapter);
										task.execute();
									}
									// Returns in both cases because no intent was built here; this
									// keeps the shared start below from launching whatever
									// adapter.intent an earlier tap left behind.
									return;
								}
							} else {
								return;
							}
						}
						// Shared start for the resume, analysis and TestInfo branches, each of
						// which left its intent in adapter.intent.
						listener.adapter.context.startActivity(listener.adapter.intent);
					}
				}else{
					// A non-empty web link on the entry is used as is; otherwise an html.php URL
					// is built on the www domain with test id, category and user ids from
					// preferences, app version code, test-taken id and device id.
					if(!TextUtils.isEmpty(tests.get(listener.position).getWebLink())){
						listener.adapter.webLink = tests.get(listener.position).getWebLink();
					}else{
						listener.adapter.webLink = AppUtils.getWwwDomain(listener.adapter.context)+
								"/app/test_platform/html.php?test_id="+tests.get(listener.position).getTestId()+"&category_id="+
								PrefsHelper.getString(listener.adapter.context, "main_cat_id")+
								"&user_id="+ PrefsHelper.getString(listener.adapter.context, "user_id")+"&platform=android&app_name=exam_prep&version="+
								AppUtils.getVersionCode(listener.adapter.context)+"&t_taken_id="+tests.get(listener.position).getTestTakenId()+"&device_id="+AppUtils.getAndroidId(listener.adapter.context)+"&analysis=false&analysis=false";
					}
					listener.adapter.intent = new Intent(listener.adapter.context,WebLink_new.class);
					listener.adapter.intent.putExtra("link",listener.adapter.webLink);
					listener.adapter.intent.putExtra("is_header",tests.get(listener.position).getIsHeader());
					listener.adapter.intent.putExtra("header_text",tests.get(listener.position).getTestName());
					listener.adapter.context.startActivity(listener.adapter.intent);


				}
			}
			else{
				// The tapped holder is restyled at once before the analysis screen opens:
				// drawables cleared, green background and the Analysis label.
				listener.holder.actionButton
						.setCompoundDrawablesWithIntrinsicBounds(0,
								0, 0, 0);

				listener.holder.actionButton
						.setBackgroundResource(R.drawable.green_btn_states);
				listener.holder.actionButton.setText("Analysis");
				// analysisShown is set on every attempted tap, whether the test is native or web.
				listener.adapter.analysisShown = true;
				// Native tests open GeneralAnalysis or ScoreCard with the same extras as the
				// locally attempted case above; other platform types open the web link instead.
				if(tests.get(listener.position).getPlatformType() == 1) {
					if(tests.get(listener.position).getChallengeType() == 0) {
						listener.adapter.intent = new Intent(listener.adapter.context,GeneralAnalysis.class);
					}else{
						listener.adapter.intent = new Intent(listener.adapter.context,ScoreCard.class);
						listener.adapter.intent.putExtra("challenge_id",tests.get(listener.position).getChallengeId());
					}
					if(tests.get(listener.position).getSectionCount() >1){
						listener.adapter.intent.putExtra("show_sectional_analysis",true);
					}else{
						listener.adapter.intent.putExtra("show_sectional_analysis",false);
					}
					listener.adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(
							listener.adapter.context, "main_cat_name"));
					listener.adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(
							listener.adapter.context, "main_cat_id"));
					listener.adapter.intent.putExtra("boolFlag", false);
					listener.adapter.intent.putExtra("testattempted", "");
					if(listener.adapter.database.countRows("test_json","test_id = '"+tests.get(listener.position).getTestId()+"' AND user_id = '"+PrefsHelper.getString(listener.adapter.context, "user_id")+"'") >0){
						listener.adapter.intent.putExtra("no_entry_in_database", false);
					}else{
						listener.adapter.intent.putExtra("no_entry_in_database", true);
					}
					listener.adapter.intent.putExtra("test_name",tests.get(listener.position).getTestName());
					listener.adapter.intent.putExtra("date", tests.get(listener.position).getDate());
					listener.adapter.intent.putExtra("ttakenId",listener.adapter.takenTestId);
					listener.adapter.intent.putExtra("isMock",tests.get(listener.position).getIsMock());
					listener.adapter.intent.putExtra("test_id",tests.get(listener.position).getTestId()+"");
					listener.adapter.intent.putExtra("lang",tests.get(listener.position).getLanguage());
					listener.adapter.context.startActivity(listener.adapter.intent);
				}else{
					// Same link rule as the unattempted web branch: the entry's own link wins, and
					// otherwise the html.php URL is built.
					if(!TextUtils.isEmpty(tests.get(listener.position).getWebLink())){
						listener.adapter.webLink = tests.get(listener.position).getWebLink();
					}else{
						listener.adapter.webLink = AppUtils.getWwwDomain(listener.adapter.context)+
								"/app/test_platform/html.php?test_id="+
								tests.get(listener.position).getTestId()+"&category_id="+
								PrefsHelper.getString(listener.adapter.context, "main_cat_id")+
								"&user_id="+ PrefsHelper.getString(listener.adapter.context, "user_id")+
								"&platform=android&app_name=exam_prep&version="+
								AppUtils.getVersionCode(listener.adapter.context)+
								"&t_taken_id="+tests.get(listener.position).getTestTakenId()+
								"&device_id="+AppUtils.getAndroidId(listener.adapter.context)+
								"&analysis=false&analysis=false";
					}
					listener.adapter.intent = new Intent(listener.adapter.context,WebLink_new.class);
					listener.adapter.intent.putExtra("link",listener.adapter.webLink);
					listener.adapter.intent.putExtra("is_header",tests.get(listener.position).getIsHeader());
					listener.adapter.intent.putExtra("header_text",tests.get(listener.position).getTestName());
					listener.adapter.context.startActivity(listener.adapter.intent);

				}
			}
		}
	}

	/**
	 * The TestListAdapter2 path.
	 */
	private void runRowAction() {
		// Local alias for rowListener; from here on, listener names the row listener, not the
		// field of the same name, which is null on this path.
		final RowActionClickListener listener = rowListener;
		// Any exception thrown inside ends the action with no activity started, because the catch
		// block does nothing.
		try {
			// Every branch that falls through to the final start sets both intent and context;
			// branches that start their own activity, show a sheet or a toast, or post a request
			// return first.
			Intent intent;
			Context context = null;
			// An empty user_id preference counts as logged out and leads to the login screen.
			if (!PrefsHelper.getString(listener.adapter.context, "user_id").equalsIgnoreCase("") && !PrefsHelper.getString(listener.adapter.context, "user_id").isEmpty()) {
				// Access level 0 marks a locked test: the packs bottom sheet opens for the current
				// main category, with a PacksClickListener wrapping this runnable, and nothing
				// else happens.
				if (TestListAdapter2.items.get(listener.position).getAccessLevel() == 0) {
					AppUtils.showBottomSheetDialog(listener.adapter.context, PrefsHelper.getString(listener.adapter.context,"main_cat_id"), PrefsHelper.getString(listener.adapter.context,"main_cat_name"), new PacksClickListener(this));
					return;
				} else {
					// While the row adapter's downloading flag is set, every action is refused
					// with a toast, so a download must finish before any row can be opened.
					if (listener.adapter.downloading) {
						AppUtils.showToast(listener.adapter.context, "Please wait test is downloading....");
						return;
					}
					// Stored on the adapter so the analysis branches below can pass it as
					// ttakenId.
					listener.adapter.ttakenId = TestListAdapter2.items.get(listener.position).getTTakenId();
					// Status 0 is the not-submitted case; any other status restyles the button and
					// opens analysis.
					if (TestListAdapter2.items.get(listener.position).getStatus() == 0) {
						// Test type 1 goes to the native player or the opponents screen; all other
						// types open a web link.
						if (TestListAdapter2.items.get(listener.position).getTestType() == 1) {
							if (!listener.adapter.isChallenge) {
								// As in the TestGenAdapter path, a saved resume row takes priority
								// over the attempt check and opens TestPlatform with Resume.
								if (listener.adapter.database.countRows("resume_test", "test_id like '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'") > 0) {
									String language = listener.adapter.database.getFirstValue("resume_test", "language", "test_id like '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'");
									String ttakenId = listener.adapter.database.getFirstValue("ttaken_table", "ttakenId", "test_id = '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'");
									listener.adapter.intent = new Intent(listener.adapter.context, TestPlatform.class);
									listener.adapter.intent.putExtra("ttakenId", ttakenId);
									listener.adapter.intent.putExtra("btn", "Resume");
									listener.adapter.intent.putExtra("testattempted", "");
									if (language.equalsIgnoreCase("english"))
										listener.adapter.intent.putExtra("languageFlag", true);
									else
										listener.adapter.intent.putExtra("languageFlag", false);

									listener.adapter.intent.putExtra("test_id", "" + TestListAdapter2.items.get(listener.position).getTestId());
									listener.adapter.intent.putExtra("boolFlag", true);
									listener.adapter.intent.putExtra("no_entry_in_database", false);
									listener.adapter.intent.putExtra("test_name", TestListAdapter2.items.get(listener.position).getName());
									listener.adapter.intent.putExtra("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
									listener.adapter.intent.putExtra("lang", TestListAdapter2.items.get(listener.position).getLanguage());
									listener.adapter.intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
									context = listener.adapter.context;
									intent = listener.adapter.intent;


								} else {
									// Y opens analysis, N opens TestInfo or downloads the test,
									// and any other value returns without starting anything.
									String testattempted = listener.adapter.database.getTestAttempted(TestListAdapter2.items.get(listener.position).getTestId() + "", PrefsHelper.getString(listener.adapter.context,"user_id"));
									if (!testattempted.equals(null) && testattempted.equalsIgnoreCase("Y")) {
										listener.adapter.showAnalysis = true;
										// Challenge flag 0 selects GeneralAnalysis; any other
										// value selects ScoreCard with the challenge id.
										if (TestListAdapter2.items.get(listener.position).getChallengeFlag() == 0) {
											listener.adapter.intent = new Intent(listener.adapter.context, GeneralAnalysis.class);
											listener.adapter.intent.putExtra("no_entry_in_database", true);
										} else {
											listener.adapter.intent = new Intent(listener.adapter.context, ScoreCard.class);
											listener.adapter.intent.putExtra("challenge_id", TestListAdapter2.items.get(listener.position).getChallengeId());
										}
										listener.adapter.intent.putExtra("show_sectional_analysis", TestListAdapter2.items.get(listener.position).getSectionCount() > 1);
										listener.adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(listener.adapter.context,"main_cat_name"));
										listener.adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(listener.adapter.context,"main_cat_id"));
										listener.adapter.intent.putExtra("boolFlag", false);
										listener.adapter.intent.putExtra("testattempted", "");
										// False when a test_json row exists for this test and
										// user, true when none does.
										listener.adapter.intent.putExtra("no_entry_in_database", listener.adapter.database.countRows("test_json", "test_id = '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'") > 0 ? false : true);
										listener.adapter.intent.putExtra("test_name", TestListAdapter2.items.get(listener.position).getName());

										listener.adapter.intent.putExtra("date", TestListAdapter2.items.get(listener.position).getDate());
										listener.adapter.intent.putExtra("ttakenId", listener.adapter.ttakenId);
										listener.adapter.intent.putExtra("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
										listener.adapter.intent.putExtra("test_id", "" + TestListAdapter2.items.get(listener.position).getTestId());
										listener.adapter.intent.putExtra("lang", TestListAdapter2.items.get(listener.position).getLanguage());
										AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter", TestListAdapter2.items.get(listener.position).getLanguage() + "");
										context = listener.adapter.context;
										intent = listener.adapter.intent;

									} else if (testattempted.equalsIgnoreCase("N")) {
										// A stored test_json row means the test is already on the
										// device, so TestInfo opens with Start.
										if (listener.adapter.database.countRows("test_json", "test_id = '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'") > 0) {
											listener.adapter.intent = new Intent(listener.adapter.context, TestInfo.class);

											listener.adapter.intent.putExtra("btn", "Start");
											listener.adapter.intent.putExtra("test_id", "" + TestListAdapter2.items.get(listener.position).getTestId());
											AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Constants.TEST_ID " + TestListAdapter2.items.get(listener.position).getTestId());
											listener.adapter.intent.putExtra("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
											listener.adapter.intent.putExtra("lang", TestListAdapter2.items.get(listener.position).getLanguage());
											ContentValues values = new ContentValues();
											values.put("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
											values.put("language", TestListAdapter2.items.get(listener.position).getLanguage());
											context = listener.adapter.context;
											intent = listener.adapter.intent;

										} else {
											// Online, the adapter records the position and
											// TestListFragment.loadStage is set to 2 before the
											// LOAD_TEST request goes to the row adapter. Offline,
											// loadStage returns to 0 and a persistent no-internet
											// snackbar appears on the tests page layout.
											if (ConnectivityChecker.getInstance(listener.adapter.context).isNetworkAvailable()) {
												listener.adapter.position = listener.position;
												TestListFragment.loadStage = 2;
												AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here section 2");
												String url = AppUtils.getServicesDomain(listener.adapter.context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
												listener.adapter.requestParams = new FormBody.Builder();
												listener.adapter.requestParams.add("test_id", TestListAdapter2.items.get(listener.position).getTestId());
												listener.adapter.requestParams.add("isChallenge", "false");
												listener.adapter.requestParams.add("category_id", PrefsHelper.getString(listener.adapter.context, "main_cat_id"));

												listener.adapter.requestParams.add("user_id", PrefsHelper.getString(listener.adapter.context, "user_id"));
												new ServiceCallTask(listener.adapter.context, url + "test_json", listener.adapter.requestParams, AppUtils.ApiRequestType.LOAD_TEST, listener.adapter).execute();
												AppUtils.dismissSnackbar(TestListFragment.testsPageLayout);

											} else {
												TestListFragment.loadStage = 0;
												AppUtils.showPersistentNoInternetSnackbar(TestListFragment.testsPageLayout);
											}

											// Returns in every download case, since nothing can be
											// opened until the response arrives.
											return;
										}
										context = listener.adapter.context;
										intent = listener.adapter.intent;

									} else {
										return;

									}

								}
							} else {
								// Challenge mode opens Choose_Opponents directly, without the
								// resume or attempt checks, and builds a local intent instead of
								// using adapter.intent.
								intent = new Intent(listener.adapter.context, Choose_Opponents.class);
								intent.putExtra("test_id", TestListAdapter2.items.get(listener.position).getTestId());
								intent.putExtra("lang", TestListAdapter2.items.get(listener.position).getLanguage());
								intent.putExtra("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
								context = listener.adapter.context;
							}
							// Every type-1 branch starts its activity here and returns, so the
							// final start at the end serves only the web-link and login branches.
							context.startActivity(intent);
							return;

						} else {
							String link;
							// The entry's own web link is used when present; otherwise an html.php
							// link is built, without the analysis parameter that the submitted
							// case adds.
							if (TextUtils.isEmpty(TestListAdapter2.items.get(listener.position).getWebLink())) {
								link = AppUtils.getWwwDomain(listener.adapter.context) + "/app/test_platform/html.php?test_id=" + TestListAdapter2.items.get(listener.position).getTestId() + "&category_id=" + PrefsHelper.getString(listener.adapter.context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(listener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(listener.adapter.context) + "&t_taken_id=" + TestListAdapter2.items.get(listener.position).getTTakenId() + "&device_id=" + AppUtils.getAndroidId(listener.adapter.context);
							} else {
								link = TestListAdapter2.items.get(listener.position).getWebLink();
							}
							// headerText is recorded on the row adapter for this web test.
							listener.adapter.headerText = TestListAdapter2.items.get(listener.position).getName();
							intent = new Intent(listener.adapter.context, WebLink_new.class);
							intent.putExtra("link", link);
							intent.putExtra("is_header", TestListAdapter2.items.get(listener.position).getIsHeader());
							intent.putExtra("header_text", TestListAdapter2.items.get(listener.position).getName());
							context = listener.adapter.context;
						}
					} else {

						// The tapped row is restyled first; in this path the green background goes
						// on actionLayout, not on the button.
						listener.holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						listener.holder.actionLayout.setBackgroundResource(R.drawable.green_btn_states);
						listener.holder.actionButton.setText("Analysis");
						listener.adapter.showAnalysis = true;
						// The not-submitted branch checks for type 1, but here any nonzero type
						// opens the native analysis screens and returns; only type 0 falls through
						// to the web link.
						if (TestListAdapter2.items.get(listener.position).getTestType() != 0) {
							if (TestListAdapter2.items.get(listener.position).getChallengeFlag() == 0) {
								listener.adapter.intent = new Intent(listener.adapter.context, GeneralAnalysis.class);
							} else {
								listener.adapter.intent = new Intent(listener.adapter.context, ScoreCard.class);
								listener.adapter.intent.putExtra("challenge_id", TestListAdapter2.items.get(listener.position).getChallengeId());
							}

							listener.adapter.intent.putExtra("show_sectional_analysis", TestListAdapter2.items.get(listener.position).getSectionCount() > 1);
							listener.adapter.intent.putExtra("main_cat_name", PrefsHelper.getString(listener.adapter.context,"main_cat_name"));
							listener.adapter.intent.putExtra("main_cat_id", PrefsHelper.getString(listener.adapter.context,"main_cat_id"));

							listener.adapter.intent.putExtra("boolFlag", false);
							listener.adapter.intent.putExtra("testattempted", "");
							listener.adapter.intent.putExtra("no_entry_in_database", listener.adapter.database.countRows("test_json", "test_id = '" + TestListAdapter2.items.get(listener.position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(listener.adapter.context,"user_id") + "'") > 0 ? false : true);
							listener.adapter.intent.putExtra("test_name", TestListAdapter2.items.get(listener.position).getName());
							listener.adapter.intent.putExtra("date", TestListAdapter2.items.get(listener.position).getDate());
							listener.adapter.intent.putExtra("ttakenId", listener.adapter.ttakenId);
							listener.adapter.intent.putExtra("isMock", TestListAdapter2.items.get(listener.position).getMockFlag());
							listener.adapter.intent.putExtra("test_id", "" + TestListAdapter2.items.get(listener.position).getTestId());
							listener.adapter.intent.putExtra("lang", TestListAdapter2.items.get(listener.position).getLanguage());
							AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter", TestListAdapter2.items.get(listener.position).getLanguage() + "");
							listener.adapter.context.startActivity(listener.adapter.intent);
							return;
						}
						String link;
						// The built link carries analysis=true, unlike the link built for a test
						// that has not been submitted.
						if (TextUtils.isEmpty(TestListAdapter2.items.get(listener.position).getWebLink())) {
							link = AppUtils.getWwwDomain(listener.adapter.context) + "/app/test_platform/html.php?test_id=" + TestListAdapter2.items.get(listener.position).getTestId() + "&category_id=" + PrefsHelper.getString(listener.adapter.context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(listener.adapter.context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(listener.adapter.context) + "&t_taken_id=" + TestListAdapter2.items.get(listener.position).getTTakenId() + "&device_id=" + AppUtils.getAndroidId(listener.adapter.context) + "&analysis=true";
							AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link= " + link);
						} else {
							link = TestListAdapter2.items.get(listener.position).getWebLink();
						}


						intent = new Intent(listener.adapter.context, WebLink_new.class);
						intent.putExtra("link", link);
						intent.putExtra("is_header", TestListAdapter2.items.get(listener.position).getIsHeader());
						intent.putExtra("header_text", TestListAdapter2.items.get(listener.position).getName());
						context = listener.adapter.context;
					}
				}
			} else {
				// Logged-out users go to MBA_Login1 with save_back set to true.
				intent = new Intent(listener.adapter.context, MBA_Login1.class).putExtra("save_back", true);
				context = listener.adapter.context;
			}
			// Shared start for the web-link and login branches.
			context.startActivity(intent);

		} catch (Exception e) {


		}
	}
}
