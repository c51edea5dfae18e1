/*
 * Plays a video from a path given in the launching intent, using standard media controls. A
 * progress layer covers the view until the player reports that it is prepared, and at that point
 * playback starts on its own. Any playback error shows a toast and closes the activity. Tapping
 * the cross image stops any running playback and finishes the activity.
 */
package com.TalviMex.android.examprep.customviews;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;

public class VideoPlayer extends AppCompatActivity {
    VideoView videoView;
    MediaController mediaController;
    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;
    private LinearLayout progressLayer;
    private ImageView crossImage;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);

        videoView =  findViewById(R.id.VideoView);

        mediaController = new MediaController(this);
            // The path is read from the video_link string extra, so the launching intent must
            // carry extras.
            videoView.setVideoPath(getIntent().getExtras().getString("video_link"));

        relativeLayout=findViewById(R.id.relative);
        progressBar=findViewById(R.id.progress);
        progressLayer=findViewById(R.id.progress_layer);
        crossImage=findViewById(R.id.cross_image);


        mediaController.setAnchorView(videoView);
        // Setting the media controller to the video view
        videoView.setMediaController(mediaController);
        // Setting the anchor view for the media controller
        mediaController.setAnchorView(videoView);
        // Getting focus for the video view
        videoView.requestFocus();
        // Setting on prepared listener
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                progressLayer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call a
        // completion listener; the activity closes right after the toast.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppUtils.showToast(VideoPlayer.this, "Video format not supported");
                VideoPlayer.this.finish();
                return true;
            }
        });

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView.isPlaying()){
                    videoView.stopPlayback();
                }
                VideoPlayer.this.finish();
            }
        });
    }
}
