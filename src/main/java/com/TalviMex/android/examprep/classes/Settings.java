/*
 * Runs the settings screen, which shows the user's name and category, links to other screens, and
 * a three-option exam-alert radio group kept in step with a server. On create it asks the server
 * for the user's current alert type; onResult maps that reply to a local filter type, stores it in
 * preferences and re-checks the matching button through refreshRestrictionView. A tap on a radio
 * button goes through onCheckedChanged, which records the pending local type in restrictionType
 * and posts the matching server type with sendExamAlert. When the server replies, that type is
 * saved on success, or the stored one is restored on failure. ConnectivityReceiver, registered
 * only between onResume and onPause, turns the radio buttons on and off as connectivity changes.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ResultCallback
{
	TextView mainCatView, regAccView, aboutAppView, changePassView, howItWorksView;
	RadioGroup alertGroup;
	RadioButton asPerCatButton, subscribeAllButton, stopAllButton;
	DatabaseHelper prefsStore;
	String mainCatName = "";
	/**
	 * Local filter type "0", "1" or "2", held as a string; it is set before a change request and
	 * written to preferences only when the server accepts it.
	 */
	String restrictionType = "";
	int checkCount = 0;
	/**
	 * True only while refreshRestrictionView checks a button from code, so onCheckedChanged can
	 * tell those checks from user taps.
	 */
	private boolean refreshingView = false;
	Toolbar toolbar;
	/**
	 * Static, so the value outlives this activity instance; this class only ever clears it, and
	 * while it is false About taps do nothing.
	 */
	public static boolean canShowAbout = true;
	/**
	 * Replaced by each request; onResult passes it to crash reports, so it describes the most
	 * recent request sent.
	 */
	FormBody.Builder requestParams;
	ServiceCallTask examAlertTask;
	ScrollView scrollView;
	RelativeLayout settingsLayout;
	private ConnectivityReceiver connectivityReceiver;
	private boolean networkEnabled = false;

	/**
	 * Reacts to each connectivity broadcast by enabling or disabling the alert buttons; onReceive
	 * ignores the boolean and relies only on the side effects.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			isOnline(context);
		}

		private boolean isOnline(Context context)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				// The first CONNECTED network found is enough; the loop returns at once without
				// checking the rest.
				NetworkInfo[] netInfos = cm.getAllNetworkInfo();
				if (netInfos != null)
				{
					for (int index = 0; index < netInfos.length; index++)
					{
						if (netInfos[index].getState() == NetworkInfo.State.CONNECTED)
						{
							// networkEnabled keeps the buttons from being re-enabled and the
							// listener re-attached on every broadcast; it starts false, so the
							// first connected broadcast does this once.
							if (!networkEnabled)
							{
								asPerCatButton.setClickable(true);
								subscribeAllButton.setClickable(true);
								stopAllButton.setClickable(true);
								asPerCatButton.setEnabled(true);
								subscribeAllButton.setEnabled(true);
								stopAllButton.setEnabled(true);
								alertGroup.setOnCheckedChangeListener(Settings.this);
								networkEnabled = true;
							}
							return true;
						}
					}
				}
			}
			// Reached when there is no ConnectivityManager, no network list, or no network in the
			// CONNECTED state.
			asPerCatButton.setClickable(false);
			subscribeAllButton.setClickable(false);
			stopAllButton.setClickable(false);
			asPerCatButton.setEnabled(false);
			subscribeAllButton.setEnabled(false);
			stopAllButton.setEnabled(false);
			networkEnabled = false;
			return false;
		}
	}

	/**
	 * Registered in onResume for the action equal to the message string below; on that broadcast
	 * it closes the progress dialog and shows the no-internet snackbar.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String data = intent.getAction();
			if (data.equalsIgnoreCase("Please check your internet connection."))
			{
				AppUtils.dismissProgress();
				AppUtils.showNoInternetSnackbar(settingsLayout);
			}
		}
	};

	/**
	 * Posts the user_id stored in preferences; the reply arrives in onResult as
	 * USER_EXAM_ALERT_NOTIFICATION. When offline, no request is made and only a snackbar is shown.
	 */
	public void fetchUserExamAlerts()
	{
		requestParams = new FormBody.Builder();
		requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
		if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
		{
			ServiceCallTask userAlertTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/user_exam_alert_notification", requestParams, AppUtils.ApiRequestType.USER_EXAM_ALERT_NOTIFICATION, this);
			AppUtils.showLoadingWithTask(this, "", userAlertTask, false);
			userAlertTask.execute();
		}
		else
			AppUtils.showNoInternetSnackbar(settingsLayout);
	}

	/**
	 * Re-checks the radio button for restrictionType: "0" or empty gives as_per_cat, "2" gives
	 * stop_all, and any other number, "1" included, gives subscribe_all. When filter_type is
	 * missing, "0" is written to preferences, but restrictionType keeps its current value. A
	 * non-numeric value throws NumberFormatException from parseInt.
	 */
	public void refreshRestrictionView()
	{
		mainCatName = PrefsHelper.getString(this, "main_cat_name");
		AppUtils.logMessage(AppUtils.LogLevel.e, "onResume ", PrefsHelper.contains2(this, "filter_type") + "");
		if (PrefsHelper.contains2(this, "filter_type"))
		{
			restrictionType = PrefsHelper.getString(this, "filter_type");
			AppUtils.logMessage(AppUtils.LogLevel.e, "onResume ", "restrictionType " + restrictionType);
		}
		else
		{
			PrefsHelper.putString(this, "filter_type", "0");
			AppUtils.logMessage(AppUtils.LogLevel.e, "onResume ", "else 0");
		}

		mainCatView.setText(mainCatName.equalsIgnoreCase("") ? "Select Category" : mainCatName);
		// Set before check() so the listener call it triggers sends no request; the finally block
		// clears it even when parsing throws.
		refreshingView = true;
		try
		{
			switch (Integer.parseInt(restrictionType.equalsIgnoreCase("") ? "0" : restrictionType))
			{
				case 0:
					alertGroup.check(R.id.as_per_cat);
					break;
				default:
					alertGroup.check(R.id.subscribe_all);
					break;
				case 2:
					alertGroup.check(R.id.stop_all);
					break;
			}
		}
		finally
		{
			refreshingView = false;
		}
	}

	/**
	 * Takes the server's alert type (1 to 3), not the local one, so callers set restrictionType to
	 * the matching local value before calling, and onResult then persists it.
	 */
	void sendExamAlert(String restrictionTypeValue)
	{
		requestParams = new FormBody.Builder();
		requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
		requestParams.add("alert_type", restrictionTypeValue);
		if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
		{
			examAlertTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_alert_notification", requestParams, AppUtils.ApiRequestType.EXAMALERTSNOTIFICATION, this);
			AppUtils.showLoadingWithTask(this, "", examAlertTask, false);
			examAlertTask.execute();
		}
		else
			AppUtils.showNoInternetSnackbar(settingsLayout);
	}

	/**
	 * Runs for both request types: it closes the progress dialog and shows the scroll view, then
	 * handles the reply by request type.
	 */
	@Override
	public void onResult(String result, AppUtils.ApiRequestType requestType)
	{
		AppUtils.dismissProgress();
		scrollView.setVisibility(View.VISIBLE);
		switch (requestType)
		{
			case USER_EXAM_ALERT_NOTIFICATION:
				if (!result.toString().isEmpty())
					try
					{
						JSONObject json = new JSONObject(result);
						if (json.getInt("success") == 1)
						{
							// server types 1-3 map to the local filter types 0-2
							String json_restrictionType = json.getString("restriction_type");
							// A value other than "1", "2" or "3" leaves restrictionType unchanged,
							// and that earlier value is still written to preferences below.
							if (json_restrictionType.equalsIgnoreCase("1"))
								restrictionType = "0";
							else if (json_restrictionType.equalsIgnoreCase("2"))
								restrictionType = "1";
							else if (json_restrictionType.equalsIgnoreCase("3"))
								restrictionType = "2";
							PrefsHelper.putString(this, "filter_type", restrictionType);
							refreshRestrictionView();
						}
						else
							AppUtils.showSimpleDialog(this, "Error", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(json.getString("message")));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AppUtils.logMessage(AppUtils.LogLevel.e, "fggbb ", e.toString() + "");
						AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				else
					AppUtils.showSuccessSnackbar(settingsLayout, "An error occurred! Please try again.");
				break;
			case EXAMALERTSNOTIFICATION:
				if (!result.toString().isEmpty())
					try
					{
						JSONObject json = new JSONObject(result);
						if (json.getInt("success") == 1)
						{
							AppUtils.showToast(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(json.getString("message")));
							// Success: the pending value set in onCheckedChanged becomes the
							// stored filter type.
							PrefsHelper.putString(this, "filter_type", restrictionType);
							refreshRestrictionView();
						}
						else
						{
							// Rejected: the last stored type is restored, or "" if none, which
							// refreshRestrictionView treats as 0. The old button is then
							// re-checked under the refreshingView guard, so reverting sends no
							// second request.
							restrictionType = PrefsHelper.contains2(this, "filter_type") ? PrefsHelper.getString(this, "filter_type") : "";
							refreshRestrictionView();
							AppUtils.showSimpleDialog(this, "Error", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(json.getString("message")));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				else
					AppUtils.showSuccessSnackbar(settingsLayout, "An error occurred! Please try again.");
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Maps each button to a local type and a server type that is one higher. For example, tapping
	 * stop_all sets restrictionType to "2" and sends "3".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Checks made by refreshRestrictionView (such as when the server's choice arrives) do not
		// send a request.
		checkCount++;
		if (!ConnectivityChecker.getInstance(this).isNetworkAvailable())
		{
			// Offline, the new check stays visible but nothing is sent; every button and the group
			// are disabled until ConnectivityReceiver sees a connection.
			RadioButton rb = group.findViewById(checkedId);
			rb.setClickable(false);
			asPerCatButton.setClickable(false);
			subscribeAllButton.setClickable(false);
			stopAllButton.setClickable(false);
			asPerCatButton.setEnabled(false);
			subscribeAllButton.setEnabled(false);
			stopAllButton.setEnabled(false);
			AppUtils.showNoInternetSnackbar(scrollView);
			alertGroup.setEnabled(false);
		}
		else
			if (!refreshingView)
				if (checkedId == R.id.as_per_cat)
				{
					if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
					{
						restrictionType = "0";
						sendExamAlert("1");
					}
					else
						AppUtils.showNoInternetSnackbar(scrollView);
				}
				else if (checkedId == R.id.subscribe_all)
				{
					if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
					{
						restrictionType = "1";
						sendExamAlert("2");
					}
					else
						AppUtils.showNoInternetSnackbar(scrollView);
				}
				else if (checkedId == R.id.stop_all)
				{
					if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
					{
						restrictionType = "2";
						sendExamAlert("3");
					}
					else
						AppUtils.showNoInternetSnackbar(scrollView);
				}
				else
					restrictionType = "0";
	}

	@Override
	public void onClick(View v)
	{
		final Intent intent;
		switch (v.getId())
		{
			// The enable_back extra stops Sliders from recording the entered_date preference when
			// it is opened from here.
			case R.id.how_it_works:
				intent = new Intent(this, Sliders.class);
				intent.putExtra("enable_back", true);
				startActivity(intent);
				break;
			case R.id.change_pass:
				startActivity(new Intent(Settings.this, ChangePassword.class));
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				break;
			case R.id.about_app:
				if (canShowAbout)
				{
					// The view is disabled and the flag cleared before the dialog is shown, so
					// quick repeated taps cannot open a second dialog.
					aboutAppView.setEnabled(false);
					canShowAbout = false;
					try
					{
						AppUtils.showAboutDialog(this, aboutAppView);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * All views are looked up before fetchUserExamAlerts runs at the end, because its offline path
	 * shows a snackbar on settingsLayout and its reply updates the radio group.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		settingsLayout = (RelativeLayout) findViewById(R.id.app_settings);
		toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Settings");
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		scrollView = (ScrollView) findViewById(R.id.scroll);
		mainCatView = (TextView) findViewById(R.id.main_cat);
		AppUtils.setTypefaceForView(this, mainCatView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		alertGroup = (RadioGroup) findViewById(R.id.manage_ealerts);
		regAccView = (TextView) findViewById(R.id.reg_acc_view);
		AppUtils.setTypefaceForView(this, regAccView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		aboutAppView = (TextView) findViewById(R.id.about_app);
		AppUtils.setTypefaceForView(this, aboutAppView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		howItWorksView = (TextView) findViewById(R.id.how_it_works);
		AppUtils.setTypefaceForView(this, howItWorksView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		changePassView = (TextView) findViewById(R.id.change_pass);
		AppUtils.setTypefaceForView(this, changePassView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		asPerCatButton = (RadioButton) findViewById(R.id.as_per_cat);
		subscribeAllButton = (RadioButton) findViewById(R.id.subscribe_all);
		stopAllButton = (RadioButton) findViewById(R.id.stop_all);
		AppUtils.setTypefaceForView(this, asPerCatButton, AppUtils.ViewType.RADIOBUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		AppUtils.setTypefaceForView(this, subscribeAllButton, AppUtils.ViewType.RADIOBUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		AppUtils.setTypefaceForView(this, stopAllButton, AppUtils.ViewType.RADIOBUTTON, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
		aboutAppView.setText("About ExamHub");
		aboutAppView.setOnClickListener(this);
		mainCatView.setOnClickListener(this);
		// The change listener is attached here when online, otherwise by ConnectivityReceiver once
		// a connection returns.
		if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
			alertGroup.setOnCheckedChangeListener(this);
		else
		{
			AppUtils.showNoInternetSnackbar(scrollView);
			alertGroup.setClickable(false);
			alertGroup.setEnabled(false);
			asPerCatButton.setClickable(false);
			subscribeAllButton.setClickable(false);
			stopAllButton.setClickable(false);
			asPerCatButton.setEnabled(false);
			subscribeAllButton.setEnabled(false);
			stopAllButton.setEnabled(false);
		}
		howItWorksView.setOnClickListener(this);
		changePassView.setOnClickListener(this);
		prefsStore = AppUtils.getDatabase(this);
		regAccView.setVisibility(View.VISIBLE);
		// The name comes from the first user_detail row; with no rows, regAccView keeps the text
		// from the layout.
		if (prefsStore.countRows("user_detail", null) > 0)
		{
			String userName = prefsStore.getFirstValue("user_detail", "user_name", null);
			regAccView.setText(userName);
		}
		// connectivityReceiver is registered in onResume and unregistered in onPause.
		connectivityReceiver = new ConnectivityReceiver();
		fetchUserExamAlerts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_home:
				Intent dashboardIntent = new Intent(this, NewDashboard.class);
				// CLEAR_TOP brings an existing dashboard to the front and closes the activities
				// above it, this one included.
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case android.R.id.home:
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both receivers are unregistered in one try block, so an exception from either call is
		// caught and printed instead of failing onPause.
		try
		{
			unregisterReceiver(networkReceiver);
			unregisterReceiver(connectivityReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each onResume registers both receivers again; this pairs with their removal in onPause.
		registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
