/*
 * Binds a list of BookRecord tests to RecyclerView rows. Each row's button label, colours,
 * download icon and progress bar come from record flags and from this user's rows in the local
 * database. Loading a test is a chain. The download icon (or RowActionRunnable) sends a LOAD_TEST
 * request. onResult checks the success value and hands the JSON to processTestJson.
 * processTestJson stores test_json and ttaken_table rows, then either extracts an archive already
 * on disk or starts a FileDownloader. The downloader reports through onProgress, which moves the
 * row's progress bar and extracts the archive at 100, and through onStatus, which removes the
 * stored rows on a non-zero status. testList and downloadInProgress are static and shared with
 * RowActionRunnable. currentTestId and selectedPosition are set by the download icon and read by
 * every later callback.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.backgroundservices.BackgroundTask;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.SearchTests;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CommentDialog;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.mba_user_screen.MBA_Login1;
import com.TalviMex.android.examprep.model.BookRecord;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileDownloader;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.util.ZipExtractor;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.TestViewHolder> implements ResultCallback, BackgroundTask.CompletionListener, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {

    /**
     * Static, so it is shared by all adapter instances and read by RowActionRunnable. It is set
     * true only when the download icon starts a request, and cleared when the load ends, fails, or
     * its archive is extracted at 100 percent.
     */
    public static boolean downloadInProgress;
    Context context;
    String webLink;
    /**
     * Archive names are concatenated onto this path directly, with no separator added here.
     */
    String downloadDir;
    /**
     * Holds the latest join dialog so its button listeners, created before show, can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Both flags are set by checkStorageState just before a download is allowed to start.
     */
    boolean storageReadable = false;
    boolean storageWritable = false;
    DatabaseHelper db;
    /**
     * The row whose download icon started the current load. Progress updates, refreshRow, the
     * options dialog and onComplete all act on this row.
     */
    int selectedPosition;
    /**
     * Archive link from the last parsed test JSON. Its last path segment names the zip file in
     * downloadDir, and the name is worked out again for extraction at 100 percent and for
     * deleteZipFile.
     */
    String imagesLink;
    /**
     * Test id of the current load. It is the key for storing rows, for cleanup after a failure,
     * and for opening TestInfo from the options dialog.
     */
    private String currentTestId = "";
    /**
     * isChallenge is read from the activity's ischallenge extra. It makes rows show a Challenge
     * label and makes RowActionRunnable open Choose_Opponents.
     */
    boolean analysisOpened, isChallenge;
    String takenTestId;
    /**
     * Form body of the last LOAD_TEST request, kept so processTestJson can attach it to a crash
     * report.
     */
    okhttp3.FormBody.Builder requestParams;
    /**
     * Copied from getWeight and getSequence when a download starts, so the options dialog's Take
     * Test button can pass them to TestInfo later.
     */
    int isMock, language;
    /**
     * Intent slot shared with RowActionRunnable, written just before each startActivity.
     */
    Intent launchIntent;
    /**
     * Static and shared with RowActionRunnable, so each new adapter replaces the list every other
     * reader sees.
     */
    public static ArrayList<BookRecord> testList;

    /**
     * The context must be an Activity whose intent has an extras bundle: the constructor casts it
     * and reads ischallenge from getExtras, and the callbacks cast it again later.
     */
    public SearchTestAdapter(Context context, ArrayList<BookRecord> list) {
        this.context = context;
        isChallenge = ((Activity)context).getIntent().getExtras().getBoolean("ischallenge");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        testList = list;
        db = AppUtils.getDatabase(context);
        downloadDir = AppUtils.getFilesDirectoryPath(context);
    }

    /**
     * Builds the custom dialog_view asking the user to join. Yes opens PacksActivity with the
     * stored main category id and name; No and the cross icon only dismiss the dialog.
     */
    final void showJoinDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
        View title = dialog_layout.findViewById(R.id.dialog_view_title);
        CustomTextviews title_text = title.findViewById(R.id.dialog_title_text);
        CustomTextviews cross = title.findViewById(R.id.cross_icon);
        title_text.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
        TextView message = dialog_layout.findViewById(R.id.dialog_message);
        TextView resume = dialog_layout.findViewById(R.id.dialog_pos_btn);
        TextView cancel = dialog_layout.findViewById(R.id.dialog_neg_btn);
        AppUtils.setTypefaceForView(context, message, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, resume, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, cancel, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        title_text.setText("Join Test Series");
        AppUtils.setTypefaceForView(context, cross, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.ICON_FONT, 0);
        message.setText("Do you want to join this Test Series?");
        resume.setText("Yes");
        cancel.setText("No");


        alertDialog.setView(dialog_layout);

        dialog = alertDialog.create();

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, PacksActivity.class).putExtra("category_id", PrefsHelper.getString(context, "main_cat_id")).putExtra("category_name", PrefsHelper.getString(context, "main_cat_name")));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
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
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return testList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same quoting as in RowActionRunnable: String.valueOf(value) in single quotes with inner
     * quotes doubled, so 12 becomes '12'.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Deletes the first test_id that queryStrings returns for this user among rows whose
     * enteredViaAnalysisKey column is 0, and logs before and after. The only caller runs it when
     * the count under this same filter is five or more, so element 0 exists. Which row counts as
     * first is whatever order queryStrings gives, since no order is passed here.
     */
    private void deleteOldestTest() {
        String testIds[] = db.queryStrings(false, "test_json", "test_id", "user_id = " + sqlText(PrefsHelper.getString(context, "user_id")) + " AND " + AppConstants.enteredViaAnalysisKey + " = 0", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DeleteTests", "Before delete = " + testIds.toString());
        db.deleteRows("test_json", "user_id =" + sqlText(PrefsHelper.getString(context, "user_id")) + " AND test_id = " + sqlText(Array.get(testIds, 0)), null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DFT", "Deleted First Test = " + Array.get(testIds, 0));
        AppUtils.logMessage(AppUtils.LogLevel.e, "DeleteTests", "After delete  = " + db.queryStrings(false, "test_json", "test_id", "user_id = " + sqlText(PrefsHelper.getString(context, "user_id")) + " AND " + AppConstants.enteredViaAnalysisKey + " = 0", null).toString());
    }

    /**
     * Undoes a partial load. It removes this user's test_json and ttaken_table rows for
     * currentTestId, clears the static flag, and resets the selected row's flags. The size check
     * keeps refreshRow from indexing an empty list.
     */
    private void resetFailedLoad() {
        String userId = PrefsHelper.getString(context, "user_id");
        db.deleteRows("test_json", "test_id = " + sqlText(currentTestId) + " AND user_id= " + sqlText(userId), null);
        db.deleteRows("ttaken_table", "test_id = " + sqlText(currentTestId) + " AND user_id= " + sqlText(userId), null);
        downloadInProgress = false;
        if (testList.size() > 0) {
            refreshRow(selectedPosition);
        }
    }

    // Stores the loaded test, then unpacks or downloads its image archive.
    private void processTestJson(String result) {
        // Any failure after parsing starts, JSON or otherwise, ends in resetFailedLoad, so rows
        // already inserted for currentTestId are removed and the flag is cleared.
        try {
            JSONObject apiData_Json = new JSONObject(result);
            // total_time_in_sec is read as a long. It is stored raw and also formatted into hours
            // text by AppUtils.
            String time = AppUtils.formatSecondsAsHours("" + apiData_Json.getLong("total_time_in_sec"));
            String test_name = apiData_Json.getString("test_name");
            // totalquestions arrives as a string and is parsed here, so a non-numeric value throws
            // NumberFormatException and reaches the generic catch.
            int que = Integer.parseInt(apiData_Json.getString("totalquestions"));
            db.insertTestJson(PrefsHelper.getString(context, "user_id"), PrefsHelper.getString(context, "main_cat_id"), currentTestId, result.toString(), 1, 1,
                    test_name, que, time, apiData_Json.getLong("total_time_in_sec"), 0, 0);

            // The test_json row is already inserted by now, so a missing key here has the catch
            // remove that row.
            String ttaken_id = apiData_Json.getString("test_taken_id");

            db.insertTtakenRecord(PrefsHelper.getString(context, "user_id"), currentTestId, ttaken_id);

            imagesLink = apiData_Json.getString("test_images_link");
            // An empty test_images_link means there is no archive, so the options dialog is shown
            // at once.
            if (!imagesLink.equalsIgnoreCase("")) {
                // The zip name is the link's last path segment, stored at downloadDir plus that
                // name; a link ending in /img/t5.zip gives t5.zip.
                String[] b = imagesLink.split("/");
                String first = b[b.length - 1];
                File f = new File(downloadDir + first);
                // An archive already on disk is extracted at once and the row refreshed; this path
                // shows no options dialog.
                if (f.exists()) {
                    ZipExtractor zipExtractor = new ZipExtractor(downloadDir+first, downloadDir);
                    zipExtractor.extract();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "if case get result");
                    if (testList.size() > 0) {
                        refreshRow(selectedPosition);
                    }
                } else {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "downloading", imagesLink);
                    File zipFile = new File(downloadDir + first);
                    // Creates the parent directories so FileDownloader has somewhere to write the
                    // file.
                    if (!zipFile.exists()) {
                        zipFile.getParentFile().mkdirs();
                    }
                    // Downloads only when external storage is mounted read-write. Otherwise a
                    // memory message appears and the flag is cleared below.
                    checkStorageState();
                    if (storageReadable == true && storageWritable == true) {
                        FileDownloader fd = new FileDownloader(context);
                        fd.startDownload(imagesLink, zipFile);
                        fd.setProgressListener(this);
                        fd.setStatusListener(this);
                        // Returning keeps downloadInProgress set while the download runs. Later,
                        // onProgress at 100 or onStatus with a non-zero status clears it.
                        return;
                    }
                    AppUtils.showSimpleDialog(context, "", "Not enough memory to store files.");
                }
            } else {
                showDownloadOptions();
                AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "else case get result");
                if (testList.size() > 0) {
                    refreshRow(selectedPosition);
                }

            }
            // Reached on three paths: extract-now, no-archive and no-storage. Each of them ends
            // the load here.
            downloadInProgress = false;
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.reportCrashWithParams(context, AppUtils.ApiRequestType.LOAD_TEST, requestParams, result, e);
            resetFailedLoad();
        } catch (Exception e) {
            e.printStackTrace();
            resetFailedLoad();
        }
    }

    /**
     * Non-cancelable choice shown after a load, hidden title and cross. Take Test opens TestInfo
     * for currentTestId with the saved isMock and language when the selected row's getHeight is 1;
     * otherwise it opens the row's web page. Save Test only dismisses, so the stored test stays
     * for a later tap. Nothing is shown while the activity is finishing.
     */
    private void showDownloadOptions() {
        Activity testObject = (Activity) context;
        if (!testObject.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            new AlertDialog.Builder(context);
            final View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            View title = dialog_layout.findViewById(R.id.dialog_view_title);
            CustomTextviews title_text = title.findViewById(R.id.dialog_title_text);
            CustomTextviews cross = title.findViewById(R.id.cross_icon);
            title_text.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
            TextView message = dialog_layout.findViewById(R.id.dialog_message);
            Button resume = dialog_layout.findViewById(R.id.dialog_pos_btn);
            Button cancel = dialog_layout.findViewById(R.id.dialog_neg_btn);
            resume.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            resume.setTextColor(ContextCompat.getColor(context, R.color.white));
            title.setVisibility(View.GONE);
            AppUtils.setTypefaceForView(context, message, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
            AppUtils.setTypefaceForView(context, resume, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
            AppUtils.setTypefaceForView(context, cancel, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);

            cross.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
            title_text.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
            cross.setVisibility(View.GONE);
            message.setText("Select option for the downloaded test.");
            resume.setText("Take Test");
            cancel.setText("Save Test");

            alertDialog.setView(dialog_layout);
            alertDialog.setCancelable(false);

            final AlertDialog dialog2 = alertDialog.create();
            dialog2.setCancelable(false);
            dialog2.setCanceledOnTouchOutside(false);
            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    try {
                        // Reads testList at selectedPosition when the button is pressed. Any
                        // exception, such as an index that is no longer valid, is only logged.
                        if (testList.get(selectedPosition).getHeight() == 1) {
                            launchIntent = new Intent(context, TestInfo.class);
                            launchIntent.putExtra("btn", "Start");
                            launchIntent.putExtra("test_id", "" + currentTestId);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + currentTestId);

                            launchIntent.putExtra("isMock", isMock);
                            launchIntent.putExtra("lang", language);
                            context.startActivity(launchIntent);
                        } else {
                            if (!TextUtils.isEmpty(testList.get(selectedPosition).getDescription())) {
                                webLink = testList.get(selectedPosition).getDescription();
                            } else {
                                webLink = AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + testList.get(selectedPosition).getUrl() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + testList.get(selectedPosition).getCategory() + "&device_id=" + AppUtils.getAndroidId(context) + "&analysis=false" + "&analysis=false";
                            }
                            Intent intent = new Intent(context, WebLink_new.class);
                            intent.putExtra("link", webLink);
                            intent.putExtra("is_header", testList.get(selectedPosition).getPages());
                            intent.putExtra("header_text", testList.get(selectedPosition).getTitle());
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            // A transparent window background lets only the inflated layout's own background show.
            dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!dialog2.isShowing()) {
                dialog2.show();
            }
        }
    }

    /**
     * On the UI thread, marks the row as downloading at percentValue and rebinds just that row.
     * For example 40 gives a determinate bar at 40 with a "40 %" label, and the action button
     * stays hidden because the row is unpublished. At exactly 100 it extracts the archive named
     * from imagesLink, shows the options dialog, clears the flag and refreshes the row. Both steps
     * are skipped once the activity is finishing.
     */
    private void updateDownloadProgress(final int inProgressRowPosition, final int percentValue) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testList.get(inProgressRowPosition).setFavorite(true);
                    testList.get(inProgressRowPosition).setPosition(percentValue);
                    testList.get(inProgressRowPosition).setPublished(false);
                    notifyItemChanged(inProgressRowPosition);
                    if (percentValue == 100) {
                        if (!((Activity) context).isFinishing()) {
                            ZipExtractor zipExtractor = new ZipExtractor(downloadDir + imagesLink.split("/")[imagesLink.split("/").length-1], downloadDir);
                            zipExtractor.extract();
                            showDownloadOptions();
                            downloadInProgress = false;
                            if (testList.size() > 0) {
                                refreshRow(selectedPosition);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the three flags that onBindViewHolder reads to their idle values: no download icon from
     * the flag, a visible action button and no progress bar. It then rebinds every row, so
     * database-based labels are worked out again.
     */
    private void refreshRow(int rowPosition) {
        testList.get(rowPosition).setEnabled(false);
        testList.get(rowPosition).setFavorite(false);
        testList.get(rowPosition).setPublished(true);
        notifyDataSetChanged();
    }

    /**
     * Deletes the archive named by the last segment of imagesLink, or the test id plus .zip when
     * there is no link.
     */
    public void deleteZipFile() {
        // With no slash in the link, lastIndexOf returns -1 and the whole link is used as the file
        // name.
        File file = new File(AppUtils.getFilesDirectoryPath(context) +
                (TextUtils.isEmpty(imagesLink) ? currentTestId + ".zip" : imagesLink.substring(imagesLink.lastIndexOf('/') + 1)));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Maps the external storage state to the two flags: mounted gives read and write, mounted
     * read-only gives read only, and any other state gives neither.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageWritable = false;
            storageReadable = false;
        }
    }

    /**
     * Looks up the row's views once per inflated row and gives the progress bar the
     * test_download_progress drawable.
     */
    class TestViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final CustomTextviews lockIcon;
        final CustomTextviews titleText;
        final CustomTextviews infoText;
        final Button actionButton;
        final TextView commentsText;
        final RatingBar ratingBar;
        final ImageView downloadIcon;
        final TextView progressText;

        public TestViewHolder(View row) {
            super(row);
            progressBar = (ProgressBar) row.findViewById(R.id.download_progress);
            lockIcon = (CustomTextviews) row.findViewById(R.id.lockd_test_icon);
            titleText = (CustomTextviews) row.findViewById(R.id.test_name);
            infoText = (CustomTextviews) row.findViewById(R.id.quecount_time);
            actionButton = (Button) row.findViewById(R.id.action_btn2);
            RelativeLayout iconHolder = (RelativeLayout) row.findViewById(R.id.mRow);
            downloadIcon = (ImageView) row.findViewById(R.id.download);
            progressText = (TextView) row.findViewById(R.id.text);
            ratingBar = row.findViewById(R.id.search_test_rating);
            commentsText = row.findViewById(R.id.search_test_cmnts);
            Drawable progressDrawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progressBar.setProgressDrawable(progressDrawable);
        }
    }

    @Override
    public void onBindViewHolder(final TestViewHolder holder, final int pos) {
        final BookRecord rowItem = testList.get(pos);
        if (rowItem.isEnabled()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        if (rowItem.isPublished()) {
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }
        // isFavorite marks a download in progress. A position of 0 or less shows an indeterminate
        // bar. A positive position shows a bar out of 100 with a percent label, and at 100 the
        // label hides and the button returns.
        if (rowItem.isFavorite()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            if (testList.get(pos).isFavorite()) {
                holder.actionButton.setVisibility(View.GONE);
                if (testList.get(pos).getPosition() <= 0) {
                    holder.progressBar.setIndeterminate(true);
                } else {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(100);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressBar.setProgress(testList.get(pos).getPosition());
                    holder.progressBar.setIndeterminate(false);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(testList.get(pos).getPosition() + " %");
                    if (testList.get(pos).getPosition() == 100) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        AppUtils.setTypefaceForView(context, holder.actionButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        // getImageUrl is parsed as an int here, so it must hold digits. A value of 0 gives the red
        // Unlock style and hides both icons.
        if (Integer.parseInt(rowItem.getImageUrl()) == 0) {
            holder.actionButton.setBackgroundResource(R.drawable.red_btn_states);
            holder.actionButton.setText("Unlock");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.actionButton.setCompoundDrawablePadding(5);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else if (rowItem.getWidth() == 0 && Integer.parseInt(rowItem.getImageUrl()) > 0) {
            holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!isChallenge) {
                if (!(db.countRows("resume_test", "test_id like " + sqlText(rowItem.getUrl()) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id"))) > 0)) {
                    String analysis_flag = db.getTestAttempted("" + rowItem.getUrl(), PrefsHelper.getString(context, "user_id"));
                    if (!analysis_flag.equals(null) && analysis_flag.equalsIgnoreCase("Y")) {
                        holder.actionButton.setText("Analysis");
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    } else {
                        boolean containsTest = (db.countRows("test_json", "test_id = " + sqlText(rowItem.getUrl()) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id"))) > 0);
                        if (containsTest) {
                            holder.actionButton.setText("Take Test");
                            // Take Test keeps the isPublished visibility, so the button stays
                            // hidden while the row is marked unpublished during a download.
                            if (rowItem.isPublished()) {
                                holder.actionButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.actionButton.setVisibility(View.GONE);
                            }
                            holder.downloadIcon.setVisibility(View.GONE);
                        } else {
                            holder.actionButton.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.actionButton.setText("Resume");
                }
            } else {
                holder.actionButton.setText("Challenge");
            }
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else if (rowItem.getWidth() == 1) {
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
            holder.actionButton.setText("Analysis");
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.lockIcon.setVisibility(View.GONE);
        }
        holder.actionButton.setFocusable(false);
        holder.lockIcon.setText(context.getString(R.string.locked_icon));
        holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.lockIcon.setCustomFont(AppUtils.FontType.ICON_FONT, 0);
        holder.titleText.setText(testList.get(pos).getTitle());
        // getAuthor is printed after the Q and getPublisher before min.
        holder.infoText.setText("  Q " + testList.get(pos).getAuthor() + " | " + testList.get(pos).getPublisher() + "  min");
        // A new RowClickListener is created on every bind, so it captures this bind's pos and
        // holder.
        holder.actionButton.setOnClickListener(new RowClickListener(this, pos, holder));
        View.OnClickListener onComments = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCode is parsed as the number shown after Comments. Zero hides the label and
                // makes taps do nothing; any other number shows it, and a tap opens CommentDialog
                // for this row.
                if (Integer.parseInt(testList.get(pos).getCode()) != 0) {
                    CommentDialog cdd = new CommentDialog(context, pos, PrefsHelper.getString(context, "user_id"), testList.get(pos), R.style.TransparentDialog);
                    cdd.show();
                }
            }
        };
        if (Integer.parseInt(testList.get(pos).getCode()) == 0) {
            holder.commentsText.setVisibility(View.GONE);
        } else {
            holder.commentsText.setVisibility(View.VISIBLE);
        }
        holder.commentsText.setText("Comments: " + testList.get(pos).getCode());
        holder.commentsText.setOnClickListener(onComments);
        // getSummary must parse as a float; "3.5", for example, sets the rating to 3.5.
        float testRating = Float.parseFloat(testList.get(pos).getSummary());
        holder.ratingBar.setRating(testRating);
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same user_id check as RowActionRunnable. Height 1 rows load the test into the
                // local store, and other heights open the row's web page.
                if (!PrefsHelper.getString(context, "user_id").equalsIgnoreCase("") && !PrefsHelper.getString(context, "user_id").isEmpty()) {
                    if (testList.get(pos).getHeight() == 1) {
                        // Counts this user's stored tests whose enteredViaAnalysisKey column is 0,
                        // the same set deleteOldestTest removes from.
                        int testCount = db.countRows("test_json", "user_id= " + sqlText(PrefsHelper.getString(context, "user_id")) + " AND " + AppConstants.enteredViaAnalysisKey + " = 0");
                        if (!downloadInProgress) {
                            // At five stored tests the first one is removed before another is added.
                            if (testCount >= 5) {
                                deleteOldestTest();
                            }
                            // When the test is already stored, no download happens. The row's
                            // weight and sequence are written into its test_json row as isMock and
                            // language, and TestInfo opens with Start.
                            boolean containsTest = (db.countRows("test_json", "test_id = " + sqlText(testList.get(pos).getUrl()) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id"))) > 0);
                            if (containsTest) {
                                launchIntent = new Intent(context, TestInfo.class);
                                launchIntent.putExtra("btn", "Start");
                                launchIntent.putExtra("test_id", "" + testList.get(pos).getUrl());
                                AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + testList.get(pos).getUrl());
                                launchIntent.putExtra("isMock", testList.get(pos).getWeight());
                                launchIntent.putExtra("lang", testList.get(pos).getSequence());
                                ContentValues cv = new ContentValues();
                                cv.put("isMock", testList.get(pos).getWeight());
                                cv.put("language", testList.get(pos).getSequence());
                                db.updateRecords("test_json", cv, "test_id = " + sqlText(testList.get(pos).getUrl()) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id")), null);
                                context.startActivity(launchIntent);
                            } else if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                                    currentTestId = testList.get(pos).getUrl();
                                    downloadInProgress = true;
                                    selectedPosition = pos;
                                    // The row switches at once to an indeterminate bar with no
                                    // button or icon, before any progress arrives.
                                    holder.actionButton.setVisibility(View.GONE);
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here section 3");
                                    isMock = testList.get(pos).getWeight();
                                    language = testList.get(pos).getSequence();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.setIndeterminate(true);
                                    String urlString = AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    requestParams = new okhttp3.FormBody.Builder();
                                    requestParams.add("test_id", testList.get(pos).getUrl());
                                    requestParams.add("isChallenge", "false");
                                    requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
                                    requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
                                    // The adapter itself is the callback, so the response arrives
                                    // in onResult tagged LOAD_TEST.
                                    new ServiceCallTask(context, urlString + "test_json", requestParams, AppUtils.ApiRequestType.LOAD_TEST, SearchTestAdapter.this).execute();
                            } else {
                                // SearchTests.pageLayout is read as a static view and used as the
                                // snackbar anchor.
                                AppUtils.showNoInternetSnackbar(SearchTests.pageLayout);
                            }
                        } else {
                            AppUtils.showToast(context, "Please wait another test is downloading....");
                        }
                    } else {

                        AppUtils.logMessage(AppUtils.LogLevel.e, "SearchTestAdapter", "Handle=0,   ENTERED");
                        // The web path reads the holder's current adapter position instead of the
                        // bound pos. It returns when the holder no longer has a position.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        if(TextUtils.isEmpty(testList.get(holder.getAdapterPosition()).getDescription())) {
                            webLink = AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + testList.get(holder.getAdapterPosition()).getUrl() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + testList.get(holder.getAdapterPosition()).getCategory() + "&device_id=" + AppUtils.getAndroidId(context) + "&analysis=false" + "&analysis=false";
                        }else{
                            webLink = testList.get(holder.getAdapterPosition()).getDescription();
                        }
                        Intent intent = new Intent(context, WebLink_new.class);
                        intent.putExtra("link", webLink);
                        intent.putExtra("is_header", testList.get(holder.getAdapterPosition()).getPages());
                        intent.putExtra("header_text", testList.get(holder.getAdapterPosition()).getTitle());
                        context.startActivity(intent);
                    }
                } else {
                    context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                }
            }
        });
        holder.titleText.setCustomFont(AppUtils.FontType.CALLIBRI, 0);
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.search_test_row, viewGroup, false);
        return new TestViewHolder(v);
    }

    @Override
    public void onComplete(boolean b) {
        // Sets the selected row's keywords to View and rebinds all rows.
        testList.get(selectedPosition).setKeywords("View");
        notifyDataSetChanged();
    }

    @Override
    public void onStatus(int paramInt) {
        // The archive file is deleted for every status value. A non-zero status also removes this
        // user's test_json, ttaken_table, resume_test and resume_question rows for currentTestId,
        // then resets the row. Zero leaves the database and the flag unchanged.
        deleteZipFile();
        if (paramInt != 0) {
            boolean containsTest = (db.countRows("test_json", "test_id = " + sqlText(currentTestId) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id"))) > 0);
            if (containsTest) {
                db.deleteRows("test_json", "test_id = " + sqlText(currentTestId) + " AND user_id= " + sqlText(PrefsHelper.getString(context, "user_id")), null);
                db.deleteRows("ttaken_table", "test_id = " + sqlText(currentTestId) + " AND user_id= " + sqlText(PrefsHelper.getString(context, "user_id")), null);
            }
            boolean resumeContainsTest = (this.db.countRows("resume_test", "test_id = " + sqlText(currentTestId) + " AND user_id = " + sqlText(PrefsHelper.getString(context, "user_id"))) > 0);
            if (resumeContainsTest) {
                db.deleteRows("resume_test", "test_id = " + sqlText(currentTestId)
                        + " AND user_id= " + sqlText(PrefsHelper.getString(context, "user_id")), null);
            }
            boolean resumeQuestionTest = (this.db.countRows("resume_question", "test_id = " + sqlText(currentTestId) + " AND user_id = " +
                    sqlText(PrefsHelper.getString(context, "user_id"))) > 0);
            if (resumeQuestionTest) {
                db.deleteRows("resume_question", "test_id = " + sqlText(currentTestId) + " AND user_id= " + sqlText(PrefsHelper.getString(context, "user_id")), null);
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetFailedLoad();
                }
            });
        }
    }

    @Override
    public void onProgress(int paramInt) {
        // Forwards each percentage to the row at selectedPosition.
        updateDownloadProgress(selectedPosition, paramInt);
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType callId) {
        switch (callId) {
            case LOAD_TEST:
                // Only LOAD_TEST responses are handled. An empty body clears the flag, shows the
                // error toast and rebinds rows, without touching the database.
                if(!result.toString().isEmpty()) {
                    try {
                        JSONObject apiData_Json1 = new JSONObject(result);
                        int isSuccess = apiData_Json1.getInt("success");
                        // A success value of 0 shows an error toast. Either that or an exception
                        // while parsing ends the load.
                        if (isSuccess == 0) {
                            AppUtils.showToast(context, "An error occurred! Please try again.");
                            downloadInProgress = false;
                            notifyDataSetChanged();
                        } else {
                            // processTestJson parses the same string again and handles its own
                            // failures through resetFailedLoad.
                            processTestJson(result);
                        }
                    } catch (Exception e) {
                        // A parse failure here ends the load quietly, with no toast and no
                        // database change.
                        downloadInProgress = false;
                        notifyDataSetChanged();
                    }
                }else{
                    downloadInProgress = false;
                    AppUtils.showToast(context, "An error occurred! Please try again.");
                    notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
