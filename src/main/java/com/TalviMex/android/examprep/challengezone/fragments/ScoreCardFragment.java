/*
 * Shows a challenge score card. Once the view exists, it reads the test, challenge and test-taken
 * ids from the fragment arguments, sends a heartbeat post to the challenge server and fetches the
 * score card. Both requests run as ServiceCallTask and report back through onResult, which tells
 * them apart by the ApiRequestType passed in. The shared waiting flag, set from the accepters'
 * ranks in each score card reply, keeps two loops going: heartbeats every two minutes and score
 * card re-fetches every ten seconds. A broadcast receiver, registered only between onResume and
 * onPause, reacts to an offline notice with a full-screen offline layer or a snackbar, depending
 * on which request was sent last.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.ScoreCardAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.ContactInfo;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCardFragment extends Fragment  implements ResultCallback {

    View rootView;
    Handler handler;
    Context context;

    String testId, testTakenId;
    ListView scoreListView ;
    View headerView;
    String challengeId;
    /**
     * Comma-separated user ids of the accepters, appended to on each score card parse; the first
     * accepter of a parse is added without a leading comma.
     */
    String accepterIds = "";
    /**
     * Starts true so the first heartbeat reply reschedules the next heartbeat before any score
     * card has arrived; afterwards it holds the outcome of the latest parse.
     */
    boolean waiting = true;
    TextView titleView, messageView, tryAgainButton;
    ImageView noNetworkView, networkImage;
    View networkLayer;
    ServiceCallTask scoreCardTask, heartbeatTask;
    RelativeLayout cardLayout;
    FormBody.Builder scoreCardParams;
    Bundle arguments;
    // 1 = score card request, 2 = heartbeat request
    int requestType = 0;

    /**
     * Listens for an intent whose action is the offline message text itself, the same string
     * onResume uses as the filter action. When the last request started was the score card
     * (requestType 1), the list is replaced by the offline layer with its Try Again button;
     * otherwise only a snackbar is shown and the card on screen stays visible.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notify = intent.getAction();

            if ( notify.equalsIgnoreCase("Please check your internet connection.") ){
                if( requestType == 1) {
                    scoreListView.setVisibility(View.GONE);
                    AppUtils.dismissProgress();
                    noNetworkView.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource( R.drawable.nonetwork_img);
                    titleView.setText("Oops!");
                    messageView.setText( "Please check your internet connection." );
                    tryAgainButton.setText("Try Again" );
                }else{
                    AppUtils.showNoInternetSnackbar(cardLayout);
                }
            }
        }
    };

    /**
     * Posts the next heartbeat after 120000 ms (two minutes), using a Handler of its own rather
     * than the handler field; sendHeartbeat returns early once getActivity is null.
     */
    private void scheduleHeartbeat(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        }, 120000L );
    }


    /**
     * Cancels any earlier heartbeat first, so at most one heartbeat task is in flight. When
     * offline nothing is sent, and the next heartbeat is scheduled while still waiting.
     */
    private void sendHeartbeat(){

        if( heartbeatTask != null ){
            heartbeatTask.cancel(true);
        }

        // Cancelling comes first, so a pending heartbeat task is stopped even when the fragment is
        // already detached and nothing new is sent.
        if( getActivity() == null ) return;

        if ( !ConnectivityChecker.getInstance( context ).isNetworkAvailable() ){
            if( networkLayer.getVisibility() == View.VISIBLE){


            }
            // Offline: nothing is posted, but the two-minute cadence continues while the challenge
            // is still waiting.
            if( waiting ){
                scheduleHeartbeat();
            }
        }else{
            // Marks the heartbeat as the latest request, so the offline receiver shows a snackbar
            // instead of replacing the score card.
            requestType = 2;
            String apiUrl = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
            FormBody.Builder heartbeatParams = new FormBody.Builder();

            heartbeatParams.add("chlng_id", challengeId );
            heartbeatParams.add("user_id", PrefsHelper.getString(getActivity(),  "user_id"));
            heartbeatParams.add("action", "updateHeartBeat" );
            heartbeatParams.add("pf", "mobile" );

            // The reply comes back to onResult as RUN_AJAX; its body is not read there, only taken
            // as the cue to schedule the next heartbeat.
            heartbeatTask = new ServiceCallTask(context, apiUrl, heartbeatParams, AppUtils.ApiRequestType.RUN_AJAX, this);
            AppUtils.logMessage(AppUtils.LogLevel.e, "update heartbeat", "heartbeat= "+apiUrl+ "&chlng_id="+challengeId+"&action=updateHeartBeat&pf=mobile");
            heartbeatTask.execute();


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both in-flight requests and removes any score card retry still pending on the
        // handler field.
        if( scoreCardTask != null ){
            scoreCardTask.cancel(true);
        }
        if( heartbeatTask != null ){
            heartbeatTask.cancel(true);
        }
        if( handler != null ){
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the exception is caught and only printed.
        try {
            getActivity().unregisterReceiver(networkReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TCY.getInstance().logSelectItem( "CZ SCorecard Fragment" );

        // Only broadcasts whose action equals the offline message reach networkReceiver; pairing
        // this with onPause keeps it active only while the fragment is resumed.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));

    }

    /**
     * Re-fetches the score card after 10000 ms (ten seconds); called after a parse that left
     * waiting true, and posted on the handler field so onDestroy can remove it.
     */
    public void scheduleRetry(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadScoreCard();
            }
        }, 10000L );
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void loadScoreCard() {



        // Offline: shows the offline layer instead of sending and dismisses the progress opened in
        // onCreateView; no retry is scheduled, so reloading waits for a Try Again tap.
        if (!ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            scoreListView.setVisibility(View.GONE);
            AppUtils.dismissProgress();
            noNetworkView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource( R.drawable.nonetwork_img);
            titleView.setText("Oops!");
            messageView.setText( "Please check your internet connection." );
            tryAgainButton.setText("Try Again" );

        }
        else{
            // On first load this follows sendHeartbeat's 2, so an offline broadcast from then on
            // is treated as a score card failure.
            requestType = 1;

            scoreCardParams = new FormBody.Builder();
            scoreCardParams.add("testid", testId);
            scoreCardParams.add("chlng_id", challengeId);
            scoreCardParams.add("testtaken_id", testTakenId);
            scoreCardParams.add("userid", PrefsHelper.getString(context, "user_id"));
            scoreCardTask = new ServiceCallTask(context, AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/mobAppCZ/scorecard.php",
                    scoreCardParams,
                    AppUtils.ApiRequestType.FETCH_SCORE_CARD,
                    this);


            // Progress is shown before the task runs; onResult dismisses it when the
            // FETCH_SCORE_CARD reply arrives.
            AppUtils.showLoadingWithTask(getActivity(), "", scoreCardTask, false);
            scoreCardTask.execute();

            // The offline layer is hidden as soon as the request is sent, not when it succeeds.
            noNetworkView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);


        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Runs after onCreateView, so the views that sendHeartbeat and loadScoreCard touch are
        // already bound.
        readArguments();
    }

    public void readArguments(){

        if( getActivity() == null) return;

        AppUtils.logMessage(AppUtils.LogLevel.e, "set data", "set data called...");

        // getArguments returns null when no Bundle was set, and getString returns null for any of
        // the three keys that is missing.
        arguments = getArguments();
        testId = arguments.getString("test_id");

        challengeId=arguments.getString("challenge_id");


        testTakenId =  arguments.getString("ttakenId");

        AppUtils.logMessage( AppUtils.LogLevel.e, "testtaken", "testtaken= "+testTakenId);

        // Heartbeat first and score card second, which leaves requestType at 1 when both are sent.
        sendHeartbeat();

        loadScoreCard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for ConnectivityChecker, PrefsHelper and ServiceCallTask; onAttach runs before
        // onCreateView, so it is set before any request.
        this.context=context;
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {

        // The parameter requestType shadows the field of the same name; the switch uses the
        // ApiRequestType of the reply, not the last request sent.
        if( getActivity() == null) return;
        switch (requestType) {
            case RUN_AJAX:
                // Heartbeat loop: keeps rescheduling while waiting; once a score card parse sets
                // waiting to false, the next heartbeat reply ends it.
                if( !waiting) return;

                scheduleHeartbeat();
                break;
            case FETCH_SCORE_CARD:
                AppUtils.dismissProgress();
                // An empty body is treated as a failed fetch, and no retry is scheduled.
                if (result.toString().isEmpty()) {
                    AppUtils.showSuccessSnackbar(cardLayout, "An error occurred! Please try again.");
                } else {
                    try{
                        ArrayList<ContactInfo> accepterList = new ArrayList<ContactInfo>();
                        JSONObject jsonTestDetails = new JSONObject(result);
                        JSONArray accepterJsonArry = jsonTestDetails.getJSONArray("accepters");
                        for (int i = 0; i < accepterJsonArry.length(); i++) {
                            JSONObject jsonAccepter = (JSONObject) accepterJsonArry.get(i);

                            // JSON fields go into ContactInfo slots with unrelated names: accuracy
                            // in middle name, attempt in email, correct in city, rank in last
                            // name, image in fax, name in first name, score in phone and userid in
                            // zip.
                            ContactInfo accepterInfo = new ContactInfo();
                            String rank = jsonAccepter.getString("rank");
                            accepterInfo.setMiddleName(jsonAccepter.getString("accuracy"));
                            accepterInfo.setEmail(jsonAccepter.getString("attempt"));
                            accepterInfo.setCity(jsonAccepter.getString("correct"));

                            // waiting is overwritten for each accepter, so only the last one
                            // decides: ranks "1","wait" give true and "wait","2" give false. With
                            // an empty accepters array it keeps its previous value.
                            if (rank.equalsIgnoreCase("wait")  ) {
                                waiting = true;

                            } else {
                                waiting = false;

                            }
                            accepterInfo.setLastName(rank);
                            accepterInfo.setFax(jsonAccepter.getString("image"));
                            accepterInfo.setFirstName(jsonAccepter.getString("name"));
                            accepterInfo.setPhone(jsonAccepter.getString("score"));
                            accepterInfo.setZip(jsonAccepter.getString("userid"));
                            accepterList.add(accepterInfo);


                            // For userids 11 and 12 in one parse, this appends "11" and then
                            // ",12".
                            if(i == 0) {
                                accepterIds += jsonAccepter.getString("userid");
                            }
                            else
                                accepterIds += "," + jsonAccepter.getString("userid");
                        }

                        // A new adapter replaces the list contents on every fetch, retries
                        // included.
                        ScoreCardAdapter scoreCardAdapter = new ScoreCardAdapter(getActivity(), accepterList);
                        scoreListView.setAdapter(scoreCardAdapter);
                        AppUtils.dismissProgress();
                        scoreListView.setVisibility(View.VISIBLE);
                        // Keeps polling every ten seconds while the last accepter's rank is still
                        // wait.
                        if( waiting){
                            scheduleRetry();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        // getString throws JSONException for a missing key, so malformed or
                        // incomplete replies land here and are reported with the request
                        // parameters and raw body; other exceptions are only printed.
                        AppUtils.reportCrashWithParams( getActivity(), requestType, scoreCardParams, result, e );
                    }catch(Exception e){

                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cz_scard, container, false);

        // Created on the main thread when the view is built; scheduleRetry posts on it and
        // onDestroy clears it.
        handler = new Handler();
        noNetworkView =  rootView.findViewById(R.id.no_network);
        networkLayer =  rootView.findViewById(R.id.network_layer);

        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(getActivity(), tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        titleView = networkLayer.findViewById(R.id.title);
        messageView = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScoreCard();
            }
        });

        cardLayout = rootView.findViewById(R.id.cz_card);

        scoreListView = (ListView) rootView.findViewById(R.id.scard_list);
        scoreListView.setVisibility(View.GONE);

        // Progress is visible from view creation until loadScoreCard's offline path or onResult
        // dismisses it.
        AppUtils.showLoadingSimple( getActivity(), "", false );

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.challenge_score_card_list_header, null, false);
        // The header is added once here, before onResult first calls setAdapter.
        scoreListView.addHeaderView(headerView);
        return rootView;
    }

}
