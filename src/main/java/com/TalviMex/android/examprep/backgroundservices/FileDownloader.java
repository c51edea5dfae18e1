package com.TalviMex.android.examprep.backgroundservices;

import android.content.Context;

/**
 * The name some callers use for FileDownloadTask, with its listener under this class's name.
 */
public class FileDownloader extends FileDownloadTask {

    public interface DownloadListener extends FileDownloadTask.DownloadListener {
    }

    public FileDownloader(Context context) {
        super(context);
    }

    public void setDownloadListener(DownloadListener listener) {
        setListener(listener);
    }
}
