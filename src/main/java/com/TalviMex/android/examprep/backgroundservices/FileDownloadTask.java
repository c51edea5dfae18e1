package com.TalviMex.android.examprep.backgroundservices;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads one file (a PDF of notes) to the user's folder under the app's files path, then opens
 * it and tells the listener. Executed with the file's link and the name to save it under.
 */
public class FileDownloadTask extends AsyncTask<String, Void, Boolean> {

    public interface DownloadListener {
        void onComplete(boolean success);
    }

    Context context;
    DownloadListener listener;
    String filePath;

    public FileDownloadTask(Context context) {
        this.context = context;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        AppUtils.showLoadingSimple(context, "Downloading...", false);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The same path the callers check before downloading, so a second tap opens the saved copy
        filePath = AppUtils.getFilesDirectoryPath(context) + PrefsHelper.getString(context, "user_id") + "/" + params[1];
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(response.body().source());
            } finally {
                response.close();
                sink.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would be taken for a finished download next time
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        AppUtils.dismissLoadingDialog();
        if (success) {
            if (listener != null) {
                listener.onComplete(true);
            }
            AppUtils.openPdf(context, filePath);
        } else {
            if (listener != null) {
                listener.onComplete(false);
            }
            AppUtils.showToast(context, "Download failed. Please try again.");
        }
    }
}
