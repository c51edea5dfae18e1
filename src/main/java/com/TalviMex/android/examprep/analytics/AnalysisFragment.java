/*
 * Shows a section-by-section breakdown of one test attempt, fetched from a server using the
 * attempt id in the fragment arguments. loadAnalysis hides the page, shows a loading indicator and
 * starts a ServiceCallTask. The task reports back through onResult, which shows one of four
 * things: an error dialog that finishes the activity, a subscribe prompt, a plain server message,
 * or a RecyclerView of SectionInfo rows. A broadcast receiver, registered in onResume and
 * unregistered in onPause, shows a no-network panel when nothing has loaded yet, or a snackbar
 * when sections are already on screen. Both loadAnalysis and the receiver touch views bound in
 * onCreateView, so those views must exist first.
 */
package com.TalviMex.android.examprep.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.SectionWiseAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.model.SectionInfo;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisFragment extends Fragment implements ResultCallback {

    View rootView;
    RecyclerView recyclerView;
    LinearLayout analysisLayout;
    /**
     * Filled by onResult and handed to the adapter; its size also decides how the receiver reacts
     * to a lost connection.
     */
    List<SectionInfo> sections = new ArrayList<SectionInfo>();
    /**
     * Holds only the last SectionInfo built by the parse loop in onResult.
     */
    SectionInfo currentSection;
    /**
     * Kept as a field so crash reports from onResult can include the form parameters that were
     * sent.
     */
    FormBody.Builder testRequest;

    RelativeLayout subscribedLayout, outputLayout;
    TextView infoText;
    Button subscribeButton;
    ImageView imageView1;
    View network_layer;
    ImageView networkImage;
    TextView tryAgain, title, message;

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a failure is only printed and pausing continues.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("Sectional Analysis");
        // The filter's action is the same literal text the receiver compares against, so only
        // broadcasts sent with exactly that action reach it.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // When sections are already shown they stay visible and only a snackbar appears;
                // otherwise the page is replaced by the no-network panel, whose Try Again runs
                // loadAnalysis.
                if (sections.size() > 0) {
                    AppUtils.showNoInternetSnackbar(analysisLayout);
                } else {
                    analysisLayout.setVisibility(View.GONE);
                    AppUtils.dismissProgress();
                    imageView1.setVisibility(View.GONE);
                    network_layer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    tryAgain.setText("Try Again");
                }
            }
        }
    };

    public void loadAnalysis() {
        // The activity is needed for the connectivity check, the task and the loading indicator,
        // so a call after detaching does nothing.
        if (getActivity() == null)
            return;

        try {
            // Stops audio the question analysis screen may still be playing; a failure is only
            // logged and loading goes on.
            QuestionAnalysisFragment.stopAudio();
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Brief Resume ", "called");
        }

        // A new builder on each call keeps retries from sending the testtaken_id field more than
        // once.
        testRequest = new FormBody.Builder();
        // The fragment arguments must carry the attempt id under "ttakenId".
        testRequest.add("testtaken_id", getArguments().getString("ttakenId"));

        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            ServiceCallTask analysisTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis", testRequest, AppUtils.ApiRequestType.GET_SECTIONAL_ANALYSIS, this);
            // Every panel is hidden so only the loading indicator shows while the request runs;
            // onResult makes analysisLayout visible again.
            this.analysisLayout.setVisibility(View.GONE);
            imageView1.setVisibility(View.GONE);
            network_layer.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);

            // The indicator is shown before execute, so it is already up when the result arrives
            // and onResult dismisses it.
            AppUtils.showLoadingWithTask(getActivity(), "", analysisTask, false);
            analysisTask.execute();
        } else {
            // The offline path builds the same no-network panel as the receiver, and also hides
            // the subscribe panel.
            analysisLayout.setVisibility(View.GONE);
            AppUtils.dismissProgress();
            imageView1.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);
            network_layer.setVisibility(View.VISIBLE);

            networkImage.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            tryAgain.setText("Try Again");
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // A response can arrive after the user has left the screen, so it is dropped unless the
        // fragment still has an activity, is not being removed and is added.
        if (getActivity() == null)
            return;

        if (isRemoving())
            return;

        if (isAdded()) {
            analysisLayout.setVisibility(View.VISIBLE);
            AppUtils.dismissProgress();

            switch (requestType) {
                case GET_SECTIONAL_ANALYSIS:
                    // An empty response counts as failure; the dialog's button closes the whole
                    // activity, not just the dialog.
                    if (result.toString().isEmpty()) {
                        AppUtils.showDialog(getActivity(), "", "An error occurred! Please try again.", new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                AppUtils.activeAlertDialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1, 0);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // A "success" of 0 shows the server message in a dialog that finishes
                            // the activity; any other value goes on to check "user_subscribed" and
                            // then "success" again.
                            int status = jsonObject.getInt("success");
                            if (status == 0) {
                                // Html.fromHtml with flags exists only from API 24, so older
                                // versions use the one-argument form; concatenating with "" turns
                                // the rendered Spanned into a plain String.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                } else {
                                    AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            AppUtils.activeAlertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1, 0);
                                }
                            } else {
                                int user_subscribe = jsonObject.getInt("user_subscribed");
                                // An unsubscribed user sees the server message and a button that
                                // opens PacksActivity with the main category id and name taken
                                // from the fragment arguments.
                                if (user_subscribe == 0) {
                                    subscribedLayout.setVisibility(View.VISIBLE);
                                    outputLayout.setVisibility(View.GONE);
                                    infoText.setText(jsonObject.getString("message"));

                                    subscribeButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            Intent packs = new Intent(getActivity(), PacksActivity.class);
                                            packs.putExtra("category_id", getArguments().getString("main_cat_id"));
                                            packs.putExtra("category_name", getArguments().getString("main_cat_name"));
                                            getActivity().startActivity(packs);
                                        }
                                    });
                                } else {
                                    // Here "success" is already known to be non-zero; 2 shows the
                                    // message with the subscribe button hidden, and any other
                                    // value, such as 1, renders the section list.
                                    int success = jsonObject.getInt("success");

                                    if (success == 2) {
                                        subscribedLayout.setVisibility(View.VISIBLE);
                                        outputLayout.setVisibility(View.GONE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            infoText.setText(android.text.Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                        } else {
                                            infoText.setText(android.text.Html.fromHtml(jsonObject.getString("message")));
                                        }
                                        subscribeButton.setVisibility(View.GONE);
                                    } else {
                                        subscribedLayout.setVisibility(View.GONE);
                                        outputLayout.setVisibility(View.VISIBLE);

                                        // The list is cleared before refilling so a retry does not
                                        // duplicate rows; if parsing fails partway, the partial
                                        // list stays and no new adapter is set.
                                        sections.clear();
                                        JSONArray ts = jsonObject.getJSONArray("sections");
                                        for (int i = 0; i < ts.length(); i++) {
                                            JSONObject jsonObject2 = ts.getJSONObject(i);

                                            currentSection = new SectionInfo();
                                            currentSection.setName(jsonObject2.getString("sec_name"));
                                            // Every field, counts included, is read as a string; a
                                            // missing key throws JSONException, which is handled
                                            // below.
                                            currentSection.setAttempted(jsonObject2.getString("sec_attempt"));
                                            currentSection.setCorrect(jsonObject2.getString("sec_correct"));
                                            currentSection.setScore(jsonObject2.getString("sec_score"));
                                            currentSection.setTimeTaken(jsonObject2.getString("sec_timetaken"));
                                            currentSection.setTotalQuestions(jsonObject2.getString("sec_ques"));
                                            currentSection.setNumber(jsonObject2.getString("sec_num"));

                                            sections.add(currentSection);
                                        }
                                        // A new adapter wraps the shared sections list on each
                                        // successful load.
                                        SectionWiseAdapter adapter = new SectionWiseAdapter(getActivity(), sections);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // JSON errors are reported with the request parameters and the raw
                            // response; any other exception is only printed, and the screen keeps
                            // whatever panels are already visible.
                            e.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), requestType, testRequest, result, e);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.sectional_analysis, container, false);
        recyclerView = rootView.findViewById(R.id.sectional_data);
        analysisLayout = rootView.findViewById(R.id.sectional_analysis_page);

        subscribedLayout = rootView.findViewById(R.id.subscribed);
        outputLayout = rootView.findViewById(R.id.output);

        infoText = rootView.findViewById(R.id.text_msg);
        subscribeButton = rootView.findViewById(R.id.subscribe_btn);

        imageView1 = rootView.findViewById(R.id.no_network);
        network_layer = rootView.findViewById(R.id.network_layer);
        // These children are looked up inside network_layer, so ids such as title and message
        // resolve to that panel's views.
        networkImage = network_layer.findViewById(R.id.image);
        tryAgain = network_layer.findViewById(R.id.try_again);
        title = network_layer.findViewById(R.id.title);
        message = network_layer.findViewById(R.id.message);

        // Try Again runs the whole load again, including the connectivity check.
        tryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadAnalysis();
            }
        });

        AppUtils.setTypefaceForView(getActivity(), tryAgain, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        return rootView;
    }
}
