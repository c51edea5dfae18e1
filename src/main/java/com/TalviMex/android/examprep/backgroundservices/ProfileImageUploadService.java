/*
 * Uploads the image whose path is stored under "selected_path" as a multipart POST on the
 * service's worker thread, with an ongoing notification (id 1) shown from onCreate until the work
 * finishes. onCreate must set context and notificationManager before anything else runs.
 * onHandleIntent loads the user id and image path into fields that uploadImage reads. uploadImage
 * sends the file, reads the reply and passes it to handleResponse, which stores the returned image
 * path in preferences and broadcasts it. Request and response tokens pass through static fields on
 * TCY.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageUploadService extends IntentService {

	protected String serverUrl = "";
	public HttpURLConnection connection = null;
	/**
	 * This is static, so it persists across service instances. When a request fails before this is
	 * reassigned, uploadImage returns the value left by an earlier upload.
	 */
	public static String lastResponse = "";
	Scanner scanner = null;
	String imagePath, userId, requestUrl;
	private NotificationManager notificationManager;
	Notification notification;
	RemoteViews progressViews;
	Context context;

	public ProfileImageUploadService() {
		super("Uploading Image");
	}

	/**
	 * Returns the image path parsed from the reply, "" when the file is missing or the reply
	 * cannot be parsed, or the previous lastResponse when the request throws.
	 */
	private String uploadImage() {

		FileInputStream fileInputStream = null;
		DataOutputStream outputStream = null;

		final String twoHyphens = "--";
		// The boundary goes in the Content-Type header and delimits the single part: "--*****"
		// opens it and "--*****--" closes the body.
		final String boundary = "*****";

		int bufferSize;
		// Each chunk is capped at 1,048,576 bytes.
		final int maxBufferSize = 1 * 1024 * 1024;

		String fileName = imagePath;

		File sourceFile = new File(fileName);
		sourceFile.length();
		// A missing path or a directory returns here, before any connection is opened.
		// Notification 1 is then cancelled by onHandleIntent after this method returns.
		if (!sourceFile.isFile()) {
			return "";
		}
		try {

			serverUrl = com.TalviMex.android.examprep.util.AppUtils.getWwwDomain(this) + "/app/exam_prep_app/exam_prep.php?action=" + "browse_image";
			fileInputStream = new FileInputStream(sourceFile);

			// user_id comes from the field set in onHandleIntent, while user_idd and beta_idd each
			// read the "user_id" preference again.
			URL url = new URL(serverUrl + "&user_id=" + userId + "&platform=android" + "&dev=1" + "&app=TCY_MBA" + "&version=" + AppUtils.getVersionCode(context) + "&device_id=" + AppUtils.getAndroidId(context) + "&app_flag=0" + "&app_flag_final=3" + "&domain_type=0" + "&user_idd=" + PrefsHelper.getString(context, "user_id") + "&beta_idd=" + PrefsHelper.getString(context, "user_id"));

			AppUtils.logMessage(AppUtils.LogLevel.e, "value ", "url" + serverUrl + "&user_id=" + userId + "&platform=android" + "&dev=1" + "&version=" + AppUtils.getVersionCode(context) + "&device_id=" + AppUtils.getAndroidId(context) + "&app_flag=0" + "&app_flag_final=3" + "&domain_type=0" + "&user_idd=" + PrefsHelper.getString(context, "user_id") + "&beta_idd=" + PrefsHelper.getString(context, "user_id"));
			requestUrl = url.toString();

			// Open a HTTP connection to the URL
			TCY.requestToken = AppUtils.getToken(context, TCY.requestToken);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);


			connection.setRequestMethod("POST");
			// Sends the token resolved just before the connection was opened. The reply header
			// with the same name is stored in TCY.responseToken once the response code has been
			// read.
			connection.setRequestProperty("token", TCY.requestToken);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			// This header carries the local file path.
			connection.setRequestProperty("uploaded_file", fileName);

			outputStream = new DataOutputStream(connection.getOutputStream());

			outputStream.writeBytes(twoHyphens + boundary + "\r\n");
			// The part's form field is edit_pro_pic, and its filename is the full local path. No
			// Content-Type line is written for the part.
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\"edit_pro_pic\";filename=\""
							+ fileName + "\"\r\n");

			outputStream.writeBytes("\r\n");

			// available() is used as the remaining size. Example: a 2.5 MB file is sent as
			// 1,048,576, then 1,048,576, then the remaining bytes. An empty file gives a
			// zero-length buffer, so nothing is written.
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);

			byte[] buffer = new byte[bufferSize];

			// Read file
			int len = fileInputStream.read(buffer, 0, bufferSize);
			// A read of 0 or -1 ends the loop.
			while (len > 0) {

				outputStream.write(buffer, 0, len);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				len = fileInputStream.read(buffer, 0, bufferSize);
			}

			outputStream.writeBytes("\r\n");
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens
					+ "\r\n");

			// Reading the response code sends the request and waits for the reply, so the response
			// header is only read after this call. For error codes, getInputStream throws, and the
			// catch blocks clear the response token.
			connection.getResponseCode();
			TCY.responseToken = connection.getHeaderField("token");
			connection.getResponseMessage();
			scanner = new Scanner(connection.getInputStream());
			// Scanner.next returns only the first whitespace-delimited token, so the reply must be
			// JSON containing no spaces.
			lastResponse = scanner.next();
			lastResponse = handleResponse(lastResponse);

			fileInputStream.close();
			outputStream.flush();
			outputStream.close();

		} catch (MalformedURLException e) {
			// Any failure clears the response token so no stale value from an earlier request
			// remains.
			TCY.responseToken = "";
			e.printStackTrace();
		} catch (Exception e) {
			TCY.responseToken = "";
			e.printStackTrace();
		} finally {
			// Each close runs in its own try, so a failure closing one resource does not skip
			// releasing the others.
			try {
				if (fileInputStream != null) fileInputStream.close();
			} catch (IOException ignored) {
			}
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException ignored) {
			}
			if (scanner != null) scanner.close();
			if (connection != null) connection.disconnect();
		}
		return lastResponse;
	}

	/**
	 * Builds notification 1 with a custom layout holding an indeterminate progress bar, so the
	 * 100/100 values have no visible effect. Tapping the notification or its stop button opens
	 * UploadStatusActivity with notificId 1. Defaults value 1 is Notification.DEFAULT_SOUND.
	 */
	public void showUploadNotification() {

        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext());
		b.setContentTitle("Uploading Image");
		b.setTicker("Uploading Image!");
		b.setWhen(System.currentTimeMillis());
		b.setDefaults(1);
		b.setAutoCancel(false);
		b.setSmallIcon(R.mipmap.ic_launcher);
		notification = b.build();
		progressViews = new RemoteViews(getPackageName(), R.layout.uploading_progress_bar);
		// This reads the context field, so it needs onCreate to have assigned it first.
		progressViews.setTextColor(R.id.status_text, ContextCompat.getColor(context, R.color.white));
		progressViews.setTextViewText(R.id.status_text, "Uploading Image");
		progressViews.setProgressBar(R.id.loading_progress, 100, 100, true);

		Intent iUploadStatus = new Intent(this, UploadStatusActivity.class);
		iUploadStatus.putExtra("notificId", 1);
		PendingIntent iUploadStatus2 = PendingIntent.getActivity(this, 0,
				iUploadStatus, 0);
		notification.contentIntent = iUploadStatus2;
		progressViews.setOnClickPendingIntent(R.id.stop_service, iUploadStatus2);
		notification.contentView = progressViews;
		notificationManager.notify(1, notification);

	}

	/**
	 * Cancels notification 1 before parsing, so the notification clears even when parsing fails.
	 * The reply must be JSON with img_src. Otherwise "" is returned, and a JSONException is
	 * reported together with the request URL and the raw reply.
	 */
	protected String handleResponse(String result) throws IOException {
		String path = "";

		try {


			notificationManager.cancel(1);
			JSONObject data = new JSONObject(result);

			path = data.getString("img_src");

			// The path is saved before the broadcast, so receivers that read the preference see
			// the new value.
			PrefsHelper.putString(ProfileImageUploadService.this, "user_profile_img", path);

			Intent i = new Intent();
			i.setAction("com.TalviMex.android.examprep.image_receiver");
			i.putExtra("path", path);
			ProfileImageUploadService.this.sendBroadcast(i);

		} catch (JSONException e) {
			e.printStackTrace();
			AppUtils.reportCrashWithUrl(context, requestUrl, result, e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before showUploadNotification, which reads it.
		context = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		showUploadNotification();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs intents one at a time on a single worker thread, so these fields are
		// not written by two uploads at once.
		userId = PrefsHelper.getString(ProfileImageUploadService.this, "user_id");

		imagePath = PrefsHelper.getString(ProfileImageUploadService.this, "selected_path");
		try {
			uploadImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cancelling again covers the early return and the failure paths where handleResponse
		// never ran.
		notificationManager.cancel(1);
	}

}
