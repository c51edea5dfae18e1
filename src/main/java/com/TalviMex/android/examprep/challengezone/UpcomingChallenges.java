/*
 * Shows the user's upcoming challenges fetched from the server, reloads that list every 30
 * seconds, and lets the user join one by tapping it. Every network reply arrives in onResult,
 * which branches on the request type. A list reply fills the adapter. A join reply either shows an
 * error, offers to host a new challenge when expired, or sends a second request to create a
 * test-taken record. That record's reply leads to the waiting screen. The tapped item's ids, the
 * join reply kept in lastResponse and the current request body are shared across these steps.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.HostedTestAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.model.Challenge;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.ApiRequestType;
import com.TalviMex.android.examprep.util.AppUtils.ChallengeType;
import com.TalviMex.android.examprep.util.AppUtils.LogLevel;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback, list item listener and button listener, so every request
 * result and button press comes back to methods of this activity.
 */
public class UpcomingChallenges extends AppCompatActivity implements ResultCallback,
		HostedTestAdapter.OnItemClickListener, OnClickListener {

	/**
	 * Container of the list; hidden while a request is running and shown again by the reply
	 * handlers in onResult.
	 */
	RelativeLayout listLayout;
	CustomTextviews noItemCustomText;
	Button actionButton;
	TextView noItemText;
	/**
	 * Resource text placed into noItemCustomText at start; an empty list reply replaces it with an
	 * error message.
	 */
	String noItemMessage;
    View networkLayer;
	TextView tryAgainButton;
	TextView titleText;
	TextView messageText;
	/**
	 * Created in onCreate before loadChallenges runs, because scheduleRefresh posts the periodic
	 * reload through it.
	 */
	Handler handler;
	/**
	 * Join reply kept so that, once the generate_ttaken reply arrives, openChallengeWaiting can
	 * read challenge_id, status and isMock from it rather than from the second reply.
	 */
	JSONObject lastResponse;

	/**
	 * Body of the most recently built request, rebuilt before each call; crash reports receive
	 * whatever it holds when parsing fails.
	 */
	FormBody.Builder requestParams;
	RecyclerView recyclerView;
	HostedTestAdapter adapter;
	/**
	 * Set by onItemClick, then sent with generate_ttaken and passed on to the waiting screen.
	 */
	String testId = "";
	/**
	 * Filled from the test_taken_id of the generate_ttaken reply, then saved to preferences and
	 * passed to the waiting screen.
	 */
	String takenId = "";
	String challengeId = "";
	ImageView noNetworkImage;
    ImageView networkImage;
	String categoryId = "";
	Challenge challenge;
	/**
	 * Cleared and refilled on each successful list reply; onItemClick positions index into it, and
	 * the network receiver checks whether it is empty.
	 */
	List<Challenge> challenges = new ArrayList<>();
	/**
	 * Starts true; when false, openChallengeWaiting still stores the ids but does not open the
	 * waiting screen.
	 */
	boolean shouldNavigate = true;
	/**
	 * Most recently scheduled reload, which onDestroy removes from the handler.
	 */
	Runnable refreshRunnable;
	/**
	 * 0 until loadChallenges first finds a network, then 1; the network receiver uses it to choose
	 * between the full offline screen and a snackbar.
	 */
	private int loadState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the shared list layout, so the empty-state text, action button and network layer
		// are all found by id below.
		setContentView(com.TCY.android.R.layout.common_list);
		Toolbar toolbar = (Toolbar) findViewById(com.TCY.android.R.id.common_toolbar);
		toolbar.setVisibility(View.VISIBLE);
		setTitle("Upcoming Challenges");

		setSupportActionBar(toolbar);

        handler = new Handler();

		// Valid only after setSupportActionBar above; before that the support action bar is null.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, com.TCY.android.R.color.title_color));
		listLayout = (RelativeLayout) findViewById(com.TCY.android.R.id.common_list_class);
		noItemText = (TextView) findViewById(com.TCY.android.R.id.no_item_text_new);
		actionButton = (Button) findViewById(com.TCY.android.R.id.btn_action);
		// The action button and the Try Again button both route to onClick, which tells them apart
		// by view id.
		actionButton.setOnClickListener(this);
		noNetworkImage = (ImageView) findViewById(com.TCY.android.R.id.no_network);
		networkLayer = findViewById(com.TCY.android.R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(com.TCY.android.R.id.image);
		tryAgainButton = (TextView) networkLayer
				.findViewById(com.TCY.android.R.id.try_again);

		AppUtils.setTypefaceForView(this, tryAgainButton,
				AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
		titleText = (TextView) networkLayer.findViewById(com.TCY.android.R.id.title);
		messageText = (TextView) networkLayer.findViewById(com.TCY.android.R.id.message);
		tryAgainButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(com.TCY.android.R.id.common_list);
		noItemCustomText = (CustomTextviews) findViewById(com.TCY.android.R.id.no_item_text);
		noItemMessage = getString(com.TCY.android.R.string.no_upcmng_chlng);
        getString(com.TCY.android.R.string.upcmng_chlng);
		noItemCustomText.setText(noItemMessage);

        getString(com.TCY.android.R.string.left_arrow);
		// Runs last because it touches nearly every view found above.
		loadChallenges();
	}

	/**
	 * Inflates the menu whose home item is handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(com.TCY.android.R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the periodic refresh once the screen is gone
		if (refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
		}
	}

	/**
	 * The Up arrow goes through onBackPressed so it gets the same slide animation. The home item
	 * returns to the dashboard.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case com.TCY.android.R.id.action_home:
			Intent intent = new Intent(this, NewDashboard.class);
			// With CLEAR_TOP, an existing dashboard in the task is brought forward and the
			// activities above it are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Pairs with the registration in onResume. The catch absorbs the exception thrown when the
	 * receiver is not registered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
        // The receiver listens for broadcasts whose action is this exact string; onReceive checks
        // the same string again.
        registerReceiver(networkReceiver, new IntentFilter(
                "Please check your internet connection."));
    }

	/**
	 * Called by ServiceCallTask with the raw response body and the request type it was started
	 * with; an empty body is treated as a failed call.
	 */
	@Override
	public void onResult(String result, ApiRequestType requestType) {
		switch (requestType) {

		case GET_UPCOMING_CHALLENGES:
			AppUtils.dismissProgress();
			listLayout.setVisibility(View.VISIBLE);
			// An empty reply shows an error and the Host button, yet still schedules a reload, so
			// the list retries after 30 seconds.
			if (result.toString().isEmpty()) {
				recyclerView.setVisibility(View.GONE);
				noItemCustomText.setText("An error occurred! Please try again.");
				actionButton.setVisibility(View.VISIBLE);
				noItemCustomText.setVisibility(View.VISIBLE);
                scheduleRefresh();
                return;
            }
			noItemCustomText.setVisibility(View.GONE);
			// Cleared before parsing so that a reload replaces the items instead of appending to
			// them.
			challenges.clear();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("success");
				// success 1 carries the list. Any other value carries a server message, shown in
				// place of the list.
				if (status == 1) {
					noItemCustomText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					jsonObject.getInt("totalPage");
					jsonObject.getInt("currentPage");
					JSONArray upcmngChlngArr = jsonObject
							.getJSONArray("upcoming_challenges");

					// Each item must contain every key read below; a single missing key throws
					// JSONException, and the whole list reply goes to the error branch.
					for (int i = 0; i < upcmngChlngArr.length(); i++) {
						JSONObject upcmngChlngObj = upcmngChlngArr
								.getJSONObject(i);
						challenge = new Challenge();
						challenge.setTestId(upcmngChlngObj.getString("test_id"));
						challenge.setTestName(upcmngChlngObj
								.getString("test_name"));
						challenge.setHostedId(upcmngChlngObj
								.getString("hosted_id"));
						challenge.setHostedName(upcmngChlngObj
								.getString("hosted_name"));
						challenge.setCatId(upcmngChlngObj.getString("cat_id"));
						challenge.setCatName(upcmngChlngObj
								.getString("cat_name"));
						challenge.setQuestions(upcmngChlngObj
								.getInt("questions"));
						challenge.setTime(upcmngChlngObj.getString("time"));
						challenge.setTags(upcmngChlngObj.getJSONArray("tag"));
						challenge.setChallengeId(upcmngChlngObj
								.getString("chlng_id"));
						challenges.add(challenge);

					}

                    // A fresh adapter is built on every successful reply, and its click events
                    // come back to onItemClick.
                    adapter = new HostedTestAdapter(UpcomingChallenges.this,
                            challenges);
                    adapter.setOnItemClickListener(UpcomingChallenges.this);
                    // setting the adapter
                    recyclerView.setAdapter(adapter);

					recyclerView
							.setLayoutManager(new LinearLayoutManager(this));
					// divider line
					if (recyclerView.getItemDecorationCount() == 0)
					recyclerView
							.addItemDecoration(new DividerItemDecoration(
							ContextCompat.getDrawable(
									UpcomingChallenges.this, com.TCY.android.R.drawable.line),
							false, false));
				} else {
					// The flagged fromHtml exists from API 24 on, and older devices use the
					// one-argument form. Concatenating with "" turns the styled text into a plain
					// String.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						noItemText.setText("" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
					} else {
						noItemText.setText("" + Html.fromHtml(jsonObject.getString("message")));
					}
					noItemText.setVisibility(View.VISIBLE);
					noItemText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					actionButton.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}

				// Reached after both the list and the server-message paths, but not after an
				// exception, so a failed parse stops the periodic reload.
				scheduleRefresh();
			} catch (JSONException e) {
				e.printStackTrace();
				// Sends the request body and raw reply along with the parse error.
				AppUtils.reportCrashWithParams(this, requestType, requestParams, result, e);
				noItemText.setVisibility(View.VISIBLE);
				noItemText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				actionButton.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
				noItemText.setVisibility(View.VISIBLE);
				noItemText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				actionButton.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			break;

		// Reply to the join request sent from onItemClick.
		case ACCEPT_REJECT_CHALLENGE:
            AppUtils
					.logMessage(
							LogLevel.e,
                            "accept reject cz",
							"res= "
									+ result);
			AppUtils.dismissProgress();
			listLayout.setVisibility(View.VISIBLE);
			// An empty reply only shows a snackbar; no retry is scheduled.
			if (result.toString().isEmpty()) {
				listLayout.setVisibility(View.VISIBLE);
				AppUtils.showSuccessSnackbar(listLayout,
						"An error occurred! Please try again.");
				return;
			}
			try {
				// Kept in the field because the generate_ttaken branch later passes it to
				// openChallengeWaiting.
				lastResponse = new JSONObject(result);
				int s = lastResponse.getInt("success");
				if (s == 0) {
					AppUtils.showDialogWithFlags(UpcomingChallenges.this, "",
							lastResponse.getString("message"), 1, 0);
				} else {
					// Read only when success is not 0. "error" and "expired" match ignoring case,
					// and any other status goes on to create a test-taken record.
					String status = lastResponse.getString("status");
					if (status.equalsIgnoreCase("error")) {
						AppUtils.showDialogWithFlags(UpcomingChallenges.this,
								"", lastResponse.getString("message"), 1, 0);
					} else if (status.equalsIgnoreCase("expired")) {
						// Custom dialog for an expired challenge. Start New opens the host screen,
						// while Cancel and the cross icon just close it.
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						// Get the layout inflater
						LayoutInflater inflater = LayoutInflater.from(this);

						// Inflate and set the layout for the dialog
						// Pass null as the parent view because its going in
						// the dialog layout
						final View dialogView = inflater.inflate(
								com.TCY.android.R.layout.dialog_view, null);
						View titleLayout = dialogView
								.findViewById(com.TCY.android.R.id.dialog_view_title);
						TextView dialogTitle = (CustomTextviews) titleLayout
								.findViewById(com.TCY.android.R.id.dialog_title_text);
						CustomTextviews dialogCrossIcon = (CustomTextviews) titleLayout
								.findViewById(com.TCY.android.R.id.cross_icon);

						TextView dialogMessage = (TextView) dialogView
								.findViewById(com.TCY.android.R.id.dialog_message);
						TextView positiveButton = (TextView) dialogView
								.findViewById(com.TCY.android.R.id.dialog_pos_btn);
						TextView negativeButton = (TextView) dialogView
								.findViewById(com.TCY.android.R.id.dialog_neg_btn);
						dialogTitle.setText("Challenge Expired");
						dialogMessage.setText(lastResponse
								.getString("message"));
						positiveButton.setText("Start New");
						negativeButton.setText("Cancel");
						dialogCrossIcon.setFont(
								AppUtils.FontType.ICON_FONT, Typeface.NORMAL);

						builder.setView(dialogView);
						final AlertDialog dialog = builder.create();
						// Opens the host screen without finishing this one, so Back returns to the
						// list.
						positiveButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								startActivity(new Intent(
										UpcomingChallenges.this,
										HostNewChallenge.class));
							}
						});

						dialogCrossIcon
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
						negativeButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						dialog.show();

					} else {
						// Builds the generate_ttaken request from the user id and the test and
						// category ids saved when the item was tapped.
						try {
							requestParams = new FormBody.Builder();
							requestParams.add("user_id",
                                    PrefsHelper.getString(
                                            UpcomingChallenges.this,
                                            "user_id"));
							requestParams.add("test_id", testId);
							requestParams.add("category_id", categoryId);
							if (ConnectivityChecker.getInstance(
									UpcomingChallenges.this)
									.isNetworkAvailable()) {
								ServiceCallTask task = new ServiceCallTask(
										UpcomingChallenges.this,
										AppUtils.getServicesDomain(this)
												+ "/app/exam_prep_app_upgraded/exam_prep.php/generate_ttaken",
										requestParams,
										ApiRequestType.GENERATE_NEW_TTAKEN,
										UpcomingChallenges.this);
								task.execute();
							} else {
								AppUtils.showNoInternetSnackbar(listLayout);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.reportCrashWithParams(this, requestType, requestParams,
						result, e);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Reply to generate_ttaken, sent only from the join branch above.
		case GENERATE_NEW_TTAKEN:
			listLayout.setVisibility(View.VISIBLE);
			AppUtils.dismissProgress();
			if (result.toString().isEmpty()) {
				// Here an empty reply closes the whole screen once the dialog button is pressed.
				AppUtils.showDialog(UpcomingChallenges.this, "Error",
						"An error occurred! Please try again.", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.activeAlertDialog.dismiss();
								UpcomingChallenges.this.finish();
							}
						}, 1, 0);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Despite the variable name, this is the success flag: 0 shows the server message,
				// and anything else continues to the waiting screen.
				int error = jsonObject.getInt("success");
				if (error == 0) {
					String msg;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						msg = "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY);
					} else {
						msg = "" + Html.fromHtml(jsonObject.getString("message"));
					}
					AppUtils.showDialogWithFlags(
							UpcomingChallenges.this, "", msg, 1,
                            0);
				} else {
					takenId = jsonObject.getString("test_taken_id");
					// Receives the earlier join reply, not this one, so challenge_id, status and
					// isMock come from the join response.
					openChallengeWaiting(lastResponse);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.reportCrashWithParams(this, requestType, requestParams,
						result, e);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads from the join reply and throws JSONException if a key is missing; onResult catches and
	 * reports it.
	 */
	private void openChallengeWaiting(JSONObject jsonObject)
			throws JSONException {
		challengeId = jsonObject.getString("challenge_id");

		// Both ids are stored before the navigation check, so they are saved even when no
		// navigation happens.
		PrefsHelper.putString(UpcomingChallenges.this,
				"ttakenId", takenId);
		PrefsHelper.putString(UpcomingChallenges.this,
				"challenge_id", challengeId);

		if (shouldNavigate) {
			// Compared case-sensitively, whereas onResult matched "error" and "expired" ignoring
			// case.
			if (jsonObject.getString("status").equals("success")) {
				Intent intent = new Intent(UpcomingChallenges.this,
						Challenge_Zone_Waiting.class);
				intent.putExtra("test_id", testId);
				intent.putExtra("type", ChallengeType.NORMAL);
				intent.putExtra("challenge_type", ChallengeType.NORMAL);
				intent.putExtra("challenge_id", challengeId);
				intent.putExtra("isMock", jsonObject.getInt("isMock"));
				intent.putExtra("lang", 0);
				intent.putExtra("ttakenId", takenId);
				intent.putExtra("cat_id", categoryId);
				intent.putExtra("challenge_flag", true);
				intent.putExtra("user_id", PrefsHelper.getString(
						UpcomingChallenges.this, "user_id"));
				startActivity(intent);
				// Finished so that Back from the waiting screen does not return to this list.
				finish();
			} else {

				// When status is not "success", the only action is the offline snackbar.
				if (!ConnectivityChecker.getInstance(
						UpcomingChallenges.this)
						.isNetworkAvailable()) {
					AppUtils.showNoInternetSnackbar(listLayout);
					return;
				}
			}
		}
	}

	/**
	 * Saves the tapped item's test and category ids for the follow-up request, then posts the join
	 * request with the item's id, platform "mobile", type "0" and the category as pid.
	 */
	@Override
	public void onItemClick(View view, int position) {
		testId = challenges.get(position).getTestId();
		categoryId = challenges.get(position).getCatId();
		String upcmngChlngUrl = AppUtils
				.getWwwDomain(this) + "/challenge-zone/join_challenge.php";
		requestParams = new FormBody.Builder();
		requestParams.add("test_id", challenges.get(position).getTestId());
		requestParams.add("id", challenges.get(position).getId());
		requestParams.add("user_id", PrefsHelper.getString(
				UpcomingChallenges.this, "user_id"));
		requestParams.add("pf", "mobile");
		requestParams.add("type", "0");
		requestParams.add("pid", challenges.get(position).getCatId());

		Bundle params = new Bundle();
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("test_id", challenges.get(position).getTestId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.putString("bundle", postObj.toString());
		params.putString("user_id", PrefsHelper.getString(UpcomingChallenges.this,"user_id"));

		// The join request is sent only while a network is available.
		if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
			// The list is hidden until the join reply handler shows it again.
			listLayout.setVisibility(View.GONE);
			AppUtils.logMessage(LogLevel.e,
                    "upcoming",
					"url=" + upcmngChlngUrl
							+ "test_id="
							+ challenges.get(position).getTestId() + "&id="
							+ challenges.get(position).getId() + "&user_id="
							+ PrefsHelper.getString(UpcomingChallenges.this,
							"user_id") + "&pf=mobile&type=0&pid="
							+ challenges.get(position).getCatId());
			ServiceCallTask chlngAcceptRejectTask = new ServiceCallTask(
					UpcomingChallenges.this,
					upcmngChlngUrl,
					requestParams, ApiRequestType.ACCEPT_REJECT_CHALLENGE,
					UpcomingChallenges.this);
			// The progress dialog is tied to the task and is dismissed in onResult.
			AppUtils.showLoadingWithTask(UpcomingChallenges.this, "",
					chlngAcceptRejectTask, false);
			chlngAcceptRejectTask.execute();
		}

	}

	/**
	 * Called from onCreate, from Try Again and from the 30-second reload. It either starts the
	 * list request or shows the offline layer.
	 */
	public void loadChallenges() {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            // Set only when a network is found, so the receiver treats a screen that never loaded
            // as not yet attempted.
            loadState = 1;
            requestParams = new FormBody.Builder();

            requestParams.add("userid", PrefsHelper.getString(
                    UpcomingChallenges.this, "user_id"));
            // The category comes from the saved main category, not from any tapped item.
            requestParams.add("category_id", PrefsHelper.getString(
                    UpcomingChallenges.this, "main_cat_id"));
            ServiceCallTask upcmngChlngTask = new ServiceCallTask(
                    UpcomingChallenges.this,
                    AppUtils.getWwwDomain(this) + "/app/utils/upcoming-chalnge.php",
                    requestParams,
                    ApiRequestType.GET_UPCOMING_CHALLENGES, this);
            // Every state view is hidden while loading, and onResult decides which one to reveal.
            listLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            AppUtils.showLoadingWithTask(UpcomingChallenges.this, "",
                    upcmngChlngTask, false);
            upcmngChlngTask.execute();
        } else {
            noItemText.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(com.TCY.android.R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");

        }
    }

	@Override
	public void onBackPressed() {
		// The slide animation is applied after super so it overrides the default exit transition.
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// The action button opens the host screen and finishes this one, while Try Again reloads
		// the list in place.
		if (v.getId() == actionButton.getId()) {
			Intent intent = new Intent(this, HostNewChallenge.class);
			startActivity(intent);
			finish();
		}
        else if (v.getId() == tryAgainButton.getId()) {
            loadChallenges();
        }
    }


	/**
	 * Active only between onResume and onPause.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equalsIgnoreCase(
                    "Please check your internet connection.")) {
                // After a load attempt, a non-empty list stays visible with a snackbar, while an
                // empty one is replaced by the offline layer. Before any attempt, the list is
                // shown again with a snackbar.
                if (loadState == 1) {
                    if (challenges.size() > 0) {
                        AppUtils.showNoInternetSnackbar(listLayout);
                    } else {
                        listLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage
                                .setImageResource(com.TCY.android.R.drawable.nonetwork_img);
                        titleText.setText("Oops!");
                        messageText.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");
                        noItemText.setVisibility(View.GONE);
                        AppUtils.dismissProgress();
                    }
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();
                    AppUtils.showNoInternetSnackbar(listLayout);
                }
            }
        }

    };

	/**
	 * Queues one reload 30000 ms (30 seconds) later, unless the activity is finishing.
	 */
	private void scheduleRefresh() {
		if (!UpcomingChallenges.this.isFinishing()) {
            // A new runnable is created on each call and overwrites the field, which is what
            // onDestroy removes.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    loadChallenges();
                }
            };
			handler.postDelayed(refreshRunnable, 30000);
		}
	}

}
