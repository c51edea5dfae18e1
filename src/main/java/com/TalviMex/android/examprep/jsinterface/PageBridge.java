package com.TalviMex.android.examprep.jsinterface;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.util.AppUtils;

/**
 * What the question pages' bridges share: the page's log, toasts, the folder of the test's files,
 * image sizes and durations. WebView calls these methods on a background thread, so view changes
 * are posted to the host fragment's UI thread.
 */
public class PageBridge {
    protected Context context;
    private final Fragment host;

    public PageBridge(Context context, Fragment host) {
        this.context = context;
        this.host = host;
    }

    protected void onUi(Runnable action) {
        if (host.getActivity() != null) {
            host.getActivity().runOnUiThread(action);
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Log.e("JS log", message);
    }

    @JavascriptInterface
    public void showToast(final String message) {
        onUi(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(context, message);
            }
        });
    }

    @JavascriptInterface
    public String getexternalPath() {
        return AppUtils.getFilesDirectoryPath(context);
    }

    @JavascriptInterface
    public int getImageWH(String imageUrl) {
        try {
            return AppUtils.getDropboxImageWidth(imageUrl);
        } catch (Exception e) {
            return 0;
        }
    }

    @JavascriptInterface
    public String timeCalculate(long millis) {
        return AppUtils.formatMillisDuration(millis);
    }
}
