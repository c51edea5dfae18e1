/*
 * Loads and shows a per-question time analysis for one taken test. loadTimeAnalysis posts the
 * test-taken id, user id and test id to a service, and onResult parses the reply into three lists:
 * every row, rows with saved 0 and rows with saved 1. The All, Saver and Taken tabs go through
 * onClick, which gives the RecyclerView an adapter over the chosen list, or shows a no-item text
 * when that list is empty. Depending on the reply or on connectivity, the analysis layout, the
 * subscribe panel or the network error layer is shown. Views are bound in onCreateView, so
 * loadTimeAnalysis, onResult and the broadcast receiver all rely on it having run first.
 */
package com.TalviMex.android.examprep.analytics;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.TalviMex.android.examprep.adapters.TimeAnalysisAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.model.AnalysisItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResultCallback that receives the service reply and as the click listener for the
 * three tabs and the try-again text.
 */
public class TimeAnalysisFragment extends Fragment implements ResultCallback,View.OnClickListener{

        LinearLayout analysisLayout;
        ImageView networkImage,noNetworkImage;
        TextView noItemText, savedTimeText,titleText,tryAgainText,errorMessage,subscribedMessage;
        View rootView,networkLayer;
        Button allButton,saverButton,takenButton,subscribeButton;
        RecyclerView recyclerView;
        RelativeLayout subscribedLayout;
        /**
         * Kept as a field rather than a local so the JSONException handler in onResult can send
         * the same request parameters along with the crash report.
         */
        FormBody.Builder params;

        /**
         * Holds every parsed row in reply order. The two lists below hold the same AnalysisItem
         * objects, split by their saved flag. All three are cleared before each parse, so a reload
         * replaces the rows instead of appending to them.
         */
        List<AnalysisItem> allItems = new ArrayList<>();
        /**
         * Rows whose saved value is 0. A row with a saved value other than 0 or 1 appears only in
         * allItems.
         */
        List<AnalysisItem> takenItems = new ArrayList<>();
        List<AnalysisItem> savedItems = new ArrayList<>();


        /**
         * Reacts to a broadcast whose action string is the connection message itself. It is
         * registered in onResume and unregistered in onPause, so it only fires while the fragment
         * is resumed.
         */
        BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                        if(intent.getAction().equalsIgnoreCase("Please check your internet connection."))
                        {
                                // Once rows are loaded, for example 12 of them, a lost connection
                                // only shows a snackbar and the table stays on screen. With
                                // nothing loaded, the screen switches to the error layer instead.
                                if(allItems.size()>0)
                                {
                                        AppUtils.showNoInternetSnackbar(analysisLayout);
                                }
                                else
                                {
                                        // Closes any loading dialog left open by a request that
                                        // was still pending when the connection dropped.
                                        AppUtils.dismissProgress();
                                        analysisLayout.setVisibility(View.GONE);
                                        noNetworkImage.setVisibility(View.GONE);
                                        networkLayer.setVisibility(View.VISIBLE);
                                        networkImage.setImageResource(R.drawable.nonetwork_img);
                                        titleText.setText("Oops!");
                                        errorMessage.setText("Please check your internet connection.");
                                        tryAgainText.setText("Try Again");
                                }
                        }
                }
        };


        @Override
        public void onPause()
        {
                super.onPause();
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The catch only prints the trace so that onPause still completes.
                try{
                        getActivity().unregisterReceiver(connectionReceiver);
                }catch (Exception e){
                        e.printStackTrace();
                }
        }

        @Override
        public void onResume()
        {
                super.onResume();
                TCY.getInstance().logSelectItem("Time wise Analysis");
                // Registered on every resume to pair with the unregister in onPause. The
                // IntentFilter action must equal the string that the receiver compares against.
                getActivity().registerReceiver(connectionReceiver,new IntentFilter("Please check your internet connection."));
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         * Inputs arrive through getArguments() rather than through constructor parameters.
         */
        public TimeAnalysisFragment()
        {
        }

        /**
         * Builds the request from the fragment arguments and the stored user id. It then either
         * starts the service call behind a loading dialog or shows the offline error layer. The
         * try-again text also calls it.
         */
        public void loadTimeAnalysis()
        {
                // Every later step calls getActivity(), so nothing is loaded while it returns null.
                if(getActivity()==null)
                {
                        return;
                }
                // Any exception from QuestionAnalysisFragment.stopAudio() is only logged, so
                // loading goes on either way.
                try{
                        QuestionAnalysisFragment.stopAudio();
                }catch (Exception e){
                        AppUtils.logMessage(AppUtils.LogLevel.e,"Brief Resume ","called");
                }
                // A fresh builder on every call keeps a retry from adding the same form fields a
                // second time.
                params = new FormBody.Builder();
                // The arguments must contain ttakenId and test_id. Note that the argument key
                // ttakenId differs in case from the form field name ttakenid.
                params.add("ttakenid", getArguments().getString("ttakenId"));
                params.add("user_id",PrefsHelper.getString(getActivity(),"user_id"));
                params.add("test_id",getArguments().getString("test_id"));
                AppUtils.logMessage(AppUtils.LogLevel.e,"vals","ttaken= "+getArguments().getString("ttakenId")+" user_id= "+PrefsHelper.getString(getActivity(),"user_id")+
                        " test_id= "+getArguments().getString("test_id"));
                if(ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                        String domain = AppUtils.getServicesDomain(getActivity());
                        // Passing this as the callback routes the reply to onResult with
                        // GET_TIME_ANALYSIS, the only request type that onResult handles.
                        ServiceCallTask service = new ServiceCallTask(getActivity(),
                                domain + "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis",
                                params,
                                AppUtils.ApiRequestType.GET_TIME_ANALYSIS,
                                this);                  //service call to get time analysis
                        // Every content panel is hidden while the request runs, so only the
                        // loading dialog is visible. onResult then decides which panel to show.
                        analysisLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.GONE);
                        AppUtils.showLoadingWithTask(getActivity(), "", service, false);
                        subscribedLayout.setVisibility(View.GONE);
                        service.execute();
                }
                else {
                        // The offline path shows the same error layer as the broadcast receiver
                        // and also hides the subscribe panel.
                        analysisLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        titleText.setText("Oops!");
                        errorMessage.setText("Please check your internet connection.");
                        tryAgainText.setText("Try Again");
                        subscribedLayout.setVisibility(View.GONE);
                }
        }

        /**
         * The All tab always shows the list, even when allItems is empty. The Saver and Taken tabs
         * fall back to the no-item text when their list is empty. Every tap builds a new adapter
         * and layout manager.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v)
        {
                // Runs for every click, including try_again. It greys all three tabs first, and
                // each case then re-highlights only the tab whose list it shows.
                allButton.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
                saverButton.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
                takenButton.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
                // Puts the unselected icons back on the Saver and Taken buttons. The chosen case
                // below then swaps in the white icon for its own tab.
                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver,0,0,0);        //changing drawable when button is pressed
                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken,0,0,0);
                takenButton.setTextColor(Color.parseColor("#a3a3a3"));
                allButton.setTextColor(Color.parseColor("#a3a3a3"));
                saverButton.setTextColor(Color.parseColor("#a3a3a3"));
                switch (v.getId()){
                        case R.id.all_btn:
                                TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(),allItems);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                allButton.setBackgroundResource(R.drawable.time_analysis_all_btn);
                                allButton.setTextColor(Color.WHITE);
                                recyclerView.setVisibility(View.VISIBLE);               //showing all items in the recyclerview by setting the AllItems list object in adapter
                                noItemText.setVisibility(View.GONE);
                                break;
                        case R.id.saver_btn:
                                // When a reply had no row with saved 1, savedItems is empty. The
                                // message then replaces the table, and the Saver tab is still
                                // highlighted.
                                if (savedItems.size() == 0) {
                                        noItemText.setText("You did not save any time on any question");
                                        recyclerView.setVisibility(View.GONE);                  //if no data in savedItems list then display no item
                                        noItemText.setVisibility(View.VISIBLE);
                                } else {
                                        TimeAnalysisAdapter adapter2 = new TimeAnalysisAdapter(getActivity(), savedItems);
                                        recyclerView.setAdapter(adapter2);                      //show savedItems if data is present
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noItemText.setVisibility(View.GONE);
                                }
                                saverButton.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                                saverButton.setTextColor(Color.WHITE);
                                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w,0,0,0);
                                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken,0,0,0);
                                break;
                        case R.id.taken_btn:
                                // Same as the Saver branch, but driven by rows with saved 0.
                                if (takenItems.size() == 0) {
                                        noItemText.setText("You did not take any time on any question");
                                        recyclerView.setVisibility(View.GONE);
                                        noItemText.setVisibility(View.VISIBLE);
                                } else {
                                        TimeAnalysisAdapter adapter1 = new TimeAnalysisAdapter(getActivity(), takenItems);
                                        recyclerView.setAdapter(adapter1);        //show takenItems if data is present
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noItemText.setVisibility(View.GONE);
                                }
                                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver,0,0,0);
                                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w,0,0,0);
                                takenButton.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                                takenButton.setTextColor(Color.WHITE);
                                break;
                        // Highlights All before reloading, because a successful parse in onResult
                        // shows the all-items adapter. The highlight is applied even if the reload
                        // then fails for lack of network.
                        case R.id.try_again:
                                allButton.setBackgroundResource(R.drawable.time_analysis_all_btn);
                                allButton.setTextColor(Color.WHITE);
                                loadTimeAnalysis();     //if try again button pressed then load time analysis upon network
                                break;
                }
        }

        /**
         * Handles the reply for GET_TIME_ANALYSIS. An empty body or the text problem shows the
         * error layer. Otherwise the body is parsed as JSON and, based on success and
         * user_subscribed, the code shows a dialog, the subscribe panel or the analysis table.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onResult(String response, AppUtils.ApiRequestType requestType) {
                int i;
                // The dialog is closed before the early returns below, so it never stays open on a
                // detached fragment.
                AppUtils.dismissProgress();
                if(getActivity()==null)
                {
                        return;
                }
                // The reply is dropped when isRemoving() is true or isAdded() is false, so no view is touched
                // in those states.
                if(isRemoving())
                {
                        return;
                }
                if(isAdded()) {
                        switch (requestType) {
                                case GET_TIME_ANALYSIS:         //service call to get time analysis
                                        // An empty body gets the full error layer, with the
                                        // analysis and subscribe panels hidden.
                                        if (response.toString().isEmpty()) {
                                                networkLayer.setVisibility(View.VISIBLE);
                                                networkImage.setImageResource(R.drawable.nonetwork_img);
                                                titleText.setText("Oops!");
                                                errorMessage.setText("Please check your internet connection.");
                                                tryAgainText.setText("Try Again");
                                                subscribedLayout.setVisibility(View.GONE);
                                                analysisLayout.setVisibility(View.GONE);
                                                noNetworkImage.setVisibility(View.GONE);
                                        } else if (response.equalsIgnoreCase("problem")) {
                                                networkLayer.setVisibility(View.VISIBLE);
                                                networkImage.setImageResource(R.drawable.nonetwork_img);
                                                titleText.setText("Oops!");
                                                errorMessage.setText("Please check your internet connection.");
                                                tryAgainText.setText("Try Again");
                                                subscribedLayout.setVisibility(View.GONE);
                                        } else {
                                                try {
                                                        JSONObject object = new JSONObject(response);
                                                        // The success codes are handled this way. 0 shows
                                                        // the message in a dialog, and its button finishes
                                                        // getActivity(). 2 shows the message in the subscribe panel
                                                        // with the subscribe button hidden. Any other code
                                                        // goes on to check user_subscribed. A missing key
                                                        // throws JSONException, which lands in the crash
                                                        // report below.
                                                        if (object.getInt("success") == 0) {
                                                                // API 24 and later use the flagged Html.fromHtml
                                                                // overload. Older releases have only the
                                                                // single-argument form, which is deprecated on newer
                                                                // releases.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                        // Concatenating the result with an empty string
                                                                        // turns the Spanned into plain text, so the dialog
                                                                        // gets the message text without its HTML styling.
                                                                        AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                        AppUtils.activeAlertDialog.dismiss();
                                                                                        // The dialog ends the hosting activity, not just
                                                                                        // this fragment, once the message has been
                                                                                        // acknowledged.
                                                                                        getActivity().finish();
                                                                                }
                                                                        }, 1, 0);
                                                                } else {
                                                                        AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message")), new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                        AppUtils.activeAlertDialog.dismiss();
                                                                                        getActivity().finish();
                                                                                }
                                                                        }, 1, 0);
                                                                }
                                                        } else if (object.getInt("success") == 2) {
                                                                subscribedLayout.setVisibility(View.VISIBLE);
                                                                analysisLayout.setVisibility(View.GONE);
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                        // Here the HTML message is set as a Spanned, so its
                                                                        // styling reaches the TextView, unlike in the
                                                                        // dialog.
                                                                        subscribedMessage.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                                                } else {
                                                                        subscribedMessage.setText(Html.fromHtml(object.getString("message")));
                                                                }
                                                                subscribeButton.setVisibility(View.GONE);
                                                        } else {
                                                                // With user_subscribed 0, the subscribe button opens
                                                                // PacksActivity for the main category taken from
                                                                // getArguments(). Any other value renders the analysis.
                                                                if (object.getInt("user_subscribed") == 0) {
                                                                        subscribedLayout.setVisibility(View.VISIBLE);
                                                                        analysisLayout.setVisibility(View.GONE);
                                                                        // In this branch the message is set as raw text
                                                                        // without HTML parsing, unlike the message for
                                                                        // success 2.
                                                                        subscribedMessage.setText(object.getString("message"));
                                                                        // Each time this branch runs, the listener is
                                                                        // replaced. The subscribe button gets no listener in
                                                                        // onCreateView.
                                                                        subscribeButton.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                        Intent packIntent = new Intent(getActivity(), PacksActivity.class);
                                                                                        packIntent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                                                                        packIntent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                                                                        getActivity().startActivity(packIntent);
                                                                                }
                                                                        });
                                                                } else {
                                                                        // Clearing all three lists first means a reload
                                                                        // replaces the earlier rows.
                                                                        takenItems.clear();
                                                                        savedItems.clear();
                                                                        allItems.clear();
                                                                        analysisLayout.setVisibility(View.VISIBLE);
                                                                        subscribedLayout.setVisibility(View.GONE);
                                                                        // The saved_time value is shown exactly as the
                                                                        // server sends it, with no formatting.
                                                                        savedTimeText.setText(object.getString("saved_time"));
                                                                        JSONArray timeArray = object.getJSONArray("time_analysis");
                                                                        // Each row goes into allItems and at most one split
                                                                        // list. For example, rows with saved values 0, 1, 0
                                                                        // give allItems 3 items, takenItems 2 and savedItems
                                                                        // 1.
                                                                        for (i = 0; i < timeArray.length(); i++) {
                                                                                JSONObject getObject = timeArray.getJSONObject(i);
                                                                                AnalysisItem items = new AnalysisItem();
                                                                                items.setQuestionNumber(getObject.getInt("que_no"));
                                                                                items.setTopicName(getObject.getString("topic_name"));
                                                                                items.setTime(getObject.getString("time"));
                                                                                items.setSaved(getObject.getInt("saved"));
                                                                                allItems.add(items);
                                                                                // The saved flag is read from the JSON row again
                                                                                // here, not from the item built above.
                                                                                if(getObject.getInt("saved")==0){
                                                                                       takenItems.add(items);
                                                                                }
                                                                                else if(getObject.getInt("saved")==1){
                                                                                       savedItems.add(items);
                                                                                }
                                                                        }
                                                                        // After a reload the table goes back to the
                                                                        // all-items list. The tab button highlights are not
                                                                        // touched here.
                                                                        TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), allItems); //time analysis table with all items
                                                                        recyclerView.setAdapter(adapter);
                                                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                                                }
                                                        }
                                                } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        AppUtils.reportCrashWithParams(getActivity(), requestType, params, response, e);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                        break;
                        }
                }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                // attachToRoot is false because the fragment manager attaches the returned view
                // itself.
                rootView = inflater.inflate(R.layout.time_analysis_fragment, container, false);
                recyclerView = rootView.findViewById(R.id.time_data);
                savedTimeText =  rootView.findViewById(R.id.time_txt);
                analysisLayout = rootView.findViewById(R.id.time_analysis_page);
                subscribedLayout= rootView.findViewById(R.id.subscribed);
                noItemText = rootView.findViewById(R.id.no_item);
                noNetworkImage = rootView.findViewById(R.id.no_network);

                networkLayer =rootView.findViewById(R.id.network_layer);
                // These lookups search inside networkLayer, so the error layer's image, title,
                // message and try-again views are found only in that sub-layout.
                networkImage =networkLayer.findViewById(R.id.image);
                tryAgainText= networkLayer.findViewById(R.id.try_again);
                titleText = networkLayer.findViewById(R.id.title);
                errorMessage =networkLayer.findViewById(R.id.message);
                // In the error layer, only the try-again text is clickable, and onClick handles it
                // under R.id.try_again.
                tryAgainText.setOnClickListener(this);
                AppUtils.setTypefaceForView(
                        getActivity(),
                        tryAgainText,
                        AppUtils.ViewType.TEXTVIEW,
                        AppUtils.FontType.CALLIBRI,
                        Typeface.BOLD);

                allButton = rootView.findViewById(R.id.all_btn);
                saverButton = rootView.findViewById(R.id.saver_btn);
                takenButton = rootView.findViewById(R.id.taken_btn);
                subscribedMessage = rootView.findViewById(R.id.text_msg);
                subscribeButton = rootView.findViewById(R.id.subscribe_btn);
                // The three tabs share this fragment as listener. onClick tells them apart by view
                // id.
                allButton.setOnClickListener(this);
                saverButton.setOnClickListener(this);
                takenButton.setOnClickListener(this);
                return rootView;

        }
}
