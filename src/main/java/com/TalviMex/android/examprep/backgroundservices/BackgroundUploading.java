/*
 * Runs as a JobIntentService job under JOB_ID, with enqueueUpload as its entry point. onHandleWork
 * walks the user's pending test_info rows in id order on the job's worker thread, skips tests with
 * no answer rows, and blocks on each upload before moving on. The success callback marks the
 * test's rows in both tables 'Y' so a later run does not send them again, while a failed reply
 * leaves them 'N' for the next run.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.JobIntentService;

import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

/**
 * Uploads the answers of every taken test whose result the server has not received yet: test_info
 * rows of the user with DTflag 'N' that have test_details rows. Each test's result XML goes out
 * through ServiceCallTask; on success both tables are flagged 'Y' and "TEST_UPLOADED" is broadcast.
 */
public class BackgroundUploading extends JobIntentService {

    /**
     * JobIntentService requires every enqueue for this service to use the same job id.
     */
    static final int JOB_ID = 1001;

    public static void enqueueUpload(Context context, Intent intent) {
        enqueueWork(context, BackgroundUploading.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Context context = getApplicationContext();
        final String userId = PrefsHelper.getString(context, "user_id");
        final DatabaseHelper database = AppUtils.getDatabase(context);
        // Ordering by id sends the oldest pending tests first.
        Cursor tests = database.queryCursor("test_info", new String[]{"test_id", "test_type", "ttakenId"},
                "user_id = ? AND DTflag = 'N'", new String[]{userId}, "id");
        try {
            while (tests.moveToNext()) {
                final String testId = tests.getString(0);
                Cursor answers = database.queryCursor("test_details", new String[]{"id"},
                        "test_id = ? AND user_id = ?", new String[]{testId, userId}, null);
                // Only the count of answer rows is needed, so the cursor is closed right after
                // reading it.
                int answerCount = answers.getCount();
                answers.close();
                // buildResultXml needs at least one answer row
                if (answerCount == 0) {
                    continue;
                }
                // A null ttakenId is sent as an empty string instead of failing the request.
                String ttakenId = tests.isNull(2) ? "" : tests.getString(2);
                FormBody.Builder params = new FormBody.Builder();
                params.add("test_id", testId);
                params.add("ttaken_id", ttakenId);
                params.add("test_type", "" + tests.getInt(1));
                // The result XML is built from the stored answers; the same test_type value goes
                // both here and into its own field.
                params.add("result_xml", AppUtils.buildResultXml(context, testId, tests.getInt(1), "", ttakenId));
                ServiceCallTask task = new ServiceCallTask(context, AppUtils.getServicesDomain(context)
                        + "/app/exam_prep_app_upgraded/exam_prep.php/upload_test_result", params,
                        AppUtils.ApiRequestType.UPLOAD_TEST_RESULT_XML, new ResultCallback() {
                    @Override
                    public void onResult(String result, AppUtils.ApiRequestType requestType) {
                        if (!AppUtils.isSuccessResponse(result)) {
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put("DTflag", "Y");
                        String[] args = {testId, userId};
                        database.updateRows("test_info", values, "test_id = ? AND user_id = ?", args);
                        database.updateRows("test_details", values, "test_id = ? AND user_id = ?", args);
                        AppUtils.sendBroadcastAction(context, "TEST_UPLOADED");
                    }
                });
                // One upload at a time; the work stays alive until each request has returned
                task.execute().get();
            }
        } catch (Exception e) {
            // Any exception, including one thrown by get(), ends the whole loop; the tests still
            // left stay 'N' for the next job.
            e.printStackTrace();
        } finally {
            // The outer cursor is closed whether the loop finishes or throws.
            tests.close();
        }
    }
}
