/*
 * Binds a static list of TestItem rows into a RecyclerView. Rows of row type "0" with a link are
 * files, opened as a PDF or fetched with FileDownloadTask; all other rows are tests whose buttons
 * follow access level, status and local database rows. A test's download button posts a test_json
 * request, and onResult passes a good reply to parseTestResponse. That method stores the test,
 * then extracts an existing image zip, starts a FileDownloader, or shows the take-or-save dialog.
 * Downloader callbacks drive the row's progress, extraction and cleanup, reading the current load
 * from the testId, position, imagesLink, isMock and language fields.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.backgroundservices.FileDownloadTask;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.fragments.TestListFragment;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.model.TestItem;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so one instance receives the test_json reply (onResult), the
 * FileDownloadTask completion (onComplete) and the FileDownloader progress and status (onProgress,
 * onStatus).
 */
public class TestListAdapter2 extends RecyclerView.Adapter<TestListAdapter2.ViewHolder> implements ResultCallback, FileDownloadTask.DownloadListener, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {

    /**
     * Must be an Activity: the constructor, row clicks and callbacks cast it to read its intent
     * and to post work to the UI thread.
     */
    Context context;
    /**
     * Static, so every adapter instance and any code using TestListAdapter2.items share one list;
     * the positions stored in fields index into it.
     */
    public static List<TestItem> items = new ArrayList<TestItem>();
    DatabaseHelper database;
    /**
     * Read once from the host Activity's "ischallenge" extra; when true, unlocked unattempted test
     * rows show Challenge without checking resume, attempt or stored-test state.
     */
    boolean isChallenge;
    Intent intent = null;
    /**
     * Id of the test whose JSON is being loaded, set when the download button sends a request; it
     * is then used for the stored rows, for the zip name in deleteDownloadedZip and for the
     * dialog's Take Test intent.
     */
    private String testId = "";
    /**
     * Row index of the current load, set by the download button and by the file row's download;
     * onProgress, onComplete, onStatus and the dialog read it because they get no position of
     * their own.
     */
    int position;
    /**
     * Filled by checkStorageState; parseTestResponse starts an image download only when both flags
     * are true.
     */
    boolean storageReadable = false;
    boolean storageWritable = false;
    /**
     * language and isMock are copied from the row when its request starts, so the dialog's Take
     * Test can pass them to TestInfo after the reply arrives.
     */
    int language;
    int isMock;
    String testLink;
    /**
     * Set true when the download button starts a test JSON request. It is cleared when the
     * response is handled, or when the image zip reaches 100 percent or is given up for lack of
     * space; after any other failure it stays set (the downloader retries once the network is
     * back, and gives up on a failure with the network up). While true, the
     * download button and the row action both refuse to start another load.
     */
    public boolean downloading = false;
    /**
     * Joined to file names by plain concatenation with no separator added, e.g. downloadDir +
     * "t12.zip".
     */
    String downloadDir;
    /**
     * imagesLink keeps the reply's test_images_link so the 100 percent progress step can later
     * derive the zip file name from it.
     */
    String imagesLink, ttakenId;
    /**
     * Held so that showDownloadOptionsDialog can return early instead of stacking a second dialog
     * while one is showing.
     */
    AlertDialog dialog;
    String headerText;
    /**
     * Kept after the request is sent so a JSON parse failure can be reported along with the
     * parameters that produced it.
     */
    FormBody.Builder requestParams;
    /**
     * fileName and testFile are shared by every file row and overwritten on each bind, which is
     * why the file row's click handler recomputes them before use.
     */
    String fileName;
    File testFile;
    boolean showAnalysis;

    /**
     * Throws if context is not an Activity or if its intent has no extras, because the challenge
     * flag is read from them here.
     */
    public TestListAdapter2(Context context) {
        this.context = context;
        isChallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = AppUtils.getDatabase(context);
        downloadDir =  AppUtils.getFilesDirectoryPath(context);
    }

    /**
     * Deletes the current user's test_json row whose id comes first in the query result, among
     * rows whose enteredViaAnalysisKey is 0, then queries again only to log. The download button
     * calls it after counting at least 5 such rows, so 5 stored becomes 4 before the next test is
     * checked or fetched.
     */
    private void removeOldestTest() {
        String[] updatedTestIds =
                database.queryStrings(false, "test_json", "test_id", "user_id = '" + PrefsHelper.getString(context, "user_id") + "' AND " + AppConstants.enteredViaAnalysisKey + " = 0", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DetelteTests", "updatedTestIds = " + updatedTestIds.toString());
        database.deleteRows("test_json", "user_id ='" + PrefsHelper.getString(context, "user_id") + "' AND test_id = '" + updatedTestIds[0] + "'", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DFT", "Deleted First Test = " + updatedTestIds[0]);
        updatedTestIds =
                database.queryStrings(false, "test_json", "test_id", "user_id = '" + PrefsHelper.getString(context, "user_id") + "' AND " + AppConstants.enteredViaAnalysisKey + " = 0", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DetelteTests", "updatedTestIds = " + updatedTestIds.toString());

    }

    /**
     * Stores the reply's test JSON and taken id for the user, then decides how to get the images.
     * Every path except the FileDownloader start clears downloading on the way out; that path
     * returns early so the progress and status callbacks can finish the load.
     */
    private void parseTestResponse(final String result) {
        try {
            final JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // A zero success stores nothing, frees the busy flag and redraws.
            if (success == 0) {
                downloading = false;

                notifyDataSetChanged();
            } else {
                // total_time_in_sec is passed as text to the formatter and also stored raw as a
                // long in the same row.
                String totalTime = AppUtils.formatSecondsAsHours(jsonObject.getLong("total_time_in_sec") + "");
                String testName = jsonObject.getString("test_name");
                // totalquestions arrives as a string; a non-numeric value throws
                // NumberFormatException, which the general catch below turns into a freed busy
                // flag.
                int totalTestQuestions = Integer.parseInt(jsonObject.getString("totalquestions"));
                // The raw reply is stored under user, category and test id; once this row exists,
                // the row shows Take Test and the download button opens TestInfo without
                // requesting again.
                database.insertTestJson(PrefsHelper.getString(context, "user_id"), PrefsHelper.getString(context, "main_cat_id"), testId, result.toString(), 1, 1, testName, totalTestQuestions, totalTime, jsonObject.getLong("total_time_in_sec"), 0, 0);
                String testTakenId = jsonObject.getString("test_taken_id");
                AppUtils.logMessage(AppUtils.LogLevel.e, "test_taken_id", " " + jsonObject.getString("test_taken_id"));
                // Links the server's test_taken_id to this user and test in the taken-id table.
                database.insertTtakenRecord(PrefsHelper.getString(context, "user_id"), testId, testTakenId);
                imagesLink = jsonObject.getString("test_images_link");
                // An empty link means there are no images to fetch, so the take-or-save dialog
                // appears at once.
                if (!imagesLink.equalsIgnoreCase("")) {
                    // The zip name is the last path segment, so a link ending in /media/t12.zip
                    // gives t12.zip, looked for at downloadDir + t12.zip.
                    String[] linkSplit = imagesLink.split("/");
                    final String name = linkSplit[linkSplit.length - 1];
                    File file1 = new File(downloadDir + name);
                    // A zip already on disk is unpacked again on a worker thread instead of being
                    // downloaded, and the row is reset without waiting for the extraction to
                    // finish.
                    if (file1.exists()) {

                        final String dir = this.downloadDir;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new ZipExtractor(downloadDir + name, dir).extract();
                            }
                        }).start();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "if case get result");
                        if (items.size() > 0) {
                            resetItemState(position);
                        }
                    } else {
                        File file = new File(downloadDir + name);
                        if (!file.exists())
                            file.getParentFile().mkdirs();
                        checkStorageState();
                        // Both storage flags must be true to start; a read-only or absent medium
                        // shows the memory dialog and resets the row instead.
                        if (storageReadable && storageWritable) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "downloading", "" + imagesLink);
                            FileDownloader fileDownloader = new FileDownloader(context);
                            fileDownloader.startDownload(imagesLink, file);
                            // The listeners are this adapter, so progress reaches onProgress and
                            // status changes reach onStatus.
                            fileDownloader.setProgressListener(TestListAdapter2.this);
                            fileDownloader.setStatusListener(TestListAdapter2.this);
                            // the download keeps the busy flag until it finishes
                            return;
                        } else {
                            AppUtils.showSimpleDialog(context, "", "Not enough memory to store files.");
                            if (items.size() > 0) {
                                resetItemState(position);
                            }
                        }

                    }
                } else {
                    // With no images the test is ready now, so the take-or-save choice is offered
                    // right away.
                    showDownloadOptionsDialog();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "else case get result");
                    if (items.size() > 0) {
                        resetItemState(position);
                    }
                }
                // Reached by every branch except the FileDownloader start, which returned above.
                downloading = false;

            }


        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "" + e.toString());
            // A malformed reply is reported with the request parameters and the raw reply before
            // the busy flag is freed.
            AppUtils.reportCrashWithParams(context, AppUtils.ApiRequestType.LOAD_TEST, requestParams, result, e);
            downloading = false;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "" + e.toString());
            // Any other failure, such as a non-numeric totalquestions, frees the flag without a
            // crash report.
            downloading = false;
            notifyDataSetChanged();

        }
    }


    /**
     * Shows a non-cancellable choice after a test is stored. Take Test starts the test; Save Test
     * only closes the dialog, leaving the stored test_json row so the list later shows Take Test.
     * Returns early if the previous dialog is still showing.
     */
    private void showDownloadOptionsDialog() {
        if (dialog != null && dialog.isShowing())
            return;
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_view, null);
            View dialogTitle = dialogView.findViewById(R.id.dialog_view_title);
            CustomTextviews dialogText = (CustomTextviews) dialogTitle.findViewById(R.id.dialog_title_text);
            CustomTextviews cross = (CustomTextviews) dialogTitle.findViewById(R.id.cross_icon);
            dialogText.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
            TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
            Button positive = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
            Button negative = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
            positive.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            positive.setTextColor(ContextCompat.getColor(context, R.color.white));
            // The title bar and close icon are hidden, so the two buttons are the only way to
            // close the dialog.
            dialogTitle.setVisibility(View.GONE);
            AppUtils.setTypefaceForView(context, dialogMessage, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
            AppUtils.setTypefaceForView(context, positive, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
            AppUtils.setTypefaceForView(context, negative, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
            cross.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
            dialogText.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
            cross.setVisibility(View.GONE);
            dialogMessage.setText("Select option for the downloaded test.");
            positive.setText("Take Test");
            negative.setText("Save Test");
            builder.setView(dialogView);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // position and testId are the fields saved when the load started, not a
                        // row tapped now; isMock and language were saved at the same point.
                        if (items.get(position).getTestType() == 1) {
                            intent = new Intent(context, TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", "" + testId);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Constants.TEST_ID3 " + testId);
                            intent.putExtra("isMock", isMock);
                            intent.putExtra("lang", language);
                            context.startActivity(intent);
                        } else {
                            Intent htmlIntent;
                            // Tests of any other type open the HTML test page, whose query string
                            // carries the test, category, user, app version, taken id and device
                            // id.
                            testLink = AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + items.get(position).getTestId() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + items.get(position).getTTakenId() + "&device_id=" + AppUtils.getAndroidId(context);

                            headerText = items.get(position).getName();
                            htmlIntent = new Intent(context, WebLink_new.class);
                            htmlIntent.putExtra("link", testLink);
                            htmlIntent.putExtra("is_header", items.get(position).getIsHeader());
                            htmlIntent.putExtra("header_text", items.get(position).getName());
                            context.startActivity(htmlIntent);

                        }
                    } catch (Exception e) {
                        // A failure, such as a position no longer in the list, is only logged, and
                        // the dialog stays closed.
                        AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }


                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Removes the zip named after the current testId, so testId 77 gives the files directory path
     * + 77.zip; a missing file is ignored. onStatus calls it for both kinds of status it handles.
     */
    public void deleteDownloadedZip() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "delEntries", "Called");
        File file = new File(AppUtils.getFilesDirectoryPath(context) + testId + ".zip");
        if (file.exists())
            file.delete();
    }


    /**
     * Only the MOUNTED state lets parseTestResponse start an image download; read-only or any
     * other state leads to the memory dialog.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageReadable = true;
            storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageReadable = true;
            storageWritable = false;
        } else {
            storageReadable = false;
            storageWritable = false;
        }
    }

    /**
     * Picks one of two layouts per row and wires its click handlers. The handlers capture this
     * bind's position, so they act on whatever item sits at that index when tapped. Rows of type
     * "0" with an empty link get nothing set here except the name font.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final TestItem item = items.get(position);
        // Row type "0" with a link is a file row: the test widgets are hidden and only the action
        // button can show.
        if (item.getRowType().equals("0")) {
            if(!item.getLink().equals("")) {
                holder.actionButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);

                holder.percentText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.questionCountText.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.nameText.setText(items.get(position).getName());
                String link = item.getLink();
                // The name is everything after the last slash; with no slash, lastIndexOf gives
                // -1, so the whole link becomes the name. For user 42 and a link ending in
                // /notes/ch1.pdf, the file is downloadDir + 42/ch1.pdf.
                AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                if (!link.equals("")) {
                    fileName = link.substring(link.lastIndexOf("/") + 1);
                    testFile = new File(downloadDir + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                }
                // Access level 0 means locked: a red Unlock button with a lock icon, and tapping
                // it opens the packs sheet.
                if (item.getAccessLevel() == 0) {
                    holder.actionLayout.setBackgroundResource(R.drawable.red_btn_states);
                    holder.actionButton.setText("Unlock");
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                    holder.actionButton.setCompoundDrawablePadding(5);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    holder.actionLayout.setBackgroundResource(R.drawable.red_btn_states);
                } else {
                    // The height 40 is in pixels, since LayoutParams take raw pixel sizes.
                    holder.actionButton.setLayoutParams(new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    40));
                    // Download rows read View once the file is on disk, otherwise Download; any
                    // other action text reads View.
                    if (item.getActionText().equals("Download")) {
                        if (!item.getLink().equals("")) {
                            if (testFile.exists()) {
                                holder.actionButton.setText("View");

                            } else {
                                holder.actionButton.setText("Download");

                            }
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionButton.setVisibility(View.GONE);

                        }


                    } else {
                        holder.actionButton.setText("View");

                    }
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionLayout.setVisibility(View.VISIBLE);

                    holder.actionLayout.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The button and its layout share one handler; the button only forwards the tap to
                // the layout.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.actionLayout.performClick();
                    }
                });
                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank stored user_id sends the user to login with save_back set,
                        // instead of acting on the row.
                        if (!PrefsHelper.getString(context, "user_id").equalsIgnoreCase("") && !PrefsHelper.getString(context, "user_id").isEmpty()) {


                            if (items.get(position).getAccessLevel() == 0) {
                                // Locked rows open the bottom sheet, whose button dismisses it and
                                // opens PacksActivity for the stored category.
                                AppUtils.showBottomSheetDialog(context, PrefsHelper.getString(context, "main_cat_id"), PrefsHelper.getString(context, "main_cat_name"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.bottomSheetDialog.dismiss();
                                        Intent intent = new Intent(context, PacksActivity.class);
                                        intent.putExtra("category_id", PrefsHelper.getString(context, "main_cat_id"));
                                        intent.putExtra("category_name", PrefsHelper.getString(context, "main_cat_name"));
                                        context.startActivity(intent);
                                    }
                                });
                            } else {


                                String link = item.getLink();
                                AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                                // Recomputed here because binds of other rows may have overwritten
                                // these fields since this row was drawn.
                                if (!link.equals("")) {
                                    fileName = link.substring(link.lastIndexOf("/") + 1);
                                    testFile = new File(downloadDir + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                                }
                                AppUtils.logMessage(AppUtils.LogLevel.e, "file= ", "exists= " + testFile.exists() + " path= " + downloadDir + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                                // An existing file opens straight away. Otherwise the network is
                                // checked first; offline, the label is reset and a toast is shown.
                                if (testFile.exists()) {
                                    AppUtils.openPdf(context, downloadDir + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                                } else {
                                    if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                                        // Saved so onComplete can relabel this row as View when
                                        // FileDownloadTask reports success.
                                        TestListAdapter2.this.position = position;
                                        FileDownloadTask downloader = new FileDownloadTask(context);
                                        downloader.setListener(TestListAdapter2.this);
                                        // The task's arguments are the remote link and the local
                                        // file name.
                                        downloader.execute(new String[]{item.getLink(), fileName});
                                    } else {
                                        holder.actionButton.setText("Download");

                                        AppUtils.showToast(context, "Check your internet connection");

                                    }

                                }

                            }
                        } else {
                            context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                        }
                    }
                });

            }
        } else {
            // Test rows: download and action button visibility starts from the item's flags and is
            // then adjusted by download progress and access state below.
            if (item.isDownloadButtonVisible()) {
                holder.downloadButton.setVisibility(View.VISIBLE);

            } else {
                holder.downloadButton.setVisibility(View.GONE);

            }
            if (item.isActionVisible()) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }
            // While loading, a progress of 0 or less shows a spinning bar; above 0 it shows a 0 to
            // 100 bar with percent text, so 45 shows "45 %". At 100 the percent text hides and the
            // action button returns.
            if (item.isDownloading()) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (items.get(position).isDownloading()) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "visibility", "gone");

                    holder.actionButton.setVisibility(View.GONE);
                    holder.actionLayout.setVisibility(View.GONE);
                    final int progress = items.get(position).getProgress();
                    if (progress <= 0) {
                        holder.progressBar.setIndeterminate(true);
                    } else {
                        holder.progressBar.setIndeterminate(false);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setMax(100);
                        holder.actionButton.setVisibility(View.GONE);
                        holder.progressBar.setProgress(items.get(position).getProgress());
                        holder.progressBar.setIndeterminate(false);
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.percentText.setText(items.get(position).getProgress() + " %");
                        if (items.get(position).getProgress() == 100) {
                            holder.percentText.setVisibility(View.GONE);
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            } else {
                // When not loading, the bar and percent text are hidden and the action button is
                // shown, even if isActionVisible hid it above.
                holder.percentText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.VISIBLE);
            }
            AppUtils.setTypefaceForView(context, holder.actionButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
            // Locked tests show Unlock with the download button hidden, whatever their status.
            if (item.getAccessLevel() == 0) {
                holder.actionLayout.setBackgroundResource(R.drawable.red_btn_states);
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.actionButton.setCompoundDrawablePadding(10);
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);

            } else {
                // Unlocked with status 0: the label is chosen from local data.
                if (item.getStatus() == 0 && item.getAccessLevel() > 0) {
                    holder.actionButton.setLayoutParams(new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    holder.actionLayout.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    if (!isChallenge) {
                        // Checked in order: a resume_test row means Resume; an attempted flag of Y
                        // means a green Analysis; a stored test_json row means Take Test; with
                        // none of these the action hides and only the download button shows.
                        if (database.countRows("resume_test", "test_id like '" + items.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                            holder.actionButton.setText("Resume");
                        } else {
                            String testattempted = database.getTestAttempted(items.get(position).getTestId() + "", PrefsHelper.getString(context, "user_id"));
                            if (!testattempted.equals(null) && testattempted.equalsIgnoreCase("Y")) {
                                holder.actionButton.setText("Analysis");
                                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.actionLayout.setBackgroundResource(R.drawable.green_btn_states);
                            }
                            else if (database.countRows("test_json", "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                                holder.actionButton.setText("Take Test");
                                if (item.isActionVisible()) {
                                    holder.actionButton.setVisibility(View.VISIBLE);
                                    holder.actionLayout.setVisibility(View.VISIBLE);
                                } else {
                                    holder.actionButton.setVisibility(View.GONE);
                                }
                                holder.downloadButton.setVisibility(View.GONE);

                            } else {
                                holder.actionButton.setVisibility(View.GONE);
                                holder.downloadButton.setVisibility(View.VISIBLE);

                            }

                        }
                    } else {
                        // In challenge mode the database is not consulted and the label is
                        // Challenge.
                        holder.actionButton.setText("Challenge");
                    }

                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.INVISIBLE);

                } else if (item.getStatus() == 1) {
                    // Status 1 rows show a green Analysis button; other statuses keep whatever the
                    // earlier steps set.
                    holder.actionButton.setLayoutParams(new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    40));
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionLayout.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText("Analysis");
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
            holder.actionButton.setFocusable(false);
            holder.lockIcon.setText(context.getString(R.string.locked_icon));
            holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
            holder.nameText.setText(items.get(position).getName());
            // Minutes use integer division: 5400 seconds gives 90 Mins, and 150 seconds gives 2.
            holder.questionCountText.setText(items.get(position).getQuestionCount() + " Ques in " + items.get(position).getDurationSeconds() / 60 + "  Mins");
            holder.questionCountText.setVisibility(View.VISIBLE);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.actionLayout.performClick();
                }
            });
            // The row action goes through RowActionClickListener, which posts the work to the UI
            // thread.
            holder.actionLayout.setOnClickListener(new RowActionClickListener(this, position, holder));
                    // Type 1 tests are fetched as JSON and stored, with a count of 5 per user
                    // triggering a removal first; other types open a web page at once.
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!PrefsHelper.getString(context, "user_id").equalsIgnoreCase("") && !PrefsHelper.getString(context, "user_id").isEmpty()) {


                            if (items.get(position).getTestType() == 1) {

                                // Counts only rows whose enteredViaAnalysisKey is 0, the same set
                                // removeOldestTest picks from.
                                int tableCount = database.countRows("test_json", "user_id= '" + PrefsHelper.getString(context, "user_id") + "' AND " + AppConstants.enteredViaAnalysisKey + " = 0");
                                if (!downloading) {
                                    if (tableCount >= 5) {
                                        removeOldestTest();
                                    }
                                    // An already stored test skips the request: the row's current
                                    // mock flag and language are written back to the stored row,
                                    // and TestInfo starts.
                                    if (database.countRows("test_json", "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {

                                        intent = new Intent(context, TestInfo.class);
                                        intent.putExtra("btn", "Start");
                                        intent.putExtra("test_id", "" + items.get(position).getTestId());
                                        AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Constants.TEST_ID2 " + items.get(position).getTestId());
                                        intent.putExtra("isMock", items.get(position).getMockFlag());
                                        intent.putExtra("lang", items.get(position).getLanguage());
                                        ContentValues values = new ContentValues();
                                        values.put("isMock", items.get(position).getMockFlag());
                                        values.put("language", items.get(position).getLanguage());
                                        database.updateRecords("test_json", values, "test_id = '" + items.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'", null);
                                        context.startActivity(intent);
                                    } else {
                                        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                                            // These fields identify the load for the reply and
                                            // downloader callbacks; downloading is set before the
                                            // request so a second tap is refused.
                                            testId = items.get(position).getTestId();
                                            downloading = true;
                                            TestListAdapter2.this.position = position;
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.actionLayout.setVisibility(View.GONE);
                                            holder.actionButton.setVisibility(View.GONE);
                                            AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here section 3");
                                            isMock = items.get(position).getMockFlag();
                                            language = items.get(position).getLanguage();
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.progressBar.setIndeterminate(true);
                                            // The request goes to the services domain with
                                            // test_json appended to this path, and onResult
                                            // receives the reply as LOAD_TEST.
                                            String url = AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                            requestParams = new FormBody.Builder();
                                            requestParams.add("test_id", items.get(position).getTestId());

                                            // This button always sends isChallenge as the string
                                            // false.
                                            requestParams.add("isChallenge", "false");

                                            requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
                                            requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
                                            new ServiceCallTask(context, url + "test_json", requestParams, AppUtils.ApiRequestType.LOAD_TEST, TestListAdapter2.this).execute();
                                            // loadStage is 3 here, 2 from the row action, and 0
                                            // when offline.
                                            TestListFragment.loadStage = 3;

                                            AppUtils.dismissSnackbar(TestListFragment.testsPageLayout);
                                        } else {
                                            // Offline, a persistent snackbar is shown on the tests
                                            // page and no other state changes.
                                            AppUtils.showPersistentNoInternetSnackbar(TestListFragment.testsPageLayout);
                                            TestListFragment.loadStage = 0;
                                        }
                                    }
                                } else {
                                    // Only one JSON load may run from this button; taps during it
                                    // show this toast.
                                    AppUtils.showToast(context, "Please wait another test is downloading....");
                                }
                            } else {
                                String link;
                                // An item's own web link is used when set; an empty one is
                                // replaced by the built html.php link with analysis=false.
                                if (TextUtils.isEmpty(items.get(position).getWebLink())) {
                                    link = AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + items.get(position).getTestId() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + items.get(position).getTTakenId() + "&device_id=" + AppUtils.getAndroidId(context) + "&analysis=false";
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link= " + link);
                                } else {
                                    link = items.get(position).getWebLink();
                                }
                                Intent htmlIntent = new Intent(context, WebLink_new.class);
                                htmlIntent.putExtra("link", link);
                                htmlIntent.putExtra("is_header", items.get(position).getIsHeader());
                                htmlIntent.putExtra("header_text", items.get(position).getName());
                                context.startActivity(htmlIntent);
                            }
                        } else {
                            context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                        }
                    } catch (Exception e) {
                        // Any failure in the handler, such as a stale position, is logged and the
                        // tap is ignored.
                        AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }


                }
            });
        }
        // Runs for every row kind, including file rows with empty links.
        holder.nameText.setCustomFont(AppUtils.FontType.CALLIBRI, 1);

    }

    @Override
    public TestListAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        // Every row uses the same layout whatever the viewType; onBindViewHolder decides what
        // shows.
        rootView = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row2, parent, false);
        return new TestListAdapter2.ViewHolder(rootView);
    }

    /**
     * Called when FileDownloadTask finishes. A successful download marks the saved row View so
     * the next bind shows the View label.
     */
    @Override
    public void onComplete(boolean showNotif) {
        // position is the field stored when the file download began; showNotif false leaves the
        // label unchanged but still redraws.
        if (showNotif) {
            items.get(position).setActionText("View");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void addItem(TestItem item) {
        // Appends to the shared static list and redraws every row.
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    /**
     * An inner class so it can read the adapter's context for the progress drawable; it only looks
     * views up, and onBindViewHolder sets their state.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LinearLayout actionLayout;
        Button downloadButton;
        TextView percentText;
        CustomTextviews nameText, lockIcon, questionCountText;
        Button actionButton;

        public ViewHolder(View mview) {
            super(mview);

            progressBar =  mview
                    .findViewById(R.id.download_progress);
            lockIcon = mview
                    .findViewById(R.id.lockd_test_icon);
            nameText = mview
                    .findViewById(R.id.test_name);
            questionCountText =mview
                    .findViewById(R.id.quecount_time);
            actionButton = mview
                    .findViewById(R.id.action_btn2);
            actionLayout = mview
                    .findViewById(R.id.action_btn2_linear);
            RelativeLayout mRow = mview.findViewById(R.id.mRow);
            ImageView imageTestPdf = mview.findViewById(R.id.image_test_pdf);
            downloadButton = mview
                    .findViewById(R.id.download);
            percentText = mview
                    .findViewById(R.id.text);
            Drawable progressBarDrawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progressBar.setProgressDrawable(progressBarDrawable);
        }
    }

    @Override
    public void onStatus(int type) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "stopped", "Called type " + type);

        // Type 0 only removes the zip named after testId and leaves downloading set; any other
        // type undoes the whole load.
        if (type == 0) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "stopped", " Called");
            deleteDownloadedZip();
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.e, "memory exception", "Called");
            // the downloader gives up for lack of space, so the row and the busy flag are freed
            downloading = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items.size() > 0) {
                        items.get(position).setDownloading(false);
                        items.get(position).setProgress(0);
                        notifyDataSetChanged();
                    }
                }
            });
            deleteDownloadedZip();
            // Removes the stored test JSON and its taken id along with any resume rows, so the
            // test no longer counts as stored when the row is drawn again.
            if (database.countRows("test_json", "test_id = '" + testId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("test_json", "test_id = '" + testId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
                database.deleteRows("ttaken_table", "test_id = '" + testId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
            }

            if (database.countRows("resume_test", "test_id = '" + testId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("resume_test", "test_id = '" + testId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
            }
            if (database.countRows("resume_question", "test_id = '" + testId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("resume_question", "test_id = '" + testId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);

            }
        }


    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test ", " type " + type);
        // Only LOAD_TEST replies are handled; other types have no effect.
        switch (type) {
            case LOAD_TEST:
                AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here");
                // An empty body or the text problem, in any letter case, counts as a failed call:
                // the flag is freed and a toast is shown.
                if (!result.toString().isEmpty() && !result.equalsIgnoreCase("problem")) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // success is checked here, and a nonzero reply is parsed again in full by
                        // parseTestResponse.
                        int success = jsonObject.getInt("success");
                        if (success == 0) {
                            downloading = false;
                            AppUtils.showToast(context, "An error occurred! Please try again.");
                            notifyDataSetChanged();

                        } else {
                            parseTestResponse(result);
                        }

                    } catch (Exception e) {

                        // A body that is not JSON or lacks success frees the busy flag and redraws
                        // without a toast.
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ", "" + e.toString());
                        downloading = false;
                        notifyDataSetChanged();


                    }

                } else {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "toast", " here");
                    downloading = false;
                    AppUtils.showToast(context, "An error occurred! Please try again.");

                    notifyDataSetChanged();


                }
                break;
        }

    }


    @Override
    public void onProgress(int progress) {
        // FileDownloader gives no row index, so the stored position is used.
        updateDownloadProgress(position, progress);
    }

    private void updateDownloadProgress(final int position, final int progress) {
        // Skipped once the Activity is finishing; otherwise the row update is posted to the UI
        // thread.
        if (!((Activity) context).isFinishing() && context != null)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() > 0) {
                        // Each tick marks the row as loading and not ready, so onBindViewHolder
                        // shows the progress bar; notifyItemChanged redraws only that row.
                        items.get(position).setDownloading(true);
                        items.get(position).setProgress(progress);
                        items.get(position).setReady(false);
                        notifyItemChanged(position);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "progress", "" + progress);
                        // At 100 the zip named by imagesLink's last segment is unpacked on a
                        // worker thread, and the dialog is shown without waiting for the
                        // extraction.
                        if (progress == 100 && !((Activity) context).isFinishing()) {
                            final String dir = TestListAdapter2.this.downloadDir;
                            final String fileName = TestListAdapter2.this.imagesLink.split("/")[imagesLink.split("/").length - 1];

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new ZipExtractor(TestListAdapter2.this.downloadDir + fileName, dir).extract();
                                }
                            }).start();
                            showDownloadOptionsDialog();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "" + "post execution");
                            // This is where a FileDownloader load releases the busy flag;
                            // resetItemState then hides the bar.
                            downloading = false;
                            if (items.size() > 0) {
                                resetItemState(TestListAdapter2.this.position);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Ends a row's load by marking it not pending, not loading and ready, so onBindViewHolder
     * hides the bar and shows the action button; does nothing when context is null.
     */
    private void resetItemState(int position) {
        if (context == null)
            return;
        items.get(position).setPending(false);
        items.get(position).setDownloading(false);
        items.get(position).setReady(true);
        notifyDataSetChanged();

    }
}
