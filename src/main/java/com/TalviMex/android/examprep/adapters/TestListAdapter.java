/*
 * Binds a category's list of tests and documents to RecyclerView rows and drives the download of
 * tests to the device. Rows whose add-on category is "0" and which carry a link are documents:
 * their button downloads the file with the background FileDownloader and later opens it as a PDF.
 * Every other row is a test whose button label is chosen from local database rows, whose clicks go
 * to TestItemClickListener, and whose download icon requests the test JSON through
 * ServiceCallTask. That reply reaches onResult and then handleTestResponse, which stores the JSON
 * and ttaken id; when the test has an image archive, the util FileDownloader fetches it, reports
 * through onProgress and onStatus, and at 100 percent the archive is extracted on a new thread and
 * a Take Test / Save Test dialog is shown. The tracking fields position, testId, isMock, language,
 * imageLink and downloading describe one download at a time.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.fragments.TestListFragment;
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
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for the JSON request (ResultCallback), for document downloads
 * (DownloadListener) and for image archive downloads (progress and status listeners).
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder>
        implements ResultCallback, com.TalviMex.android.examprep.backgroundservices.FileDownloader.DownloadListener, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {

    Context context;
    /**
     * Static and replaced by each constructor call, so every adapter instance and every
     * TestItemClickListener reads the list of the adapter created last.
     */
    public static List<TestItem> tests = null;
    boolean isChallenge;
    /**
     * position is the row whose download is being tracked and is set when a download starts;
     * isMock and language are copied from that row for the Take Test dialog.
     */
    int position, isMock, language;
    File testFile;
    /**
     * fileName and testFile point to the document file storagePath + user_id + "/" + name, and
     * they are overwritten by every document row that is bound or clicked.
     */
    String fileName, storagePath;
    /**
     * imageLink holds the archive URL from the most recent test response and is used to find the
     * archive again for extraction and deletion.
     */
    String imageLink, headerText, webLink, ttakenId;
    boolean analysisRequested;
    FormBody.Builder requestParams;
    AlertDialog dialog;
    DatabaseHelper db;
    /**
     * One intent field shared by the adapter and TestItemClickListener; each path assigns a fresh
     * Intent before launching it.
     */
    Intent intent = null;
    boolean storageAvailable = false;
    boolean storageWritable = false;
    /**
     * The test whose JSON request is in flight; handleTestResponse stores the reply under this id
     * and onStatus cleans up by it.
     */
    private String testId = "";
    /**
     * Set true when the download icon starts a request and cleared on error, on a stored response
     * without an archive, at 100 percent progress or on a failed archive download; while true, new
     * downloads and test launches are refused.
     */
    public boolean downloading = false;

    public TestListAdapter(Context context) {
        this.context = context;
        // The hosting Activity must have been started with extras, because getExtras returns null
        // otherwise and this call throws; a missing ischallenge key reads as false.
        isChallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resets the shared static list, dropping the items of any earlier adapter.
        tests = new ArrayList<>();
        db = AppUtils.getDatabase(context);
        // File paths below are made by plain concatenation with this value (storagePath + name),
        // so any separator has to be part of the returned path already.
        storagePath = AppUtils.getFilesDirectoryPath(context);
    }

    /**
     * Builds and shows the join-test-series dialog; Yes opens PacksActivity for the current
     * category from preferences, while No and the cross only close it. The dialog field is
     * replaced on each call.
     */
    final void show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

        View titlt_view = view.findViewById(R.id.dialog_view_title);
        CustomTextviews textView_title = (CustomTextviews)titlt_view.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews)titlt_view.findViewById(R.id.cross_icon);

        textView_title.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD,0);

        TextView textView = (TextView) view.findViewById(R.id.dialog_message);
        TextView textView_Positive = (TextView) view.findViewById(R.id.dialog_pos_btn);
        TextView textView_Negative = (TextView) view.findViewById(R.id.dialog_neg_btn);

        AppUtils.setTypefaceForView(context,textView,AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(context,textView_Positive,AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(context,textView_Negative,AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI,0);

        textView_title.setText("Join Test Series");

        AppUtils.setTypefaceForView(context,cross_icon, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.ICON_FONT,0);


        textView.setText("Do you want to join this Test Series?");
        textView_Positive.setText("Yes");
        textView_Negative.setText("No");


        builder.setView(view);
        dialog = builder.create();

        textView_Positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent2 = new Intent(context, PacksActivity.class);
                intent2.putExtra("category_id", PrefsHelper.getString(context, "main_cat_id"));
                intent2.putExtra("category_name", PrefsHelper.getString(context, "main_cat_name"));
                context.startActivity(intent2);
            }
        });

        textView_Negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same quoting helper as in TestItemClickListener: the value's text is wrapped in single
     * quotes with inner quotes doubled, for use in hand-built WHERE clauses.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Deletes the first stored test, in the order the database returns the ids, among this user's
     * test_json rows with the entered-via-analysis flag at 0. It is called only when at least five
     * such rows were counted, so index 0 exists.
     */
    private void removeFirstTest() {
        String test_id[] = db.queryStrings(false, "test_json", "test_id",
                "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND " +
                        AppConstants.enteredViaAnalysisKey +" = 0", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DeleteTests", "Before delete = " + test_id.toString());
        db.deleteRows("test_json", "user_id =" + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND test_id = " + sqlLiteral(Array.get(test_id,0)), null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DFT", "Deleted First Test = " + Array.get(test_id,0));
        // Queries again only so that the log line below can report the state after the delete.
        test_id = db.queryStrings(false, "test_json", "test_id",
                "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND " +
                        AppConstants.enteredViaAnalysisKey +" = 0", null);
        AppUtils.logMessage(AppUtils.LogLevel.e, "DeleteTests", "After delete  = " + test_id.toString());
    }

    /**
     * Stores a successful LOAD_TEST reply and then either shows the options dialog or starts the
     * image archive download. Any parse or storage exception clears downloading and rebinds the
     * list.
     */
    private void handleTestResponse(String response) {
        try {
            JSONObject response_obj = new JSONObject(response);
            // onResult already handles a success of 0 before calling this method, so this check
            // only guards direct calls.
            if (response_obj.getInt("success") == 0)
            {
                downloading=false;
                notifyDataSetChanged();
                return;
            }
            // The seconds value is passed to formatSecondsAsHours as text for the display string,
            // while the raw seconds are also stored as a number in the same row.
            String total_time = AppUtils.formatSecondsAsHours(response_obj.getLong("total_time_in_sec") + "");
            String testName = response_obj.getString("test_name");
            // totalquestions arrives as a string; text that is not a number throws
            // NumberFormatException, which the generic catch below handles.
            int totalQuestion = Integer.parseInt(response_obj.getString("totalquestions"));
            // The row is keyed by testId, the id recorded when the download started, together with
            // the current user and category preferences.
            db.insertTestJson(PrefsHelper.getString(context, "user_id"), PrefsHelper.getString(context, "main_cat_id"),
                    testId, response.toString(), 1, 1, testName, totalQuestion, total_time, response_obj.getLong("total_time_in_sec"), 0, 0);
            // The server's test_taken_id is kept in ttaken_table, where the resume path of
            // TestItemClickListener later reads it.
            String ttakenId = response_obj.getString("test_taken_id");
            db.insertTtakenRecord(PrefsHelper.getString(context, "user_id"), testId, ttakenId);
            imageLink = response_obj.getString("test_images_link");

            // An empty image link means the test has no archive, so the test is ready at once and
            // the options dialog is shown.
            if (!imageLink.equalsIgnoreCase("")) {
                // The archive name is the last path segment of the link, so a link ending in
                // a/b/t12.zip gives t12.zip.
                String[] words = imageLink.split("/");
                final String imageName = words[words.length - 1];
                File checkFile = new File((storagePath + imageName));
                // An archive already on disk is only extracted, and the row is re-enabled straight
                // away without showing the options dialog.
                if (checkFile.exists()) {
                    // images archive already stored, only extract it
                    final String storageDir = storagePath;
                    Runnable r = new Runnable() {
                        public void run() {
                            ZipExtractor zip = new ZipExtractor(storagePath + imageName, storageDir);
                            zip.extract();
                        }
                    };
                    // Extraction runs on a plain thread that is never joined, so the row can be
                    // enabled before all files are written.
                    new Thread(r).start();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "if case get result");
                    if (tests.size() > 0) {
                        enableItem(position);
                    }
                } else {
                    // The archive has to be downloaded; the parent directories are created first
                    // so the downloader can write the file.
                    File file = new File(storagePath + imageName);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // The download goes ahead only when external storage reports as mounted and
                    // writable; otherwise the not-enough-memory dialog is shown and the code below
                    // clears downloading.
                    checkStorageState();
                    if (storageAvailable && storageWritable) {
                        FileDownloader downloader = new FileDownloader(context);
                        downloader.startDownload(imageLink, file);
                        downloader.setProgressListener(this);
                        downloader.setStatusListener(this);
                        // Returning keeps downloading true while the archive downloads;
                        // updateDownloadProgress clears it at 100 percent, and onStatus clears it
                        // for status types other than 0.
                        return;
                    }
                    AppUtils.showSimpleDialog(context, "", "Not enough memory to store files.");
                }
            } else {
                showTestOptionsDialog();
                AppUtils.logMessage(AppUtils.LogLevel.e, "if case", "else case get result");
                if (tests.size() > 0) {
                    enableItem(position);
                }
            }
            downloading=false;
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "" + e.toString());
            AppUtils.reportCrashWithParams(context, AppUtils.ApiRequestType.LOAD_TEST, requestParams, response, e);
            downloading=false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "" + e.toString());
            downloading=false;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a non-cancelable dialog for a test that has just been stored: Take Test opens TestInfo
     * for testId with the isMock and language saved when the download started, and Save Test only
     * closes it. Nothing happens when context is null.
     */
    private void showTestOptionsDialog() {
        if (context != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context);

            /*Custom Alert Dialog*/
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

            View titlt_view = view.findViewById(R.id.dialog_view_title);
            CustomTextviews textView_title = (CustomTextviews)titlt_view.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = (CustomTextviews)titlt_view.findViewById(R.id.cross_icon);

            textView_title.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD,0);

            TextView textView = (TextView) view.findViewById(R.id.dialog_message);
            Button textView_Positive = (Button) view.findViewById(R.id.dialog_pos_btn);
            Button textView_Negative = (Button) view.findViewById(R.id.dialog_neg_btn);

            textView_Positive.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
            textView_Positive.setTextColor(ContextCompat.getColor(context,R.color.white));

            // The title bar, and the cross icon below, are hidden, so the two buttons are the only
            // way to close the dialog.
            titlt_view.setVisibility(View.GONE);

            AppUtils.setTypefaceForView(context,textView,AppUtils.ViewType.TEXTVIEW,
                    AppUtils.FontType.CALLIBRI,0);
            AppUtils.setTypefaceForView(context,textView_Positive,
                    AppUtils.ViewType.BUTTON,
                    AppUtils.FontType.CALLIBRI,0);
            AppUtils.setTypefaceForView(context,textView_Negative,
                    AppUtils.ViewType.BUTTON,
                    AppUtils.FontType.CALLIBRI,0);


            cross_icon.setCustomFont(AppUtils.FontType.ICON_FONT,0);

            textView_title.setCustomFont(AppUtils.FontType.WEBLYSLEEK_BOLD,0);
            cross_icon.setVisibility(View.GONE);

            textView.setText("Select option for the downloaded test.");

            textView_Positive.setText("Take Test");
            textView_Negative.setText("Save Test");


            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);


            final AlertDialog resultDialog = alertDialogBuilder.create();
            // Back presses and outside touches are both disabled, so the user must choose Take
            // Test or Save Test.
            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            textView_Positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                    intent = new Intent(context, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("test_id", "" + testId);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter ", "Constant.TEST_ID3 " + testId);
                    intent.putExtra("isMock", isMock);
                    intent.putExtra("lang", language);
                    context.startActivity(intent);
                }
            });

            textView_Negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultDialog.dismiss();
                }
            });

            cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                }
            });


            // A transparent window background lets the custom layout draw its own dialog shape.
            resultDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if(!resultDialog.isShowing()){
                resultDialog.show();
            }
        }
    }

    /**
     * Runs on the UI thread to show archive download progress on the given row. At 100 percent it
     * starts extraction, shows the options dialog, clears downloading and re-enables the tracked
     * row.
     */
    private void updateDownloadProgress(final int position, final int progress) {

        if(!((Activity)context).isFinishing() && context!=null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (tests != null && tests.size() > 0) {
                        // Marks the row as in progress and hides its button; onBindViewHolder then
                        // draws the bar, so a progress of 37 shows a bar at 37 and the text "37
                        // %".
                        tests.get(position).setInProgress(true);
                        tests.get(position).setProgress(progress);
                        tests.get(position).setButtonVisible(false);
                        notifyItemChanged(position);
                        if (progress == 100 && !((Activity) context).isFinishing()) {
                            final String storageDir = storagePath;
                            // The archive name is found the same way as in handleTestResponse, so
                            // extraction opens the file that was just downloaded.
                            String words[] = imageLink.split("/");
                            final String name = words[words.length - 1];
                            Runnable r = new Runnable() {
                                public void run() {
                                    ZipExtractor zip = new ZipExtractor(storagePath + name, storageDir);
                                    zip.extract();
                                }
                            };
                            new Thread(r).start();
                            showTestOptionsDialog();
                            downloading=false;
                            if (tests.size() > 0) {
                                // Uses the tracked position field, which for progress callbacks is
                                // the same value as the position parameter.
                                enableItem(TestListAdapter.this.position);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Puts a row back into its ready state: no download icon, no progress and a visible action
     * button, followed by a full rebind.
     */
    private void enableItem(int position) {
        if(context!=null) {
            tests.get(position).setDownloadVisible(false);
            tests.get(position).setInProgress(false);
            tests.get(position).setButtonVisible(true);
            notifyDataSetChanged();
        }
    }

    public void addItem(com.TalviMex.android.examprep.model.TestItem test_item) {
        tests.add(test_item);
        notifyDataSetChanged();
    }

    /**
     * Removes the archive named by the last segment of imageLink, or storagePath + testId + ".zip"
     * when there is no link, if it exists; nothing happens otherwise.
     */
    public void deleteZipFile() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "delEntries", "Called");
        // With no slash in imageLink, lastIndexOf returns -1 and the substring starts at 0, so the
        // whole link is taken as the file name.
        File their_notes_folder = new File(AppUtils.getFilesDirectoryPath(context) +
                (TextUtils.isEmpty(imageLink) ? testId + ".zip" : imageLink.substring(imageLink.lastIndexOf('/') + 1)));
        if (their_notes_folder.exists()) {
            their_notes_folder.delete();
        }
    }

    /**
     * Sets the two storage flags from the external storage state: mounted gives both true, mounted
     * read-only gives only storageAvailable, and any other state gives both false.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageAvailable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageAvailable = true;
            storageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            storageAvailable = storageWritable = false;
        }
    }

    /**
     * Binds either a document row or a test row. The final font call applies to both.
     */
    @Override
    public void onBindViewHolder(final TestViewHolder holder, final int position) {

        final TestItem test_item = tests.get(position);

        // Document rows are those with add-on category "0"; a "0" row with an empty link gets none
        // of the bindings below and keeps whatever its recycled views showed before, apart from
        // the font at the end.
        if(test_item.getAddOnCategory().equals("0")){
            /* handle non add_on categories here.*/

            if(!test_item.getLink().equals("")) {

                // The test-only widgets are hidden, leaving the name and, depending on the checks
                // below, the action button.
                holder.actionButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.questionCountTime.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);

                holder.testName.setText(tests.get(position).getTestName());

                String link = test_item.getLink();

                AppUtils.logMessage(AppUtils.LogLevel.e, "link","link = "+link+" filename= "+link.substring(link.lastIndexOf("/")+1));
                if(!link.equals("")) {
                    fileName = link.substring(link.lastIndexOf("/")+1);
                    // Documents are stored per user under storagePath + user_id + "/" + the last
                    // segment of the link.
                    testFile = new File(storagePath + PrefsHelper.getString(context,"user_id") + "/" + fileName);
                }
                // Unsubscribed documents show a red Unlock button with a lock icon; tapping it
                // opens the join dialog.
                if(test_item.getSubscriptionStatus() == 0){
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("Unlock");
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon,0,0,0);
                    holder.actionButton.setCompoundDrawablePadding(5);
                    holder.actionButton.setBackgroundResource(R.drawable.red_btn_states);
                } else {
                    // A download status of "Download" shows View once the file exists on disk and
                    // Download before that; any other status, such as the View set by onComplete,
                    // shows View directly.
                    if(test_item.getDownload().equals("Download")) {

                        if(!test_item.getLink().equals("")) {
                            if (testFile.exists()) {
                                holder.actionButton.setText("View");
                            } else {
                                holder.actionButton.setText("Download");
                            }
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.actionButton.setVisibility(View.GONE);
                        }
                    }
                    else{
                        holder.actionButton.setText("View");
                    }
                    // The button ends up visible in every subscribed case, because this line comes
                    // after the inner branch that may have hidden it.
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }




                // The file is found again on click, because fileName and testFile are shared
                // fields that the last bound row has overwritten.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tests.get(position).getSubscriptionStatus() == 0) {
                            show();
                        } else {
                            String clickedLink = test_item.getLink();
                            AppUtils.logMessage(AppUtils.LogLevel.e, "link", "link = " + clickedLink
                                    + " filename= " + clickedLink.substring(clickedLink.lastIndexOf("/") + 1));
                            if (!clickedLink.equals("")) {
                                fileName = clickedLink.substring(clickedLink.lastIndexOf("/") + 1);
                                testFile = new File(storagePath + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                            }
                            AppUtils.logMessage(AppUtils.LogLevel.e, "file= ", "exists= " + testFile.exists()
                                    + " path= " + storagePath + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                            // A local file opens as a PDF. Otherwise, when online, the tapped
                            // position is recorded so that onComplete can mark that row once the
                            // background download finishes.
                            if (testFile.exists()) {
                                AppUtils.openPdf(context, storagePath + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                            } else if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                                TestListAdapter.this.position = position;
                                com.TalviMex.android.examprep.backgroundservices.FileDownloader downloadTask =
                                        new com.TalviMex.android.examprep.backgroundservices.FileDownloader(context);
                                downloadTask.setDownloadListener(TestListAdapter.this);
                                // The background downloader receives the link and the file name;
                                // it reports back through onComplete.
                                downloadTask.execute(new String[]{test_item.getLink(), fileName});
                            } else {
                                // Offline, the label falls back to Download and a toast asks the
                                // user to check the connection.
                                holder.actionButton.setText("Download");
                                AppUtils.showToast(context, "Check your internet connection");
                            }
                        }
                    }
                });
            }
        }
        else{
            /*handle add_on category test item functions*/

            // show the download icon when its flag is set
            if(test_item.isDownloadVisible())
                holder.downloadIcon.setVisibility(View.VISIBLE);

            else holder.downloadIcon.setVisibility(View.GONE);

            // The item's flags set by updateDownloadProgress, enableItem and onStatus drive the
            // visibility of the icon, button and bar, and later checks may still change them.
            if(test_item.isButtonVisible()) {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            else{
                holder.actionButton.setVisibility(View.GONE);
            }

            // A progress of 0 or less shows an indeterminate bar. Above that the bar is
            // determinate out of 100 with a percentage text, so 42 shows "42 %", and at 100 the
            // text is hidden and the button comes back.
            if(test_item.isInProgress()){
                holder.downloadProgressBar.setVisibility(View.VISIBLE);

                if(tests.get(position).isInProgress()) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "visibility","gone");
                    holder.actionButton.setVisibility(View.GONE);
                    if(tests.get(position).getProgress()<=0){
                        holder.downloadProgressBar.setIndeterminate(true);
                    }
                    else {
                        holder.downloadProgressBar.setIndeterminate(false);
                        holder.downloadProgressBar.setProgress(0);
                        holder.downloadProgressBar.setMax(100);
                        holder.actionButton.setVisibility(View.GONE);
                        holder.downloadProgressBar.setProgress(tests.get(position).getProgress());
                        holder.downloadProgressBar.setIndeterminate(false);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(tests.get(position).getProgress() + " %");
                        if (tests.get(position).getProgress() == 100) {
                            holder.statusText.setVisibility(View.GONE);
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Rows that are not downloading have no bar and no status text, and their button
                // is visible.
                holder.statusText.setVisibility(View.GONE);
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }

            AppUtils.setTypefaceForView(context,holder.actionButton, AppUtils.ViewType.BUTTON,
                    AppUtils.FontType.CALLIBRI,0);
            // Locked tests get the red Unlock button, and both the lock text icon and the download
            // icon are hidden.
            if(test_item.getSubscriptionStatus() == 0){
                holder.actionButton.setBackgroundResource(R.drawable.red_btn_states);
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon,0,0,0);
                holder.actionButton.setCompoundDrawablePadding(5);
                holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }
            else {
                // For subscribed, unattempted tests the label comes from local data: Resume when a
                // resume_test row exists, Analysis when the attempted marker is Y, Take Test when
                // the JSON is stored, and otherwise the download icon alone. In challenge mode the
                // label is always Challenge.
                if (test_item.getAttempted() == 0 && test_item.getSubscriptionStatus() > 0) {
                    holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (!isChallenge) {

                        if (db.countRows("resume_test", "test_id like " + sqlLiteral(tests.get(position).getTestId()) + " AND " +
                                "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0) {
                            holder.actionButton.setText("Resume");
                        } else {
                            String is_attempted = db.getTestAttempted("" + tests.get(position).getTestId(), PrefsHelper.getString(context, "user_id"));

                            if (!is_attempted.equals(null) && is_attempted.equalsIgnoreCase("Y")) {
                                holder.actionButton.setText("Analysis");
                                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                            } else if (db.countRows("test_json", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = "
                                    + sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0) {
                                //test already downloaded
                                holder.actionButton.setText("Take Test");
                                // Take Test is still hidden while the item's buttonVisible flag is
                                // false, for example during a download.
                                if(test_item.isButtonVisible())
                                    holder.actionButton.setVisibility(View.VISIBLE);
                                else
                                    holder.actionButton.setVisibility(View.GONE);

                                holder.downloadIcon.setVisibility(View.GONE);
                            } else {
                                // Tests that have not been downloaded show only the download icon,
                                // which starts the JSON request.
                                holder.actionButton.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        holder.actionButton.setText("Challenge");
                    }
                    holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else if (test_item.getAttempted() == 1) {
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText("Analysis");
                    holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
            holder.actionButton.setFocusable(false);

            holder.lockIcon.setText(context.getString(R.string.locked_icon));
            holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setCustomFont(AppUtils.FontType.ICON_FONT,0);

            holder.testName.setText(tests.get(position).getTestName());
            // The label is "Q " plus the question count, then " | ", then the total time divided
            // by 60 with "  min".
            holder.questionCountTime.setText( "Q " + tests.get(position).getQuestionCount() + " | " +
                    tests.get(position).getTotalTime()/60 + "  min" );

            // A new listener is created on each bind so it captures this bind's position and
            // holder.
            holder.actionButton.setOnClickListener(new TestItemClickListener(this, position, holder));



            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 tests are downloaded for the native platform; other types open the
                    // analysis=false web page straight away.
                    if (tests.get(position).getTestType() == 1) {

                        // Counts this user's stored tests that were not entered through analysis,
                        // to cap how many stay on the device.
                        int rowCount = db.countRows("test_json",  "user_id= " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND " +
                                AppConstants.enteredViaAnalysisKey +" = 0");
                        if(!downloading) {
                            // make room when five or more tests are stored
                            if (rowCount >= 5) {
                                    // One stored test is removed before the new download, so with
                                    // 5 stored there are 4 left and the new test makes 5 again.
                                    removeFirstTest();
                            }
                            // A test that is already stored opens TestInfo at once, after updating
                            // its stored row with the item's current isMock and language.
                            if (db.countRows("test_json", "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND user_id = " +
                                    sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0) {
                                intent = new Intent(context, TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", "" + tests.get(position).getTestId());
                                AppUtils.logMessage(AppUtils.LogLevel.e, "TestListAdapter ", "Constant.TEST_ID2 " + tests.get(position).getTestId());
                                intent.putExtra("isMock", tests.get(position).getIsMock());
                                intent.putExtra("lang", tests.get(position).getLanguage());
                                ContentValues values = new ContentValues();
                                values.put("isMock", tests.get(position).getIsMock());
                                values.put("language", tests.get(position).getLanguage());
                                db.updateRecords("test_json", values, "test_id = " + sqlLiteral(tests.get(position).getTestId()) + " AND " +
                                        "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")), null);
                                context.startActivity(intent);
                            } else {
                                ConnectivityChecker checker = ConnectivityChecker.getInstance(context);
                                if (checker.isNetworkAvailable()) {
                                    // The tracking state is recorded before the request, because
                                    // onResult, handleTestResponse and the progress callbacks read
                                    // testId, position, isMock and language from these fields.
                                    testId = tests.get(position).getTestId();
                                    downloading = true;
                                    TestListAdapter.this.position = position;
                                    // Both the button and the icon are hidden and an indeterminate
                                    // bar is shown until the first progress value arrives.
                                    holder.actionButton.setVisibility(View.GONE);
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here section 3");
                                    String api_url = AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    isMock = tests.get(position).getIsMock();
                                    language = tests.get(position).getLanguage();
                                    requestParams = new FormBody.Builder();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                    holder.downloadProgressBar.setIndeterminate(true);
                                    requestParams.add("test_id", tests.get(position).getTestId());
                                    requestParams.add("isChallenge", "false");
                                    requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
                                    requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
                                    // The reply arrives in onResult with type LOAD_TEST, which
                                    // passes successful replies to handleTestResponse.
                                    new ServiceCallTask(context, api_url + "test_json", requestParams, AppUtils.ApiRequestType.LOAD_TEST, TestListAdapter.this).execute();
                                    TestListFragment.loadStage = 3;
                                    AppUtils.dismissSnackbar(TestListFragment.testsPageLayout);
                                } else {
                                    AppUtils.showPersistentNoInternetSnackbar(TestListFragment.testsPageLayout);
                                    TestListFragment.loadStage = 0;
                                }
                            }
                        } else {
                            // Only one test download is tracked at a time, so taps during a
                            // download just show a toast.
                            AppUtils.showToast(context, "Please wait another test is downloading....");
                        }
                    } else {
                        // Web tests use the item's own link when it is non-empty, otherwise the
                        // built page with test, category, user, version, ttaken id and device id,
                        // plus analysis=false.
                        String web_link = !TextUtils.isEmpty(tests.get(position).getWebLink()) ? tests.get(position).getWebLink() :
                                AppUtils.getWwwDomain(context) +
                                        "/app/test_platform/html.php?test_id="
                                + tests.get(position).getTestId() + "&category_id=" +
                                PrefsHelper.getString(context, "main_cat_id")
                                + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" +
                                AppUtils.getVersionCode(context) +
                                "&t_taken_id=" + tests.get(position).getTtakenId() + "&device_id=" + AppUtils.getAndroidId(context)+"&analysis=false";
                        headerText = tests.get(position).getTestName();
                        Intent intent2 = new Intent(context, WebLink_new.class);
                        intent2.putExtra("link", web_link);
                        intent2.putExtra("is_header",tests.get(position).getIsHeader());
                        intent2.putExtra("header_text",tests.get(position).getTestName());
                        context.startActivity(intent2);
                    }
                    }
            });
        }

        holder.testName.setCustomFont(AppUtils.FontType.CALLIBRI,0);

    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        View itemView = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row, parent, false);
        return new TestViewHolder(itemView);
    }

    /**
     * Called when a background document download ends; on success the tracked row's status becomes
     * View, so the next bind labels it View and the click opens the file.
     */
    @Override
    public void onComplete(boolean success) {
        if (success) {
            tests.get(position).setDownload("View");
        }
        notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, because the constructor reads the adapter's context to load the
     * progress drawable.
     */
    class TestViewHolder extends RecyclerView.ViewHolder {

        ProgressBar downloadProgressBar;
        CustomTextviews testName, questionCountTime, lockIcon;
        Button actionButton;
        ImageView downloadIcon;
        TextView statusText;

        public TestViewHolder(View itemRootView) {
            super(itemRootView);
            downloadProgressBar = itemRootView.findViewById(R.id.download_progress);
            lockIcon = itemRootView.findViewById(R.id.lockd_test_icon);
            testName = itemRootView.findViewById(R.id.test_name);
            questionCountTime = itemRootView.findViewById(R.id.quecount_time);
            actionButton = itemRootView.findViewById(R.id.action_btn2);
            RelativeLayout mainLayout = itemRootView.findViewById(R.id.mRow);
            downloadIcon = itemRootView.findViewById(R.id.download);
            statusText = itemRootView.findViewById(R.id.text);
            // Each holder gets the custom progress drawable once, on creation.
            Drawable testProgressDrawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            downloadProgressBar.setProgressDrawable(testProgressDrawable);
        }
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public void onProgress(int progress) {
        // Archive download progress goes to the tracked row, not to any row passed in by the
        // downloader.
        updateDownloadProgress(position, progress);
    }


    /**
     * Status 0 deletes only the archive file. Any other status also removes this user's stored
     * test_json, ttaken_table, resume_test and resume_question rows for testId, clears downloading
     * and restores the tracked row's button.
     */
    @Override
    public void onStatus(int type) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "stopped", "Called type " + type);
        if (type == 0) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "stopped", " Called");
            deleteZipFile();
        } else {
            AppUtils.logMessage(AppUtils.LogLevel.e, "memory exception", "Called");
            deleteZipFile();
            // Each delete is guarded by a count, so tables without matching rows are left
            // untouched.
            if (db.countRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id = "
                    + sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0) {
                db.deleteRows("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefsHelper.getString(context, "user_id")), null);
                db.deleteRows("ttaken_table", "test_id = " + sqlLiteral(testId) + " AND user_id= " + sqlLiteral(PrefsHelper.getString(context, "user_id")), null);
            }
            if (db.countRows("resume_test","test_id = "+sqlLiteral(testId)+" AND user_id = " +
                    sqlLiteral(PrefsHelper.getString(context,"user_id"))) > 0) {
                db.deleteRows("resume_test","test_id = "+sqlLiteral(testId)+" AND user_id= " +
                        sqlLiteral(PrefsHelper.getString(context,"user_id")),null);
            }
            if (db.countRows("resume_question","test_id = "+sqlLiteral(testId)+" AND user_id = " +
                    sqlLiteral(PrefsHelper.getString(context,"user_id"))) > 0) {
                db.deleteRows("resume_question","test_id = "+sqlLiteral(testId)+" AND user_id= " +
                        sqlLiteral(PrefsHelper.getString(context,"user_id")),null);
            }
            downloading = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (tests != null && tests.size() > 0) {
                        tests.get(position).setInProgress(false);
                        tests.get(position).setButtonVisible(true);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Only LOAD_TEST replies are handled; every other request type is ignored.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test ", " type " + type);
        switch (type) {
            case LOAD_TEST:
                AppUtils.logMessage(AppUtils.LogLevel.e, "Load Test", " here");
                // An empty reply or the text problem, in any case, counts as a failed request and
                // shows an error toast.
                if (result.toString().isEmpty() || result.equalsIgnoreCase("problem")) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "toast", " here");
                    downloading=false;
                    AppUtils.showToast(context, "An error occurred! Please try again.");
                    notifyDataSetChanged();
                } else {
                    try {
                        JSONObject response_obj = new JSONObject(result);
                        // A success of 0 is reported with a toast and clears downloading here;
                        // handleTestResponse is reached only for other values.
                        if (response_obj.getInt("success") == 0) {
                            downloading=false;
                            AppUtils.showToast(context, "An error occurred! Please try again.");
                            notifyDataSetChanged();
                        } else {
                            handleTestResponse(result);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ", "" + e.toString());
                        downloading=false;
                        notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
