package com.TalviMex.android.examprep.backgroundservices;

/**
 * Holds the name some callers use for FileDownloadTask's completion listener.
 */
public class DownloadService {

    public interface DownloadListener extends FileDownloadTask.DownloadListener {
    }
}
