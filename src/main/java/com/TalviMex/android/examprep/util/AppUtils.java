/*
 * Static helpers used across the app's screens and network code. They format dates, durations and
 * prices, pick server domains from saved preferences, build encrypted request parameters and
 * tokens, and report response-parsing failures to a crash-report endpoint. They also build a taken
 * test's result as XML or JSON from the local database, and show toasts, snackbars, dialogs and a
 * loading spinner. The dialog helpers share the static fields declared below, so showing a new
 * dialog usually dismisses or overwrites the one held before, and click handlers act on whatever a
 * field holds when they run. Domain and token helpers read PrefsHelper keys such as domain1,
 * user_id and user_name, and all encrypted values come from EDProcess.
 */
package com.TalviMex.android.examprep.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.classes.Settings;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.network.VolleyRequestTask;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Toast last shown by showToast. It is cancelled before the next one is made, so rapid calls
	 * replace the message on screen instead of queuing several toasts one after another.
	 */
	static Toast activeToast;
	/**
	 * Frame animation behind the loading spinner. showLoadingDialog starts it and
	 * dismissLoadingDialog stops it, but dismissLoadingDialog does not reset this field to null.
	 */
	public static AnimationDrawable loadingAnimation;
	/**
	 * The single loading dialog. showLoadingDialog first calls dismissLoadingDialog, which always
	 * sets this field back to null in its finally block, so at most one spinner is held at a time.
	 */
	public static Dialog loadingDialog;
	/**
	 * Dialog held by most of the dialog helpers. Their click handlers read this field at click
	 * time, not the dialog they were built with, so opening another dialog through these helpers
	 * changes which dialog a pending handler dismisses.
	 */
	public static AlertDialog activeAlertDialog;
	/**
	 * Kept apart from activeAlertDialog so an HTML dialog from showWebAlertDialog and a message
	 * dialog can be shown and dismissed independently of each other.
	 */
	public static AlertDialog webAlertDialog;
	/**
	 * Assigned by showBottomSheetDialog; its default Yes handler and its No handler both dismiss
	 * through this field.
	 */
	public static BottomSheetDialog bottomSheetDialog;
	/**
	 * Indefinite snackbar from showPersistentNoInternetSnackbar, kept so dismissSnackbar can
	 * remove it later. Dismissing it does not clear the field.
	 */
	public static Snackbar activeSnackbar;

	/**
	 * Level argument for logMessage, which only reads the ordinal, so the chosen level changes
	 * nothing that gets written.
	 */
	public enum LogLevel {
		e, v, i, w, wtf
	}

	/**
	 * Passed by startChallengeWaiting as the challenge_type extra. Enum values travel inside an
	 * Intent as Serializable extras.
	 */
	public enum ChallengeType {
		NORMAL, COMPUTER, TOPPER, DIRECT
	}

	/**
	 * @category Enum for Font Type
	 */
	public enum FontType
	{
		/**
		 * loadTypeface maps each constant to a file under the fonts/ asset folder. CALIBRI and
		 * CALLIBRI have no case of their own there, so both fall to the default calibri.ttf.
		 */
		CALIBRI,
		ICON_FONT_TEST_SOLUTION,
		ICON_FONT_K12,
		ICON_FONT,
		CALLIBRI,
		WEBLYSLEEK,
		WEBLYSLEEK_BOLD,
		BEBAS,
		ICON_FONT1,EXAMPREP,
		TCY,OSWALD,AWESOME

	}

	/**
	 * @category Enum for View Type
	 */

	public enum ViewType
	{
		/**
		 * Tells setTypefaceForView which class to cast the view to. The view must be an instance
		 * of that class, or the cast throws ClassCastException.
		 */
		TEXTVIEW, BUTTON,EDITTEXT, RADIOBUTTON, CHECKBOX, CHECKEDTEXTVIEW, CUSTOMTEXTVIEW
	}
/**
 * @category Enum for Api Request Type
 */
	public enum ApiRequestType {
		/**
		 * Tags each request so shared callbacks can tell responses apart. The reportCrash variants
		 * send the constant's name as the "type" form field.
		 */
		SIGNUP_SERVICE, GMAIL_LOGIN,
		FACEBOOK_LOGIN, DASHBOARD_SERVICE, LOGIN_SERVICE, VERIFY_CODE,ADD_MAINCAT, MAIN_CAT_LIST, 
		PENDING_TEST, EXAM_LEVEL_ID, SEARCH_TEST, TEST_TYPE, GET_SUBCATS,
		TEST_LIST, CHANGEPASSWORD, LOAD_TEST,
		GET_FILE_DOWNLOADLINK, TEST_ATTEMPTED, BRIEF_ANALYSIS, POST_FEEDBACK,
		TESTHISTORY, TEST_GEN_SERVICE, GK_UPDATES, GEN_SIMILAR, MAIN_CAT,
		SUB_CAT, GENERATED_TESTLIST, FRIEND_REQUEST, FRIEND_LIST,
		FRIEND_REQ_RESP,TCY_FRIENDS,ADD_FRIEND,PROFILE,GET_EXAM_ALERTS,GET_EXAM_ALERT_INFO,
		EXAMALERTSNOTIFICATION,MY_PRODUCTS,EXAM_LEVEL_ID_1,UPDATE_CAT,GENERATE_NEW_TTAKEN,GET_SECTIONAL_ANALYSIS,FRIENDS_COMPARISON,FETCH_TOPPER_LIST,
        START_CHALLENGE,TYPES,SEND_CHALLENGE_INVITATION,HOST_NEW_CHALLENGE,
		FETCH_SCORE_CARD, GET_UPCOMING_CHALLENGES, ACCEPT_REJECT_CHALLENGE,
		REJECT_PLAYER, HEART_BEAT, CHLNG_DIFFICULTY,
		CHLNG_ALERT, CHLNG_FIRSTSCORE, CHALLENGE_STATUS, FETCH_OPPONENT_LIST,
		UPDATE_CHLNG_MODE, GET_PACKS,GET_GROUPS,GET_TIME_ANALYSIS,GET_ONLINE_MEMBERS, GET_CHALLENGE_DATA,
		UPLOAD_TEST_RESULT_XML,SAVE_SCORE,SCORE_INFO,RUN_AJAX,
		DISCUSSION_LISTING, POST_DISCUSSION, DISCUSSION_POSTPAGE, ASK_QUESTION,
		ANSWERS_LIST, POST_ANSWER, SAVE_TEST,SCORE_CARD_GMAT, CHECK_LANG_MODE,GET_COMMENTS, GET_SPECIAL_PACKS,
		LIKE,DISLIKE,FORGOT_PASSWORD,LOGOUT,GET_ORDERS,CHECK_PROMOCODE,SEND_REG_ID,FILTER_CATS
		,CONTACT_US,ERROR_REPORT,REFER_FRIEND,PLAY_AGAIN,CITY_LIST, CITY_SUGGESTION, CBSE_CLASS_UPDATE,
		GET_ALL_ONLINE_MEMBERS,GET_PREVIOUS_OPPONENTS,TCY_AVTARS,TCY_TOPPERS,GET_ONLINE_MEMBERS_AVATAR,SEND_VERIFICATION_CODE,
		CHECK_LOGIN_CLIENT,TEST_LIST_NOTES,TEST_LIST_B2C,TEST_LIST_VIDEOS,CENTRE_LISTING,
		COURSE_FILTER,CENTRE_PROFILE,CENTRE_MAP_PIN,CENTER_REVIEW,CENTRE_TESTIMONIALS,CENTRE_ENQUIRY_SUBMIT,CENTER_FACILITIES,
		CENTRE_COURSES,DISPLAY_NEAREST_CENTRE_BTN,MOBILE_VERIFY_FCM,QUESTION_DETAIL,TEST_QUESTIONS,MARK_AS_CORRECT,
	TWITTER_LOGIN,USER_EXAM_ALERT_NOTIFICATION,COMMON_URL,USERNAME_CHECK,CHECK_WALLET,WALLET_BALANCE,DUMMY,REMEDIAL_TAB_LIST,REMEDIAL_OVERALL,
		REMEDIAL_GENERATE,REMEDIAL_TESTWISE,USER_LOGIN_LINK,PLAN_PRICE_SERVICE,OPEN_TESTS,GET_NOTIFICATION_COUNTER,
	GET_NOTIFICATION_DETAIL, GET_ALL_NOTIFICATION,FEEDBACK_OPTIONS,SUBMIT_FEEDBACK,MARK_ERROR_QUES
	}

	/**
	 * True on API level 11 and above.
	 */
	public static boolean isHoneycombOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Returns the secure Android id. It falls back to an empty string only when a
	 * NullPointerException is thrown, for example with a null context.
	 */
	public static String getAndroidId(Context context) {
		String deviceId = "";
		try {
			deviceId = Secure.getString(context.getContentResolver(),
					Secure.ANDROID_ID);
		} catch (NullPointerException e) {

		}
		return deviceId;
	}

	/**
	 * Returns its argument unchanged; getToken calls it and ignores the result.
	 */
	public static String identity(String id) {
		return id;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and returns the two-digit day, a newline, then the short month
	 * name. An unparseable string is logged and gives "", and a null input throws
	 * NullPointerException from parse, which is not caught.
	 */
	public static String formatDateTimeForDisplay(String oldDate) {
		SimpleDateFormat sourceDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// No Locale is given to these two formats, so the month abbreviation follows the device's
		// default locale, unlike the Locale.ENGLISH formatters further down.
		SimpleDateFormat targetDateDate = new SimpleDateFormat("dd");
		SimpleDateFormat targetDateMonth = new SimpleDateFormat("MMM");
		String uploadingDate = "";
		try {
			Date date = sourceDateFormat.parse(oldDate);
			uploadingDate = targetDateDate.format(date) + "\n"
					+ targetDateMonth.format(date);

		} catch (ParseException pe) {
			logMessage(LogLevel.e, "CommonUtil",
					Log.getStackTraceString(pe));
		}
		return uploadingDate;
	}

	/**
	 * Handles the response to a challenge request. On a "success" status it starts
	 * Challenge_Zone_Waiting with the ids the next screen needs, after finishing the calling
	 * screen. On any other status it toasts the server's message. A malformed or incomplete JSON
	 * body is reported through reportCrashWithParams together with the request parameters the
	 * caller sent.
	 */
	public static void startChallengeWaiting(Context context,
                                             String jsonObject, String teacherId, String testId, String ideez,
                                             ChallengeType challengeType, FormBody.Builder request) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonObject);
			// getString throws JSONException when "status" (or a key read below) is missing. That
			// sends the response to the crash report instead of starting the screen.
			if (object.getString("status").equalsIgnoreCase("success")) {
				String challenge_id = object.getString("challenge_id");
				String ttaken_id = object.getString("test_taken");
				// The category comes from saved preferences, not from the response, so it reflects
				// the category the user last selected.
				String category_id = PrefsHelper.getString(context,
						"main_cat_id");

				
				logMessage(LogLevel.e, "category_id ",
						"id= " + category_id);
				Intent intent = new Intent(context, Challenge_Zone_Waiting.class);
				intent.putExtra("challenge_id", challenge_id);
				intent.putExtra("challenge_type", challengeType);
				intent.putExtra("user_id", teacherId);
				intent.putExtra("isMock", object.getInt("isMock"));
				// The language extra is fixed at 0 for every challenge started here; isMock must
				// be an int or a numeric string for getInt.
				intent.putExtra("lang", 0);
				intent.putExtra("ideez", ideez);
				intent.putExtra("main_cat_id", category_id);
				intent.putExtra("ttakenId", ttaken_id);
				intent.putExtra("test_id", testId);
				((Activity) context).finish();

				// The context is cast to Activity and finished before the new screen starts, so
				// the caller is removed from the back stack. A non-Activity context throws
				// ClassCastException before anything starts.
				context.startActivity(intent);
				

			} else {
				showToast(context, object.getString("message"));
				// Thrown only to leave the try block. The generic catch below just prints it, so a
				// non-success status never reaches the crash report.
				throw new NullPointerException();
			}

		} catch (JSONException e) {
			// Only JSON failures are reported, with SEND_CHALLENGE_INVITATION as the type and the
			// caller's original form builder, which the report then extends.
			e.printStackTrace();
			reportCrashWithParams(context,
					AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, request,
					jsonObject, e);
		} catch (Exception e) {
			// Also receives the ClassCastException from a non-Activity context and the exception
			// thrown for a non-success status; both are only printed.
			e.printStackTrace();
			
		}
	
	}

		/**
		 * The value is seconds, divided by 60 before the hour check. For example, "7200" gives
		 * "2 hrs 0 min", "3600" gives "1 hr", "1800" gives "30 min", and anything below 60 gives
		 * "0 min". A non-numeric string throws NumberFormatException.
		 */
		public static String formatSecondsAsHours(String seconds) {
			int totalmins = Integer.parseInt(seconds);
			totalmins /= 60;
			String ans = "";
			// Exactly 60 minutes is singled out so it prints "1 hr". Longer spans always use the
			// "hrs" wording: 5400 seconds is 90 minutes and gives "1 hrs 30 min". Negative input
			// stays in the last branch, so -120 gives "-2 min".
			if (totalmins == 60) {
				totalmins /= 60;
				ans = totalmins + " hr";
			} else if (totalmins > 60) {
				ans += totalmins / 60 + " hrs " + totalmins % 60 + " min";
			} else {
				ans += totalmins + " min";
			}
			return ans;
		}

	public static String getWwwDomain(Context context) {
		// A non-empty saved domain2 value replaces the built-in default. The value is used as it
		// is, so it must include the scheme and no trailing slash if callers append paths
		// beginning with "/".
		String domain = PrefsHelper.getString(context, "domain2");
		
		String wwwDomain = "https://www.testprep.example";

		if (!domain.equalsIgnoreCase("")) {
			wwwDomain = domain;
		}

		return wwwDomain;
	}

	public static String getAppDomain(Context context) {
		// Same rule as getWwwDomain, but for the domain4 preference and the app default.
		String domain = PrefsHelper.getString(context, "domain4");

		String appDomain = "https://app.testprep.example";

		if (!domain.equalsIgnoreCase("")) {
			appDomain = domain;
		}

		return appDomain;
	}

	public static void cancelAllNotifications(Context context) {
		// Removes every notification this app has posted. A failure, such as a null context, is
		// printed and ignored.
		try {
			NotificationManager nManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

		/**
		 * Always two decimals with comma grouping, rounded half-even by DecimalFormat. For example
		 * "1234.5" gives "1,234.50" and "0.5" gives ".50", because "#" before the point allows no
		 * leading zero. Grouping and decimal symbols follow the default locale, and a non-numeric
		 * string throws NumberFormatException.
		 */
		public static String formatPrice(String price) {
			double commaVal = Double.parseDouble(price);
			
			DecimalFormat formatter = new DecimalFormat("#,###.00");
			String cStr = formatter.format(commaVal);
		
			return cStr;
		}

		public static int getSdkVersion() {
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			return sdkVersion;
		}

		/**
		 * Expects an English month abbreviation, two-digit day, a comma with no space, then a
		 * four-digit year, and returns "yyyy-MM-dd". Any parse failure, including null input,
		 * returns null rather than an empty string.
		 */
		public static String formatMonthNameDateToIso(String inputdate) {
			Date date;
			String formattedDate = "";
			try {
				date = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).parse(inputdate);
				formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)
						.toString();
			} catch (Exception e) {
				formattedDate = null;
			}
			return formattedDate;

		}

	// Converts "yyyy-MM-dd HH:mm:ss" to "MMM dd, yyyy"; null if it cannot be parsed
	public static String formatDateTimeToDisplayDate(String inputdate) {
		Date date;
		String formattedDate = "";
		try {
			// Both formats use Locale.ENGLISH, so the month name in the output is English whatever
			// the device language.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(inputdate);
			formattedDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(date)
					.toString();
		} catch (Exception e) {
			formattedDate = null;
		}
		return formattedDate;
	}

	// Formats a duration in milliseconds as "[N day(s) ][hh:]mm:ss"
	public static String formatMillisDuration(long millis) {
		float time = millis;
		// Every field comes from the same rounded total. For 90061000 ms: days is 1, hours is
		// 25-24 = 1, minutes is 1501-1440-60 = 1, and seconds is 90061 % 60 = 1, giving "1 day
		// 01:01:01". Math.round(float) returns an int clamped at Integer.MAX_VALUE, and a float
		// holds integers exactly only up to 16777216, so larger inputs are first rounded to the
		// nearest float.
		long days = Math.round(time) / 86400000;
		long hours = Math.round(time) / 3600000 - 24L * days;
		long minutes = Math.round(time) / 60000 - 1440L * days - 60L * hours;
		long seconds = Math.round(time) / 1000 % 60;
		// Zero days prints no prefix, one day prints "1 day ", and more prints "N days ". The
		// hours field appears only when non-zero, so 61000 ms gives "01:01".
		String singleDay = days == 1L ? String.format(Locale.ENGLISH, "%d day ", days) : "";
		String dayText = days > 1L ? String.format(Locale.ENGLISH, "%d days ", days) : singleDay;
		return dayText + (hours > 0L
				? String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
	}

	/**
	 * Returns true unless both user_name and user_id are stored and one of the two tokens fails
	 * EDProcess.decKey. A missing or blank token is first replaced by a key freshly made from the
	 * user id, so it is checked against that new key. Any exception makes the result false.
	 */
	public static boolean isValidEncryption(Context context, String token,String token2)
	{
		boolean isValid=true;
		String user=PrefsHelper.getString(context,"user_name");
		String beta=PrefsHelper.getString(context,"user_id");

		AppUtils.logMessage(AppUtils.LogLevel.e,"isValidEnc" ,"token="+token+" | token2="+token2+" | user="+user+" beta="+beta);

		try
		{
			// With either preference missing or blank, the check is skipped and the initial true
			// is returned.
			if(user!=null &&!user.trim().isEmpty()&& beta!=null &&!beta.trim().isEmpty())
			{
				if(token==null||token.trim().isEmpty())
				{
					// The outer condition already requires beta to be non-blank, so this ternary
					// always picks beta; user is only used later by decKey.
					token=EDProcess.encKey((!beta.trim().isEmpty())?beta:user);
					AppUtils.logMessage(AppUtils.LogLevel.e,"isValidEnc token 1" ,"inside if token="+token+" inside if token2="+token2);
				}
				if(token2==null||token2.trim().isEmpty())
				{
					token2=EDProcess.encKey((!beta.trim().isEmpty())?beta:user);
					AppUtils.logMessage(AppUtils.LogLevel.e, "isValidEnc token 2", "inside if token=" + token + " inside if token2=" + token2);
				}
				// Both tokens must pass. The && skips the second decKey call when the first fails.
				isValid=EDProcess.decKey(token,user,beta) && EDProcess.decKey(token2,user,beta);
			}

		}catch (Exception e)
		{
			e.printStackTrace();
			AppUtils.logMessage(AppUtils.LogLevel.e,"isValidEnc" ,"Exception="+e.toString());
			isValid=false;
		}

		return isValid;
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of cls to the front and finishes the
	 * activities above it in the task. If the flagged start throws, the catch retries once with a
	 * plain intent.
	 */
	public static void startActivityClearTop(Context context, Class<?> cls) {
		try {
			Intent intent = new Intent(context, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			// This retry is outside any try, so an exception here goes back to the caller.
			Intent intent = new Intent(context, cls);
			context.startActivity(intent);
		}
	}

	/**
	 * Parses a whole number of seconds into "hh:mm:ss". For example "3725" gives 1 h, 2 min, 5 s,
	 * which is "01:02:05". Hours are not wrapped at 24, so "90000" gives "25:00:00". A non-numeric
	 * string throws NumberFormatException.
	 */
	public static String formatSecondsToHms(String d) {
		int num = Integer.parseInt(d);
		int hours = num / 3600;
		int mins = num / 60 % 60;
		int secs = num % 60;
		StringBuilder sb = new StringBuilder();
		sb.append(twoDigitString(hours)).append(":").append(twoDigitString(mins))
				.append(":").append(twoDigitString(secs));

		String ret = sb.toString();

		return ret;
	}

	/**
	 * Pads 0 to 9 to two digits and returns larger values unchanged, so 7 gives "07" and 123 gives
	 * "123".
	 */
	private static String twoDigitString(int number) {
		String result = "";
		if (number == 0) {
			result = "00";
			return result;
		} else if (number / 10 == 0) {
			result = "0" + number;
			return result;
		}
		return String.valueOf(number);
	}

	/**
	 * Maps a site image URL to the same relative path under the app's external files folder, then
	 * reads the local file's width in pixels without loading the bitmap. BitmapFactory sets
	 * outWidth to -1 when the file is missing or cannot be decoded, so callers get -1 in that
	 * case.
	 */
	public static int getDropboxImageWidth(String sdcard) {

		String uri = "";
		// The scheme is chosen by whether "https" appears anywhere in the string. replaceAll
		// treats the prefix as a regular expression, so a URL with a different host is left
		// unchanged.
		if(sdcard.contains("https")){
			uri = sdcard.replaceAll("https://www.testprep.example/", "file:///storage/emulated/0/Android/data/com.TCY.android/files/");
		}else{
			uri = sdcard.replaceAll("http://www.testprep.example/", "file:///storage/emulated/0/Android/data/com.TCY.android/files/");
		}

		AppUtils.logMessage(AppUtils.LogLevel.e," getDropboxIMGSize " ,"uri "+uri);


		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeFile reads only the image header, fills in outWidth and
		// outHeight, and returns null instead of a bitmap.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(new File( Uri.parse(uri).getPath()).getAbsolutePath(), options);
		int imageWidth = options.outWidth;

		AppUtils.logMessage(AppUtils.LogLevel.e," getDropboxIMGSize " ,"uri imageWidth "+imageWidth);

		return imageWidth;
	}
	// function to get int array from json array
	public static int[] toIntArray(JSONArray json) {

		logMessage(LogLevel.e,
				"getIntArrayFromJSONArray", "jsonArray=" + json.toString());

		int[] arr = new int[json.length()];

		try {

			for (int i = 0; i < json.length(); i++) {
				arr[i] = json.getInt(i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logMessage(LogLevel.e,
				"getIntArrayFromJSONArray", "arr=" + Arrays.toString(arr));

		return arr;

	}

	// function to get string array from json array
		public static String[] toStringArray(JSONArray json) {

			logMessage(LogLevel.e,
					"getStringArrayFromJSONArray", "jsonArray=" + json.toString());

			String[] arr = new String[json.length()];

			try {

				for (int i = 0; i < json.length(); i++) {
					arr[i] = json.getString(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			logMessage(LogLevel.e,
					"getStringArrayFromJSONArray", "arr=" + Arrays.toString(arr));

			return arr;

		}

	/**
	 * A non-empty domain1 preference overrides the default. Every crash report in this class is
	 * posted under this domain.
	 */
	public static String getServicesDomain(Context context) {

		String domain = PrefsHelper.getString(context, "domain1");

		String servicesDomain = "https://services.testprep.example";

		if (!domain.equalsIgnoreCase("")) {
			servicesDomain = domain;
		}
		return servicesDomain;
	}

	// Client with 120 second timeouts
	public static OkHttpClient createHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		TimeUnit unit = TimeUnit.SECONDS;
		builder.connectTimeout(120L, unit);
		builder.readTimeout(120L, unit);
		return builder.build();
	}

	// Reads a whole asset file into one string, lines joined without separators
	public static String readAssetFile(Context context, String fileName) throws IOException {
		// InputStreamReader without a charset uses the platform default, which is UTF-8 on
		// Android. A missing asset throws IOException from open before anything is read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
		StringBuilder builder = new StringBuilder();
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			builder.append(line);
		}
		reader.close();
		return builder.toString();
	}

	/**
	 * Sends an implicit broadcast that carries only the action string, with no extras or target
	 * package, so it reaches any receiver registered for that action.
	 */
	public static void sendBroadcastAction(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the "message" field of a JSON response, or "" when the body is not JSON or has no
	 * such key.
	 */
	public static String getMessageFromResponse(String response) {
		String message;
		try {
			message = new JSONObject(response).getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			message = "";
		}
		return message;
	}

	// Encrypted user id, user name, password and the given value as request params
	public static FormBody.Builder buildEncryptedCredentials(Context context, String value) {
		// The cursor indexes below follow this array's order: 0 is user_name and 1 is password.
		String[] columns = {"user_name", "password"};
		Cursor cursor = getDatabase(context).queryCursor("user_detail", columns, null, null);
		// The first row of user_detail is read without checking moveToFirst, so the table must
		// hold at least one row or getString throws.
		cursor.moveToFirst();
		String userName = cursor.getString(0);
		String password = cursor.getString(1);
		cursor.close();
		FormBody.Builder params = new FormBody.Builder();
		// Each value is encrypted separately with EDProcess.encVal under the single-letter keys
		// the server expects. The result is returned unsent so the caller can add more fields.
		params.add("b", encryptValue(PrefsHelper.getString(context, "user_id")));
		params.add("u", encryptValue(userName));
		params.add("p", encryptValue(password));
		params.add("l", encryptValue(value));
		return params;
	}

	/**
	 * Posts a crash report only when all of these hold: the response text is non-blank, the
	 * exception is a JSONException, and the network is available. Other failures are ignored
	 * silently. The report carries the request type, the raw response and the stack trace.
	 */
	public static void reportCrash(Context context,
                                   ApiRequestType requestType, String jsonString, Exception e) {
		if (jsonString != null && jsonString.length() != 0
				&& !jsonString.trim().equalsIgnoreCase("")) {

			// Called before the type check, so any exception with a null message throws
			// NullPointerException here, outside the inner try.
			if (e.getMessage().contains("is your activity running?")) {
				return;
			}
			if (e instanceof JSONException) {
				try {
					ConnectivityChecker checker = ConnectivityChecker
							.getInstance(context);
					if (checker.isNetworkAvailable()) {

            
						FormBody.Builder request = new FormBody.Builder();

						request.add("type", requestType + "");
						request.add("result", jsonString);
						request.add("exception", Log.getStackTraceString(e));

						// The callback is empty, so the report is fire-and-forget and its result
						// is never checked.
						ServiceCallTask task = new ServiceCallTask(
								context,
								getServicesDomain(context)
											+ "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
								request, ApiRequestType.ERROR_REPORT, new ResultCallback() {
							@Override
							public void onResult(String result,
									ApiRequestType request) {

							}
						});
						task.execute();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same rules as reportCrash, but the parameters come as a map and are sent through
	 * VolleyRequestTask.
	 */
	public static void reportCrashMap(Context context,
                                      ApiRequestType requestType, Map<String, String> request,
                                      String jsonString, Exception e) {
		if (jsonString != null && jsonString.length() != 0
				&& !jsonString.trim().equalsIgnoreCase("")) {
			if (e.getMessage().contains("is your activity running?")) {
				return;
			}
			if (e instanceof JSONException) {
				try {
					ConnectivityChecker checker = ConnectivityChecker
							.getInstance(context);
					if (checker.isNetworkAvailable()) {

						
						Map<String, String> map;
						if (request == null) {
							map = new HashMap<String, String>();
						}else{
							// The caller's own map is used, so the type, result and exception keys
							// are written into it and overwrite any existing entries with those
							// names.
							map = request;
						}

						map.put("type", requestType + "");
						map.put("result", jsonString);
						map.put("exception", Log.getStackTraceString(e));

						// Arguments in order: context, parameters, a request mode of 1, the
						// crash-report URL, the request tag, and an empty callback.
						VolleyRequestTask task = new VolleyRequestTask(
								context,
								map,
								1,
								getServicesDomain(context)
										+ "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
								ApiRequestType.ERROR_REPORT, new ResultCallback() {
									@Override
									public void onResult(String result,
														 ApiRequestType request) {

									}
								});
						task.execute();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @category To report crash if there is any Exception in response of call
	 *           this crash will be posted on server. This Method takes the
	 *           called url as a parameter Which will help identify the
	 *           request
	 * 
	 * @param context
	 * @param url
	 *            : url of the call
	 * @param jsonString
	 *            : jsonstring of response it is String Type
	 * @param e
	 *            : Exception
	 */
	public static void reportCrashWithUrl(Context context, String url,
                                          String jsonString, Exception e) {
		if (jsonString != null && jsonString.length() != 0
				&& !jsonString.trim().equalsIgnoreCase("")) {
			if (e.getMessage().contains("is your activity running?")) {
				return;
			}
			if (e instanceof JSONException) {
				try {
					ConnectivityChecker checker = ConnectivityChecker
							.getInstance(context);
					if (checker.isNetworkAvailable()) {
						FormBody.Builder request = new FormBody.Builder();

						// The called URL takes the place of the request type that the other
						// variants send.
						request.add("url", url);
						request.add("result", jsonString);
						request.add("exception", Log.getStackTraceString(e));

						ServiceCallTask task = new ServiceCallTask(
								context,
								getServicesDomain(context)+ "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
								request, ApiRequestType.ERROR_REPORT, new ResultCallback() {
									@Override
									public void onResult(String result,
														 ApiRequestType request) {

									}
								});
						task.execute();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}
	}

	/**
	 * 
	 * @category To report crash if there is any Exception in response of call
	 *           this crash will be posted on server. This Method takes api
	 *           request type as a parameter Which will help identify the
	 *           request
	 * 
	 * @param context
	 * @param requestType
	 *            :Api Request Type
	 * @param request
	 *            : request key value pairs sent to server
	 * @param jsonString
	 *            : jsonstring of response it is String Type
	 * @param e
	 *            : Exception
	 */
	public static void reportCrashWithParams(Context context,
                                             ApiRequestType requestType, FormBody.Builder request,
                                             String jsonString, Exception e) {
		if (jsonString != null && jsonString.length() != 0
				&& !jsonString.trim().equalsIgnoreCase("")) {
			if (e.getMessage().contains("is your activity running?")) {
				return;
			}
			if (e instanceof JSONException) {
				try {
					ConnectivityChecker checker = ConnectivityChecker
							.getInstance(context);

					if (checker.isNetworkAvailable()) {
						// A null builder is replaced. Otherwise the three report fields are
						// appended to the caller's builder, so the report also carries every
						// original request field.
						if (request == null) {
							request = new FormBody.Builder();
						}

						request.add("type", requestType + "");
						request.add("result", jsonString);
						request.add("exception", Log.getStackTraceString(e));

						ServiceCallTask task = new ServiceCallTask(
								context,
								getServicesDomain(context)
											+ "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
								request, ApiRequestType.ERROR_REPORT, new ResultCallback() {
							@Override
							public void onResult(String result,
									ApiRequestType request) {

							}
						});
						task.execute();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * 
	 * @category This method returns VersionCode of Application
	 * 
	 * @param context
	 * @return VersionCode of Application
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * The app always finds its own package, so NameNotFoundException is wrapped in an unchecked
	 * RuntimeException and callers need not declare it.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * 
	 * @category This method checks whether the response has "success" set to 1
	 * @param response
	 *            :response of API
	 * @return true on success, false otherwise
	 */
	public static boolean isSuccessResponse(String response) {
		boolean flag = false;
		try {
			// getInt also accepts numeric strings, so "1" counts as success. Any parse failure, a
			// missing key or a non-numeric value leaves the result false.
			if (new JSONObject(response).getInt("success") == 1) {
				flag = true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return flag;

	}

	/**
	 * Discards its arguments, but callers still build their message strings first. A null level
	 * throws NullPointerException at the ordinal call.
	 */
	public static void logMessage(LogLevel level, String msg, String message) {
		// logging is switched off in this build
		level.ordinal();
	}

	/**
	 * Shows the About text in a WebView dialog held in activeAlertDialog. Each of the three close
	 * handlers (cross icon, Close button and cancel) sets Settings.canShowAbout back to true and
	 * re-enables the toggle view passed in.
	 */
	public static void showAboutDialog(Context context, final TextView toggle)
			throws PackageManager.NameNotFoundException {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.web_view_dialog, null);
		final WebView wView = (WebView) view.findViewById(R.id.web_dialog_view);

		CustomTextviews headerText = (CustomTextviews) view
				.findViewById(R.id.dialog_title_text);
		headerText.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		headerText.setText("About ExamPrep");
		CustomTextviews closeDialogButton = (CustomTextviews) view
				.findViewById(R.id.cross_icon);
		closeDialogButton.setFontType(FontType.ICON_FONT, 0);
		String about = "<b>'ExamPrep'</b>- The Largest Exam Preparation App in India with 150+ Exam Categories, including MBA, GRE, GMAT, Bank PO/Clerical, SSC, CSAT, GATE, etc. <br/><br/>"
				+ "Now prepare for your exam anytime anywhere, and get detailed performance analysis.</b><br/><br/><b>Features:</b><br/><br/>"
				+ "1. Attempt hundreds of high quality Topic wise, Sectional & Mock Tests as per latest exam pattern.</br>"
				+ "2. Get In-depth analysis of your Performance and detailed Analytics.</br>"
				+ "3. Generate customized tests for specific need: per specific Topic and Difficulty Level.<br/>"
				+ "4. Challenge and compete on a national level - realtime.<br/>"
				+ "5. Compare your scores with those of Friends and Toppers.<br/>"
				+ "6. Post, discuss and sort out exam related queries.<br/>";
		// A null MIME type makes the WebView treat the data as text/html.
		wView.loadDataWithBaseURL("", about, null, null, "");

		Button closeDialog = (Button) view.findViewById(R.id.close_web_dialog);
		closeDialog.setText("Close");
		// The Close button is hidden, so in practice the cross icon and the back key close this
		// dialog.
		closeDialog.setVisibility(View.GONE);
		builder.setView(view);
		activeAlertDialog = builder.create();
		closeDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activeAlertDialog.dismiss();
				Settings.canShowAbout = true;
				toggle.setEnabled(true);
			}
		});
		closeDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activeAlertDialog.dismiss();
				Settings.canShowAbout = true;
				toggle.setEnabled(true);
			}
		});

		// Runs when the dialog is cancelled, such as by the back key or an outside touch, so those
		// paths also restore the toggle.
		activeAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				Settings.canShowAbout = true;
				toggle.setEnabled(true);
			}
		});
		activeAlertDialog.show();
	}

	/**
	 * Shrinks the view from its current measured height to 0, then sets it to GONE on the last
	 * frame. The view must already have been measured, or the height is 0 and the animation ends
	 * at once.
	 */
	public static void collapseView(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The final frame hides the view instead of leaving a zero-height visible one. The
				// last height written stays in its layout params, and expandView resets it.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// The duration in milliseconds equals the height in dp, so 300 px at density 2.0 collapses
		// in 150 ms.
		final int durationMultiplier = (int) (initialHeight / v.getContext()
				.getResources().getDisplayMetrics().density);
		a.setDuration(durationMultiplier);
		v.startAnimation(a);
	}

	/**
	 * Measures the view at its parent's exact width with unbounded height to find its full content
	 * height, then animates from 0 up to that height. The parent must be a View that has been laid
	 * out, or the width is 0.
	 */
	public static void expandView(final View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		// The height is set to 0 before the view is made visible, so it never appears at full
		// height for a frame before the animation starts.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The last frame switches to WRAP_CONTENT, so later content changes resize the
				// view instead of leaving it at the measured height.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		final int durationMultiplier = (int) (targetHeight / v.getContext()
				.getResources().getDisplayMetrics().density);
		a.setDuration(durationMultiplier);
		v.startAnimation(a);
	}

	/**
	 * Removes a test's local records for one user from six tables. In test_details and test_info
	 * only rows flagged DTflag 'Y' go; the other four tables lose every row for that test and
	 * user.
	 */
	public static void deleteTestData(Context context, String testid,
									  String userid) {
		DatabaseHelper database = AppUtils.getDatabase(context);
		// Both ids are quoted and escaped before they go into the where clauses (null as 'null').
		String quotedTestId = DatabaseUtils.sqlEscapeString(String.valueOf(testid));
		String quotedUserId = DatabaseUtils.sqlEscapeString(String.valueOf(userid));

		String whereclause = "test_id = " + quotedTestId + " AND user_id= "
				+ quotedUserId;
		// test_json rows are removed whatever their flag.
		database.deleteRows("test_json", whereclause, null);

		whereclause = "test_id = " + quotedTestId + " AND user_id= " + quotedUserId
				+ " AND DTflag like 'Y'";
		// SQLite LIKE ignores ASCII case, so rows flagged 'y' are removed from test_details as
		// well.
		database.deleteRows("test_details", whereclause, null);

		// This clause checks DTflag with both = and LIKE. The = makes it case-sensitive, so only
		// rows flagged exactly 'Y' are removed from test_info.
		whereclause = "test_id = " + quotedTestId + "  " + " AND DTflag = 'Y'"
				+ " AND user_id= " + quotedUserId + " AND DTflag like 'Y'";
		database.deleteRows("test_info", whereclause, null);

		whereclause = "test_id = " + quotedTestId + " AND user_id= " + quotedUserId;
		// resume_test, ttaken_table and resume_question use the same unflagged clause.
		database.deleteRows("resume_test", whereclause, null);

		whereclause = "test_id = " + quotedTestId + " AND user_id= " + quotedUserId;
		database.deleteRows("ttaken_table", whereclause, null);

		whereclause = "test_id = " + quotedTestId + " AND user_id= " + quotedUserId;
		database.deleteRows("resume_question", whereclause, null);
	}

	/**
	 * TextUtils.htmlEncode escapes <, >, &, ' and ". A null value stays null, and string
	 * concatenation then writes "null".
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// Builds the XML result of a taken test from the local database
	public static String buildResultXml(Context context, String testId, int testType,
										String challengeId, String testTaken) {
		String userId = PrefsHelper.getString(context, "user_id");
		DatabaseHelper database = getDatabase(context);
		// test_id is matched with LIKE, so % or _ inside an id act as wildcards and ASCII case is
		// ignored. Each value is quoted by sqlEscapeString.
		String where = "test_id like " + DatabaseUtils.sqlEscapeString(testId)
				+ " AND user_id = " + DatabaseUtils.sqlEscapeString(userId);
		Cursor cursor = database.queryCursor("test_details",
				new String[]{"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"},
				where, "id");
		String testName = database.getFirstValue("test_info", "test_name", where);
		String categoryId = PrefsHelper.getString(context, "main_cat_id");
		String userName = database.getFirstValue("user_detail", "user_name", null);
		String startTime = database.getFirstValue("test_info", "stamptime", where);
		String rating = database.getFirstValue("test_info", "rating", where);
		String comment = database.getFirstValue("test_info", "comment", where);
		// WhichCategory is sent as "0" for the categories C1 and C2 and as the saved id otherwise.
		// The test_type, test_taken and challenge_id attributes are added only when testType is 3.
		String xml = "<?xml version = \"1.0\" encoding = \"UTF-8\"?><Onlinetest username = \"" + escapeXml(userName) + "\" name = \""
				+ escapeXml(testName) + "\" id = \"" + testId + "\" ip=\"\" starttime=\"" + startTime + "\" WhichCategory = \""
				+ (categoryId.equalsIgnoreCase("C1") || categoryId.equalsIgnoreCase("C2") ? "0" : categoryId) + "\"" + (testType == 3
				? " test_type = \"" + testType + "\" test_taken = \"" + testTaken + "\" challenge_id = \"" + challengeId + "\"" : "") + ">";
		// A comment and rating are added only for tests whose id does not contain "gen", whose
		// type is 1, and whose comment and rating are both non-empty and not "NA".
		if (!testId.contains("gen") && testType == 1 && !TextUtils.isEmpty(comment) && !TextUtils.isEmpty(rating)
				&& !comment.equalsIgnoreCase("NA") && !rating.equalsIgnoreCase("NA")) {
			xml = xml + "<comment>" + escapeXml(comment) + "</comment><rating>" + escapeXml(rating) + "</rating>";
		}
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// The do-while reads the current row before checking, so test_details must hold at least
		// one matching row. The questions come out in id order.
		do {
			xml = xml + "<question sec_no = \"" + cursor.getInt(cursor.getColumnIndex("section_no")) + "\" type=\""
					+ cursor.getInt(cursor.getColumnIndex("ques_type")) + "\" qid=\""
					+ cursor.getInt(cursor.getColumnIndex("question_id")) + "\"><useranswer>"
					+ escapeXml(cursor.getString(cursor.getColumnIndex("answer_given"))) + "</useranswer><correctanswer>"
					+ cursor.getInt(cursor.getColumnIndex("correct")) + "</correctanswer><result>"
					+ cursor.getInt(cursor.getColumnIndex("result")) + "</result><time>"
					+ cursor.getInt(cursor.getColumnIndex("time")) + "</time></question>";
		} while (cursor.moveToNext());
		cursor.close();
		return xml + "</Onlinetest>";
	}

	// Builds the JSON result of a taken test from the local database
	public static String buildResultJson(Context context, String testId, int testType,
										 String challengeId, String testTaken) {
		String userId = PrefsHelper.getString(context, "user_id");
		DatabaseHelper database = getDatabase(context);
		String where = "test_id like " + DatabaseUtils.sqlEscapeString(testId)
				+ " AND user_id = " + DatabaseUtils.sqlEscapeString(userId);
		Cursor cursor = database.queryCursor("test_details",
				new String[]{"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"},
				where, "id");
		String testName = database.getFirstValue("test_info", "test_name", where);
		// Same LIKE and escaping rules as the shared where clause, applied to the test_json table.
		String categoryId = database.getFirstValue("test_json", "main_cat_id",
				"test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = "
						+ DatabaseUtils.sqlEscapeString(PrefsHelper.getString(context, "user_id")));
		String userName = database.getFirstValue("user_detail", "user_name", null);
		String startTime = database.getFirstValue("test_info", "stamptime", where);
		String rating = database.getFirstValue("test_info", "rating", where);
		String comment = database.getFirstValue("test_info", "comment", where);
		JSONObject object = null;
		try {
			object = new JSONObject();
			// Android's JSONObject.put with a null value removes the key, so a missing user name,
			// test name or start time leaves that field out.
			object.put("username", userName);
			object.put("name", testName);
			object.put("id", testId);
			object.put("starttime", startTime);
			object.put("WhichCategory", categoryId);
			object.put("test_type", testType);
			object.put("test_taken", testTaken);
			object.put("challenge_id", challengeId);
			if (!testId.contains("gen") && testType == 1 && !TextUtils.isEmpty(comment) && !TextUtils.isEmpty(rating)
					&& !comment.equalsIgnoreCase("NA") && !rating.equalsIgnoreCase("NA")) {
				object.put("comment", comment);
				object.put("rating", rating);
			}
			JSONArray questions = new JSONArray();
			if (cursor != null) {
				cursor.moveToFirst();
			}
			// With no matching rows, the first cursor read throws and the catch swallows it. The
			// object is still returned, but without a "questions" array.
			do {
				JSONObject question = new JSONObject();
				question.put("sec_no", cursor.getInt(cursor.getColumnIndex("section_no")));
				question.put("type", cursor.getString(cursor.getColumnIndex("ques_type")));
				question.put("qid", cursor.getString(cursor.getColumnIndex("question_id")));
				question.put("useranswer", cursor.getString(cursor.getColumnIndex("answer_given")));
				question.put("correctanswer", cursor.getString(cursor.getColumnIndex("correct")));
				question.put("result", cursor.getInt(cursor.getColumnIndex("result")));
				question.put("time", cursor.getInt(cursor.getColumnIndex("time")));
				questions.put(question);
			} while (cursor.moveToNext());
			object.put("questions", questions);
		} catch (Exception e) {
		} finally {
			// The cursor is closed on every path, including after the swallowed exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		// The object is created before anything can throw, so this always returns whatever fields
		// were added before any failure.
		return object.toString();
	}

	private static boolean isNougatOrNewer() {

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks another app to display a local PDF. On API 24+ the file is shared through the
	 * FileProvider with a read grant, and older versions get a plain file URI. When no app can
	 * open it, a dialog offers to search the app store. Other failures are logged and ignored.
	 */
	public static void openPdf(final Context context, String path) {
		try {
			File file = new File(path);

			if (isNougatOrNewer()) {
				AppUtils
						.logMessage(LogLevel.e, "here ", isNougatOrNewer() + "");
				// The authority must match the provider declared in the manifest, and the file
				// must sit under a path that provider exposes, or getUriForFile throws
				// IllegalArgumentException. The generic catch below handles that.
				Uri photoURI = FileProvider.getUriForFile(context,
						"com.TCY.android.provider", file);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(photoURI, "application/pdf");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI. This branch
				// does not add FLAG_ACTIVITY_NEW_TASK, so it needs an Activity context; with any
				// other context the start throws and lands in the generic catch.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);

			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				// setFlags replaces any earlier flags, then NEW_TASK is added so a non-Activity
				// context can start the viewer.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		} catch (ActivityNotFoundException e) {
			// Built only when no installed app handles the PDF intent; the two buttons either open
			// a store search or just close.
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.alert_dialog, null);
			TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
			TextView message = (TextView) view.findViewById(R.id.dialog_message);
			TextView pos = (TextView) view.findViewById(R.id.dialog_pos_btn);
			TextView neg = (TextView) view.findViewById(R.id.dialog_neg_btn);
			title.setText("No File Reader Found");
			message.setText("Please install a file from Google Play");
			pos.setText("Install Now");
			neg.setText("Later");
			dialog.setView(view);
			// Widens the positive button to at least six ems so the longer label fits.
			pos.setEms(6);
			final AlertDialog dialog1 = dialog.create();

			pos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					// The market: scheme opens an app-store search. This runs inside the click
					// handler, outside the method's try, so a device with no store app throws
					// here.
					Intent intent = new Intent(Intent.ACTION_VIEW)
							.setData(Uri
									.parse("market://search?q=microsoft%20office"));
					context.startActivity(intent);

				}
			});
			neg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog1.dismiss();
				}
			});
			dialog1.show();
		} catch (Exception e) {
			AppUtils.logMessage(LogLevel.e, "Exception ",
					"openPDF " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard for the view that has focus. A null activity or no focused view does
	 * nothing, and any exception is ignored.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			try {
				View currentFocus = activity.getCurrentFocus();
				if (currentFocus != null) {
					((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows a long red-and-white "no internet" message on the given view. A null view or a view
	 * without a context does nothing.
	 */
	public static void showNoInternetSnackbar(View view){
		if(view!=null&&view.getContext()!=null){
            Snackbar	snackbar=Snackbar.make(view, "Please check your internet connection.", Snackbar.LENGTH_LONG);
			snackbar.setActionTextColor(Color.RED);
			TextView snackTextView=(TextView) snackbar.getView().findViewById(R.id.snackbar_text);
			snackTextView.setTextColor(Color.WHITE);
			snackbar.show();
		}

	}
	/**
	 * Indefinite, so it stays until dismissSnackbar is called or another snackbar replaces it.
	 * Calling this again overwrites activeSnackbar with the new one.
	 */
	public static void showPersistentNoInternetSnackbar(View view){
		if(view!=null&&view.getContext()!=null){
			activeSnackbar=Snackbar.make(view, "Please check your internet connection.", Snackbar.LENGTH_INDEFINITE);
			TextView snackTextView=(TextView) activeSnackbar.getView().findViewById(R.id.snackbar_text);
			snackTextView.setTextColor(Color.WHITE);
			activeSnackbar.show();
		}

	}
	public static void dismissSnackbar(View view){
		// The view only guards the call. The stored snackbar is dismissed whichever view it was
		// made on.
		if(view!=null&&view.getContext()!=null){
			if(activeSnackbar!=null)
				activeSnackbar.dismiss();
		}

	}
	public static void showWarningSnackbar(View view, String message){
		if(view!=null&&view.getContext()!=null){
			try {
				Snackbar snackbar=Snackbar.make(view, message, Snackbar.LENGTH_LONG);
				TextView snackTextView=(TextView) snackbar.getView().findViewById(R.id.snackbar_text);
				// On API 17+ the warning icon is set as a relative start drawable, so it sits on
				// the right in right-to-left layouts.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					snackTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
				} else {
					snackTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
				}
				snackTextView.setCompoundDrawablePadding(10);
				snackTextView.setTextColor(Color.WHITE);
				snackbar.show();
			}catch (Exception e){
				AppUtils.logMessage(LogLevel.e, "ShowSnack ", "Exception= "+e.toString());
			}
		}

	}
	/**
	 * Same as the no-internet snackbar but with the caller's text, and without the warning icon or
	 * the try block.
	 */
	public static void showSuccessSnackbar(View view, String message){
		if(view!=null&&view.getContext()!=null){
			Snackbar snackbar=Snackbar.make(view, message, Snackbar.LENGTH_LONG);

			TextView snackTextView=(TextView) snackbar.getView().findViewById(R.id.snackbar_text);
			snackTextView.setTextColor(Color.WHITE);
			snackbar.show();
		}

	}
	/**
	 * 
	 * @category It gets DatabaseHelper Instance
	 * 
	 * @param context
	 *            : current Context
	 * @return DatabaseHelper object
	 */
	public static DatabaseHelper getDatabase(Context context) {

		return DatabaseHelper.getInstance(context);
	}

	/**
	 * 
	 * @category Custom Implementation Of Toast
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		// Cancelling first means only the newest toast is ever shown, centered on the screen.
		if (activeToast != null) {
			activeToast.cancel();
		}
		activeToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		activeToast.setGravity(Gravity.CENTER, 0, 0);
		activeToast.show();

	}


	/**
	 * 
	 * @category to set Typeface for Views
	 * 
	 * @param context
	 * @param view
	 *            : View on which typeface will be applied
	 * @param type
	 *            : Type of View
	 * @param fontType
	 *            : Type of Font
	 * @param typeFaceType
	 *            : Typeface ( Bold , italic, etc)
	 */
	public static void setTypefaceForView(Context context, View view,
			ViewType type, FontType fontType, int typeFaceType) {
		// loadTypeface creates a new Typeface from assets on each call, so every
		// setTypefaceForView call reads the font file again.
		Typeface typeface = loadTypeface(context, fontType);
		switch (type) {
		case TEXTVIEW:
			((TextView) view).setTypeface(typeface, typeFaceType);
			break;
		case BUTTON:
			((Button) view).setTypeface(typeface, typeFaceType);
			break;
		case EDITTEXT:
			((EditText) view).setTypeface(typeface, typeFaceType);
			break;
		case CUSTOMTEXTVIEW:
			((CustomTextviews) view).setTypeface(typeface, typeFaceType);
			break;
		case CHECKBOX:
			((CheckBox) view).setTypeface(typeface, typeFaceType);
			break;
		case RADIOBUTTON:
			((RadioButton) view).setTypeface(typeface, typeFaceType);
			break;
		case CHECKEDTEXTVIEW:
			((CheckedTextView) view).setTypeface(typeface, typeFaceType);
			break;									
		}

	}

	/**
	 * 
	 * @category To load the typeface for font as per FontType
	 * 
	 * @param context
	 * @param fontType
	 * @return
	 */
	public static Typeface loadTypeface(Context context, FontType fontType) {
		String font;
		// Falls through to the default font for any FontType without a case. The file names are
		// relative to the fonts/ asset folder.
		switch (fontType) {
		case ICON_FONT_K12:
			font = "icomoon_k12.ttf";
			break;
			case AWESOME:
				font = "awesome.ttf";
				break;
			case OSWALD:
				font = "oswald.ttf";
				break;
			case EXAMPREP:
				font = "examprep.ttf";
				break;
			case TCY:
				font = "tcy.ttf";
				break;
		case ICON_FONT:
			font = "icomoon.ttf";
			break;
		case BEBAS:
			font = "bebas_o.ttf";
			break;
		case WEBLYSLEEK:
			font = "webly.ttf";
			break;
		case WEBLYSLEEK_BOLD:
			font = "weblysleekuisl.ttf";
			break;
		case ICON_FONT_TEST_SOLUTION:
			font = "icomoon_test_solution.ttf";
			break;
		case ICON_FONT1:
			font = "icomooon.ttf";
			break;		
		default:
			font = "calibri.ttf";
			break;

		}
		// The context must be an Activity because of this cast. createFromAsset throws a
		// RuntimeException when the font file is missing.
		Typeface typeface = Typeface.createFromAsset(
				((Activity) context).getAssets(), "fonts/" + font);
		return typeface;
	}

	/**
	 * Shows a one- or two-button message dialog in activeAlertDialog, replacing any dialog shown
	 * before. flag 2 shows the negative button, cancelIndication 0 hides the cross icon, and an
	 * empty title hides the header. A null title throws at equals. The message is rendered as
	 * HTML, and null or empty button texts fall back to "OK" and "Cancel".
	 */
	public static void showMessageDialog(Context context, String title,
			String message, final View.OnClickListener listener, int flag, String yes,
										  String no, int cancelIndication) {

		try {
			// Any dialog still showing is closed and the field cleared first. The finally block
			// clears it even if dismiss throws.
			if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
				activeAlertDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activeAlertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View v = LayoutInflater.from(context).inflate(R.layout.dialog_view,
				null);
		View header = v.findViewById(R.id.dialog_view_title);
		CustomTextviews dialogueTitle = (CustomTextviews) header
				.findViewById(R.id.dialog_title_text);
		CustomTextviews crossButton = (CustomTextviews) header
				.findViewById(R.id.cross_icon);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		TextView dialouge_message = (TextView) v
				.findViewById(R.id.dialog_message);
		Button posbutton = (Button) v.findViewById(R.id.dialog_pos_btn);
		posbutton.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
		posbutton.setTextColor(ContextCompat.getColor(context, R.color.white));
		Button negbutton = (Button) v.findViewById(R.id.dialog_neg_btn);
		setTypefaceForView(context, dialouge_message, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);

		setTypefaceForView(context, posbutton, ViewType.BUTTON,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, negbutton, ViewType.BUTTON,
				FontType.CALLIBRI, 0);
		crossButton.setFontType(FontType.ICON_FONT, 0);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		// The cross icon is shown only when cancelIndication is non-zero; when shown, it always
		// just dismisses.
		if (cancelIndication == 0) {
			crossButton.setVisibility(View.GONE);
		} else {
			crossButton.setVisibility(View.VISIBLE);
		}
		if (title.equals("")) {
			header.setVisibility(View.GONE);
		}
		dialogueTitle.setText(title);
		// API 24+ needs the flags overload of fromHtml; FROM_HTML_MODE_LEGACY matches the output
		// of the older single-argument call.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			dialouge_message.setText(Html
					.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
		} else{
			dialouge_message.setText(Html
					.fromHtml(message));
		}
		
		// The positive button label falls back to "OK" when yes is null or empty.
		posbutton.setText((TextUtils.isEmpty(yes)) ? "OK" : yes);
		if (flag != 2) {
			negbutton.setVisibility(View.GONE);
		}
		negbutton.setText((TextUtils.isEmpty(no)) ? "Cancel" : no);
		builder.setView(v);
		activeAlertDialog = builder.create();
		// The dialog cannot be closed by the back key or an outside touch, so one of its buttons
		// has to close it.
		activeAlertDialog.setCanceledOnTouchOutside(false);	
		activeAlertDialog.setCancelable(false);
		// A caller's listener replaces the default dismiss, so it must close the dialog itself,
		// for example with dismissAlertDialog.
		if (listener == null) {
			posbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activeAlertDialog.dismiss();
				}
			});
		} else {
			posbutton.setOnClickListener(listener);
		}
		negbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
			}
		});

		crossButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
			}
		});

		activeAlertDialog.show();

	}

	/**
	 * Same dialog and rules as showMessageDialog, but the negative button can also take a caller's
	 * listener. A caller-supplied listener replaces the default dismiss for that button.
	 */
	public static void showTwoButtonDialog(Context context, String title,
											String message, final View.OnClickListener positiveButtonListener,
											final View.OnClickListener negativeButtonListener, int flag, String yes,
											String no, int cancelIndication) {

		try {
			if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
				activeAlertDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activeAlertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View v = LayoutInflater.from(context).inflate(R.layout.dialog_view,
				null);
		View header = v.findViewById(R.id.dialog_view_title);
		CustomTextviews dialogueTitle = (CustomTextviews) header
				.findViewById(R.id.dialog_title_text);
		CustomTextviews crossButton = (CustomTextviews) header
				.findViewById(R.id.cross_icon);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		TextView dialouge_message = (TextView) v
				.findViewById(R.id.dialog_message);
		Button posbutton = (Button) v.findViewById(R.id.dialog_pos_btn);
		Button negbutton = (Button) v.findViewById(R.id.dialog_neg_btn);
		setTypefaceForView(context, dialouge_message, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);

		setTypefaceForView(context, posbutton, ViewType.BUTTON,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, negbutton, ViewType.BUTTON,
				FontType.CALLIBRI, 0);
		crossButton.setFontType(FontType.ICON_FONT, 0);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		if (cancelIndication == 0) {
			crossButton.setVisibility(View.GONE);
		} else {
			crossButton.setVisibility(View.VISIBLE);
		}
		if (title.equals("")) {
			header.setVisibility(View.GONE);
		}
		dialogueTitle.setText(title);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			dialouge_message.setText(Html
					.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
		} else{
			dialouge_message.setText(Html
					.fromHtml(message));
		}
		posbutton.setText((TextUtils.isEmpty(yes)) ? "OK" : yes);
		posbutton.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
		posbutton.setTextColor(ContextCompat.getColor(context, R.color.white));
		if (flag != 2) {
			negbutton.setVisibility(View.GONE);
		}
		negbutton.setText((TextUtils.isEmpty(no)) ? "Cancel" : no);
		builder.setView(v);
		activeAlertDialog = builder.create();
		activeAlertDialog.setCanceledOnTouchOutside(false);	
		activeAlertDialog.setCancelable(false);
		// With no listener, each button only dismisses whatever activeAlertDialog holds when it is
		// clicked.
		if (positiveButtonListener == null) {
			posbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activeAlertDialog.dismiss();
				}
			});
		} else {
			posbutton.setOnClickListener(positiveButtonListener);
		}
		if (negativeButtonListener == null) {
			negbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activeAlertDialog.dismiss();
				}
			});
		} else {
			negbutton.setOnClickListener(negativeButtonListener);
		}

		crossButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
			}
		});

		activeAlertDialog.show();

	}

	/**
	 * 
	 * @category To show a message Dialog with default button texts
	 * @param context
	 * @param title
	 * @param message
	 * @param okListener
	 * @param flag
	 *            : 2 shows the cancel button
	 * @param cancelIndication
	 *            : 0 hides the close icon
	 */
	public static void showDialog(Context context, String title,
			String message, View.OnClickListener okListener, int flag, int cancelIndication) {
		showMessageDialog(context, title, message, okListener, flag,
				null, null, cancelIndication);
	}

	/**
	 * 
	 * @category Dialog with Title, one button ( OK default text) and without
	 *           custom close button
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showSimpleDialog(Context context, String title,
			String message) {
		showDialog(context, title, message, null, 1, 0);
	}

	/**
	 * Passes no listener, so each visible button just dismisses the dialog.
	 */
	public static void showDialogWithFlags(Context context, String title,
										   String message, int flag, int cancelIndication) {
		showDialog(context, title, message, null, flag, cancelIndication);
	}

	/**
	 * Shows a dialog built from the labels map (keys title, message, posbtn, negbtn) and returns
	 * it. It returns null without showing anything while activeAlertDialog is still showing. The
	 * negative button appears only when the negbtn key is present. The header is always hidden, so
	 * the title and cross icon are never visible.
	 */
	public static AlertDialog showCustomDialog(Context context,
			HashMap<String, String> labels, final View.OnClickListener listener) {
		if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View v = LayoutInflater.from(context).inflate(R.layout.dialog_view,
				null);
		View header = v.findViewById(R.id.dialog_view_title);
		CustomTextviews dialogueTitle = (CustomTextviews) header
				.findViewById(R.id.dialog_title_text);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		CustomTextviews crossButton = (CustomTextviews) header
				.findViewById(R.id.cross_icon);
		TextView dialouge_message = (TextView) v
				.findViewById(R.id.dialog_message);
		TextView posbutton = (TextView) v.findViewById(R.id.dialog_pos_btn);
		TextView negbutton = (TextView) v.findViewById(R.id.dialog_neg_btn);
		setTypefaceForView(context, dialouge_message, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);

		setTypefaceForView(context, posbutton, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, negbutton, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		dialogueTitle.setFontType(FontType.WEBLYSLEEK, 0);
		crossButton.setFontType(FontType.ICON_FONT, 0);
		dialogueTitle.setText(labels.get("title"));
		dialouge_message.setText(labels.get("message"));
		posbutton.setText(labels.get("posbtn"));
		posbutton.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
		posbutton.setTextColor(ContextCompat.getColor(context, R.color.white));
		// Hiding the header also hides the cross icon inside it, so its listener below cannot be
		// reached.
		header.setVisibility(View.GONE);

		if (labels.containsKey("negbtn")) {
			negbutton.setText(labels.get("negbtn"));
		} else {
			negbutton.setVisibility(View.GONE);
		}
		builder.setView(v);
		// The same listener gets every button, so it must tell them apart by view id and dismiss
		// the dialog itself. Back and outside touch still cancel, since cancelable is not turned
		// off here.
		posbutton.setOnClickListener(listener);
		negbutton.setOnClickListener(listener);
		crossButton.setOnClickListener(listener);
		activeAlertDialog = builder.create();
		activeAlertDialog.show();
		return activeAlertDialog;

	}

	/**
	 * Dismisses the previous activeAlertDialog whether or not it is showing, then shows the fixed
	 * "Go Premium" dialog in its place.
	 */
	public static void showGoPremiumDialog(final Context context) {
		if(activeAlertDialog!=null) {
			activeAlertDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_view, null);
		View header = view.findViewById(R.id.dialog_view_title);
		CustomTextviews title = (CustomTextviews) header
				.findViewById(R.id.dialog_title_text);
		title.setFontType(FontType.WEBLYSLEEK_BOLD, 0);
		TextView cancelDialog = (CustomTextviews) header
				.findViewById(R.id.cross_icon);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView goForExam = (TextView) view.findViewById(R.id.dialog_pos_btn);
		TextView chooseOtherMock = (TextView) view
				.findViewById(R.id.dialog_neg_btn);
		setTypefaceForView(context, message, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, goForExam, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, chooseOtherMock, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);

		title.setText("Go Premium");
		message.setText("No. of tests allowed in this pack are over.");
		goForExam.setText("Buy Now!");
		chooseOtherMock.setText("Cancel");
		builder.setView(view);
		activeAlertDialog = builder.create();
		goForExam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
				Intent intent = new Intent(context, NewDashboard.class);
				// Opens NewDashboard with frag_flag 11 in a new task, so the button also works
				// from a non-Activity context.
				intent.putExtra("frag_flag", 11);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		chooseOtherMock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
			}
		});
		cancelDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activeAlertDialog.dismiss();
			}
		});
		activeAlertDialog.show();

	}

	/**
	 * Shows a transparent dialog with the animated spinner and returns at once for a null context.
	 * Cancelling it calls cancel(true) on the task when one is given. It is shown only for an
	 * Activity that is not finishing; for any other context the dialog is built and the animation
	 * started, but nothing appears on screen.
	 */
	public static void showLoadingDialog(Context context,
			final ServiceCallTask task, boolean isCancelable,
			boolean isCanceledOnTouchOutside) {
		if (context == null) {
			return;
		}

		// Any spinner already open is closed first, so only one loading dialog exists at a time.
		dismissLoadingDialog();
		loadingDialog = new Dialog(context);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,
				null);
		LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		ImageView loadingIcon = (ImageView) loadingLayout.findViewById(R.id.loading_icon);
		loadingIcon.setBackgroundResource(R.drawable.loading_anim);
		loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
		try {
			// requestWindowFeature must come before setContentView, or Android throws an exception
			// that the catch below would swallow.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(view);
			loadingDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			loadingDialog.setCancelable(isCancelable);
			loadingDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (task != null) {
						task.cancel(true);
					}
				}
			});
			loadingAnimation.start();
			// Showing a dialog over a finishing Activity raises a window error, so such callers
			// are skipped.
			if(context instanceof Activity && !((Activity)context).isFinishing()){
				if(loadingDialog != null && !loadingDialog.isShowing()){
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void showLoadingSimple(Context context, String message,
			boolean cancelable) {
		// cancelable controls both back-key and outside-touch cancelling, and no task is
		// cancelled.
		showLoadingDialog(context, null, cancelable, cancelable);
	}

	public static void showLoadingWithTask(Context context, String message,
			final ServiceCallTask task, boolean cancelable) {

		showLoadingDialog(context, task, cancelable, cancelable);

	}

	/**
	 * Can be called at any time, even repeatedly. It stops the animation, dismisses the dialog
	 * only if it is showing, and always clears loadingDialog.
	 */
	public static void dismissLoadingDialog() {
		try {
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog = null;
		}

	}

	public static void dismissProgress() {
		dismissLoadingDialog();
	}

	/**
	 * Closes the HTML dialog if it is showing and always clears the field. Exceptions are
	 * swallowed without printing.
	 */
	public static void dismissWebAlertDialog() {
		try {

			if (webAlertDialog != null) {
				if (webAlertDialog.isShowing()) {
					webAlertDialog.dismiss();
				}
			}
		} catch (Exception e) {
		} finally {
			webAlertDialog = null;
		}
	}

	/**
	 * Same pattern for activeAlertDialog; handlers that dismiss it directly leave the field set,
	 * and this clears it.
	 */
	public static void dismissAlertDialog() {
		try {

			if (activeAlertDialog != null) {
				if (activeAlertDialog.isShowing()) {
					activeAlertDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activeAlertDialog = null;
		}
	}

	/**
	 * 
	 * @category Method to get encrypted value from String passed
	 * 
	 * @param enc_str
	 * @return String
	 */
	public static String encryptValue(String enc_str) {
		// Delegates to EDProcess.encVal; the log call that follows writes nothing.
		String enc_val = EDProcess.encVal(enc_str);
		AppUtils.logMessage(AppUtils.LogLevel.e, "getEncVal", "enc_val="
				+ enc_val);
		return enc_val;
	}

	/**
	 * 
	 * @category To get the encrypted token; when none is passed it is made
	 *           from the stored user id, user name, temporary user name or a
	 *           default id
	 * @param context
	 * @param token
	 * @return token
	 */
	public static String getToken(Context context, String token) {

		AppUtils.logMessage(AppUtils.LogLevel.e, "cldr=", "getToken=" + token);

		String user=PrefsHelper.getString(context,"user_name");
		String beta=PrefsHelper.getString(context,"user_id");
		AppUtils.logMessage(AppUtils.LogLevel.e, "getToken ub", "user=" + user+ " beta="+beta);

		// When either user_name or user_id is missing, any token passed in is discarded and a new
		// one is built below. A passed token is kept only when both are stored.
		if(user==null||user.trim().isEmpty() || beta==null ||beta.trim().isEmpty()){

			token = "";
		}
		if (token == null || token.trim().isEmpty()) {

			// The rebuild prefers user_id, then user_name, then a one-time temp_username, and
			// finally a fixed id when nothing is stored.
			if (PrefsHelper.getString(context, "user_id") != null
					&& !PrefsHelper.getString(context, "user_id")
					.trim().isEmpty()) {

				String username = PrefsHelper.getString(context, "user_id");

				identity(username);
				token = EDProcess.encKey(username);
			}

			else if (PrefsHelper.getString(context, "user_name") == null
					|| PrefsHelper.getString(context, "user_name").trim()
							.isEmpty()) {

				// Reached only when user_id is blank and user_name is blank as well.
				if (PrefsHelper.getString(context, "temp_username") == null
						|| PrefsHelper.getString(context, "temp_username").trim()
								.isEmpty()) {
					String dummy = "1340076";
					token = EDProcess.encKey(dummy);
				} else {
					String username = PrefsHelper.getString(context, "temp_username");
					identity(username);
					token = EDProcess.encKey(username);
					// temp_username is cleared after one use, so the next call without a token
					// falls back to the fixed id.
					PrefsHelper.putString(context, "temp_username", "");
				}
			} else {
				String username = PrefsHelper.getString(context, "user_name");
				identity(username);

				token = EDProcess.encKey(username);
			}
		}

		AppUtils.logMessage(AppUtils.LogLevel.e, "cldr=", "getToken--token=" + token);
		return token;
	}

	/**
	 * 
	 * @category To get extra string from Intent
	 * @param intent
	 * @param key
	 * @return String value if empty then ""
	 */
	public static String getStringExtraSafe(Intent intent, String key) {
		String value = "";
		if (intent != null && intent.hasExtra(key)
				&& !TextUtils.isEmpty(intent.getStringExtra(key))) {

			value = intent.getStringExtra(key);
		}
		return value;

	}

	/**
	 * 
	 * @category Method to create a directory if it does not exist
	 * @param dirName
	 */
	public static void createDirectoryIfMissing(String dirName) {
		// mkdirs also creates missing parent directories. Its result is ignored, so a path that
		// exists as a regular file stays unchanged without any error.
		File dir = new File(dirName);

		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	public static String getFilesDirectoryPath(Context context) {
		String path = context.getExternalFilesDir(null)
				+ context.getApplicationContext().getPackageName() + "/files/";
		return path;
	}

	/**
	 * 
	 * @category To get current Date in ("yyyy-MM-dd")
	 * @return Date
	 */
	public static String getCurrentDate() {
		// Formats today's date in the default time zone with English digits.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return df.format(date);
	}

	/**
	 * 
	 * @category To get current Date long
	 * @return Date
	 */
	public static long getCurrentDateMillis() {

		// Formatting to a date and parsing it back drops the time of day, so this is today's
		// midnight in the default time zone.
		String dt = getCurrentDate();
		return parseDateToMillis(dt);
	}

	/**
	 * The date is parsed at midnight in the default time zone; 0 when it cannot be parsed.
	 */
	public static long parseDateToMillis(String datestring) {

		SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		try {
			return smp.parse(datestring).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 
	 * @category To show web Alert Dialog with Title passed and html Message
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public static void showWebAlertDialog(Context context, String title,
			String message) {
		// Any HTML dialog already open is closed first, so only one exists at a time.
		AppUtils.dismissWebAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		View v = LayoutInflater.from(context).inflate(
				R.layout.web_alert_dialog, null);
		TextView tVTitle = (TextView) v.findViewById(R.id.tVTitle);
		ImageButton iBCross = (ImageButton) v.findViewById(R.id.iBCross);
		WebView wView = (WebView) v.findViewById(R.id.webView);
		tVTitle.setText(title);
		// Consuming long clicks and turning off long-clickable keeps the WebView from opening its
		// text-selection menu.
		wView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
		wView.setLongClickable(false);
		builder.setView(v);
		// The OK button that getButton reads after show(); with no listener it just dismisses.
		builder.setPositiveButton("OK", null);
		wView.getSettings().setBuiltInZoomControls(false);
		// The second load replaces this one, with a line break appended and an empty base URL.
		wView.loadData(message, "text/html", null);
		wView.loadDataWithBaseURL("", message + "<br/>", "text/html", null, "");
		webAlertDialog = builder.create();
		iBCross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissWebAlertDialog();
			}
		});
		webAlertDialog.show();
		// AlertDialog creates its buttons only when shown, so getButton must come after show() or
		// it returns null.
		Button ok = webAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		ok.setAllCaps(false);
		// Style 1 is Typeface.BOLD; the title gets its font only after the dialog is already
		// visible.
		AppUtils.setTypefaceForView(context, tVTitle, AppUtils.ViewType.TEXTVIEW,
				AppUtils.FontType.CALLIBRI, 1);
	}

	/**
	 * Shows a bottom sheet with Yes and No buttons and stores it in bottomSheetDialog. The message
	 * goes into the category-name text view. A caller's listener replaces Yes's default dismiss,
	 * while No always just dismisses.
	 */
	public static void showBottomSheetDialog(Context context, String title,
			String message, final View.OnClickListener listener) {
		bottomSheetDialog = new BottomSheetDialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View mView = inflater
				.inflate(R.layout.dialog_view_new, null);
		bottomSheetDialog.setContentView(mView);

		Button yesBtn, noBtn;
		TextView categoryName, textMsg1, textMsg2;
		categoryName = (TextView) mView.findViewById(R.id.text_CategoryName);
		textMsg1 = (TextView) mView.findViewById(R.id.text_1);
		textMsg2 = (TextView) mView.findViewById(R.id.text_2);
		yesBtn = (Button) mView.findViewById(R.id.yes_btn);
		noBtn = (Button) mView.findViewById(R.id.no_btn);

		// Only categoryName gets caller text here; the two other text views keep what the layout
		// gives them.
		categoryName.setText(message);
		setTypefaceForView(context, categoryName, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, textMsg1, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, textMsg2, ViewType.TEXTVIEW,
				FontType.CALLIBRI, 0);
		setTypefaceForView(context, yesBtn, ViewType.BUTTON, FontType.CALLIBRI,
				0);
		setTypefaceForView(context, noBtn, ViewType.BUTTON, FontType.CALLIBRI,
				0);

		// Yes Button
		if (listener == null) {
			// With no listener, Yes closes the sheet through the bottomSheetDialog field, like No
			// does.
			yesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					bottomSheetDialog.dismiss();
				}
			});
		} else {
			yesBtn.setOnClickListener(listener);
		}

		// No Button
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				bottomSheetDialog.dismiss();
			}
		});

		bottomSheetDialog.show();
	}

	/**
	 * The snackbar stays until RETRY is tapped, and a Snackbar closes itself when its action runs.
	 * Unlike the other snackbar helpers there is no null check, so a null view throws.
	 */
	public static void showRetrySnackbar(View view, final View.OnClickListener listener) {
		Snackbar snackbar=Snackbar.make(view, "No internet connection!", Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("RETRY", listener);
		snackbar.setActionTextColor(Color.RED);
		TextView snackTextView=(TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		snackTextView.setTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * Locale.ENGLISH avoids locale-specific case rules, such as the Turkish dotless i, which
	 * change how "I" lowercases.
	 */
	public static String toLowerCaseEn(String ss){
		return ss.toLowerCase(Locale.ENGLISH);
	}
	/**
	 * The lookbehind starts the match right after youtu.be/, watch?v=, /videos/ or embed/, and the
	 * match runs until #, & or ?. For example "watch?v=abc123&t=5" gives "abc123". The literal
	 * "error" is returned when no marker is found.
	 */
	public static String extractYoutubeId(String url) {
        String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return "error";
        }
    }
	/**
	 * Returns a path relative to a site domain. The context is not used. An empty type gives a
	 * placeholder image path, and userId 42 with "jpg" gives "/beta/images/users/42.jpg". A null
	 * type throws at equals.
	 */
	public static String buildImageUrl(Context context, String userId, String imgType){
		if(imgType.equals("")){
			return "/india/images/no_image_icon.gif";
		}

		return "/beta/images/users/" + userId + "." + imgType;
	}
	/**
	 * Sets the list's height to the sum of every item's measured height plus the dividers between
	 * them, so a ListView inside a scrolling parent shows all its rows. For example, three 100 px
	 * rows with 2 px dividers give 304 px. A null adapter leaves the list unchanged.
	 */
	public static void setListViewHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// AT_MOST caps items at the list's current width once it is laid out; before layout the
		// width is 0, so UNSPECIFIED lets items take their natural width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(
				listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// The previous item is passed back as the convert view, so an adapter that reuses
			// views measures the same view object for each position.
			listItem = adapter.getView(i, listItem, listView);
			if (i == 0) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(
						desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows, hence count minus one.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public static String getFragmentSimpleName(Fragment fragment) {
		return fragment.getClass().getSimpleName();
	}

	/**
	 * Sets AppConstants.isGuestMode to true when this device's Android id matches any entry in the
	 * fixed list, ignoring case. Nothing here sets the flag back to false, and any exception is
	 * ignored.
	 */
	public static void checkBlacklistedDevice(Context context){
		try {
			String id = getAndroidId(context);
			String[] ids = {"3ca2f17e4ed35353", "450d932c6b68f2da", "8caafd2c0f404f3d", "cfc6d70aea13098d", "251377d43e0d813b", "c6cfcee2786c3708",
					"52c3c4f39f24fb77", "911380458649898", "863084032957698", "2a43ca867edd1b87", "6a27ff970687c647"};

			for (int i = 0; i < ids.length; i++) {
				// Matching continues through the rest of the list after a hit; the result is the
				// same either way.
				if (id.equalsIgnoreCase(ids[i]))
					AppConstants.isGuestMode = true;
			}
		}catch (Exception e){

		}
	}

	// Other names and argument forms that callers use for the members above

	public static Typeface getTypeface(Context context, FontType fontType) { return loadTypeface(context, fontType); }

	/**
	 * Same as showLoadingSimple; cancelable sets both back-key and outside-touch cancelling.
	 */
	public static void showProgress(Context context, String message, boolean cancelable) { showLoadingSimple(context, message, cancelable); }

	/**
	 * Same value as getServicesDomain: the domain1 preference, or the default services domain.
	 */
	public static String getBaseUrl(Context context) { return getServicesDomain(context); }

	/**
	 * Opens the shared database, so later queries find it ready.
	 */
	public static void init(Context context) { getDatabase(context); }

	/**
	 * Same as showSimpleDialog: a titled dialog with one OK button and no cross icon.
	 */
	public static void showAlert(Context context, String title, String message) { showSimpleDialog(context, title, message); }

}
