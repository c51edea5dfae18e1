/*
 * Collects a one-to-five star rating, reason checkboxes and a comment for a test attempt, stores
 * the rating and comment in the local test_info table, and posts them to a feedback service.
 * showRatingDialog builds the dialog at most once per attempt id while the class is loaded,
 * because a static list remembers the ids it has offered. The rating bar swaps in the reason list
 * for the chosen star band, and the save button checks the input before submitFeedback starts a
 * ServiceCallTask. onResult closes the dialog on success, restores the form on failure, and turns
 * FEEDBACK_OPTIONS responses into ratingOptions. The context must be an Activity, since checkbox
 * rows are inflated through its layout inflater.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.RatingOption;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FeedbackOptions;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog implements ResultCallback {
    private Context context;
    private AlertDialog dialog;
    private String testId, ttakenId, categoryId;
    /**
     * Rounded star count; it stays 0 until the rating bar changes, and saving rejects anything
     * below 1.
     */
    private int rating;
    /**
     * Comma-separated ids of the checked reasons, rebuilt on every save tap.
     */
    private String feedbackIds;
    /**
     * Replaced with a new list whenever the rating changes; checkbox listeners index into it by
     * row position, so the rows and this list must stay in step.
     */
    private List<RatingOption> ratingOptions = new ArrayList<RatingOption>();
    private LinearLayout checkBoxContainer;
    private TextView ratingTitle;
    private String comment = "";
    /**
     * Kept as a field so failed responses can be reported together with the parameters that were
     * sent.
     */
    private FormBody.Builder feedbackRequest;
    private RelativeLayout rateTestLayout;
    private ScrollView scrollView;
    /**
     * Static, so all instances share it: an attempt id recorded here blocks the dialog for that
     * attempt in every later FeedbackDialog while the class is loaded.
     */
    private static List<String> ratedTestIds = new ArrayList<String>();
    /**
     * Holds the raw JSON of the last options response whose "success" was 1.
     */
    private static String feedbackOptions;

    /**
     * Only stores the context and ids; views are built later, in showRatingDialog.
     */
    public FeedbackDialog(Context c, String testId, String category_id, String ttakenId, boolean isDialog) {
        super();
        this.context = c;
        this.testId = testId;
        this.categoryId = category_id;
        this.ttakenId = ttakenId;
    }

    /**
     * The ids string is sent as feedback_id, for example "2,5". Offline, only a snackbar appears
     * and the form stays visible for another try. Online, the form is hidden behind a loading
     * indicator until onResult restores it or closes the dialog.
     */
    private void submitFeedback(int rating, String comments, String ids) {
        feedbackRequest = new FormBody.Builder();
        feedbackRequest.add("test_id", testId);
        feedbackRequest.add("category_id", categoryId);
        feedbackRequest.add("user_id", PrefsHelper.getString(context, "user_id"));
        feedbackRequest.add("ttakenid", ttakenId);
        feedbackRequest.add("feedback_id", ids + "");
        feedbackRequest.add("rating", rating + "");
        feedbackRequest.add("comment", comments);

        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            AsyncTask<String, Void, String> task = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/common_services/module_rating_services.php/submit_feedback ", feedbackRequest, AppUtils.ApiRequestType.SUBMIT_FEEDBACK, this);
            scrollView.setVisibility(View.GONE);
            AppUtils.showLoadingSimple(context, null, true);
            task.execute();
        } else {
            AppUtils.showNoInternetSnackbar(rateTestLayout);
        }
    }

    /**
     * Options are read only when "success" is 1, and they are appended to ratingOptions without
     * clearing it. A parse error is logged and reported, and entries added before the failure
     * remain.
     */
    private void parseFeedbackOptions(String result, AppUtils.ApiRequestType requestType) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            if (obj.getInt("success") == 1) {
                feedbackOptions = result;
                AppUtils.logMessage(AppUtils.LogLevel.e, "BAF", "FEEDBACK_OPTIONS=" + feedbackOptions);
                JSONArray ratingOptionsArray = obj.getJSONArray("rating_data");
                for (int i = 0; i < ratingOptionsArray.length(); i++) {
                    JSONObject ratingOptionObj = ratingOptionsArray.getJSONObject(i);
                    RatingOption r = new RatingOption();
                    r.setId(ratingOptionObj.getInt("id"));
                    r.setIsMock(ratingOptionObj.getInt("ismock"));
                    r.setRating(ratingOptionObj.getInt("rating"));
                    r.setText(ratingOptionObj.getString("text"));
                    ratingOptions.add(r);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "e=" + e.toString());
            AppUtils.reportCrashWithParams(context, requestType, feedbackRequest, result, e);
        }
    }

    // Returns true if this test attempt was already offered a rating; otherwise records it.
    private boolean isRatingTracked() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "inside", "updateRatingTrack");
        try {
            AppUtils.logMessage(AppUtils.LogLevel.e, "inside", "TTAKEN_ID=" + ttakenId);

            // The id is recorded at check time, before the dialog is built, so a skipped dialog
            // still counts as offered.
            if (ratedTestIds.contains(ttakenId)) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "inside", "contains true list=" + ratedTestIds.toString());
                return true;
            } else {
                AppUtils.logMessage(AppUtils.LogLevel.e, "inside", "add to list");
                ratedTestIds.add(ttakenId);
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "inside", "e=" + e.toString());
        }
        return false;
    }

    /**
     * The finally block clears the reference even when dismiss throws, so a stale dialog cannot
     * block a later showRatingDialog.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    /**
     * Returns without showing anything when a dialog is already open or this attempt id has
     * already been offered a rating.
     */
    public void showRatingDialog() {

        if (dialog != null && dialog.isShowing())
            return;

        if (isRatingTracked())
            return;

        AppUtils.logMessage(AppUtils.LogLevel.e, "ratetest", "called");

        if (dialog != null && dialog.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rate_test, null);
        Button save_rating = view.findViewById(R.id.save_rating);
        AppUtils.setTypefaceForView(context, save_rating, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        RatingBar ratingBar = view.findViewById(R.id.qual_rel);
        TextView skipRating = view.findViewById(R.id.skip_rating);

        rateTestLayout = view.findViewById(R.id.rate_test);

        EditText cmt = view.findViewById(R.id.comment_test);
        checkBoxContainer = view.findViewById(R.id.check_box_container);
        ratingTitle = view.findViewById(R.id.rating_title_txt);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {

                // Stars are rounded, so 3.5 becomes 4 and shows the suggestions list; 1 to 3 show
                // complaints, 5 shows positive feedback, and 0 leaves the title blank and no
                // reasons. Old checkboxes are removed first, so earlier choices are dropped.
                rating = Math.round(arg1);
                ratingTitle.setText("");
                ratingOptions.clear();
                checkBoxContainer.removeAllViews();
                if (rating > 0 && rating <= 3) {
                    ratingTitle.setText("Sorry about that! Please help us know what went wrong.");
                    ratingOptions = FeedbackOptions.complaints();
                } else if (rating == 4) {
                    ratingTitle.setText("Please help us know what will make you give a 5?");
                    ratingOptions = FeedbackOptions.suggestions();
                } else if (rating == 5) {
                    ratingTitle.setText("Great! Please let us know what went perfect for you.");
                    ratingOptions = FeedbackOptions.positiveFeedback();
                }

                for (int i = 0; i < ratingOptions.size(); i++) {
                    // A final copy of the index lets the checkbox listener update the matching
                    // option later.
                    final int j = i;
                    View v = ((Activity) context).getLayoutInflater().inflate(R.layout.checkbox_row, null);
                    CheckBox chkbox = v.findViewById(R.id.checkbox);
                    chkbox.setText(ratingOptions.get(i).getText());
                    chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "BAF", "onCheckedChanged isChecked=" + arg1 + " " + ratingOptions.get(j).getId());
                            ratingOptions.get(j).setChecked(arg1);
                        }
                    });
                    checkBoxContainer.addView(v);
                }
            }
        });

        TextView char_count = view.findViewById(R.id.comment_char_count);
        AppUtils.setTypefaceForView(context, skipRating, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, char_count, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, cmt, AppUtils.ViewType.EDITTEXT, AppUtils.FontType.CALLIBRI, 0);
        TextView test_name = view.findViewById(R.id.test_name);

        scrollView = view.findViewById(R.id.scrollView1);

        // Any loading indicator still showing is closed before the dialog opens.
        AppUtils.dismissProgress();
        // The dialog is not cancelable, so it closes only through Skip, a successful submit or an
        // error in parsing the response.
        builder.setCancelable(false);
        builder.setView(view);

        dialog = builder.create();

        save_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input is checked in this order: a rating, at least one reason, then a comment
                // unless the rating is 5. For example, 4 stars with one box ticked and an empty
                // comment gives "Suggestion field is mandatory."
                comment = cmt.getText().toString().trim();
                feedbackIds = "";
                for (int i = 0; i < ratingOptions.size(); i++) {
                    if (ratingOptions.get(i).isChecked()) {
                        // The first checked id is added without a separator and each later one
                        // with a leading comma, so ids 2 and 5 give "2,5".
                        feedbackIds = feedbackIds.length() > 0 ? feedbackIds + "," + ratingOptions.get(i).getId() : feedbackIds + ratingOptions.get(i).getId() + "";
                    }
                }

                AppUtils.logMessage(AppUtils.LogLevel.e, "BAF", "submit feedback_id=" + feedbackIds);

                if (rating < 1) {
                    AppUtils.showSimpleDialog(context, "", "Please Rate this Test");
                } else if (TextUtils.isEmpty(feedbackIds)) {
                    AppUtils.showSimpleDialog(context, "", "Please select a reason.");
                } else if (TextUtils.isEmpty(comment) && rating != 5) {
                    AppUtils.showSimpleDialog(context, "", "Suggestion field is mandatory.");
                } else {
                    // The local row is updated before the request is sent, so the stored rating
                    // and comment remain even if submitting fails.
                    ContentValues values = new ContentValues();
                    values.put("rating", rating);
                    values.put("comment", comment);
                    AppUtils.getDatabase(context).updateRows("test_info", values, "test_id like ?", new String[]{testId});
                    submitFeedback(rating, comment, feedbackIds);
                }
            }
        });

        skipRating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.show();
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // The loading indicator is closed first for every response type.
        AppUtils.dismissProgress();

        switch (requestType) {
            case SUBMIT_FEEDBACK:
                // An empty response brings the form back with a snackbar and leaves the dialog
                // open so the user can save again.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.getInt("success");
                        // On success the message HTML is rendered to plain text for a toast and
                        // the dialog closes; any other value brings the form back and shows the
                        // raw message.
                        if (success == 1) {
                            String msg = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                msg = Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "";
                            } else {
                                msg = Html.fromHtml(jsonObject.getString("message")) + "";
                            }
                            AppUtils.showToast(context, msg);
                            dismissDialog();
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            AppUtils.showToast(context, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A response that cannot be parsed closes the dialog; JSON errors are also
                        // reported with the request and the raw response.
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(context, requestType, feedbackRequest, result, e);
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    AppUtils.showSuccessSnackbar(rateTestLayout, "An error occurred! Please try again.");
                }
                break;
            case FEEDBACK_OPTIONS:
                // Option responses are handed to parseFeedbackOptions, which fills ratingOptions
                // and caches the raw JSON.
                parseFeedbackOptions(result, requestType);
                break;
            default:
                break;
        }
    }
}
