/*
 * Shows the score summary for one finished test attempt and, outside the PTE category, a list of
 * remedial tests the candidate can generate or review. onCreateView reads the fragment arguments
 * (test_id, main_cat_id, ttakenId, isMock). For the PTE category it inflates the PTE layout and
 * requests the score card directly. For any other category it binds the remedial layout in
 * initViews and calls loadData, which picks the sectional GMAT score card when isMock is 1 and the
 * plain score card otherwise. Score card and remedial requests run through ServiceCallTask with
 * this fragment as the callback, and onResult dispatches on the request type to fill views, show
 * dialogs, load remedial tests after a good score card, or open the test screens. A receiver
 * registered between onResume and onPause swaps in a no-network panel, and a static flag in
 * AppConstants makes onResume reload the remedial list.
 */
package com.TalviMex.android.examprep.analytics;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.RemedialAdapter;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.CandidateRecord;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResultCallback for every ServiceCallTask it starts, and as the click listener of the
 * RemedialAdapter it builds, so network results and list taps both come back into this one class.
 */
public class BriefAnalysisFragment extends Fragment implements ResultCallback, RemedialAdapter.OnRemedialClickListener {
    /**
     * Filled from the score card's optional "rating" key; a value of 0 makes onResult open the
     * feedback dialog.
     */
    private int rating = 0;
    CustomTextviews thumbsUpIcon, starIcon, trophyIcon, statIcon, clockIcon;
    ImageView noNetworkImage, networkErrorImage;
    /**
     * Holds the last task started by loadBriefAnalysis or loadRemedialTests; loadScoreCardGmat and
     * onTakeTestClick use local tasks instead.
     */
    ServiceCallTask task;
    AlertDialog progressDialog;
    String userId, testId, testName;
    /**
     * Score card value views filled by the BRIEF_ANALYSIS branch of onResult for the non-PTE
     * layout; in the PTE path these stay null because initViews is not called.
     */
    TextView avgTimeValue, avgTimeText, scoreValue, scoreText, accuracyValue, accuracyText, percentageValue, percentageText, percentileText,
            percentileValue, totalQuestions, totalQuestionsText, attemptCount, attemptedText, correctValue, correctText;
    RelativeLayout rootLayout, subscribedLayout, briefAnalysisSection;
    ScrollView scrollView;
    TextView pteAttemptedText, pteTimeText;
    Button rateButton, subscribeButton;
    TextView messageText, tryAgainButton, errorTitle, errorMessage;
    View networkLayer, contentView;
    DatabaseHelper database;
    /**
     * Kept so onTakeTestClick can dismiss a feedback dialog that is still open before it leaves
     * for another screen.
     */
    FeedbackDialog ratingHelper;
    /**
     * The form of the last score card request, kept in a field so a JSONException in onResult can
     * be reported together with the parameters that produced the bad response.
     */
    FormBody.Builder requestParams;
    /**
     * The fragment arguments, read again in onCreateView and loadData; most request builders read
     * ttakenId, test_id and main_cat_id from here rather than from fields.
     */
    Bundle args;

    LinearLayout remedialLayout;
    RecyclerView remedialList;
    /**
     * Set in onAttach; onCreateView's first database lookup and the analysis intent and user id
     * lookup in onTakeTestClick read this field.
     */
    Context context;

    /**
     * Backing list of the remedial adapter: loadRemedialTests clears it before each request and
     * REMEDIAL_TESTWISE appends to it, so the position passed to onTakeTestClick indexes this same
     * list.
     */
    List<CandidateRecord> remedialTests = new ArrayList<>();

    private TextView remedialTestLabel;
    private TextView improveTestLabel;

    Button shareButton;
    /**
     * Views of the sectional score table: each row view holds tv_1 for the verbal value, tv_2 for
     * the row label and tv_3 for the quantitative value, filled by the SCORE_CARD_GMAT branch.
     */
    TextView titleVerbal, titleQuantitative, titleHidden, verbalScore, quantitativeScore, verbalAttempted, quantitativeAttempted,
            verbalCorrect, quantitativeCorrect, verbalScaledScore, quantitativeScaledScore, totalScore;
    TextView scoreLabel, attemptedLabel, correctLabel, scaledScoreLabel;
    View titleRow, scoreRow, attemptedRow, correctRow, scaledScoreRow;

    @Override
    public void onAttach(Context context) {
        // Storing the context here lets onCreateView use it before getActivity is read.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share menu item does not build its own intent; it triggers the hidden share button
        // so both share paths use one listener.
        switch (item.getItemId()) {
            case R.id.share:
                shareButton.performClick();
                break;
        }
        // Returning false lets the normal menu processing continue after the click is forwarded.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs only when initViews called setHasOptionsMenu(true), which happens for non-PTE tests
        // whose id does not contain "gen".
        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Binds the non-PTE remedial layout; it reads testId, so onCreateView must set testId before
     * calling it.
     */
    private void initViews(View rootView) {
        remedialTestLabel = rootView.findViewById(R.id.tv_remedialTest);
        improveTestLabel = rootView.findViewById(R.id.tv_imoprovetest);

        // Calibri regular for the improve label and Calibri bold for the remedial heading.
        AppUtils.setTypefaceForView(getContext(), improveTestLabel, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(getContext(), remedialTestLabel, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI, Typeface.BOLD);

        remedialLayout = rootView.findViewById(R.id.lin_remedialTest);

        remedialList = rootView.findViewById(R.id.recycler_remedial);

        noNetworkImage = rootView.findViewById(R.id.no_network);

        networkLayer = rootView.findViewById(R.id.network_layer);
        networkErrorImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        errorTitle = networkLayer.findViewById(R.id.title);
        errorMessage = networkLayer.findViewById(R.id.message);
        // Retrying runs loadData again, so the score card type is chosen anew from the isMock
        // argument.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        briefAnalysisSection = rootView.findViewById(R.id.brief_analysis_section);

        subscribedLayout = rootView.findViewById(R.id.subscribed);
        messageText = rootView.findViewById(R.id.text_msg);
        subscribeButton = rootView.findViewById(R.id.subscribe_btn);

        shareButton = rootView.findViewById(R.id.share);

        // The button itself is never shown; sharing is reached only through the options menu,
        // which calls performClick on it.
        shareButton.setVisibility(View.GONE);

        // Test ids containing "gen" in any letter case get no share menu; for example "GEN12"
        // lowercases to "gen12" and is skipped.
        if (!testId.toLowerCase().contains("gen"))
            setHasOptionsMenu(true);

        scoreValue = rootView.findViewById(R.id.score_value);
        scoreText = rootView.findViewById(R.id.score_txt);

        accuracyValue = rootView.findViewById(R.id.accuracy_value);
        accuracyText = rootView.findViewById(R.id.accuracy_txt);

        percentageValue = rootView.findViewById(R.id.percentage_val);
        percentageText = rootView.findViewById(R.id.percentage_txt);

        percentileText = rootView.findViewById(R.id.percentile_txt);
        percentileValue = rootView.findViewById(R.id.percentile_value);

        totalQuestions = rootView.findViewById(R.id.total_que);
        totalQuestionsText = rootView.findViewById(R.id.total_que_txt);

        attemptCount = rootView.findViewById(R.id.attempt_count);
        attemptedText = rootView.findViewById(R.id.attempted_txt);

        correctValue = rootView.findViewById(R.id.correct_val);
        correctText = rootView.findViewById(R.id.correct_txt);

        avgTimeValue = rootView.findViewById(R.id.avg_time_per_que_val);
        avgTimeText = rootView.findViewById(R.id.avg_time_per_que);

        statIcon = rootView.findViewById(R.id.stat_icon);
        starIcon = rootView.findViewById(R.id.star_icon);

        trophyIcon = rootView.findViewById(R.id.trophy_icon);
        thumbsUpIcon = rootView.findViewById(R.id.thumbsup_icon);

        // These icons are text views whose glyphs come from the icon font, so without setFont they
        // would show plain characters.
        starIcon.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        statIcon.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        trophyIcon.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        thumbsUpIcon.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);

        // Overwrites the database reference set in onCreateView, using getActivity() instead of the stored
        // context.
        database = AppUtils.getDatabase(getActivity());

        // The four table rows reuse one row layout, so each child is looked up inside its own row
        // by the shared ids tv_1, tv_2 and tv_3.
        titleRow = rootView.findViewById(R.id.row_title);
        scoreRow = rootView.findViewById(R.id.row_score);
        attemptedRow = rootView.findViewById(R.id.row_attempted);
        correctRow = rootView.findViewById(R.id.row_correct);
        scaledScoreRow = rootView.findViewById(R.id.row_scaled_score);
        totalScore = rootView.findViewById(R.id.total_scorecard);

        titleVerbal = titleRow.findViewById(R.id.tv_1);
        titleHidden = titleRow.findViewById(R.id.tv_2);
        titleQuantitative = titleRow.findViewById(R.id.tv_3);

        verbalScore = scoreRow.findViewById(R.id.tv_1);
        scoreLabel = scoreRow.findViewById(R.id.tv_2);
        quantitativeScore = scoreRow.findViewById(R.id.tv_3);

        verbalAttempted = attemptedRow.findViewById(R.id.tv_1);
        attemptedLabel = attemptedRow.findViewById(R.id.tv_2);
        quantitativeAttempted = attemptedRow.findViewById(R.id.tv_3);

        verbalCorrect = correctRow.findViewById(R.id.tv_1);
        correctLabel = correctRow.findViewById(R.id.tv_2);
        quantitativeCorrect = correctRow.findViewById(R.id.tv_3);

        verbalScaledScore = scaledScoreRow.findViewById(R.id.tv_1);
        scaledScoreLabel = scaledScoreRow.findViewById(R.id.tv_2);
        quantitativeScaledScore = scaledScoreRow.findViewById(R.id.tv_3);

        titleVerbal.setText("Verbal");
        titleVerbal.setTypeface(null, Typeface.BOLD);
        titleQuantitative.setTypeface(null, Typeface.BOLD);
        // INVISIBLE rather than GONE keeps the middle column's space, so the title row lines up
        // with the label column of the rows below.
        titleHidden.setVisibility(View.INVISIBLE);
        titleQuantitative.setText("Quantitative");

        // Labels are set in code because all rows share one layout that has no row-specific text.
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the app domain at error level before each share.
                AppUtils.logMessage(AppUtils.LogLevel.e, "BriefAnalysis ", " share " + AppUtils.getAppDomain(getActivity()));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's Prepare Together with PrepZone");
                // The shared text carries the app domain and the current test id, so the recipient
                // gets both a download link and the test reference.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on PrepZone. Cool Experience.\nWant to try it?\nDownload PrepZone App:" + AppUtils.getAppDomain(getActivity()) + "\nTest:" + testId);
                // NEW_TASK lets the chooser start even when getActivity() is not an activity-backed context.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume so the receiver only acts
        // while the fragment is in the foreground.
        super.onPause();
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the remedial tests after returning from a started remedial test
        if (AppConstants.isSocialLoginEnabled) {
            AppConstants.isSocialLoginEnabled = false;
            // The flag is cleared before reloading so one return from a remedial test triggers
            // exactly one reload.
            loadRemedialTests(getActivity());
        }
        // Records that the brief analysis screen was viewed, on each resume.
        TCY.getInstance().logSelectItem("Brief Analysis");

        // Hides the soft keyboard one second after each resume, using a Handler bound to the main
        // thread's looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboard(getActivity());
            }
        }, 1000);

        // The filter action is the same literal that onReceive compares, so only broadcasts sent
        // with exactly this action string reach the handler.
        getActivity().registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
    }

    /**
     * Replaces the whole analysis with the no-network panel when the connectivity broadcast
     * arrives, so the try-again button can rerun loadData.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // The try keeps any failure while closing the dialog from stopping the error panel
                // below from being shown.
                try {
                    if (progressDialog.isShowing()) {
                        AppUtils.dismissProgress();
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "BriefAnalysisFragment ", "Exception " + e.toString());
                }
                briefAnalysisSection.setVisibility(View.GONE);
                // Progress is dismissed outside the try as well, so the loading indicator closes
                // even when the dialog check throws.
                AppUtils.dismissProgress();
                noNetworkImage.setVisibility(View.GONE);

                networkLayer.setVisibility(View.VISIBLE);
                networkErrorImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
            }
        }
    };

    /**
     * Button action for the error dialogs in onResult: it closes the dialog and finishes the host
     * activity, so a failed score card leaves the screen rather than showing empty values.
     */
    private View.OnClickListener dismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.activeAlertDialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Uses the context stored in onAttach; initViews replaces this reference for the non-PTE
        // layout.
        database = AppUtils.getDatabase(context);
        args = this.getArguments();
        testId = args.getString("test_id");
        // This local variable shadows the field, so the rest of onCreateView uses the activity
        // rather than the attach context.
        Context context = getActivity();
        // PTE tests use their own brief analysis layout
        if (args.getString("main_cat_id").equals("107197")) {
            contentView = layoutInflater.inflate(R.layout.pte_brief_analysis, container, false);
            pteAttemptedText = contentView.findViewById(R.id.attempted_txt);
            thumbsUpIcon = contentView.findViewById(R.id.thumbsup_icon);
            pteTimeText = contentView.findViewById(R.id.time_txt);
            thumbsUpIcon.setFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
            clockIcon = contentView.findViewById(R.id.clock_icon);
            clockIcon.setFont(AppUtils.FontType.TCY, Typeface.NORMAL);
            rateButton = contentView.findViewById(R.id.pte_rate_btn);
            // Test ids containing "gen" hide the share button in the PTE layout, as the menu is
            // withheld in the other layout.
            if (testId.toLowerCase().contains("gen")) {
                rateButton.setVisibility(View.GONE);
            }
            // Despite its name this button shares the test; unlike the menu share it adds no
            // subject line.
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on PrepZone. Cool Experience.\nWant to try it?\nDownload PrepZone App:" + AppUtils.getAppDomain(getActivity()) + "\nTest:" + testId);
                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Via"));
                }
            });
            // The PTE layout has its own network panel and content section, so the same fields
            // initViews would bind are bound here from this layout.
            noNetworkImage = contentView.findViewById(R.id.no_network);
            networkLayer = contentView.findViewById(R.id.network_layer);
            networkErrorImage = networkLayer.findViewById(R.id.image);
            tryAgainButton = networkLayer.findViewById(R.id.try_again);
            errorTitle = networkLayer.findViewById(R.id.title);
            errorMessage = networkLayer.findViewById(R.id.message);
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });

            // Gives the retry button the bold Calibri face in the PTE layout.
            AppUtils.setTypefaceForView(context, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

            briefAnalysisSection = contentView.findViewById(R.id.brief_analysis_section);

            subscribedLayout = contentView.findViewById(R.id.subscribed);
            messageText = contentView.findViewById(R.id.text_msg);
            subscribeButton = contentView.findViewById(R.id.subscribe_btn);

            // The PTE path requests the score card directly and skips loadData's upload and local
            // cleanup steps.
            loadBriefAnalysis(context);
        } else {
            contentView = layoutInflater.inflate(R.layout.brief_analysis_remedial, container, false);
            // initViews must run before loadData because loadData's request methods toggle the
            // views it binds.
            initViews(contentView);
            loadData();
        }
        return contentView;
    }

    /**
     * Posts the attempt's ttakenId to the score card endpoint; the answer arrives in onResult as
     * BRIEF_ANALYSIS. Offline, it shows the network panel and sends nothing.
     */
    private void loadBriefAnalysis(Context context) {
        requestParams = new FormBody.Builder();
        requestParams.add("test_taken_id", args.getString("ttakenId"));
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            task = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", requestParams, AppUtils.ApiRequestType.BRIEF_ANALYSIS, this);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            // Content stays hidden until onResult makes it visible, so stale or empty values are
            // not shown while loading.
            briefAnalysisSection.setVisibility(View.GONE);
            // The loading indicator is tied to the task; onResult dismisses it as its first step.
            AppUtils.showLoadingWithTask(getActivity(), "", task, false);
            task.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);

            networkLayer.setVisibility(View.VISIBLE);
            networkErrorImage.setImageResource(R.drawable.nonetwork_img);
            errorTitle.setText("Oops!");
            errorMessage.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType apiRequestType) {
        // Progress is dismissed before the lifecycle checks so the indicator closes even when the
        // result is then dropped.
        AppUtils.dismissProgress();
        // Results that arrive after the activity is gone or finishing, or while the fragment is
        // being removed, are ignored so no view is touched after leaving.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        } else if (isRemoving()) {
            return;
        }
        JSONObject object;
        if (isAdded()) {
            JSONArray array;
            // Every branch starts with the section visible; branches that must hide it, such as a
            // success value of 2, set it to GONE again.
            briefAnalysisSection.setVisibility(View.VISIBLE);
            switch (apiRequestType) {
                case BRIEF_ANALYSIS:
                    // An empty body shows an error dialog whose button finishes the activity.
                    if (result.toString().isEmpty()) {
                        AppUtils.showDialog(getActivity(), "", "An error occurred! Please try again.", dismiss, 1, 0);
                    } else {
                        try {
                            object = new JSONObject(result);
                            // The success value selects the outcome: 0 shows the server message in
                            // an error dialog, 2 shows it in the subscription panel, and any other
                            // value fills the score card. For example
                            // {"success":2,"message":"<b>Upgrade</b>"} hides the analysis and
                            // shows the bold text in the panel.
                            if (object.getInt("success") == 0) {
                                // Android N and later take the HTML mode flag; earlier versions
                                // use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // Concatenating with "" turns the parsed HTML into a plain
                                    // String, so markup is removed and the styling is dropped.
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY), dismiss, 1, 0);
                                } else {
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message")), dismiss, 1, 0);
                                }
                            } else {
                                if (object.getInt("success") == 2) {
                                    briefAnalysisSection.setVisibility(View.GONE);
                                    subscribeButton.setVisibility(View.GONE);
                                    subscribedLayout.setVisibility(View.VISIBLE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Here the parsed HTML is set directly, so the
                                        // subscription message keeps its styling.
                                        messageText.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        messageText.setText(Html.fromHtml(object.getString("message")));
                                    }
                                    messageText.setVisibility(View.VISIBLE);
                                } else {
                                    // The PTE layout shows only attempts and average time; for
                                    // example attempt 45 and total_que 60 show "45 out of 60".
                                    if (args.getString("main_cat_id").equals("107197")) {
                                        pteAttemptedText.setText(object.getInt("attempt") + " out of " + object.getInt("total_que"));
                                        pteTimeText.setText(object.getString("avg_time_per_que"));
                                    } else {
                                        scoreValue.setText(object.getString("score"));
                                        accuracyValue.setText(object.getString("accuracy"));
                                        percentageValue.setText(object.getString("percentage"));
                                        // The numeric fields go through getInt, so a fractional
                                        // value is truncated; a percentile of 87.6 shows as "87".
                                        percentileValue.setText("" + object.getInt("percentile"));
                                        totalQuestions.setText("" + object.getInt("total_que"));
                                        attemptCount.setText("" + object.getInt("attempt"));
                                        correctValue.setText("" + object.getInt("correct"));
                                        avgTimeValue.setText(object.getString("avg_time_per_que"));
                                    }
                                    // A missing rating key means no dialog; a rating of 0 opens
                                    // the feedback dialog for this test, category and attempt.
                                    if (object.has("rating")) {
                                        rating = object.getInt("rating");
                                        if (rating == 0) {
                                            ratingHelper = new FeedbackDialog(
                                                    getActivity(),
                                                    args.getString("test_id"),
                                                    args.getString("main_cat_id"),
                                                    args.getString("ttakenId"),
                                                    false);
                                            ratingHelper.showRatingDialog();
                                        }
                                    }
                                    // Remedial tests are requested only after a score card with
                                    // data, so error and subscription responses never load them.
                                    loadRemedialTests(getActivity());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), apiRequestType, requestParams, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case TEST_TYPE:
                    if (!result.toString().isEmpty()) {
                        try {
                            object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showToast(getActivity(), "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    AppUtils.showToast(getActivity(), "" + Html.fromHtml(object.getString("message")));
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                scrollView.setVisibility(View.VISIBLE);
                                AppUtils.showToast(getActivity(), object.getString("message"));
                            }
                            break;
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), apiRequestType, requestParams, result, ex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        AppUtils.showSuccessSnackbar(rootLayout, "An error occurred! Please try again.");
                    }
                    break;
                // The sectional score card comes as a "score" array whose first element holds all
                // values.
                case SCORE_CARD_GMAT:
                    if (result.toString().isEmpty())
                        AppUtils.showDialog(getActivity(), "", "An error occurred! Please try again.", dismiss, 1, 0);
                    else {
                        try {
                            object = new JSONObject(result);
                            // Unlike BRIEF_ANALYSIS there is no subscription case: any success
                            // value other than 0 is treated as data.
                            if (object.getInt("success") != 0) {
                                array = object.getJSONArray("score");
                                JSONObject all = array.getJSONObject(0);
                                // get(...).toString() shows each value whether the server sends it
                                // as a number or a string; a missing key throws and skips the
                                // remaining fields.
                                totalScore.setText(all.get("total").toString());
                                verbalScore.setText(all.get("verbal_score").toString());
                                quantitativeScore.setText(all.get("quantitative_score").toString());
                                verbalAttempted.setText(all.get("verbal_attempted").toString());
                                quantitativeAttempted.setText(all.get("quantitative_attempted").toString());
                                verbalCorrect.setText(all.get("verbal_correct").toString());
                                quantitativeCorrect.setText(all.get("quantitative_correct").toString());
                                verbalScaledScore.setText(all.get("verbal_scaled_score").toString());
                                quantitativeScaledScore.setText(all.get("quantitative_scaled_score").toString());
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY), dismiss, 1, 0);
                                } else {
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message")), dismiss, 1, 0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), apiRequestType, requestParams, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REMEDIAL_GENERATE:
                    // The generate request can finish after the fragment has detached, so the
                    // branch returns when no activity is left.
                    if (getActivity() == null) return;
                    // Connectivity is checked again on arrival; offline shows a snackbar instead
                    // of parsing the body.
                    if (!ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                        AppUtils.showSuccessSnackbar(briefAnalysisSection, getActivity().getString(R.string.error_connectivity_details));
                    } else {
                        try {
                            object = new JSONObject(result);
                            if (object.getInt("success") == 0) {
                                AppUtils.showToast(getActivity(), AppUtils.getMessageFromResponse(result));
                            } else {
                                // A handle of 0 opens the generated test's html_link in a web
                                // screen, and is_header defaults to 0 when absent; any other
                                // handle opens the native test info screen.
                                if (object.getInt("handle") == 0) {
                                    Intent intent = new Intent(getActivity(), WebLink_new.class);
                                    intent.putExtra("test_id", object.getString("test_id"));
                                    intent.putExtra("ttakenId", object.getString("ttaken_id"));
                                    intent.putExtra("cat_id", args.getString("main_cat_id"));
                                    intent.putExtra("header_text", testName);
                                    intent.putExtra("link", object.getString("html_link"));
                                    intent.putExtra("is_header", object.has("is_header") ? object.getInt("is_header") : 0);
                                    getActivity().startActivity(intent);
                                } else {
                                    // A resume_test row for this test id and user means the test
                                    // was started before, so the screen opens in Resume mode with
                                    // the stored language and the ttakenId from ttaken_table;
                                    // otherwise it opens in Start mode with the server's
                                    // ttaken_id.
                                    if (database.countRows("resume_test", "test_id like " + sqlLiteral(object.getString("test_id")) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(getActivity(), "user_id"))) > 0) {
                                        String testLanguage = database.getFirstValue("resume_test", "language", "test_id like " + sqlLiteral(object.getString("test_id")) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(getActivity(), "user_id")));
                                        String ttakenId = database.getFirstValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(object.getString("test_id")) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(getActivity(), "user_id")));

                                        PrefsHelper.putString(getActivity(), "main_cat_id", args.getString("main_cat_id"));
                                        Intent intent = new Intent(getActivity(), TestInfo.class);
                                        intent.putExtra("main_cat_id", args.getString("main_cat_id"));
                                        intent.putExtra("main_cat_name", object.has("category_name") ? object.getString("category_name") : "");
                                        intent.putExtra("ttakenId", ttakenId);
                                        intent.putExtra("btn", "Resume");
                                        intent.putExtra("testattempted", "");
                                        // The flag is true only when the stored language equals
                                        // "english" in any letter case.
                                        intent.putExtra("languageFlag", testLanguage.equalsIgnoreCase("english"));
                                        intent.putExtra("test_id", object.getString("test_id"));
                                        intent.putExtra("boolFlag", true);
                                        intent.putExtra("no_entry_in_database", false);
                                        intent.putExtra("test_name", testName);
                                        intent.putExtra("isMock", object.getInt("isMock"));
                                        intent.putExtra("lang", object.getInt("lang"));
                                        // The date is today's date in the MMM-dd,yyyy pattern with
                                        // English month abbreviations, independent of the device
                                        // locale.
                                        intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                        getActivity().startActivity(intent);
                                    } else {
                                        PrefsHelper.putString(getActivity(), "main_cat_id", args.getString("main_cat_id"));
                                        Intent intent = new Intent(getActivity(), TestInfo.class);
                                        intent.putExtra("btn", "Start");
                                        intent.putExtra("test_id", object.getString("test_id"));
                                        intent.putExtra("isMock", object.getInt("isMock"));
                                        intent.putExtra("lang", object.getInt("lang"));
                                        intent.putExtra("ttakenId", object.getString("ttaken_id"));
                                        intent.putExtra("test_name", testName);
                                        intent.putExtra("main_cat_id", args.getString("main_cat_id"));
                                        getActivity().startActivity(intent);
                                    }
                                }
                                // Setting the flag makes onResume reload the remedial list when
                                // the user comes back, so the newly generated test appears with
                                // its attempt id.
                                AppConstants.isSocialLoginEnabled = true;
                            }
                        } catch (JSONException ex) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "JSONException", "ex=" + ex.toString());
                            ex.printStackTrace();
                        } catch (Exception e) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "e=" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    break;
                case REMEDIAL_TESTWISE:
                    // Keeps the analysis visible again, since loadRemedialTests hid it before
                    // sending the request.
                    briefAnalysisSection.setVisibility(View.VISIBLE);
                    if (!result.isEmpty()) {
                        try {
                            object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                array = object.getJSONArray("data");
                                // Each data entry becomes one record whose general-purpose fields
                                // hold remedial values: email holds subject_id, notes holds
                                // test_id, remarks holds ttakenid and phone holds weak_topics.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    CandidateRecord testRecord = new CandidateRecord();
                                    testRecord.setName(obj.getString("test_name"));
                                    testRecord.setEmail(obj.getString("subject_id"));
                                    testRecord.setAttempts(obj.has("total_questions") ? obj.getInt("total_questions") : 0);
                                    testRecord.setDuration(obj.has("total_time") ? obj.getInt("total_time") : 0);
                                    testRecord.setNotes(obj.has("test_id") ? obj.getString("test_id") : "");
                                    // A missing ttakenid defaults to "0", which onTakeTestClick
                                    // treats as a test not yet taken and so offers to generate it.
                                    testRecord.setRemarks(obj.has("ttakenid") ? obj.getString("ttakenid") : "0");
                                    testRecord.setPhone(obj.has("weak_topics") ? obj.getString("weak_topics") : "");
                                    testRecord.setSectionCount(obj.has("section_count") ? obj.getInt("section_count") : 0);
                                    testRecord.setCategoryName(obj.has("category_name") ? obj.getString("category_name") : "");
                                    testRecord.setLang(obj.has("lang") ? obj.getInt("lang") : 0);
                                    testRecord.setIsMock(obj.has("isMock") ? obj.getInt("isMock") : 0);
                                    testRecord.setDate(obj.has("date") ? obj.getString("date") : "Aug 24, 2018");
                                    remedialTests.add(testRecord);
                                }
                                remedialLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Any success value other than 1 hides the remedial section, and
                                // the break leaves the switch before an adapter is built.
                                remedialLayout.setVisibility(View.GONE);
                                break;
                            }

                            // A new adapter is built for each response over the same list object;
                            // a failure here is logged and leaves the previous adapter, if any, in
                            // place.
                            RemedialAdapter remedialAdapter = null;
                            try {
                                remedialAdapter = new RemedialAdapter(getActivity(), remedialTests, 1);
                                remedialAdapter.setOnRemedialClickListener(this);
                                remedialList.setAdapter(remedialAdapter);
                            } catch (Exception e) {
                                AppUtils.logMessage(AppUtils.LogLevel.e, "Remedial test=", e.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.reportCrash(getActivity(), apiRequestType, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Clears the list first so a reload after returning from a remedial test does not duplicate
     * entries, then requests the test-wise remedial list for this attempt.
     */
    public void loadRemedialTests(Context context) {
        if (remedialTests != null)
            remedialTests.clear();
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_testwise");
        params.add("ttakenid", args.getString("ttakenId"));
        params.add("test_id", args.getString("test_id"));
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            // The response is handled in onResult as REMEDIAL_TESTWISE, which fills remedialTests
            // and attaches the adapter.
            task = new ServiceCallTask(context, AppUtils.getServicesDomain(getActivity()) + "/app/common_services/remedial_test_services.php", params, AppUtils.ApiRequestType.REMEDIAL_TESTWISE, this);
            noNetworkImage.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            AppUtils.showLoadingWithTask(getContext(), "Loading...", task, false);
            task.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            // Offline, only the small no-network image is shown; the retry panel that the score
            // card requests use stays hidden.
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs before each non-PTE score card request: it queues the upload service, stops question
     * audio and clears this test's local data, then picks the score card type.
     */
    public void loadData() {
        if (getActivity() == null) {
            return;
        }
        final Context context = getActivity();
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            // Pending uploads are queued only when online.
            Intent intent = new Intent(getActivity(), BackgroundUploading.class);
            BackgroundUploading.enqueueUpload(getActivity(), intent);
        }
        try {
            // Stops any audio started in the question analysis screen; failures are only logged.
            QuestionAnalysisFragment.stopAudio();
        } catch (Exception ex) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Brief Resume ", "called");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        args = this.getArguments();
        testId = args.getString("test_id");
        userId = PrefsHelper.getString(context, "user_id");
        // Local test data for this user is removed only when online, after the upload has been
        // queued.
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable())
            AppUtils.deleteTestData(context, testId, userId);
        DecimalFormat dc = new DecimalFormat("#.##");

        database = AppUtils.getDatabase(context);
        userId = PrefsHelper.getString(context, "user_id");
        // PTE attempts get no request here; their score card is loaded from onCreateView.
        if (args.getString("main_cat_id").equals("107197")) {
            return;
        }
        // isMock 1 selects the sectional score card; any other value, including 0 when the key is
        // absent from the bundle, selects the plain score card.
        if (args.getInt("isMock") == 1) {
            loadScoreCardGmat(context);
        } else {
            loadBriefAnalysis(context);
        }
    }

    /**
     * Posts ttaken_id and test_id to the sectional score card endpoint; the answer arrives in
     * onResult as SCORE_CARD_GMAT. Both branches hide the subscription panel, which this score
     * card never uses.
     */
    private void loadScoreCardGmat(Context context) {
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("ttaken_id", args.getString("ttakenId"));
            requestParams.add("test_id", args.getString("test_id"));
            ServiceCallTask task = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", requestParams, AppUtils.ApiRequestType.SCORE_CARD_GMAT, this);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            AppUtils.showLoadingWithTask(getActivity(), "", task, false);
            subscribedLayout.setVisibility(View.GONE);
            task.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);

            networkLayer.setVisibility(View.VISIBLE);
            networkErrorImage.setImageResource(R.drawable.nonetwork_img);
            errorTitle.setText("Oops!");
            errorMessage.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
            subscribedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTakeTestClick(View view, int position) {

        // Closes the feedback dialog so it does not stay on top when another screen opens.
        if (ratingHelper != null) ratingHelper.dismissDialog();

        // Positions outside the current list are ignored, which covers taps that arrive after the
        // list was cleared for a reload.
        if (remedialTests != null && position >= 0 && position < remedialTests.size()) {

            testName = remedialTests.get(position).getName();

            // The remarks field holds the remedial attempt id; "" or "0" means the remedial test
            // has not been taken, so a generate request is sent.
            if (remedialTests.get(position).getRemarks().equalsIgnoreCase("")
                    || remedialTests.get(position).getRemarks().equalsIgnoreCase("0")) {
                // generate a remedial test for this subject
                if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("action", "remedial_generate");
                    params.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
                    params.add("category_id", args.getString("main_cat_id"));
                    params.add("subject_id", remedialTests.get(position).getEmail());
                    params.add("type", "1");
                    params.add("ttakenid", args.getString("ttakenId"));
                    params.add("test_id", args.getString("test_id"));
                    final ServiceCallTask task = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/common_services/remedial_test_services.php", params, AppUtils.ApiRequestType.REMEDIAL_GENERATE, this);
                    // This loading view is not tied to the task; onResult closes it through
                    // dismissProgress.
                    AppUtils.showLoadingSimple(getActivity(), "Please wait...", false);
                    task.execute();
                } else {
                    AppUtils.showToast(getActivity(), "Please check your internet connection.");
                }
            } else {
                // open the analysis of the already taken remedial test
                Intent intent = new Intent(context, GeneralAnalysisRemedial.class);
                // More than one section also shows the sectional analysis tab.
                if (remedialTests.get(position).getSectionCount() > 1) {
                    intent.putExtra("show_sectional_analysis", true);
                } else {
                    intent.putExtra("show_sectional_analysis", false);
                }
                    intent.putExtra("main_cat_name", remedialTests.get(position).getCategoryName());
                    intent.putExtra("main_cat_id", args.getString("main_cat_id"));
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("testattempted", "");
                    // When a test_json row exists for the remedial test and this user, the
                    // analysis screen is told the data is already stored locally.
                    if (database.countRows("test_json", "test_id = " + sqlLiteral(remedialTests.get(position).getNotes()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id"))) > 0)
                        intent.putExtra("no_entry_in_database", false);
                    else
                        intent.putExtra("no_entry_in_database", true);
                    intent.putExtra("test_name", testName);
                    intent.putExtra("date", remedialTests.get(position).getDate());
                    // The stored remedial attempt id, which is not "" or "0" on this path, is sent
                    // as the attempt to analyse.
                    intent.putExtra("ttakenId", remedialTests.get(position).getRemarks());
                    intent.putExtra("isMock", remedialTests.get(position).getIsMock());
                    intent.putExtra("lang", remedialTests.get(position).getLang());
                    intent.putExtra("test_id", remedialTests.get(position).getNotes());
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
            }
        }
    }

    @Override
    public void onWeakTopicsClick(View view, int position) {
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside it, so "O'Neil" becomes
     * 'O''Neil'; a null value becomes the text 'null' through String.valueOf.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
