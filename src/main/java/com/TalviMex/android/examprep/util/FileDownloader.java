/*
 * Downloads a URL into a file on a background thread, resuming with HTTP Range and reporting
 * progress and failures to listeners. startDownload starts a thread that waits for the network and
 * builds the request with the app token. It then checks free space against the body size and
 * streams the body into the file in 8 KiB chunks, sending a percentage to progressListener after
 * each chunk. Any failure clears TCY.responseToken and reports a status. When the network is down,
 * the failure calls retryDownload, which reuses the url, destination, etag, downloadedBytes and
 * totalSize kept on this instance.
 */
package com.TalviMex.android.examprep.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.network.ConnectivityChecker;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

public class FileDownloader {
    /**
     * Receives 1 when storage is short and 0 on any other failure. It gets no call on success.
     */
    DownloadStatusListener statusListener;

    public void setStatusListener(DownloadStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Receives percentages from 0 to 100 while bytes are copied, and 0 after a failure that was
     * reported to statusListener.
     */
    ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private BufferedSink sink;
    /**
     * The sink's own buffer: each read lands here directly, and sink.emit then pushes it to the
     * file.
     */
    private Buffer bufferedSink;
    private Call call;

    private Request.Builder requestBuilder;
    /**
     * Bytes already on disk when a request starts. It is set only when the file exists and etag is
     * known, and it persists across retries on this instance.
     */
    private long downloadedBytes = 0;
    private boolean cancelled = false;
    /**
     * Once set, the catch block will not retry, because more network attempts cannot free space.
     */
    private boolean notEnoughMemory = false;
    /**
     * Last-Modified value from the first full response, sent as If-Range on resume. If the file
     * changed on the server, the server answers 200 with the whole file instead of 206.
     */
    private String etag = "";
    String url;

    File destination;
    Context context;

    public FileDownloader(Context context) {
        this.context = context;
        AppUtils.logMessage(AppUtils.LogLevel.e, "Const", "Yo This one");
    }

    /**
     * Computes block size times available block count, which is the free space on the external
     * volume in MiB (1048576 bytes). For example, 4096-byte blocks × 1,000,000 blocks gives 3906.
     */
    private long getAvailableMegabytes() {
        long Megs;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The getters return long, so block size times count cannot overflow.
            Megs = ((((long) stat.getBlockSizeLong() * (long) stat.getAvailableBlocksLong()) / 1048576L));
        } else {
            // getBlockSize and getAvailableBlocks return int, and the casts happen before the
            // multiply. For example, 4096 × 1,000,000 would exceed the int range without them.
            Megs = ((((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / 1048576L));
        }
        System.out.println("Megs :" + Megs);
        return Megs;
    }

    /**
     * Full file length taken from the first response. A resumed attempt keeps it, so progress is
     * always measured against the whole file.
     */
    long totalSize;
    BufferedSource source;

    public void startDownload(final String baseUrl, final File destination) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Const", "Starting of download function");
        new Thread(new Runnable() {
            @Override
            public void run() {


                Response response = null;
                try {
                    // Busy-wait until the network becomes available
                    while (!ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                    }


                    // url is kept for retryDownload, so a retry requests the same baseUrl as the
                    // first attempt.
                    url = baseUrl;
                    FileDownloader.this.destination = destination;

                    // Derives the token for this request from the token that the previous response
                    // returned.
                    TCY.requestToken = AppUtils.getToken(context, TCY.responseToken);
                    requestBuilder = new Request.Builder();
                    requestBuilder.url(baseUrl);


                    AppUtils.logMessage(AppUtils.LogLevel.e, "url", baseUrl);

                    // Resume from a partially downloaded file when its validator is known
                    if (destination.exists() && etag != null && !etag.isEmpty()) {
                        downloadedBytes = destination.length();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "File", "file located");
                    }

                    if (downloadedBytes > 0) {
                        // Only resumed requests carry the token header here, together with a Range
                        // that starts at the next byte. For example, 5000 bytes on disk gives
                        // "bytes=5000-".
                        requestBuilder.addHeader("token", TCY.requestToken);
                        requestBuilder.addHeader("Range", "bytes=" + downloadedBytes + "-");
                        requestBuilder.addHeader("If-Range", etag);
                    }

                    Request request = requestBuilder.build();

                    call = new OkHttpClient().newCall(request);

                    response = call.execute();
                    // Stores the returned token for the next request. This is null when the header
                    // is absent.
                    TCY.responseToken = response.header("token");

                    ResponseBody body = response.body();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }


                    AppUtils.logMessage(AppUtils.LogLevel.e, "spaces", "avail= " + getAvailableMegabytes() + " file size= " + (body.contentLength()));
                    // Free MiB must exceed twice the body size in MiB. A 300 MiB body gives 2 ×
                    // 314572800 / 1048576 = 600, so at least 601 MiB must be free. On resume,
                    // contentLength covers only the remaining part. An unknown length of -1 gives
                    // 0, which passes whenever any space is free.
                    if (getAvailableMegabytes() <= (2 * body.contentLength()) / 1048576) {
                        notEnoughMemory = true;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "i am ", "here ditto");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showDialog(context, "", "Not enough memory to store files.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppUtils.activeAlertDialog.dismiss();
                                        ((Activity) context).finish();
                                    }
                                }, 1, 0);


                            }
                        });


                        if (statusListener != null) {
                            TCY.responseToken = "";
                            AppUtils.logMessage(AppUtils.LogLevel.e, "stopped ", " 1");
                            statusListener.onStatus(1);
                        }
                        // Throwing this exception type makes the catch skip the status-0 report,
                        // because status 1 was already sent.
                        throw new InterruptedIOException();
                    }

                    Headers headers = response.headers();
                    for (int i = 0, count = headers.size(); i < count; i++) {
                        System.out.println(headers.name(i) + ": " + headers.value(i));
                    }


                    // Only a fresh download records the validator and total size; a resume keeps
                    // the earlier values.
                    if (downloadedBytes <= 0) {
                        etag = response.headers().get("Last-Modified");
                        totalSize = body.contentLength();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "new flie", "" + totalSize);
                    }
                    source = body.source();

                    // 206 means the server honoured the range, so bytes are appended. Any other
                    // success, such as 200 with the full file, overwrites the file from the start.
                    sink = Okio.buffer(response.code() == 206 ? Okio.appendingSink(FileDownloader.this.destination) : Okio.sink(FileDownloader.this.destination));
                    bufferedSink = sink.buffer();


                    long bytesRead = 0;
                    // Counting starts from the bytes already on disk, so the percentage covers the
                    // whole file. For example, with totalSize 10000, 5000 bytes on disk and a
                    // 1000-byte read, progress is 6000 × 100 / 10000 = 60.
                    long totalRead = downloadedBytes > 0 ? downloadedBytes : 0;
                    // Each read moves up to 8192 bytes into the sink buffer; -1 marks the end of
                    // the body.
                    while ((bytesRead = source.read(bufferedSink, 1024 * 8)) != -1) {
                        if (cancelled) {
                            call.cancel();
                            break;
                        }

                        // Writes each chunk to the file right away, so the file length tracks
                        // progress. A later resume takes its offset from destination.length().
                        sink.emit();


                        totalRead += bytesRead;

                        int progress = (int) ((totalRead * 100) / totalSize);


                        if (progressListener != null) {
                            progressListener.onProgress(progress);
                        }


                    }


                    sink.flush();
                    sink.close();
                    source.close();


                } catch (Exception e) {
                    // Every failure drops the stored token.
                    TCY.responseToken = "";
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Error", Log.getStackTraceString(e));
                    closeQuietly(sink);
                    closeQuietly(response);
                    if (!(e instanceof InterruptedIOException)) {

                        if (statusListener != null) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "stopped ", " 0");

                            statusListener.onStatus(0);
                            if (progressListener != null)
                                progressListener.onProgress(0);
                        }
                    }

                    // A failure while the network is gone starts a new download thread with the
                    // same url and destination, which waits for the network to come back. One
                    // with the network up (an unreachable host, an error status, a malformed
                    // response) would fail the same way again, so it ends here, as lack of space
                    // does.
                    if (!notEnoughMemory && !ConnectivityChecker.getInstance(context).isNetworkAvailable())
                        retryDownload();
                }
            }

        }).start();
    }


    /**
     * Reruns startDownload with the stored url, the one the first attempt requested.
     */
    public void retryDownload() {

        startDownload(url, destination);
    }

    /**
     * Ignores null and swallows close errors, so cleanup inside the catch cannot throw a second
     * exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Called on the download thread, not the UI thread.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Called on the download thread; the codes are 0 for a failure and 1 for too little space.
     */
    public interface DownloadStatusListener {
        void onStatus(int status_code);
    }


}
