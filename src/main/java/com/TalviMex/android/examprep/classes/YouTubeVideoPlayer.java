package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;

/**
 * Plays a YouTube link, passed in the "video_link" extra, in a web view: such a link is a page,
 * not a media file that VideoPlayer's VideoView could open. A loading bar shows until the page is
 * loaded, and the cross closes the player.
 */
public class YouTubeVideoPlayer extends AppCompatActivity {
    WebView webView;
    private ProgressBar progressBar;
    private ImageView crossImage;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_player);

        crossImage = (ImageView) findViewById(R.id.cross_image);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webview);

        String link = getIntent().getStringExtra("video_link");
        AppUtils.logMessage(AppUtils.LogLevel.e, "YouTubeVideoPlayer", "link=" + link);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the video page itself closes the player, as VideoPlayer does
                // for a file it cannot play.
                if (request.isForMainFrame()) {
                    AppUtils.showToast(YouTubeVideoPlayer.this, "Video could not be loaded");
                    YouTubeVideoPlayer.this.finish();
                }
            }
        });
        webView.loadUrl(link);

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouTubeVideoPlayer.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the web view stops the video's sound while the player is not shown.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
