/*
 * Shows how the user's result on one test compares with a topper's: it posts the stored user_id
 * and the argument test_id to a friendsInCommon endpoint through ServiceCallTask, and the reply
 * comes back through onResult. onCreateView must run first, because loadFriendsComparison,
 * onResult and the broadcast receiver all write to the view fields it assigns. onResult picks one
 * of three layouts from the reply: a message with a subscribe button, a message alone, or the full
 * comparison. The full comparison fills five label/you/topper rows, loads two circular profile
 * images with Glide and draws a Google Charts column chart in the WebView. A no-network layer with
 * a Try Again link is shown when the device is offline or when the receiver gets its broadcast.
 */
package com.TalviMex.android.examprep.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so that the ServiceCallTask built in loadFriendsComparison can hand
 * its response to onResult; every view field below stays null until onCreateView assigns it.
 */
public class ComparativeAnalysisFragment extends Fragment implements ResultCallback {

    View rootView;
    ScrollView scrollView;
    ProgressBar webProgress;

    ImageView youImage;
    ImageView topperImage;

    /**
     * subscribedLayout and outputLayout are alternatives: each success branch of onResult makes
     * one of them visible and hides the other.
     */
    RelativeLayout subscribedLayout;
    LinearLayout outputLayout;
    TextView resultMessage;
    Button subscribeButton;

    /**
     * networkLayer holds the error image, title, message and Try Again text; noNetworkImage is
     * only ever hidden by this code.
     */
    ImageView noNetworkImage;
    View networkLayer;
    ImageView networkImage;
    TextView titleText;
    TextView errorMessage;
    TextView tryAgainText;

    /**
     * Each of the five rows has a label in tv_1, the user's value in tv_2 and the topper's value
     * in tv_3; the ids repeat in every row, so each lookup is scoped to its row view.
     */
    View firstRow;
    TextView nameHeader;
    TextView youHeader;
    TextView topperNameText;

    View secondRow;
    TextView percentileLabel;
    TextView youPercentile;
    ProgressBar youProgress;
    TextView topperPercentile;
    ProgressBar topperProgress;

    View thirdRow;
    TextView scoreLabel;
    TextView youScore;
    TextView topperScore;

    View fourthRow;
    TextView avgTimeLabel;
    TextView youAvgTime;
    TextView topperAvgTime;

    View fifthRow;
    TextView accuracyLabel;
    TextView youAccuracy;
    TextView topperAccuracy;

    WebView webView;
    /**
     * Runs on the main thread and writes to views, so it relies on onCreateView having run; it is
     * only registered between onResume and onPause.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter in onResume uses this same action string, so this check passes for
            // every broadcast that gets delivered.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // Produces the same screen state as the offline branch of loadFriendsComparison:
                // content and subscription layouts hidden, error layer shown with Try Again.
                subscribedLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                errorMessage.setText("Please check your internet connection.");
                tryAgainText.setText("Try Again");
                scrollView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Kept as a field so that onResult can pass the last request's parameters to
     * reportCrashWithParams when parsing fails; it is null until the first online call.
     */
    FormBody.Builder requestParams;

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any failure here is only printed and the pause continues.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only the first time the page is shown.
        TCY.getInstance().logSelectItem("Comparative Analysis");
        // A new registration happens on every call, paired with the unregister in onPause.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    /**
     * Requests the comparison for the stored user_id and the test_id read from getArguments(). The result
     * arrives in onResult as FRIENDS_COMPARISON.
     */
    public void loadFriendsComparison() {
        // With no activity there is no context for preferences, connectivity or the loading
        // dialog, so the call does nothing.
        if (getActivity() == null)
            return;

        try {
            // Any exception from stopping QuestionAnalysisFragment's audio is only logged, and the
            // request still goes ahead.
            QuestionAnalysisFragment.stopAudio();
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Brief Resume ", "called");
        }
        ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(getActivity());
        if (connectivityChecker.isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            // The fragment must have an arguments bundle; a null getArguments() throws here.
            requestParams.add("test_id", getArguments().getString("test_id"));
            // The ApiRequestType passed here chooses the branch in onResult's switch, and this
            // fragment is the callback that receives the response.
            ServiceCallTask task = new ServiceCallTask(getActivity(),
                    AppUtils.getServicesDomain(getActivity()) +
                            "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon",
                    requestParams,
                    AppUtils.ApiRequestType.FRIENDS_COMPARISON, this);
            // All content layers are hidden while the request runs; onResult decides which of them
            // to show again.
            scrollView.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            // The loading indicator is tied to the task and is dismissed at the top of onResult.
            AppUtils.showLoadingWithTask(getActivity(), "", task, false);
            task.execute();
        } else {
            // Dismisses any progress dialog still showing before the offline error layer takes its
            // place.
            AppUtils.dismissProgress();
            subscribedLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            errorMessage.setText("Please check your internet connection.");
            tryAgainText.setText("Try Again");
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the server text in brackets, parses it as a JSON array and serialises it again, so the
     * text placed into the chart script is always one bracketed array of JSON values. For example
     * "\"You\",20,15,45" becomes ["You",20,15,45]; text that does not parse throws JSONException.
     */
    private static String toChartRow(String row) throws JSONException {
        return new JSONArray("[" + row + "]").toString();
    }

    /**
     * Each row should hold four values that match the header columns: a label followed by the
     * Attempt, Correct and Score numbers.
     */
    public void drawComparisonChart(String youGraph, String topperGraph) {
        String youRow;
        String topperRow;
        // Both rows are parsed before any HTML is built; if either one fails, nothing is loaded
        // and the WebView keeps what it showed before.
        try {
            youRow = toChartRow(youGraph);
            topperRow = toChartRow(topperGraph);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The page fetches the Charts loader from google.com, so the WebView needs network access
        // and the JavaScript that onCreateView enables. drawChart runs once the library loads and
        // draws a ColumnChart into the columnchart_material div; the three colors apply in order
        // to the Attempt, Correct and Score series.
        String data = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          " + youRow + ",\n" +
                "          " + topperRow + "\n" +
                "        ]);\n\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // Holds only a line break, and it is appended after the closing html tag.
        String summary = "<br/>";
        // Loaded with an empty base URL and no encoding argument; webProgress is hidden by the
        // WebViewClient's onPageFinished.
        webView.loadDataWithBaseURL("", data + summary, "text/html", null, "");
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType apiRequestType) {
        // Progress is dismissed before the getActivity() and isRemoving() checks, so it also goes away when the
        // result is ignored.
        AppUtils.dismissProgress();
        // A detached or departing fragment must not touch its views or start dialogs, so the
        // result is dropped.
        if (getActivity() == null)
            return;
        if (isRemoving())
            return;

        // The result is applied only while GeneralAnalysis.pager's current item is 4. Otherwise it
        // is dropped, and the layers hidden by loadFriendsComparison stay hidden until a later
        // call.
        if (GeneralAnalysis.pager.getCurrentItem() == 4) {
            // An empty body shows a generic error. Dismissing the dialog finishes getActivity().
            if (result.toString().isEmpty()) {
                AppUtils.showDialog(getActivity(), "", "An error occurred! Please try again.",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.activeAlertDialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
            } else {
                // FRIENDS_COMPARISON is the only type handled; any other type falls through to
                // default and does nothing.
                switch (apiRequestType) {
                    case FRIENDS_COMPARISON:
                        try {
                            // Declared final because the Handler runnable below reads it again
                            // after this method has returned.
                            final JSONObject json = new JSONObject(result);
                            // A success of 1 or 2 shows the scroll content; any other value goes
                            // to the dialog in the outer else.
                            if (json.getInt("success") == 1 || json.getInt("success") == 2) {
                                scrollView.setVisibility(View.VISIBLE);
                                // Three layouts. user_subscribed == 0 shows the message with a
                                // subscribe button. A success of 2 shows the message without the
                                // button. Any other value shows the full comparison.
                                if (json.getInt("success") == 1 && json.getInt("user_subscribed") == 0) {
                                    subscribedLayout.setVisibility(View.VISIBLE);
                                    outputLayout.setVisibility(View.GONE);

                                    // Renders the message as HTML, using the flag overload on API
                                    // 24 and above and the older overload below that.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        resultMessage.setText(Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        resultMessage.setText(Html.fromHtml(json.getString("message")));
                                    }
                                    // Each result sets a new listener that replaces the previous
                                    // one.
                                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The pack screen receives the category values stored
                                            // in getArguments() under main_cat_id and main_cat_name.
                                            Intent packIntent = new Intent(getActivity(), PacksActivity.class);
                                            packIntent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                            packIntent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                            getActivity().startActivity(packIntent);
                                        }
                                    });
                                } else if (json.getInt("success") == 2) {
                                    // A success of 2 shows the message and hides the subscribe
                                    // button explicitly.
                                    subscribedLayout.setVisibility(View.VISIBLE);
                                    outputLayout.setVisibility(View.GONE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        resultMessage.setText(Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                    } else {
                                        resultMessage.setText(Html.fromHtml(json.getString("message")));
                                    }
                                    resultMessage.setVisibility(View.VISIBLE);
                                    subscribeButton.setVisibility(View.GONE);
                                } else {
                                    // Reached when success is 1 and user_subscribed is not 0. If
                                    // user_subscribed is missing, the getInt above throws and the
                                    // JSONException handler reports it instead.
                                    subscribedLayout.setVisibility(View.GONE);
                                    outputLayout.setVisibility(View.VISIBLE);

                                    // The image object must contain the string keys you and
                                    // topper, or a JSONException ends this branch.
                                    JSONObject imageJson = json.getJSONObject("image");
                                    // Glide.with(getActivity()) ties the request to the activity's
                                    // lifecycle. centerCrop crops the bitmap to fill, and
                                    // no_image_icon is shown both while the image loads and if the
                                    // load fails.
                                    com.bumptech.glide.RequestBuilder<Bitmap> youRequest = Glide.with(getActivity())
                                            .asBitmap()
                                            .load(imageJson.getString("you"));
                                    youRequest.centerCrop();
                                    youRequest.placeholder(R.drawable.no_image_icon);
                                    youRequest.error(R.drawable.no_image_icon);
                                    // setResource is overridden to wrap the loaded bitmap in a
                                    // circular drawable. The placeholder and error drawables are
                                    // set through Glide's drawable path instead, so they are not
                                    // rounded.
                                    youRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(youImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // No drawable is built once getActivity() reports it is
                                            // finishing, or once the fragment is detached.
                                            if (ComparativeAnalysisFragment.this.getActivity() == null
                                                    || ComparativeAnalysisFragment.this.getActivity().isFinishing())
                                                return;
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                                    ComparativeAnalysisFragment.this.getActivity().getResources(), resource);
                                            // setCircular(true) sets the corner radius to half the
                                            // bitmap's shorter side, which gives a circle for the
                                            // square crop.
                                            circularBitmapDrawable.setCircular(true);
                                            youImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });

                                    // Same loading and rounding as the user's image, applied to
                                    // the topper's URL and ImageView.
                                    com.bumptech.glide.RequestBuilder<Bitmap> topperRequest = Glide.with(getActivity())
                                            .asBitmap()
                                            .load(imageJson.getString("topper"));
                                    topperRequest.centerCrop();
                                    topperRequest.placeholder(R.drawable.no_image_icon);
                                    topperRequest.error(R.drawable.no_image_icon);
                                    topperRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(topperImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            if (ComparativeAnalysisFragment.this.getActivity() == null
                                                    || ComparativeAnalysisFragment.this.getActivity().isFinishing())
                                                return;
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                                    ComparativeAnalysisFragment.this.getActivity().getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            topperImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });

                                    // The header row uses fixed labels for the first two columns
                                    // and the server's topper_name for the third.
                                    nameHeader.setText("NAME");
                                    youHeader.setText("YOU");
                                    topperNameText.setText(json.getString("topper_name"));

                                    percentileLabel.setText("Percentile");
                                    // Percentiles are read as ints with a percent sign appended,
                                    // so a value of 87 shows as "87%"; a non-numeric value throws.
                                    youPercentile.setText(json.getJSONObject("percentile")
                                            .getInt("you") + "%");
                                    topperPercentile.setText(json.getJSONObject("percentile")
                                            .getInt("topper") + "%");
                                    // Posted to the Handler of the current thread's looper, so the
                                    // bars are filled on a later pass after this method returns;
                                    // the same percentile values are read again, and a parse
                                    // failure there is only printed.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                youProgress.setProgress(json.getJSONObject("percentile").getInt("you"));
                                                topperProgress.setProgress(json.getJSONObject("percentile").getInt("topper"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    scoreLabel.setText("Score");
                                    // Score, average time and accuracy are shown exactly as the
                                    // server sends them, with no formatting.
                                    youScore.setText(json.getJSONObject("score")
                                            .getString("you"));
                                    topperScore.setText(json.getJSONObject("score")
                                            .getString("topper"));

                                    avgTimeLabel.setText("Avg. Time");
                                    youAvgTime.setText(json.getJSONObject("avg_time")
                                            .getString("you"));
                                    topperAvgTime.setText(json.getJSONObject("avg_time")
                                            .getString("topper"));

                                    accuracyLabel.setText("Accuracy");
                                    youAccuracy.setText(json.getJSONObject("accuracy")
                                            .getString("you"));
                                    topperAccuracy.setText(json.getJSONObject("accuracy")
                                            .getString("topper"));

                                    // graph.you and graph.topper are comma-separated value lists;
                                    // drawComparisonChart turns each one into a chart row.
                                    drawComparisonChart(json.getJSONObject("graph").getString("you"),
                                            json.getJSONObject("graph").getString("topper"));
                                }
                            } else {
                                // Any success value other than 1 or 2 shows the server message in
                                // a dialog, and dismissing it finishes getActivity().
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // Concatenating "" with the Spanned from Html.fromHtml
                                    // produces a plain String, so the tags are removed but no
                                    // formatting reaches the dialog.
                                    AppUtils.showDialog(getActivity(), "",
                                            "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtils.activeAlertDialog.dismiss();
                                                    getActivity().finish();
                                                }
                                            }, 1, 0);
                                } else {
                                    AppUtils.showDialog(getActivity(), "",
                                            "" + Html.fromHtml(json.getString("message")),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtils.activeAlertDialog.dismiss();
                                                    getActivity().finish();
                                                }
                                            }, 1, 0);
                                }
                            }
                        } catch (JSONException e) {
                            // The crash report includes the request type, the parameters of the
                            // last request and the raw response text.
                            e.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), apiRequestType, requestParams, result,
                                    e);
                        } catch (Exception e) {
                            // Any other exception is only printed, and the screen keeps whatever
                            // partial state it reached, such as a visible scrollView with some
                            // rows filled.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.comparative_analysis, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.parent);
        // Hidden until onResult receives a success of 1 or 2.
        scrollView.setVisibility(View.GONE);

        webProgress = (ProgressBar) rootView.findViewById(R.id.progress_web);

        youImage = (ImageView) rootView.findViewById(R.id.img_1);
        topperImage = (ImageView) rootView.findViewById(R.id.img_2);

        subscribedLayout = (RelativeLayout) rootView.findViewById(R.id.subscribed);
        outputLayout = (LinearLayout) rootView.findViewById(R.id.output);
        resultMessage = (TextView) rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_btn);

        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        // These children are looked up inside networkLayer, so their generic ids only need to be
        // unique within that layer.
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        errorMessage = (TextView) networkLayer.findViewById(R.id.message);

        // Try Again runs the whole request again, including the connectivity check and the audio
        // stop.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFriendsComparison();
            }
        });
        AppUtils.setTypefaceForView(getActivity(), tryAgainText, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        firstRow = rootView.findViewById(R.id.first_row);
        // Only the header row is made bold; the other rows keep the layout's style.
        nameHeader = (TextView) firstRow.findViewById(R.id.tv_1);
        nameHeader.setTypeface(null, Typeface.BOLD);
        youHeader = (TextView) firstRow.findViewById(R.id.tv_2);
        youHeader.setTypeface(null, Typeface.BOLD);
        youHeader.setTextColor(Color.parseColor("#202020"));
        topperNameText = (TextView) firstRow.findViewById(R.id.tv_3);
        topperNameText.setTypeface(null, Typeface.BOLD);
        topperNameText.setTextColor(Color.parseColor("#202020"));

        secondRow = rootView.findViewById(R.id.second_row);
        percentileLabel = (TextView) secondRow.findViewById(R.id.tv_1);
        youPercentile = (TextView) secondRow.findViewById(R.id.tv_2);
        topperPercentile = (TextView) secondRow.findViewById(R.id.tv_3);
        youProgress = (ProgressBar) secondRow.findViewById(R.id.progress_2);
        // The progress bars are forced visible in the percentile row only.
        youProgress.setVisibility(View.VISIBLE);
        topperProgress = (ProgressBar) secondRow.findViewById(R.id.progress_3);
        topperProgress.setVisibility(View.VISIBLE);

        // Each bar gets its own drawable instance, because a Drawable holds its own level and
        // bounds, and one instance shared by two bars would make them mirror each other.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        youProgress.setProgressDrawable(drawable);

        Drawable drawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        topperProgress.setProgressDrawable(drawable1);

        thirdRow = rootView.findViewById(R.id.third_row);
        scoreLabel = (TextView) thirdRow.findViewById(R.id.tv_1);
        youScore = (TextView) thirdRow.findViewById(R.id.tv_2);
        topperScore = (TextView) thirdRow.findViewById(R.id.tv_3);

        fourthRow = rootView.findViewById(R.id.fourth_row);
        avgTimeLabel = (TextView) fourthRow.findViewById(R.id.tv_1);
        youAvgTime = (TextView) fourthRow.findViewById(R.id.tv_2);
        topperAvgTime = (TextView) fourthRow.findViewById(R.id.tv_3);

        fifthRow = rootView.findViewById(R.id.fifth_row);
        accuracyLabel = (TextView) fifthRow.findViewById(R.id.tv_1);
        youAccuracy = (TextView) fifthRow.findViewById(R.id.tv_2);
        topperAccuracy = (TextView) fifthRow.findViewById(R.id.tv_3);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the Google Charts script in drawComparisonChart to run.
        webSettings.setJavaScriptEnabled(true);
        // A custom WebViewClient keeps loading inside this WebView and hides the spinner when a
        // page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        // Only the scroll content starts hidden here; the other layers keep the visibility set in
        // the layout until loadFriendsComparison or the receiver changes them.
        return rootView;
    }
}
