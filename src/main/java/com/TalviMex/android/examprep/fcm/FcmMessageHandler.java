/*
 * Receives Firebase Cloud Messaging data messages and turns those meant for the signed-in user
 * into system notifications that open NotificationsNew. onMessageReceived first checks a stored
 * filter preference. It copies the payload into instance fields, downloads an optional image
 * through downloadBitmap, then picks a big-picture or big-text style and a builder class by API
 * level. On Android N and later each notification joins a group, and showDefaultNotification posts
 * a fixed-id summary for that group. onNewToken stores each refreshed registration token in
 * preferences.
 */
package com.TalviMex.android.examprep.fcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.NotificationsNew;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The fields describe the message being handled and persist on the service instance between
 * messages; imageUrl is reset on every call, while notificationId and image keep their previous
 * value when a message lacks notification_id or image.
 */
public class FcmMessageHandler extends FirebaseMessagingService {
    int type;
    String imageUrl = "";
    String message;
    String title;
    String targetUserId;
    String loggedUserId;
    String extraData;
    Intent intent = null;
    int smallIcon;
    Bitmap image;
    String notificationId = "0";

    public static void prepare() {
    }

    /**
     * On API 26 and later registers the channel whose id is passed to every builder in this class;
     * below O the id is ignored. Registering an already existing channel again changes nothing, so
     * calling this once per message is harmless.
     */
    private static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("TCY_GATE_CHANNEL_0", "TCY GATE Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    // Returns true when one of the foreground processes belongs to this app
    public static boolean isAppInForeground(Context context) {
        // Starts false, so any exception below (for example a null process list) makes the method
        // return false.
        boolean appIsInForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                // Lollipop and later scan every process with foreground importance and check each
                // package it hosts; one match is enough.
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : appProcess.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                appIsInForeground = true;
                            }
                        }
                    }
                }
            } else {
                // Older versions only look at the top activity of the most recent task.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    appIsInForeground = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appIsInForeground;
    }

    /**
     * Posts an empty group summary under the same group key the Android N+ notifications use, so
     * the system bundles them beneath it. The fixed id 100 makes each call replace the earlier
     * summary instead of stacking, and it never clashes with the random ids 0 to 99 used for
     * message notifications.
     */
    public static void showDefaultNotification(Context context, NotificationManager notificationManager) {
        int id = 100;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TCY_GATE_CHANNEL_0");
        builder.setContentText("");
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setGroup("group_tcy_key");
        builder.setGroupSummary(true);

        notificationManager.notify(id, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();
        AppUtils.logMessage(AppUtils.LogLevel.e, "Map Data= ", data + "");

        // A filter_type of "2" drops every message before anything is parsed. A missing key is
        // stored as "0" on the first message, and an empty value is also treated as "0".
        String onSilentNotification;
        if (PrefsHelper.contains2(FcmMessageHandler.this, "filter_type")) {
            onSilentNotification = PrefsHelper.getString(FcmMessageHandler.this, "filter_type");
        } else {
            PrefsHelper.putString(FcmMessageHandler.this, "filter_type", "0");
            onSilentNotification = "";
        }
        onSilentNotification = !onSilentNotification.equalsIgnoreCase("") ? onSilentNotification : "0";
        if (onSilentNotification.equals("2")) {
            return;
        }

        // The id is only kept and logged; the notification itself is posted under a random id.
        if (data.containsKey("notification_id")) {
            notificationId = (String) data.get("notification_id");
            AppUtils.logMessage(AppUtils.LogLevel.e, "FCM", "notification_id=" + notificationId);
        }
        imageUrl = "";
        // type_text is parsed before image is read. If it is missing or not an integer, parseInt
        // throws, the image line is skipped and imageUrl stays "", so the message is shown with
        // the text-only style. For example, type_text "abc" gives a big-text notification even
        // when an image was sent.
        try {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Try", " " + data.get("message") + " " + data.get("title") + " " + data.get("user_id") + " " + data.get("type_text"));
            message = (String) data.get("message");
            title = (String) data.get("title");
            targetUserId = (String) data.get("user_id");
            type = Integer.parseInt((String) data.get("type_text"));
            if (data.containsKey("image"))
                imageUrl = (String) data.get("image");

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "exception", "" + e.toString());
        }

        // An empty stored user id means no one is signed in, and the whole posting block below is
        // skipped.
        loggedUserId = PrefsHelper.getString(this, "user_id");
        long currentTime = System.currentTimeMillis();
        int currentAPIVersion = Build.VERSION.SDK_INT;

        smallIcon = R.mipmap.ic_launcher;
        // The image is fetched synchronously before any builder runs, so a slow server delays the
        // notification.
        if (!imageUrl.equalsIgnoreCase("")) {
            image = downloadBitmap(imageUrl);
        }
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder oldBuilder = new NotificationCompat.Builder(this, "TCY_GATE_CHANNEL_0");
        // The channel must exist before notify is called on API 26 and later.
        createChannel(notificationManager);
        oldBuilder.setColor(ContextCompat.getColor(this, R.color.header_bg));
        try {
            // The object is never filled, so extra_data is always "{}".
            JSONObject jsonObject = new JSONObject();

            AppUtils.logMessage(AppUtils.LogLevel.e, "userId", " " + loggedUserId);
            if (!loggedUserId.equals("")) {
                // user_id is compared ignoring case; a mismatch, or a message without user_id
                // (null), returns without posting anything.
                if (!loggedUserId.equalsIgnoreCase(targetUserId))
                    return;
                intent = new Intent(this, NotificationsNew.class);
                // The flag and broadcast are set before posting, so screens already open can react
                // to the new notification.
                AppConstants.isBannerEnabled = true;
                AppUtils.sendBroadcastAction(this, "NEW_NOTIFICATION_RECEIVED_LISTENER");
                extraData = jsonObject.toString();
                intent.putExtra("came_from_notifications", 1);
                // Whether the app was in the background is measured when the message arrives, not
                // when the notification is tapped.
                intent.putExtra("app_in_bg", !isAppInForeground(this));
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("type", type);
                intent.putExtra("extra_data", extraData);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Each notification uses its own request code with FLAG_ONE_SHOT, so the intent can be
                // sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) currentTime, intent,
                        PendingIntent.FLAG_ONE_SHOT);
                // Ids come from 0 to 99, so two messages can draw the same id, and the later one
                // then replaces the earlier one.
                Random rand = new Random();

                // An image URL selects the big-picture style and no URL selects big text. Because
                // one of these two always holds from Jelly Bean on, the final else runs only below
                // Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageUrl.toString().trim().length() != 0) {

                    Notification notification = null;
                    // Android N and later use the compat builder with the group key; the
                    // Html.fromHtml overload with a mode flag exists only from N.
                    if (currentAPIVersion >= Build.VERSION_CODES.N) {
                        oldBuilder.setContentTitle(title);
                        oldBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        oldBuilder.setGroup("group_tcy_key");
                        oldBuilder.setContentIntent(pendingIntent);
                        oldBuilder.setSmallIcon(smallIcon);
                        oldBuilder.setWhen(currentTime);
                        oldBuilder.setVibrate(new long[]{1000, 1000, 1000});
                        oldBuilder.setLights(Color.RED, 300, 100);
                        // 1 is the value of NotificationCompat.PRIORITY_HIGH.
                        oldBuilder.setPriority(1);
                        oldBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(image);
                        bigPictureStyle.setSummaryText(message);

                        oldBuilder.setStyle(bigPictureStyle);

                        notification = oldBuilder.build();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        Notification.Builder newBuilder;
                        if (currentAPIVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            newBuilder = new Notification.Builder(this);
                            newBuilder.setContentTitle(title);
                            newBuilder.setContentText(Html.fromHtml(message)).setContentIntent(pendingIntent);
                            newBuilder.setSmallIcon(smallIcon).setWhen(currentTime);
                            newBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            newBuilder.setLights(Color.RED, 300, 100);
                            newBuilder.setPriority(Notification.PRIORITY_HIGH);
                            newBuilder.setColor(getResources().getColor(R.color.notification_color));
                            newBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(image).setSummaryText(message));
                        } else {
                            newBuilder = new Notification.Builder(this);
                            newBuilder.setContentTitle(title);
                            newBuilder.setContentText(Html.fromHtml(message)).setContentIntent(pendingIntent);
                            newBuilder.setContentIntent(pendingIntent);
                            newBuilder.setSmallIcon(smallIcon).setWhen(currentTime);
                            newBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            newBuilder.setLights(Color.RED, 300, 100);
                            newBuilder.setPriority(Notification.PRIORITY_HIGH);
                            newBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(image).setSummaryText(message));
                        }
                        notification = newBuilder.build();
                    }

                    // Flags are added after build: auto-cancel removes the notification when
                    // tapped, and the default sound and vibration are turned on.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;

                    notificationManager.notify(rand.nextInt(100), notification);
                    // The summary is posted only on N and later, because only those builders set
                    // the group key.
                    if (currentAPIVersion >= Build.VERSION_CODES.N) {
                        this.showDefaultNotification(this, notificationManager);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageUrl.toString().trim().length() == 0) {
                    Notification notification = null;
                    // Same setup as the picture case, but BigTextStyle lets a long message expand
                    // in full.
                    if (currentAPIVersion >= Build.VERSION_CODES.N) {
                        oldBuilder.setContentTitle(title);
                        oldBuilder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        oldBuilder.setGroup("group_tcy_key");
                        oldBuilder.setContentIntent(pendingIntent);
                        oldBuilder.setSmallIcon(smallIcon);
                        oldBuilder.setWhen(currentTime);
                        oldBuilder.setLights(Color.RED, 300, 100);
                        oldBuilder.setPriority(1);
                        oldBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

                        oldBuilder.setVibrate(new long[]{1000, 1000, 1000});
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(message);
                        oldBuilder.setStyle(bigTextStyle);

                        notification = oldBuilder.build();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Notification.Builder newBuilder;
                        if (currentAPIVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            newBuilder = new Notification.Builder(this);
                            newBuilder.setContentTitle(title);
                            newBuilder.setContentText(Html.fromHtml(message)).setContentIntent(pendingIntent);
                            newBuilder.setContentIntent(pendingIntent);
                            newBuilder.setSmallIcon(smallIcon).setWhen(currentTime);
                            newBuilder.setLights(Color.RED, 300, 100);
                            newBuilder.setPriority(Notification.PRIORITY_HIGH);
                            newBuilder.setColor(ContextCompat.getColor(this, R.color.notification_color));
                            newBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            newBuilder.setStyle(new Notification.BigTextStyle().bigText(message));
                        } else {
                            newBuilder = new Notification.Builder(this);
                            newBuilder.setContentTitle(title);
                            newBuilder.setContentText(Html.fromHtml(message)).setContentIntent(pendingIntent);
                            newBuilder.setContentIntent(pendingIntent);
                            newBuilder.setSmallIcon(smallIcon).setWhen(currentTime);
                            newBuilder.setLights(Color.RED, 300, 100);
                            newBuilder.setPriority(Notification.PRIORITY_HIGH);
                            newBuilder.setVibrate(new long[]{1000, 1000, 1000});
                            newBuilder.setStyle(new Notification.BigTextStyle().bigText(message));
                        }
                        notification = newBuilder.build();
                    }
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notificationManager.notify(rand.nextInt(100), notification);
                    if (currentAPIVersion >= Build.VERSION_CODES.N) {
                        this.showDefaultNotification(this, notificationManager);
                    }
                } else {
                    // Below Jelly Bean a plain compat notification without any expanded style is
                    // posted.
                    oldBuilder.setContentTitle(title);
                    oldBuilder.setContentText(Html.fromHtml(message));
                    oldBuilder.setContentIntent(pendingIntent);
                    oldBuilder.setSmallIcon(smallIcon);
                    oldBuilder.setWhen(currentTime);
                    oldBuilder.setVibrate(new long[]{1000, 1000, 1000});

                    Notification notification = oldBuilder.build();

                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;

                    notificationManager.notify(rand.nextInt(100), notification);
                }
            }
        } catch (Exception ex) {
            // Any exception while building or posting is logged and swallowed, so the message
            // produces no notification.
            AppUtils.logMessage(AppUtils.LogLevel.e, "error", "error= " + ex.toString());
        }

    }

    /**
     * Each new token overwrites the previous value stored under "gcmToken".
     */
    @Override
    public void onNewToken(String NEW_TOKEN) {
        super.onNewToken(NEW_TOKEN);
        Log.e("NEW_TOKEN", NEW_TOKEN);
        PrefsHelper.putString(this, "gcmToken", NEW_TOKEN);
    }

    /**
     * Opens a connection to the URL and decodes the response body into a bitmap. It returns null
     * on any IOException, including a malformed URL, and BitmapFactory also returns null when the
     * body is not an image. The stream is closed before the connection is disconnected, and the
     * disconnect runs on success and failure alike.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)
                    new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


}
