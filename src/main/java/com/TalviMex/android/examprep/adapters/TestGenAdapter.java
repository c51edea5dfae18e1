/*
 * Lists tests, styles each row from its entry and from local database state, and downloads native
 * tests with their image zip. Binding checks access and attempt status, saved resume rows, the
 * local attempt flag and stored test_json rows to choose Unlock, Resume, Analysis, Take Test,
 * Challenge or a download icon. A download tap records testId, selectedPosition, isMock and
 * language, sets downloading and posts a LOAD_TEST request. onResult passes a successful response
 * to parseTestResponse, which stores the test and then extracts an existing zip or starts
 * FileDownloader; its callbacks update the row and end in the take-test dialog or a cleanup. The
 * static tests list and several fields are shared with ActionRunnable and the Similar listeners.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.backgroundservices.DownloadService.DownloadListener;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.TestEntry;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileDownloader;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.util.ZipExtractor;

import okhttp3.FormBody;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGenAdapter extends RecyclerView.Adapter<TestGenAdapter.TestViewHolder> implements ResultCallback, DownloadListener, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {
	

	/**
	 * Holds one row's views. The constructor reads the outer adapter's context, so holders can
	 * only be made once the adapter exists, and each progress bar gets the test_download_progress
	 * drawable once.
	 */
	class TestViewHolder extends RecyclerView.ViewHolder {
		ProgressBar progressBar;
		CustomTextviews lockIcon, nameText, infoText, similarButton;
		TextView statusText;
		Button actionButton;
		ImageView downloadIcon;

		public TestViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.download_progress);
			lockIcon = (CustomTextviews) v.findViewById(R.id.lockd_test_icon);
			nameText = (CustomTextviews) v.findViewById(R.id.test_name);
			infoText = (CustomTextviews) v.findViewById(R.id.quecount_time);
			actionButton = (Button) v.findViewById(R.id.action_btn2);
			RelativeLayout mRow = (RelativeLayout)v.findViewById(R.id.mRow);
			downloadIcon = (ImageView) v.findViewById(R.id.download);
			similarButton = (CustomTextviews) v.findViewById(R.id.takesimilartest);

			statusText = (TextView) v.findViewById(R.id.text);

			Drawable drawable22 = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
			progressBar.setProgressDrawable(drawable22);
		}
	}


	/**
	 * Returns the position as the item id, so an entry's id changes whenever rows before it are
	 * added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * When true, accessible unattempted rows show Challenge, and ActionRunnable sends them to
	 * Choose_Opponents instead of running the resume and download checks.
	 */
	boolean isChallenge = false;
	String headerText;
	Intent intent;
	/**
	 * Static, so every adapter instance, ActionRunnable and SimilarConfirmListener read the same
	 * list; each new adapter's constructor replaces it for all of them.
	 */
	public static List<TestEntry> tests;
	Context context;
	DatabaseHelper database;
	/**
	 * takenTestId is set by ActionRunnable on each row tap and used in the fallback web links;
	 * testImagesLink holds the zip link of the last parsed response; imagesDir is the files
	 * directory path that file names are appended to with no separator added.
	 */
	String takenTestId, testImagesLink, imagesDir;
	/**
	 * Captured when a download starts: selectedPosition names the row that the progress and status
	 * callbacks update, and the take-test dialog passes isMock and language.
	 */
	int selectedPosition, isMock, language;
	/**
	 * Rebuilt for every request and kept as a field so error reports can include the parameters of
	 * the failed request.
	 */
	FormBody.Builder requestParams;
	boolean analysisShown;
	/**
	 * Set by checkStorage and read right after it, before an image download starts.
	 */
	boolean storageReadable = false;
	boolean storageWritable = false;
	/**
	 * Test id of the current download; parseTestResponse, deleteZipFile, onStatus and the fallback
	 * web links read it after the request returns.
	 */
	private String testId = "";


	/**
	 * Set when a download request starts. It is cleared when the response is parsed or fails, when
	 * the zip download runs out of space, or when zip progress reaches 100. While it is set, the
	 * download icon only shows a toast.
	 */
	public boolean downloading = false;
	/**
	 * Scratch fields for SimilarConfirmListener: currentItem is the category object being read,
	 * and selectedIds is the comma-joined id string passed to loadSimilarTests.
	 */
	JSONObject currentItem;
	String selectedIds = "";
	/**
	 * Kept as fields because the dialog buttons' listeners dismiss them after the method that
	 * showed them has returned.
	 */
	AlertDialog dialog;
	AlertDialog similarDialog;

	/**
	 * Replaces the shared static list with the given one and takes the database and the files
	 * directory from AppUtils.
	 */
	public TestGenAdapter(Context context, List<TestEntry> tests) {
		this.context = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tests = tests;
		this.database = AppUtils.getDatabase(context);
		this.imagesDir = AppUtils.getFilesDirectoryPath(context);
	}

	/**
	 * Last link opened or built; written by ActionRunnable and by this adapter before WebLink_new
	 * starts.
	 */
	String webLink;
	/**
	 * Offers a locked row's series to the user: Yes opens PacksActivity for the current main
	 * category from preferences, while No and the cross only dismiss. dialog is assigned before
	 * show, so every button listener finds it set.
	 */
	final void showJoinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialog_view = inflater.inflate(R.layout.dialog_view, null);
		View title = dialog_view.findViewById(R.id.dialog_view_title);
		CustomTextviews text = (CustomTextviews) title
				.findViewById(R.id.dialog_title_text);
		CustomTextviews cross_view = (CustomTextviews) title.findViewById(R.id.cross_icon);
		text.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);

		TextView message = (TextView) dialog_view
				.findViewById(R.id.dialog_message);
		TextView pos_btn = (TextView) dialog_view
				.findViewById(R.id.dialog_pos_btn);
		TextView neg_btn = (TextView) dialog_view
				.findViewById(R.id.dialog_neg_btn);
		AppUtils.setTypefaceForView(context, message, AppUtils.ViewType.TEXTVIEW,
				AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(context, pos_btn, AppUtils.ViewType.TEXTVIEW,
				AppUtils.FontType.CALLIBRI, 0);
		AppUtils.setTypefaceForView(context, neg_btn, AppUtils.ViewType.TEXTVIEW,
				AppUtils.FontType.CALLIBRI, 0);
		text.setText("Join Test Series");
		AppUtils.setTypefaceForView(context, cross_view,
				AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.ICON_FONT, 0);
		message.setText("Do you want to join this Test Series?");
		pos_btn.setText("Yes");
		neg_btn.setText("No");
		builder.setView(dialog_view);

		dialog = builder.create();
		pos_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                Intent intent = new Intent(context,
                        PacksActivity.class);
				intent.putExtra("category_id",PrefsHelper.getString(context,"main_cat_id"));
				intent.putExtra("category_name",PrefsHelper.getString(context,"main_cat_name"));
				context.startActivity(intent);
			}
		});
		neg_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		cross_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Makes room by evicting one stored test: it lists this user's test_json ids whose
	 * AppConstants.enteredViaAnalysisKey column is 0 and deletes the first id returned. It is
	 * called only when a count with the same condition is at least 5, so the array has a first
	 * element.
	 */
	private void deleteFirstTest() {
		String arr[] = null;

		arr = database.queryStrings(false,"test_json","test_id","user_id = '"+PrefsHelper.getString(context, "user_id")+"' AND "+AppConstants.enteredViaAnalysisKey+" = 0",null);
		AppUtils.logMessage(AppUtils.LogLevel.e,"DeleteTests","Before delete = "+arr.toString());
		database.deleteRows("test_json",
				"user_id ='"
						+ PrefsHelper.getString(context, "user_id")+"'"
						+" AND "+
						"test_id"
						+ " = '" +arr[0]+"'",null);
		AppUtils.logMessage(AppUtils.LogLevel.e,"DFT","Deleted First Test = "+arr[0]);
		arr = database.queryStrings(false,"test_json","test_id","user_id = '"+PrefsHelper.getString(context, "user_id")+"' AND "+AppConstants.enteredViaAnalysisKey+" = 0",null);
		AppUtils.logMessage(AppUtils.LogLevel.e,"DeleteTests","After delete  = "+arr.toString());
	}

	/**
	 * Parses the download test response json and updates database accordingly
	 * @param result Download test response json
	 */
	private void parseTestResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// total_time_in_sec is formatted as hours text for the stored row; totalquestions
			// arrives as a string and is parsed, so a non-numeric value throws and lands in the
			// generic catch.
			long totalTime = jsonObject.getLong("total_time_in_sec");
			String strTime = AppUtils.formatSecondsAsHours("" + totalTime);
			String testName = jsonObject.getString("test_name");
			int questions = Integer.parseInt(jsonObject
					.getString("totalquestions"));

			// Stores the raw response under testId, the id recorded when the download was tapped,
			// together with the name, the question count and both forms of the time.
			database.insertTestJson(PrefsHelper.getString(context,
					"user_id"), PrefsHelper.getString(context,
					"main_cat_id"), testId, result
					.toString(), 1, 1, testName, questions,
					strTime, jsonObject.getLong("total_time_in_sec"), 0, 0);

			// The server's test_taken_id is saved so that a later resume or analysis can find this
			// attempt in ttaken_table.
			final String takeid = jsonObject.getString("test_taken_id");
			database.insertTtakenRecord(PrefsHelper.getString(context,
					"user_id"), testId, takeid);

			// test images
			testImagesLink = jsonObject.getString("test_images_link");
			// An empty image link means the test has no images, so the take-test dialog shows at
			// once; otherwise the zip name is the last path segment, so a link ending in /t12.zip
			// gives t12.zip.
			if (!testImagesLink.equalsIgnoreCase("")) {
				String[] className = testImagesLink.split("/");
				String fileName = className[className.length - 1];
				File f = new File(imagesDir + fileName);
				// A zip already on disk is extracted again and the row refreshed, without showing
				// the take-test dialog.
				if (f.exists()) {
					String testImagesDirectory = imagesDir;
					new ZipExtractor(imagesDir + fileName, testImagesDirectory).extract();

					AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "if case get result");

					if (tests.size() > 0) {
						refreshItem(selectedPosition);
					}
				} else {
					// A missing zip is downloaded after its parent folders are created; the early
					// return leaves downloading set until progress reaches 100 or onStatus reports
					// a failure.
					f = new File(imagesDir + fileName);
					if (!f.exists()) {
						f.getParentFile().mkdirs(); // create dir if not exist
					}
					checkStorage();
					if (storageReadable && storageWritable) {
						AppUtils.logMessage(AppUtils.LogLevel.e,"downloading", testImagesLink);
						FileDownloader downloader = new FileDownloader(context);
						downloader.startDownload(testImagesLink, f);
						downloader.setProgressListener(this);
						downloader.setStatusListener(this);
						return;
					} else {
						// Without readable and writable external storage only a dialog is shown,
						// and the flag is cleared just below.
						AppUtils.showSimpleDialog(context, "",
								"Not enough memory to store files.");
					}
				}
			} else {
				showTakeTestDialog();

				AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "else case get result");
				if (tests.size() > 0) {
					refreshItem(selectedPosition);
				}
			}
			// Reached only when no image download was started.
			downloading = false;
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.reportCrashWithParams(context,AppUtils.ApiRequestType.LOAD_TEST,requestParams,result,e);
			downloading = false;
			TestGen.testList.setClickable(true);
			AppUtils.showToast(context, "An error occurred! Please try again.");
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			downloading = false;
			TestGen.testList.setClickable(true);
			AppUtils.showToast(context, "An error occurred! Please try again.");
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows a dialog to the user to decide whether to take the downloaded test now or save it
	 */
	private void showTakeTestDialog() {
		// List clicks, disabled when the download began, are re-enabled first; the dialog itself
		// is skipped if the Activity is finishing.
		TestGen.testList.setClickable(true);
		if (!((Activity) context)
				.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialog_view = inflater.inflate(R.layout.dialog_view, null);
			View title = dialog_view.findViewById(R.id.dialog_view_title);
			CustomTextviews text = (CustomTextviews) title
					.findViewById(R.id.dialog_title_text);
			CustomTextviews cross_view = (CustomTextviews) title
					.findViewById(R.id.cross_icon);
			text.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
			TextView message = (TextView) dialog_view
					.findViewById(R.id.dialog_message);
			Button take_test = (Button) dialog_view
					.findViewById(R.id.dialog_pos_btn);
			Button saveTest = (Button) dialog_view
					.findViewById(R.id.dialog_neg_btn);

			take_test.setBackgroundColor(ContextCompat.getColor(context,
					R.color.green));
			take_test.setTextColor(ContextCompat.getColor(context,
					R.color.white));
			title.setVisibility(View.GONE);
			AppUtils.setTypefaceForView(context, message,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(context, take_test, AppUtils.ViewType.BUTTON,
					AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(context, saveTest, AppUtils.ViewType.BUTTON,
					AppUtils.FontType.CALLIBRI, 0);
			cross_view.setFont(AppUtils.FontType.ICON_FONT, 0);
			text.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
			cross_view.setVisibility(View.GONE);
			message.setText("Select option for the downloaded test.");
			take_test.setText("Take Test");
			saveTest.setText("Save Test");
			builder.setView(dialog_view);
			// Neither back nor a touch outside closes the dialog, and the cross is hidden, so only
			// Take Test or Save Test can close it.
			builder.setCancelable(false);
			final AlertDialog takeTestDialog = builder.create();
			takeTestDialog.setCancelable(false);
			takeTestDialog.setCanceledOnTouchOutside(false);
			take_test.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takeTestDialog.dismiss();
					// Uses the row, mock flag and language captured when the download started;
					// platform type 1 opens TestInfo with Start, and other types open the web
					// link.
					if (tests.get(selectedPosition).getPlatformType() == 1) {
						intent = new Intent(context, TestInfo.class);
						intent.putExtra("btn", "Start");
						intent.putExtra("test_id", testId+"");
						AppUtils.logMessage(AppUtils.LogLevel.e,"TestGenAdapterNew ", "Constants.TEST_ID4 " + testId);

						intent.putExtra("isMock", isMock);
						intent.putExtra("lang", language);
						context.startActivity(intent);
					} else {
						if(!TextUtils.isEmpty(tests.get(selectedPosition).getWebLink())){
							webLink = tests.get(selectedPosition).getWebLink();
						}else{
							webLink = AppUtils.getWwwDomain(context)+
									"/app/test_platform/html.php?test_id="+testId+"&category_id="+
									PrefsHelper.getString(context, "main_cat_id")+
									"&user_id="+PrefsHelper.getString(context, "user_id")+"&platform=android&app_name=exam_prep&version="+
									AppUtils.getVersionCode(context)+"&t_taken_id="+takenTestId+"&device_id="+ AppUtils.getAndroidId(context)+"&analysis=false";
						}

						intent = new Intent(context, WebLink_new.class);
						intent.putExtra("link",webLink );
						intent.putExtra("is_header",tests.get(selectedPosition).getIsHeader());
						intent.putExtra("header_text",tests.get(selectedPosition).getTestName());
						context.startActivity(intent);

					}
				}

			});
			saveTest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saving only closes the dialog; the test stays in test_json, so binding later
					// shows Take Test for the row.
					takeTestDialog.dismiss();
				}
			});
			cross_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takeTestDialog.dismiss();
				}
			});

			takeTestDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			if (!takeTestDialog.isShowing()) {
				takeTestDialog.show();
			}
		}
	}

	/**
	 * Marks the entry at selectedPosition with status View and rebinds every row.
	 */
	@Override
	public void onComplete(final boolean result) {
		TestGenAdapter.tests.get(selectedPosition).setStatus("View");
		notifyDataSetChanged();
	}

	/**
	 * Updates the download progress
	 * @param position The position of item being downloaded
	 * @param progress Current progress percentage
	 */
	private void updateProgress(int position, int progress) {
		// On the UI thread, records the progress on the entry and hides its action button. At
		// exactly 100 it extracts the zip named by the last segment of testImagesLink, shows the
		// take-test dialog, clears downloading and refreshes the row. Nothing happens once the
		// Activity is finishing.
		if (!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tests.get(position).setDownloading(true);
					tests.get(position).setProgress(progress);
					tests.get(position).setActionVisible(false);
					notifyItemChanged(position);
					// Extract the downloaded images once the download is complete
					if (progress == 100) {
						if (!((Activity) context).isFinishing()) {
							String testImagesDirectory = imagesDir;
							String[] className = testImagesLink.split("/");
							String fileName = className[className.length - 1];
							new ZipExtractor(imagesDir + fileName, testImagesDirectory)
									.extract();
							showTakeTestDialog();
							AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "post execution");
							downloading = false;
							if (tests.size()>0){
								refreshItem(selectedPosition);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Refreshes the item for calling onBind
	 * @param position Position of item to be refreshed
	 */
	private void refreshItem(int position) {
		// Returns the row to its idle state, with the download icon hidden, downloading off and
		// the action shown, and binding then picks the label; every row is rebound, not only this
		// one.
		tests.get(position).setDownloadVisible(false);
		tests.get(position).setDownloading(false);

		tests.get(position).setActionVisible(true);
		notifyDataSetChanged();
	}

	@Override
	public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row,
				parent, false);
		return new TestViewHolder(v);
	}

	/**
	 * Deletes the zip named by the last path segment of testImagesLink, or testId + ".zip" when
	 * there is no link.
	 */
	public void deleteZipFile(){
		// A link ending in /t12.zip removes t12.zip, and an empty link with testId 345 removes
		// 345.zip; a file that does not exist is left alone.
		File f = new File(AppUtils.getFilesDirectoryPath(context)+(TextUtils.isEmpty(testImagesLink) ? testId + ".zip" : testImagesLink.substring(testImagesLink.lastIndexOf('/') + 1)));
		if (f.exists()) {
			f.delete();
		}
	}

	@Override
	public void onStatus(final int result) {
		AppUtils.logMessage(AppUtils.LogLevel.e, "stopped", "Called");
		// Result 0 only removes the zip file.
		if (result == 0) {
			deleteZipFile();

		} else {
			// Any other result removes the zip and this user's stored rows for the test, so
			// binding shows the download icon again; ttaken_table is cleared only when a test_json
			// row existed.
			AppUtils.logMessage(AppUtils.LogLevel.e, "memory exception", "Called");
			deleteZipFile();
			if (database.countRows("test_json",
					"test_id = '" + testId
							+ "' AND user_id = '"
							+ PrefsHelper.getString(context, "user_id")+"'") > 0) {
				database.deleteRows("test_json",
						"test_id = '" + testId + "' AND user_id= '"+PrefsHelper.getString(context, "user_id")+"'", null);
				database.deleteRows("ttaken_table",
						"test_id = '" + testId + "' AND user_id= '"+PrefsHelper.getString(context, "user_id")+"'", null);
			}
			if (database.countRows("resume_test",
					"test_id = '" + testId
							+ "' AND user_id = '"
							+ PrefsHelper.getString(context, "user_id")+"'") > 0) {
				database.deleteRows("resume_test",
						"test_id = '" + testId + "' AND user_id= '"+
								PrefsHelper.getString(context, "user_id")+"'", null);
			}
			if (database
					.countRows("resume_question", "test_id = '"
							+ testId
							+ "' AND user_id = '"
							+ PrefsHelper.getString(context, "user_id")+"'") > 0) {
				database.deleteRows("resume_question",
						"test_id = '" + testId + "' AND user_id= '"+PrefsHelper.getString(context, "user_id")+"'", null);
			}
			// Clearing the flag and then refreshing the row on the UI thread lets the user try the
			// download again.
			downloading = false;
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TestGen.testList.setClickable(true);
					if (tests.size() > 0) {
						refreshItem(selectedPosition);
					}
				}
			});
		}
	}

	/**
	 * Checks whether external storage can be read and written
	 */
	protected void checkStorage() {
		// Mounted gives read and write, mounted read-only gives read only, and any other state
		// gives neither.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			storageWritable = true;
			storageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			storageReadable = true;
			storageWritable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			storageWritable = false;
			storageReadable = false;
		}
	}

	/**
	 * Offline, only a no-internet snackbar is shown. Online, the GEN_SIMILAR request carries the
	 * test id, the user, mode app and the joined category ids. It runs behind a loading dialog
	 * bound to the task, and TestGen.parentLayout stays hidden until onResult shows it again.
	 */
	protected void loadSimilarTests(String selectedIds,String testIds) {
		if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {

			requestParams = new FormBody.Builder();
			requestParams.add("testids", testIds);
			requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
			requestParams.add("mode","app");
			requestParams.add("whichCategory",selectedIds);
			ServiceCallTask task = new ServiceCallTask(
					context,
					AppUtils.getWwwDomain(context) + "/CreaTest/gensetSimilarSoftware.php",
					requestParams, AppUtils.ApiRequestType.GEN_SIMILAR, this);
			AppUtils.showLoadingWithTask(context,"Please wait...",task,true);
			TestGen.parentLayout.setVisibility(View.GONE);
			task.execute();
		} else {
			AppUtils.showNoInternetSnackbar(TestGen.parentLayout);
		}
	}

	@Override
	public void onBindViewHolder(final TestViewHolder holder, int position) {

		TestEntry test = tests.get(position);

		// Visibility is first set from the entry's flags; the download state and the status
		// styling below can then override it, so their order matters.
		if (test.isDownloadVisible()) {
			holder.downloadIcon.setVisibility(View.VISIBLE);
		} else {
			holder.downloadIcon.setVisibility(View.GONE);
		}

		if (test.isActionVisible()) {
			holder.actionButton.setVisibility(View.VISIBLE);
		} else {
			holder.actionButton.setVisibility(View.GONE);
		}



		if (test.isDownloading()) {
			((TestViewHolder) holder).progressBar
					.setVisibility(View.VISIBLE);

			if (tests.get(position).isDownloading()) {

				AppUtils.logMessage(AppUtils.LogLevel.e, "visibility", "gone");
				((TestViewHolder) holder).actionButton
						.setVisibility(View.GONE);


				// Progress of 0 or less shows an indeterminate bar; above 0 the bar runs from 0 to
				// 100 with a label such as 40 %, and at 100 the label hides and the action button
				// returns.
				if (tests.get(position).getProgress() <= 0) {
					((TestViewHolder) holder).progressBar
							.setIndeterminate(true);
				} else {
					((TestViewHolder) holder).progressBar
							.setIndeterminate(false);
					((TestViewHolder) holder).progressBar
							.setProgress(0);
					((TestViewHolder) holder).progressBar
							.setMax(100);
					((TestViewHolder) holder).actionButton
							.setVisibility(View.GONE);
					((TestViewHolder) holder).progressBar
							.setProgress(tests.get(position).getProgress());
					((TestViewHolder) holder).progressBar
							.setIndeterminate(false);
					((TestViewHolder) holder).statusText
							.setVisibility(View.VISIBLE);
					((TestViewHolder) holder).statusText
							.setText("" + tests.get(position).getProgress() + " %");

					if (tests.get(position).getProgress() == 100) {
						((TestViewHolder) holder).statusText
								.setVisibility(View.GONE);
						((TestViewHolder) holder).actionButton
								.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			holder.statusText.setVisibility(View.GONE);
			((TestViewHolder) holder).progressBar
					.setVisibility(View.GONE);
			((TestViewHolder) holder).actionButton
					.setVisibility(View.VISIBLE);
		}
		AppUtils.setTypefaceForView(context, ((TestViewHolder) holder).actionButton,
				AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);

		// Access status 0 marks a locked row: a red Unlock button with the lock drawable, a grey
		// name and no download icon.
		if (test.getAccessStatus()==0) {
			holder.actionButton
					.setBackgroundResource(R.drawable.red_btn_states);
			holder.actionButton.setText("Unlock");
			holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0,
					0, 0);
			holder.actionButton.setCompoundDrawablePadding(5);
			holder.nameText.setTextColor(ContextCompat.getColor(context,
					R.color.col999));
			holder.lockIcon.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
		} else if (test.getAttemptStatus()==0 && test.getAccessStatus()>0) {
			holder.actionButton
					.setBackgroundResource(R.drawable.blue_btn_states);
			holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);

			// Outside challenge mode the label follows local state in this order: a saved resume
			// row gives Resume, a recorded Y attempt gives green Analysis, and a stored test_json
			// row gives Take Test; otherwise the button hides and the download icon shows.
			if (!isChallenge) {
				int count = database.countRows("resume_test",
						"test_id like '" + tests.get(position).getTestId() + "' AND user_id = '"
								+ PrefsHelper.getString(context, "user_id") + "'");
				if (count > 0) {
					holder.actionButton.setText("Resume");
				} else {
					String testAttempt = database.getTestAttempted(
							tests.get(position).getTestId() + "",
							PrefsHelper.getString(context, "user_id"));
					if (!testAttempt.equals(null) && testAttempt.equalsIgnoreCase("Y")) {
						holder.actionButton.setText("Analysis");
						holder.actionButton
								.setCompoundDrawablesWithIntrinsicBounds(
										0,0, 0, 0);
						holder.actionButton
								.setBackgroundResource(R.drawable.green_btn_states);
					} else {
						count = database.countRows(
								"test_json",
								"test_id = '"
										+ tests.get(position).getTestId()
										+ "' AND user_id = '"
										+ PrefsHelper.getString(context, "user_id")+"'");
						if (count > 0) {
							holder.actionButton.setText("Take Test");
							if (test.isActionVisible()) {
								holder.actionButton.setVisibility(View.VISIBLE);
							}else{
								holder.actionButton.setVisibility(View.GONE);
							}
							holder.downloadIcon.setVisibility(View.GONE);
						} else {
							holder.actionButton.setVisibility(View.GONE);
							holder.downloadIcon.setVisibility(View.VISIBLE);

						}
					}
				}
			} else {
				holder.actionButton.setText("Challenge");
			}
			holder.similarButton.setVisibility(View.GONE);
			holder.nameText.setTextColor(ContextCompat.getColor(context,
					R.color.black));
			holder.lockIcon.setVisibility(View.INVISIBLE);
		} else if (test.getAttemptStatus() == 1) {
			holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);

			holder.actionButton
					.setBackgroundResource(R.drawable.green_btn_states);
			holder.actionButton.setText("Analysis");

			holder.nameText.setTextColor(ContextCompat.getColor(context,
					R.color.black));

			if (test.getSimilarFlag() == 1) {
				holder.similarButton.setVisibility(View.VISIBLE);
			} else {
				holder.similarButton.setVisibility(View.GONE);
			}
			holder.lockIcon.setVisibility(View.GONE);
		}
		holder.actionButton.setFocusable(false);
		holder.lockIcon.setText(context.getString(R.string.locked_icon));
		holder.lockIcon.setTextColor(ContextCompat.getColor(context,
				R.color.col999));
		holder.lockIcon.setFont(AppUtils.FontType.ICON_FONT, 0);
		holder.nameText.setText(tests.get(position).getTestName());

		// Total time arrives as seconds in a string, is rounded to whole minutes and is shown with
		// two decimals: 1830 seconds gives 30.5, which rounds to 31 and shows as 31.00 min.
		double dt = Double.parseDouble(tests.get(position).getTotalTime());
		double min = Math.round(dt / 60);
		DecimalFormat df = new DecimalFormat("0.00");
		AppUtils.logMessage(AppUtils.LogLevel.e, "Long", "" + min);

		holder.infoText.setText("Q " + tests.get(position).getQuestionCount() + " | "
				+ df.format(min) + "  min");

		// A new listener is made on every bind, so the position and holder it carries match this
		// bind.
		holder.actionButton.setOnClickListener(new ActionClickListener(this, position, holder));
		holder.downloadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts stored tests whose AppConstants.enteredViaAnalysisKey column is 0; when
				// no download is running and there are five or more, one is evicted before
				// anything else happens.
				int count = database.countRows("test_json",
						"user_id = '"+PrefsHelper.getString(context, "user_id")+"' AND "+AppConstants.enteredViaAnalysisKey+" = 0");

				if(!downloading){
					if(count>=5){deleteFirstTest();}
					// Native tests are downloaded unless already stored, in which case TestInfo
					// opens; other platform types open their web link at once.
					if (tests.get(position).getPlatformType() == 1) {
						TestGen.testList.setClickable(false);
						count = database.countRows("test_json",
								"test_id = '"
										+ tests.get(position).getTestId()
										+ "' AND user_id = '"
										+ PrefsHelper.getString(context, "user_id")+"'");
						if (count <= 0) {

							if (ConnectivityChecker.getInstance(context)
									.isNetworkAvailable()) {
								// TestGen.requestType is set to 2 for the request and back to 0
								// when offline.
								TestGen.requestType = 2;
								testId = tests.get(position).getTestId();

								holder.actionButton.setVisibility(View.GONE);
								holder.downloadIcon.setVisibility(View.GONE);
								// Set together with selectedPosition, isMock and language before
								// the request, because the response and progress callbacks read
								// them later; meanwhile other rows' download icons only show a
								// toast.
								downloading = true;
								selectedPosition = position;
								isMock = tests.get(selectedPosition).getIsMock();
								language = tests.get(selectedPosition)
										.getLanguage();
								((TestViewHolder) holder).downloadIcon
										.setVisibility(View.GONE);
								((TestViewHolder) holder).progressBar
										.setVisibility(View.VISIBLE);
								((TestViewHolder) holder).progressBar
										.setIndeterminate(true);
								String url = AppUtils.getServicesDomain(context)
										+ "/app/exam_prep_app_upgraded/exam_prep.php/";
								requestParams = new FormBody.Builder();
								requestParams.add("test_id", tests.get(position).getTestId());
								requestParams.add("isChallenge","false");
								requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
								requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
								ServiceCallTask task = new ServiceCallTask(context,
										url + "test_json", requestParams, AppUtils.ApiRequestType.LOAD_TEST,
										TestGenAdapter.this);
								task.execute();

							} else {
								AppUtils.showNoInternetSnackbar(TestGen.parentLayout);
								TestGen.requestType = 0;
							}
						} else {
							intent = new Intent(context,
									TestInfo.class);
							intent.putExtra("btn", "Start");
							intent.putExtra("test_id",
									tests.get(position)
											.getTestId()+"");
							AppUtils.logMessage(AppUtils.LogLevel.e,"TestGenAdapterNew ","Constants.TEST_ID2 "+tests.get(position).getTestId());
							intent.putExtra(
									"isMock",
									tests.get(position).getIsMock());
							intent.putExtra(
									"lang",
									tests.get(position).getLanguage());
							// The stored row's mock flag and language are updated from the list
							// entry before TestInfo starts.
							ContentValues cv = new ContentValues();
							cv.put("isMock",tests.get(position).getIsMock() );
							cv.put("language",tests.get(position).getLanguage() );

							database.updateRecords("test_json",cv,"test_id = '"
									+ tests.get(position).getTestId()
									+ "' AND user_id = '"
									+ PrefsHelper.getString(context, "user_id")
									+ "'", null);
							context.startActivity(intent);
						}
					} else {
						if(!TextUtils.isEmpty(tests.get(position).getWebLink())){
							webLink = tests.get(position).getWebLink();
						}else{
							webLink = AppUtils.getWwwDomain(context)+
									"/app/test_platform/html.php?test_id="+tests.get(position).getTestId()+"&category_id="+
									PrefsHelper.getString(context, "main_cat_id")+
									"&user_id="+ PrefsHelper.getString(context, "user_id")+"&platform=android&app_name=exam_prep&version="+
									AppUtils.getVersionCode(context)+"&t_taken_id="+tests.get(position).getTestTakenId()+"&device_id="+AppUtils.getAndroidId(context)+"&analysis=false&analysis=false";
						}
						intent = new Intent(context,
								WebLink_new.class);
						intent.putExtra("link",webLink);
						intent.putExtra("is_header",tests.get(position).getIsHeader());
						intent.putExtra("header_text",tests.get(position).getTestName());
						context.startActivity(intent);
					}
				}else{
					AppUtils.showToast(context,"Please wait another test is downloading....");
				}
			}
		});
		holder.nameText.setFont(AppUtils.FontType.CALLIBRI, 0);
		holder.similarButton.setOnClickListener(new SimilarClickListener(this,position));

	}

	/**
	 * For LOAD_TEST, an empty body or success 0 clears downloading, shows an error toast and
	 * rebinds the rows; any other response goes to parseTestResponse, and an exception while
	 * reading success is handled as an error too.
	 */
	@Override
	public void onResult(final String result, final AppUtils.ApiRequestType type) {
		switch (type) {
			case LOAD_TEST: {
				if (!result.toString().isEmpty()) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("success") == 0) {
							downloading = false;
							TestGen.testList.setClickable(true);
							AppUtils.showToast(context,
									"An error occurred! Please try again.");
							notifyDataSetChanged();
						} else {
							parseTestResponse(result);
						}
					} catch (Exception e) {
						AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ", e.toString() + "");
						downloading = false;
						TestGen.testList.setClickable(true);
						AppUtils.showToast(context,"An error occurred! Please try again.");
						notifyDataSetChanged();
					}
				} else {
					downloading = false;
					AppUtils.showToast(context,"An error occurred! Please try again.");
					notifyDataSetChanged();
				}
				break;
			}


			// For GEN_SIMILAR, the loading dialog closes and the layout hidden by loadSimilarTests
			// reappears before the response is parsed.
			case GEN_SIMILAR:
				AppUtils.dismissProgress();
				TestGen.parentLayout.setVisibility(View.VISIBLE);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("success") > 0) {
						// handle 0 opens a web page, using analysis_link when it is present and
						// non-empty and the built html.php link otherwise, with is_header
						// defaulting to 0; any other handle opens the new test in TestInfo with
						// the test id, language and mock flag from the response.
						if (json.getInt("handle") == 0) {
							webLink = "";
							if (json.has("analysis_link")) {
								webLink = json.getString("analysis_link");
							}

							if(TextUtils.isEmpty(webLink)){
								webLink = AppUtils.getWwwDomain(context)+
										"/app/test_platform/html.php?test_id="+testId+"&category_id="+
										PrefsHelper.getString(context, "main_cat_id")+ "&user_id="+
										PrefsHelper.getString(context, "user_id")+"&platform=android&app_name=exam_prep&version="+
										AppUtils.getVersionCode(context)+"&t_taken_id="+takenTestId+"&device_id="+AppUtils.getAndroidId(context)+"&analysis=false";
							}

							Intent intent = new Intent(context, WebLink_new.class);
							intent.putExtra("link",webLink);
							int isHeader = json.has("is_header")? json.getInt("is_header"): 0;
							intent.putExtra("is_header",isHeader);
							intent.putExtra("header_text",headerText);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, TestInfo.class);
							intent.putExtra("test_id", json.getString("testId"));
							AppUtils.logMessage(AppUtils.LogLevel.e,"TestGenAdapterNew ","Constants.TEST_ID3 "+json.getString("testId"));
							intent.putExtra("header_text",headerText);
							intent.putExtra("btn", "Start");
							intent.putExtra("lang", json.getInt("lang"));
							intent.putExtra("isMock",json.getInt("isMock"));
							context.startActivity(intent);
						}
					} else {
						// success 0 or below shows the server's msg, rendered from HTML, in a
						// dialog.
						AppUtils.showDialogWithFlags(
								context,
								"",
								""
										+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
										? Html.fromHtml(json.getString("msg")): Html.fromHtml(json.getString("msg"))),1,0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppUtils.reportCrashWithParams(context,type,requestParams,result,e);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * Counts the static list, so the count reflects whichever adapter set that list last.
	 */
	@Override
	public int getItemCount() {
		return tests.size();
	}

	/**
	 * Forwards each percentage for the row at selectedPosition; updateProgress posts the UI work
	 * to the UI thread, so this callback can arrive on any thread.
	 */
	@Override
	public void onProgress(int percentage) {
		updateProgress(selectedPosition, percentage);
	}
}
