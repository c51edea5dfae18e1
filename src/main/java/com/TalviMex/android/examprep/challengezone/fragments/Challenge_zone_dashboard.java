/*
 * Shows the challenge zone dashboard: a header with played and won counts, four coloured cards
 * that each open their own activity, and a retry button in a no-network layer. onCreateView finds
 * and styles the views and registers the fragment as their click listener. Each onResume logs the
 * screen and calls fetchChallengeData, which posts the stored user and category ids to the
 * challenge result service with this fragment as the callback. onResult parses the reply and
 * either fills the counts or shows the server message in a dialog. The params field is shared
 * between the fetch and onResult so that a parse failure can be reported with the request that
 * caused it.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.challengezone.BeatToppers;
import com.TalviMex.android.examprep.challengezone.ChallangeHistoryActivity;
import com.TalviMex.android.examprep.challengezone.HostNewChallenge;
import com.TalviMex.android.examprep.challengezone.UpcomingChallenges;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.callbacks.MarkerListener;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.ApiRequestType;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.LogLevel;
import com.TalviMex.android.examprep.util.AppUtils.ViewType;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the four cards and the retry button itself, and receives service replies
 * through ResultCallback.
 */
public class Challenge_zone_dashboard extends Fragment implements View.OnClickListener, ResultCallback {



    /**
     * The four cards share one item layout, so each card's heading and arrow are looked up inside
     * that card, not in the root view.
     */
    View hostChallengeCard, beatToppersCard, upcomingCard, historyCard;
    CustomTextviews hostHeading, hostArrow, beatToppersHeading, beatToppersArrow, upcomingHeading, upcomingArrow;
    CustomTextviews historyHeading, historyArrow;
    CustomTextviews playedCount, wonCount;
    /**
     * Set in onAttach only when the context is an Activity; otherwise it stays null.
     */
    MarkerListener mListener;
    View headerView, rootView;
    RelativeLayout dashboardLayout;
    TextView tryAgainButton, titleText, messageText;
    /**
     * Holds the retry button, title and message views that are looked up in onCreateView.
     */
    View networkLayout;
    /**
     * Kept in a field so onResult can pass the same request parameters to reportCrashWithParams when the
     * body fails to parse.
     */
    FormBody.Builder params;

    @Override
    public void onClick(View v) {
        // Each card id starts its own activity; the retry id starts no activity and only repeats
        // the fetch.
        Intent intent;
        switch (v.getId()) {
            case R.id.host_challenge:
                intent = new Intent(getActivity(), HostNewChallenge.class);
                startActivity(intent);
                break;
            case R.id.upcoming:
                intent = new Intent(getActivity(), UpcomingChallenges.class);
                startActivity(intent);
                break;
            case R.id.beat_toppers:
                intent = new Intent(getActivity(), BeatToppers.class);
                startActivity(intent);
                break;
            case R.id.chlng_history:
                intent = new Intent(getActivity(), ChallangeHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.try_again:
                // Retries the same request that onResume sends.
                fetchChallengeData();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.challenge_zone_dashboard, container, false);
        rootView = view;
        headerView = view.findViewById(R.id.cz_header);
        dashboardLayout = (RelativeLayout) view.findViewById(R.id.cz_dashboard);
        // The count views are searched inside the header, so they must be children of cz_header.
        playedCount = (CustomTextviews) headerView.findViewById(R.id.played_count);
        wonCount = (CustomTextviews) headerView.findViewById(R.id.won_count);
        playedCount.setFont(FontType.CALLIBRI, 0);
        wonCount.setFont(FontType.CALLIBRI, 0);
        ImageView noNetworkImage = (ImageView) view.findViewById(R.id.no_network);
        networkLayout = view.findViewById(R.id.network_layer);
        ImageView noNetImage = (ImageView) networkLayout.findViewById(R.id.image);
        // The retry button lives in the network layer and routes back through onClick under
        // R.id.try_again.
        tryAgainButton = (TextView) networkLayout.findViewById(R.id.try_again);
        titleText = (TextView) networkLayout.findViewById(R.id.title);
        messageText = (TextView) networkLayout.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        AppUtils.setTypefaceForView(getActivity(), tryAgainButton, ViewType.TEXTVIEW, FontType.CALLIBRI, 1);
        ScrollView drawer_Scroll = (ScrollView) view.findViewById(R.id.scroll);

        // Host Challenge
        hostChallengeCard = view.findViewById(R.id.host_challenge);
        RelativeLayout hostStripLayout = (RelativeLayout) hostChallengeCard.findViewById(R.id.strip);

        // Color.parseColor turns the hex string into an ARGB int; a malformed string would throw
        // here, during view creation.
        hostChallengeCard.setBackgroundColor(Color.parseColor("#FF525C"));

        hostHeading = (CustomTextviews) hostChallengeCard.findViewById(R.id.alert_heading);
        hostArrow = (CustomTextviews) hostChallengeCard.findViewById(R.id.navy_arrow);
        hostChallengeCard.setOnClickListener(this);

        hostHeading.setFont(FontType.CALLIBRI, 0);
        hostHeading.setText(getString(R.string.host_new_challenge));
        hostHeading.setFont(FontType.WEBLYSLEEK_BOLD, 0);
        hostHeading.setTextSize(20);
        hostArrow.setText(getString(R.string.navigation_icon));
        hostArrow.setFont(FontType.ICON_FONT, 0);

        // Beat Toppers
        beatToppersCard = view.findViewById(R.id.beat_toppers);
        RelativeLayout beatToppersLayout = (RelativeLayout) beatToppersCard.findViewById(R.id.strip);
        beatToppersCard.setBackgroundColor(Color.parseColor("#FF8134"));

        beatToppersHeading = (CustomTextviews) beatToppersCard.findViewById(R.id.alert_heading);
        beatToppersArrow = (CustomTextviews) beatToppersCard.findViewById(R.id.navy_arrow);
        beatToppersCard.setOnClickListener(this);

        beatToppersHeading.setFont(FontType.CALLIBRI, 0);
        beatToppersHeading.setText(getString(R.string.beat_toppers));
        beatToppersHeading.setFont(FontType.WEBLYSLEEK_BOLD, 0);
        beatToppersHeading.setTextSize(20);
        beatToppersArrow.setText(getString(R.string.navigation_icon));
        beatToppersArrow.setFont(FontType.ICON_FONT, 0);

        // Upcoming Challenges
        upcomingCard = view.findViewById(R.id.upcoming);
        RelativeLayout upcomingLayout = (RelativeLayout) upcomingCard.findViewById(R.id.strip);
        upcomingCard.setBackgroundColor(Color.parseColor("#FCBE1F"));

        upcomingHeading = (CustomTextviews) upcomingCard.findViewById(R.id.alert_heading);
        upcomingArrow = (CustomTextviews) upcomingCard.findViewById(R.id.navy_arrow);
        upcomingCard.setOnClickListener(this);

        upcomingHeading.setFont(FontType.CALLIBRI, 0);
        upcomingHeading.setText(getString(R.string.upcoming));
        upcomingHeading.setFont(FontType.WEBLYSLEEK_BOLD, 0);
        upcomingHeading.setTextSize(20);
        upcomingArrow.setText(getString(R.string.navigation_icon));
        upcomingArrow.setFont(FontType.ICON_FONT, 0);

        // Challenge history
        historyCard = view.findViewById(R.id.chlng_history);
        RelativeLayout historyLayout = (RelativeLayout) historyCard.findViewById(R.id.strip);
        historyCard.setBackgroundColor(Color.parseColor("#04CD6F"));
        historyHeading = (CustomTextviews) historyCard.findViewById(R.id.alert_heading);

        historyHeading.setFont(FontType.CALLIBRI, 0);
        historyArrow = (CustomTextviews) historyCard.findViewById(R.id.navy_arrow);
        historyCard.setOnClickListener(this);

        historyHeading.setText(getString(R.string.history));
        historyHeading.setFont(FontType.WEBLYSLEEK_BOLD, 0);
        historyHeading.setTextSize(20);

        historyArrow.setText(getString(R.string.navigation_icon));
        historyArrow.setFont(FontType.ICON_FONT, 0);


        // rootView and the returned view are the same object.
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement MarkerListener, otherwise the cast throws.
        if (context instanceof Activity) {
            mListener = (MarkerListener) context;
        }
    }

    @Override
    public void onResult(String jsonReponse, ApiRequestType requestType) {
        // Only GET_CHALLENGE_DATA is handled; replies of any other request type fall through and
        // change nothing.
        switch (requestType) {
            case GET_CHALLENGE_DATA:
                JSONObject dataObject;
                // An empty body goes to the else branch and shows a snackbar instead of being
                // parsed.
                if (!jsonReponse.toString().isEmpty()) {
                    try {
                        dataObject = new JSONObject(jsonReponse);
                        // getInt throws JSONException if "success" is missing, which sends the
                        // reply to the crash report below.
                        int success = dataObject.getInt("success");
                        if (success == 0) {
                            String message = dataObject.getString("message");
                            // The check is case-insensitive, so a "No Record Found" message gives
                            // no dialog and the counts keep their current text.
                            if (!message.toLowerCase().contains("no record found")) {
                                // From API 24 (N) fromHtml needs a mode flag; older versions use
                                // the one-argument form. Either result is turned into plain text
                                // by the string concatenation.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    AppUtils.showDialogWithFlags(getActivity(), "", "" + Html.fromHtml(dataObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                                } else {
                                    AppUtils.showDialogWithFlags(getActivity(), "", "" + Html.fromHtml(dataObject.getString("message")), 1, 0);
                                }
                            }
                        } else {
                            // Any non-zero success value counts as success; both counts must be
                            // present, or the JSONException path runs after the played count may
                            // already be set.
                            playedCount.setText("" + dataObject.getInt("challenge_played"));
                            wonCount.setText("" + dataObject.getInt("challenge_won"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Passes the params field, which still holds the request built by the
                        // latest fetchChallengeData call.
                        AppUtils.reportCrashWithParams(getActivity(), requestType, params, jsonReponse, e);
                    } catch (Exception e) {
                        // Other exceptions, such as a null activity during the dialog call, are
                        // only printed and not reported.
                        e.printStackTrace();
                    }
                } else {
                    // Shown on dashboardLayout, so the snackbar appears inside this fragment's
                    // layout.
                    AppUtils.showSuccessSnackbar(dashboardLayout, "An error occurred! Please try again.");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("Challenge Zone Dashboard");
        // The challenge data is fetched again every time onResume runs, so the counts are refreshed each
        // time.
        fetchChallengeData();
    }

    private void fetchChallengeData() {
        // A new builder is made on each call and replaces the field, so a later fetch replaces the
        // params that an earlier reply would report.
        params = new FormBody.Builder();
        params.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
        params.add("category_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
        // With no network, no request is sent and onResult is not called; the user only sees the
        // snackbar.
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            // The task is given this fragment and the request type, and the reply comes back
            // through onResult under GET_CHALLENGE_DATA.
            ServiceCallTask task = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_result", params,
                    ApiRequestType.GET_CHALLENGE_DATA, this);
            AppUtils.logMessage(LogLevel.e, "challenge data", "data= " + AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_resultuser_id" + PrefsHelper.getString(getActivity(), "user_id"));
            // Sends the request; the counts change only once onResult runs with a successful
            // reply.
            task.execute();
        } else {
            AppUtils.showNoInternetSnackbar(dashboardLayout);
        }
    }

}
