package com.TalviMex.android.examprep.backgroundservices;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;

/**
 * Opened from the profile image upload notification (extra "notificId", the notification's id).
 * It tells whether the upload is still running and lets the user stop it, which stops
 * ProfileImageUploadService and removes its notification.
 */
public class UploadStatusActivity extends AppCompatActivity implements View.OnClickListener {

    int notificId;
    NotificationManager notificationManager;
    TextView statusText;
    Button stopButton, closeButton;

    /**
     * The upload runs while its notification is posted: ProfileImageUploadService cancels it once
     * the server has answered. Before API 23 the posted notifications cannot be read, so the upload
     * is taken as running.
     */
    private boolean isUploading() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            if (posted.getId() == notificId)
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_status);

        // 1 is the id ProfileImageUploadService posts its notification under.
        notificId = getIntent().getIntExtra("notificId", 1);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        statusText = (TextView) findViewById(R.id.status_text);
        stopButton = (Button) findViewById(R.id.stop_upload);
        closeButton = (Button) findViewById(R.id.close_btn);
        stopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (isUploading()) {
            statusText.setText("Uploading Image");
            stopButton.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("No image is being uploaded.");
            stopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == stopButton.getId()) {
            // Stopping the service drops the uploads still queued; the notification is removed
            // here because the service only cancels it when the server answers.
            stopService(new Intent(this, ProfileImageUploadService.class));
            notificationManager.cancel(notificId);
            AppUtils.logMessage(AppUtils.LogLevel.e, "UploadStatus", "upload stopped, notificId=" + notificId);
            AppUtils.showToast(this, "Image upload stopped.");
            finish();
        } else if (v.getId() == closeButton.getId()) {
            finish();
        }
    }
}
