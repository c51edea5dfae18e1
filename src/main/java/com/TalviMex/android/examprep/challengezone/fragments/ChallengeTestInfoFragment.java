/*
 * Shows a challenge test's details and runs the waiting room before the test starts. onCreateView
 * reads the arguments and requests the test JSON, and onResult dispatches every network reply by
 * its request type. Those replies fill the section list, cache the image zip, and drive three
 * polling chains on one shared Handler: heartbeat, challenge status and waiting alerts. Each chain
 * re-posts itself only from certain reply branches. onStart starts all three chains and onStop
 * cancels them. A tap on either start button requests a difficulty level, and that reply opens
 * Challenge_Test_View and finishes the host activity; shared fields such as requestParams always
 * hold whatever the most recent request built.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.core.view.MenuItemCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.OpponentListAdapter;
import com.TalviMex.android.examprep.adapters.SectionAdapter;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.OptionPair;
import com.TalviMex.android.examprep.model.ChallengePlayer;
import com.TalviMex.android.examprep.model.Opponent;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.FileDownloader;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.TalviMex.android.examprep.util.ZipExtractor;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and dialogs, as the ResultCallback that receives
 * every ServiceCallTask reply, and as both listeners of the FileDownloader that fetches the image
 * zip, so all of its asynchronous work comes back through onClick, onResult, onProgress and
 * onStatus.
 */
public class ChallengeTestInfoFragment extends Fragment implements View.OnClickListener,ResultCallback, FileDownloader.ProgressListener, FileDownloader.DownloadStatusListener {

    /**
     * Bound in onCreateView from the root layout, the footer and the network layer. titleView and
     * messageView belong to the network layer and are filled only when loadTestJson finds no
     * connection and nothing loaded.
     */
    TextView testNameView, totalTimeView, questionCountView,markingSchemeView,waitingTextView,titleView,messageView;
    /**
     * Bound only when showChallengeModeDialog builds a mode dialog, so it stays null until the
     * first dialog is created. showTopperList shows it in place of the list when the server
     * answers with an error status.
     */
    private TextView noTopperView;
    private Button startButton,challengeButton;
    /**
     * Gets footerView as a non-selectable footer in onCreateView. The footer holds the start
     * buttons, the remaining-time text, the waiting text and the change-mode layout, so all of
     * these scroll below the sections.
     */
    ListView sectionList;
    View footerView,changeModeLayout,networkLayer;
    /**
     * Holds the parsed LOAD_TEST reply. The CHLNG_DIFFICULTY branch writes its text to preferences
     * under "Jsonstring" before finishing, so the test JSON must load before a start request
     * completes.
     */
    JSONObject testJson;
    /**
     * One OptionPair per section of the loaded test. loadTestJson also checks its size when there
     * is no connection: a non-empty list gets only a snackbar, an empty one gets the full-screen
     * offline layer.
     */
    ArrayList<OptionPair> sections;
    ProgressDialog progressDialog;
    Context attachedContext;
    String filesDir;
    ListView opponentList;
    /**
     * A single builder shared by every request method, each of which replaces it before sending.
     * Crash reports pass this field, so a report carries the params of the most recently built
     * request, which need not be the one that failed.
     */
    FormBody.Builder requestParams;
    AlertDialog modeDialog;
    AlertDialog exitDialog;
    DatabaseHelper databaseHelper;
    String testName;
    int totalQuestions;
    String formattedTotalTime;
    RelativeLayout parentLayout;
    /**
     * Read from the "challenge_type" argument. It decides the extra menu icon, which start buttons
     * show, whether onStart sends set=firstscore first, whether the player drawer opens, and how
     * CHALLENGE_STATUS enables the buttons.
     */
    AppUtils.ChallengeType challengeType;
    String ideez;
    String challengeId;
    String testId;
    String userId;
    /**
     * opponentIds is set only by the topper-mode next button, as comma-joined ids that are then
     * Base64 encoded, and startChallenge passes it on as the "ideez" extra.
     */
    String takenId,opponentIds;
    /**
     * 1 for the computer list and 2 for the toppers list. It routes FETCH_OPPONENT_LIST replies to
     * the matching parser and decides which ChallengeType startChallenge gets after an
     * UPDATE_CHLNG_MODE reply.
     */
    int selectedMode;
    String imagesLink;
    TextView computerModeView,toppersModeView;
    TextView timeRemainingView,modeTitleView;
    /**
     * Created from the first alert reply that carries accepters and never recreated, so later
     * time_left_seconds values do not reset the countdown. onDestroy is the place that cancels it.
     */
    CountDownTimer countDownTimer=null;
    /**
     * Text form of the server's remaining time. Mode 3 compares it with "00:00" to decide whether
     * to start automatically.
     */
    String timeLeft;
    ImageView noNetworkImage,networkImage;
    TextView tryAgainView;
    /**
     * Recounted from zero on each alert reply that parses this far, as the number of accepters
     * whose status is above 1. CHALLENGE_STATUS needs it above 1 before non-TOPPER challenges
     * enable their buttons.
     */
    int acceptedCount;
    /**
     * Cleared after the drawer is first opened for a NORMAL challenge, so later alert replies
     * leave the drawer as the user set it.
     */
    boolean firstAlert;
    /**
     * Static, so it is shared by every instance and outlives this fragment. onCreateView and each
     * alert reply replace it with a new list, not clear it, so earlier readers keep their old
     * list.
     */
    public static ArrayList<ChallengePlayer> challengePlayers;
    /**
     * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
     * thread that built the view. All three polling runnables run through it.
     */
    Handler handler;
    /**
     * Each holds the latest runnable posted by its schedule method; lifecycle cleanup removes
     * these exact instances from handler.
     */
    Runnable statusRunnable,heartbeatRunnable,alertRunnable;
    /**
     * statusTask holds the latest fetchChallengeStatus task and alertTask the latest
     * fetchWaitingStatus task. Cancelling either reaches only that one task.
     */
    ServiceCallTask statusTask,heartbeatTask,difficultyTask;
    /**
     * Cancelled only by stopPolling. onDetach and onDestroy cancel the other tracked tasks but not
     * this one.
     */
    ServiceCallTask alertTask;
    private LinearLayout startButtonsLayout;
    /**
     * Built by connectionReceiver. Every offline branch returns early while it is showing, so a
     * second offline message is not stacked over it.
     */
    private AlertDialog internetDialog;
    /**
     * Bound from the mode dialog layout and hidden at once; no other code here shows it.
     */
    ProgressBar progressBar;
    /**
     * The public no-argument constructor is what the framework calls when it recreates a fragment.
     * It starts with no accepters counted and allows the first drawer opening.
     */
    public ChallengeTestInfoFragment() {
        AppUtils.getSdkVersion();
        acceptedCount=0;
        firstAlert=true;
    }

    @Override
    public void onAttach(Context context) {
        // attachedContext is used by fetchChallengeStatus when it builds its task; the other
        // requests use getActivity().
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Only NORMAL challenges get this icon item, added with an empty title and kept visible in
      // the action bar.
      if(challengeType== AppUtils.ChallengeType.NORMAL) {
          MenuItem opponentInfo = menu.add("");
          opponentInfo.setIcon(R.drawable.opponent_list);
          MenuItemCompat.setShowAsAction(opponentInfo, MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the leave dialog, and super's result is still returned whether or
        // not the dialog was shown.
        if(item.getItemId()== android.R.id.home){
            showLeaveDialog();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts the challenge id and user id to the alert endpoint; the reply arrives as CHLNG_ALERT,
     * and that branch posts the next call 5000 ms later. The isRemoving and isAdded guards stop
     * the chain once the fragment is leaving. When offline the method shows a dialog, or nothing
     * if the internet dialog is up, and schedules nothing, so the alert chain ends until onStart
     * runs again.
     */
    private void fetchWaitingStatus()
    {
        if(isRemoving()) return;
        if(isAdded()) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "waiting status", "get waiting status");
            String API = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/onlineTest/ajax/alert.php";
            requestParams = new FormBody.Builder();
            requestParams.add("id", challengeId);
            requestParams.add("userid", userId);
            requestParams.add("pf", "mobile");
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                alertTask = new ServiceCallTask(getActivity(), API, requestParams, AppUtils.ApiRequestType.CHLNG_ALERT, this);
                AppUtils.logMessage(AppUtils.LogLevel.e, "getwaiting status", "url= " + API + " id=" + challengeId + " userid=" + userId + " pf=mobile");
                alertTask.execute();
            } else {
                if (internetDialog != null && internetDialog.isShowing())
                return;
                AppUtils.showSimpleDialog(getActivity(), "", "Please check your internet connection.");
            }
        }
    }

    /**
     * Sends either set=firstscore, with reply type CHLNG_FIRSTSCORE, or get=status, with reply
     * type CHALLENGE_STATUS, to the scores endpoint. Unlike the other requests it does no
     * connectivity check. Any exception is logged and swallowed, so a call run from the Handler
     * cannot throw out of the runnable. For a COMPUTER challenge onStart passes true; every other
     * type starts with false.
     */
    private void fetchChallengeStatus(boolean setFirstScore)
    {
        try {
            if (getActivity() == null) {
                return;
            } else {
                if (isRemoving()) {
                    return;
                }
                if(isAdded()) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "getchallenge status","getchallenegstatus "+setFirstScore+" challengeId "+challengeId+" testId "+testId+" userId "+userId+" ttakenId "+takenId);

                    String API = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/challenge_scores.php";
                    requestParams = new FormBody.Builder();
                    requestParams.add("chId", challengeId);
                    requestParams.add("testid", testId);
                    requestParams.add("userid", userId);
                    requestParams.add("ttakenid", takenId);
                    // The starting value is replaced in both branches below, so the flag alone
                    // picks the reply type.
                    AppUtils.ApiRequestType requestType=AppUtils.ApiRequestType.CHLNG_FIRSTSCORE;
                    if(setFirstScore) {
                        requestType= AppUtils.ApiRequestType.CHLNG_FIRSTSCORE;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "setScoreFlag ", setFirstScore+" type "+requestType);
                        requestParams.add("set", "firstscore");
                    }else
                    {
                        requestType= AppUtils.ApiRequestType.CHALLENGE_STATUS;

                        AppUtils.logMessage(AppUtils.LogLevel.e, "setScoreFlag ", setFirstScore+" type "+requestType);
                        requestParams.add("get", "status");
                    }
                    requestParams.add("pf", "mobile");

                    // statusTask is replaced on each call, so lifecycle cancellation reaches only
                    // the newest status or firstscore request.
                    statusTask = new ServiceCallTask(attachedContext, API, requestParams,requestType, this);
                    statusTask.execute();
                } else {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "getChallengeStatus is Added", "else ");

                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Exception ", "Exception "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The positive button reads "No" and the negative one "Yes". onClick maps dialog_pos_btn to a
     * plain dismiss and dialog_neg_btn to dismiss plus finishing the activity, so "Yes" is the
     * choice that leaves.
     */
    private void showLeaveDialog() {
        HashMap<String,String> messageParts=new HashMap<>();
        messageParts.put("title","Challenge Zone");
        messageParts.put("message","Do you want to leave challenge?");
        messageParts.put("posbtn","No");
        messageParts.put("negbtn","Yes");
        exitDialog = AppUtils.showCustomDialog(getActivity(), messageParts, this);
        exitDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The IntentFilter action is the same text that connectionReceiver checks in onReceive, so
        // only broadcasts sent with exactly that action reach the dialog.
        getActivity().registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        TCY.getInstance().logSelectItem("Challenge Test Info");
    }


    /**
     * Fills the toppers list. An "error" status hides the list and shows the server's message as
     * HTML in noTopperView. Otherwise each entry becomes an Opponent in a mode-3 adapter, and the
     * current user's own entry is left out.
     */
    private  void  showTopperList(String response)
    {
        try {
            JSONObject opponentListJson=new JSONObject(response);
            if(opponentListJson.getString("status").equalsIgnoreCase("error"))
            {
                AppUtils.dismissProgress();
                opponentList.setVisibility(View.GONE);
                noTopperView.setVisibility(View.VISIBLE);
                // The flagged Html.fromHtml overload exists from API 24; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    noTopperView.setText(Html.fromHtml(opponentListJson.getString("message"), Html.FROM_HTML_MODE_LEGACY));  // for 24 api and more
                } else {
                    noTopperView.setText(Html.fromHtml(opponentListJson.getString("message")));// or for older api
                }
                return;
            }
            // The page values are not stored, but getInt throws JSONException if either key is
            // missing or not a number, which sends the reply to the crash-report catch instead of
            // building the list.
            opponentListJson.getInt("total_pages");
            opponentListJson.getInt("current_page");
            JSONArray dataList = opponentListJson.getJSONArray("data_list");

            // The static lists in Choose_Opponents are emptied before the new list is built, so
            // earlier picks do not reach the next-button path that reads friendIds.
            if (Choose_Opponents.friendNames != null) {
                Choose_Opponents.friendNames.clear();
            }
            if (Choose_Opponents.friendIds != null) {
                Choose_Opponents.friendIds.clear();
            }
            // The adapter is attached before items are added, so rows appear as addItem fills it.
            OpponentListAdapter adapter = new OpponentListAdapter(getActivity(), 3);
            opponentList.setAdapter(adapter);

            for (int i = 0; i < dataList.length(); i++) {
                Opponent member = new Opponent();
                JSONObject memberJson = dataList.getJSONObject(i);
                // The uid is trimmed before comparing, so a uid of " 42" still matches a userId of
                // "42" and that row is skipped; rows that are kept store the untrimmed uid.
                if (!memberJson.getString("uid").trim().equals(userId)) {
                    member.setUid(memberJson.getString("uid"));
                    member.setName(memberJson.getString("name"));
                    member.setStatus(memberJson.getInt("status"));
                    member.setImage(memberJson.getString("image"));
                    member.setSelected(false);
                    adapter.addItem(member);
                }
            }
            // Multiple choice lets the user tick several toppers, which the next button later
            // reads back.
            opponentList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            AppUtils.dismissProgress();
            opponentList.setVisibility(View.VISIBLE);
        }catch (JSONException e)
        {
            e.printStackTrace();
            // The shared requestParams and the raw reply go into the crash report so the failing
            // response can be reproduced.
            AppUtils.reportCrashWithParams(getActivity(), AppUtils.ApiRequestType.FETCH_OPPONENT_LIST,requestParams,response,e);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the host activity's own intent and adds the new challenge type, ids and test id. It
     * then finishes that activity and starts the intent, which relaunches the same screen in the
     * chosen mode; startActivity still works here because finish only schedules the teardown.
     */
    private void startChallenge(AppUtils.ChallengeType type)
    {
        Intent intent=getActivity().getIntent();
        intent.putExtra("challenge_id",challengeId);
        intent.putExtra("challenge_type",type);
        intent.putExtra("user_id",userId);
        intent.putExtra("ideez",opponentIds);
        intent.putExtra("ttakenId",takenId);
        intent.putExtra("test_id",testId);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Each call replaces the stored Runnable, so removeCallbacks in onDetach and onDestroy reaches only the
     * latest one. Status and heartbeat use a 3000 ms delay; alerts use 5000 ms.
     */
    private void scheduleStatusPoll(boolean setFirstScore) {
        // The setFirstScore argument is captured by the runnable, so the delayed call sends the
        // same kind of request that was scheduled.
        statusRunnable = new Runnable() {

            @Override
            public void run() {
                fetchChallengeStatus(setFirstScore);
            }
        };
        handler.postDelayed(statusRunnable, 3000);
    }
    /**
     * Posts one heartbeat 3000 ms ahead; the HEART_BEAT branch calls this only after a reply with
     * non-zero success.
     */
    private void scheduleHeartbeat()
    {
        heartbeatRunnable = new Runnable() {

            @Override
            public void run() {
               sendHeartbeat();
            }
        };
        handler.postDelayed(heartbeatRunnable, 3000);
    }
    /**
     * Posts one alert poll 5000 ms ahead; the CHLNG_ALERT branch calls this on an empty reply and
     * after parsing, but not after a success of 0 or a parse failure.
     */
    private void scheduleAlertPoll()
    {
        alertRunnable = new Runnable() {

            @Override
            public void run() {
                fetchWaitingStatus();
            }
        };
        handler.postDelayed(alertRunnable, 5000);
    }

    /**
     * modeType 1 asks the server for computer opponents and 2 for toppers, recording the choice in
     * selectedMode so the FETCH_OPPONENT_LIST reply goes to the right parser. Any other value adds
     * no action and leaves selectedMode as it was. The dialog is built here and the list is filled
     * later by showComputerOpponents or showTopperList.
     */
    private void showChallengeModeDialog(int modeType)
    {
        AlertDialog.Builder modeBuilder= new AlertDialog.Builder(getActivity());
        View modeView= LayoutInflater.from(getActivity()).inflate(R.layout.challenge_mode_list,null);
        View challengeModeDialogTitle=modeView.findViewById(R.id.challenge_mode_dialog_title);
        CustomTextviews title=(CustomTextviews) challengeModeDialogTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon= (CustomTextviews) challengeModeDialogTitle.findViewById(R.id.cross_icon);
        title.setFont(AppUtils.FontType.WEBLYSLEEK,0);
        crossIcon.setFont(AppUtils.FontType.ICON_FONT,0);
        LinearLayout closeChallengeModeDialog= (LinearLayout) modeView.findViewById(R.id.close_challenge_mode_dialog);
        LinearLayout nextButtonLayout= (LinearLayout) modeView.findViewById(R.id.change_challenge_mode);
        // The opponentList field is rebound to each new dialog's list, so reply handlers always
        // fill the most recently built dialog.
        opponentList= (ListView) modeView.findViewById(R.id.challenge_mode_list);
        noTopperView= (TextView) modeView.findViewById(R.id.no_topper);
        progressBar= (ProgressBar) modeView.findViewById(R.id.challenge_mode_progress);
        // Both stay hidden until a reply arrives; the parsers make the list visible again.
        progressBar.setVisibility(View.GONE);
        opponentList.setVisibility(View.GONE);
        modeBuilder.setView(modeView);
        // A fresh builder is needed because the action, uId and testId below must not mix with
        // params from an earlier request.
        requestParams = new FormBody.Builder();

        switch (modeType) {
            case 1:
                selectedMode = 1;
                title.setText("Quizly Avatars");
                requestParams.add("action", "computer");
                break;
            case 2:
                selectedMode = 2;
                title.setText("Toppers");
                requestParams.add("action", "toppers");
                break;
        }
        requestParams.add("uId", userId);
        requestParams.add("testId",testId);
        // When offline with the internet dialog up, the method returns before the mode dialog is
        // created. Otherwise a simple dialog is shown and the mode dialog still opens with its
        // list hidden.
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            ServiceCallTask task = new ServiceCallTask(getActivity(), AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php",
                    requestParams, AppUtils.ApiRequestType.FETCH_OPPONENT_LIST, this);
            // The loading indicator is tied to the task before it runs; the parsers dismiss it
            // when the list is ready.
            AppUtils.showLoadingWithTask(getActivity(), "", task, false);

            task.execute();

            AppUtils.logMessage(AppUtils.LogLevel.e, "showliastdialog", "url= "+AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php uId="+userId + " testId="+testId);
        } else {
            if (internetDialog != null && internetDialog.isShowing())
            return;
            AppUtils.showSimpleDialog(getActivity(), "", "Please check your internet connection.");
        }

        modeDialog = modeBuilder.create();

        // All three close or next views start with the fragment's onClick. In topper mode the next
        // layout gets its own listener below, which replaces this one.
        crossIcon.setOnClickListener(this);
        closeChallengeModeDialog.setOnClickListener(this);
        nextButtonLayout.setOnClickListener(this);

        switch (modeType) {
            case 1:
                // Computer mode uses no choice state: a single tap on a row sends that opponent's
                // data straight to updateWithComputer.
                opponentList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                opponentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Opponent opponent= (Opponent) ((OpponentListAdapter)parent.getAdapter()).getItem(position);
                        String challengerTokenUrl = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
                        String idMapping=opponent.getUid()+","+userId;
                        String[] idValues=idMapping.split("=");
                        updateWithComputer(challengerTokenUrl, idMapping,idValues[1]);
                    }
                });
                // The next button is hidden because a tap already chooses. The dialog has not been
                // shown yet, so this dismiss leaves it to be shown at the end of the method.
                nextButtonLayout.setVisibility(View.GONE);
                modeDialog.dismiss();
                break;
            case 2:
                // Topper mode allows several picks, which the next button collects from
                // Choose_Opponents.friendIds.
                opponentList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                nextButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ArrayList<String> friendIdentity = Choose_Opponents.friendIds;
                            if (friendIdentity.size() <= 0) {
                                AppUtils.showSimpleDialog(getActivity(), "", "Please select at least one opponent");
                            } else {
                                // Joins the picked ids with commas. For ["11","27"] this builds
                                // "11,27", and Base64.DEFAULT then stores "MTEsMjc=" followed by a
                                // newline in opponentIds, while the plain "11,27" is what goes to
                                // updateWithTopper.
                                for (int i = 0; i < friendIdentity.size(); i++) {
                                    if (i == 0) {
                                        opponentIds = friendIdentity.get(i);
                                    } else {
                                        opponentIds = opponentIds + "," + friendIdentity.get(i);
                                    }
                                }
                                String data = opponentIds;
                                byte[] ba = data.getBytes("UTF-8");
                                opponentIds = Base64.encodeToString(ba, Base64.DEFAULT);
                                if (testId.equals("")) {
                                    AppUtils.showSimpleDialog(getActivity(), "", "Invalid Test Id");
                                    return;
                                }

                                String challengerTokenUrl = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
                                // The dialog closes before the request starts, so the next screen
                                // is reached from the main view once the UPDATE_CHLNG_MODE reply
                                // arrives.
                                modeDialog.dismiss();
                                updateWithTopper(challengerTokenUrl, data);
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
        // Shown only when not already visible, so a repeated call does not open the same dialog
        // twice.
        if(!modeDialog.isShowing())
            modeDialog.show();

    }

    /**
     * Greys out and disables both start buttons so that no second request starts while one is
     * pending, then asks the server for the difficulty level. Its CHLNG_DIFFICULTY reply opens the
     * test; if that branch throws, it restores the buttons. Both start buttons call this, and so
     * does alert mode 3 once more than one player accepted and time is up.
     */
    private void fetchDifficultyLevel()
    {
        if(isAdded()) {
            startButton.setText(getString(R.string.please_wait));
        }
        challengeButton.setText(getString(R.string.please_wait));
        startButton.setEnabled(false);
        challengeButton.setClickable(false);
        challengeButton.setEnabled(false);
        AppUtils.logMessage(AppUtils.LogLevel.e,"start cz","enable= "+challengeButton.isEnabled());
        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_round_cornor_btn_states));
        challengeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_round_cornor_btn_states));
        challengeButton.setPadding(10,10,10,10);
        startButton.setTextColor(Color.BLACK);
        challengeButton.setTextColor(Color.BLACK);

        // No connectivity check is made here; an offline request ends in an empty reply, which the
        // reply branch reports as a snackbar.
        String API = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/difficult_level.php";
        requestParams = new FormBody.Builder();
        requestParams.add("chlng_id", challengeId);
        requestParams.add("testid", testId);
        requestParams.add("user_id", userId);
        requestParams.add("pf", "mobile");
        requestParams.add("action", "getDifficultLevel");
        AppUtils.logMessage(AppUtils.LogLevel.e, "difficulty level", "url= "+API + " chlng_id=" + challengeId + " testid=" + testId + " userid= "+userId + " pf=mobile");
        difficultyTask = new ServiceCallTask(getActivity(), API, requestParams, AppUtils.ApiRequestType.CHLNG_DIFFICULTY, this);
        difficultyTask.execute();
    }

    private void onModeUpdateComplete()
    {

    }
    /**
     * Asks the server to play with the picked toppers. The plain comma-joined ids arrive in the
     * level parameter and are sent as id. An UPDATE_CHLNG_MODE reply with selectedMode still 2
     * then relaunches the screen as a TOPPER challenge.
     */
    private void updateWithTopper(String API, String level)
    {
        requestParams = new FormBody.Builder();
        requestParams.add("action", "playWithPrevious");
        requestParams.add("chlng_id", challengeId);
        requestParams.add("userid", userId);
        requestParams.add("pf", "mobile");
        requestParams.add("id", level);
        AppUtils.logMessage(AppUtils.LogLevel.e, "updateCzWithTopper", "url= "+API + "action=playWithPrevious&chlng_id=" + challengeId + "&userid=" + userId + "&pf=mobile&id=" + level);
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            ServiceCallTask task=new ServiceCallTask(getActivity(), API, requestParams, AppUtils.ApiRequestType.UPDATE_CHLNG_MODE, this);
            task.execute();
        } else {
            if (internetDialog != null && internetDialog.isShowing())
            return;
            AppUtils.showSimpleDialog(getActivity(), "", "Please check your internet connection.");
        }
    }

    /**
     * Sends StartWithComputer with the chosen level and sets selectedMode to 1, so the
     * UPDATE_CHLNG_MODE reply relaunches the screen as a COMPUTER challenge. Nothing is sent if
     * the fragment is not added.
     */
    private void updateWithComputer(String API,String idez,String level)
    {
        if(isAdded()) {
            requestParams = new FormBody.Builder();
            requestParams.add("action", "StartWithComputer");
            requestParams.add("chlng_id", challengeId);
            requestParams.add("userid", userId);
            requestParams.add("pf", "mobile");
            requestParams.add("level", level);
            selectedMode = 1;
            AppUtils.logMessage(AppUtils.LogLevel.e, "update computer cz", "url= " + API + "action=StartWithComputer&chlng_id=" + challengeId + "&userid=" + userId + "&pf=mobile&level=" + level);
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                ServiceCallTask task = new ServiceCallTask(getActivity(), API, requestParams, AppUtils.ApiRequestType.UPDATE_CHLNG_MODE, this);
                task.execute();
            } else {
                if (internetDialog != null && internetDialog.isShowing())
                return;
                AppUtils.showSimpleDialog(getActivity(), "", "Please check your internet connection.");
            }
        }
    }



    /**
     * Fills the computer list in a mode-1 adapter. An "error" status shows a toast and closes the
     * mode dialog. Each entry's success and level arrive as strings and are parsed here, so "72.5"
     * becomes 72.5 and "3" becomes 3; a value that is not numeric throws NumberFormatException,
     * which the generic catch only prints, without a crash report. Unlike the toppers list, no
     * entry is filtered out.
     */
    private void showComputerOpponents(String response)
    {
        try {
            ArrayList<Opponent> members=new ArrayList<>();
            JSONObject opponentListJson=new JSONObject(response);
            if(opponentListJson.getString("status").equalsIgnoreCase("error"))
            {
                AppUtils.showToast(getActivity(),"Error occurred. Please try again.");
                if (modeDialog != null && modeDialog.isShowing()) {
                    modeDialog.dismiss();
                }
                return;
            }
            // As in the toppers list, these reads only make a missing or non-numeric page field
            // throw into the crash-report catch.
            opponentListJson.getInt("total_pages");
            opponentListJson.getInt("current_page");
            JSONArray dataList=opponentListJson.getJSONArray("data_list");
            OpponentListAdapter adapter=new OpponentListAdapter(getActivity(),1);
            opponentList.setAdapter(adapter);
            for(int i=0;i<dataList.length();i++)
            {
                Opponent member=new Opponent();
                JSONObject memberJson=dataList.getJSONObject(i);
                member.setUid(memberJson.getString("uid"));
                member.setName(memberJson.getString("name"));
                member.setImage(memberJson.getString("image"));
                member.setSuccess(Double.parseDouble(memberJson.getString("success")));
                member.setSelected(false);
                member.setLevel(Integer.parseInt(memberJson.getString("level")));
                adapter.addItem(member);
            }
            // No choice mode, because a row tap itself is the choice.
            opponentList.setChoiceMode(ListView.CHOICE_MODE_NONE);
            AppUtils.dismissProgress();
            opponentList.setVisibility(View.VISIBLE);
        }catch (JSONException e)
        {
            e.printStackTrace();
            AppUtils.reportCrashWithParams(getActivity(), AppUtils.ApiRequestType.FETCH_OPPONENT_LIST,requestParams,response,e);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports this user as present for the challenge. Its HEART_BEAT reply posts the next beat
     * 3000 ms later only when success is non-zero, so an empty reply, a success of 0 or a parse
     * failure ends the chain until onStart. When offline it shows a dialog unless the internet
     * dialog is up, and schedules nothing.
     */
    private void sendHeartbeat()
    {
        if(isRemoving()) return;
        if(isAdded()) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "updateheartbeat", "update heartbeat....");
            String API = AppUtils.getWwwDomain(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
            requestParams = new FormBody.Builder();
            requestParams.add("chlng_id", challengeId);
            requestParams.add("user_id", userId);
            requestParams.add("action", "updateHeartBeat");
            requestParams.add("pf", "mobile");
            AppUtils.logMessage(AppUtils.LogLevel.e, "update_heartbeat", "url= "+API + " chlng_id=" + challengeId + " pf=mobile");
            if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                heartbeatTask = new ServiceCallTask(getActivity(), API, requestParams, AppUtils.ApiRequestType.HEART_BEAT, this);
                heartbeatTask.execute();
            } else {
                if (internetDialog != null && internetDialog.isShowing()) return;
                AppUtils.showSimpleDialog(getActivity(), "", "Please check your internet connection.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View RootView=inflater.inflate(R.layout.challenge_test_info,container,false);
        handler = new Handler();
        parentLayout= (RelativeLayout) RootView.findViewById(R.id.parent);
        sections = new ArrayList<>();
        databaseHelper= AppUtils.getDatabase(getActivity());
        // The static player list is reset so the drawer does not show players left over from an
        // earlier challenge.
        challengePlayers = new ArrayList<>();
        testNameView= (TextView) RootView.findViewById(R.id.nametest);
        AppUtils.setTypefaceForView(getActivity(),testNameView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        totalTimeView= (TextView) RootView.findViewById(R.id.timetotal);
        AppUtils.setTypefaceForView(getActivity(),totalTimeView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        sectionList = (ListView) RootView.findViewById(R.id.section_list);
        questionCountView=(TextView) RootView.findViewById(R.id.questioncount);
        AppUtils.setTypefaceForView(getActivity(),questionCountView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        progressDialog = new ProgressDialog(getActivity());
        filesDir = AppUtils.getFilesDirectoryPath(getActivity());
        footerView= LayoutInflater.from(getActivity()).inflate(R.layout.test_info_footer, null);
        // The footer is added as non-selectable, so taps on its buttons are not treated as list
        // item clicks.
        sectionList.addFooterView(footerView,null,false);
        noNetworkImage= (ImageView) RootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        networkLayer =RootView.findViewById(R.id.network_layer);
        networkImage= (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainView= (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(getActivity(),tryAgainView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,1);
        titleView= (TextView) networkLayer.findViewById(R.id.title);
        messageView=(TextView) networkLayer.findViewById(R.id.message);
        tryAgainView.setOnClickListener(this);
        footerView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.mainBack));
        startButton= (Button)footerView.findViewById(R.id.startbtn);
        changeModeLayout= footerView.findViewById(R.id.change_mode);
        challengeButton= (Button)footerView.findViewById(R.id.startchlng);
        challengeButton.setPadding(10,10,10,10);
        timeRemainingView= (TextView) footerView.findViewById(R.id.time_remaining);

        AppUtils.setTypefaceForView(getActivity(),startButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(getActivity(),challengeButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI,0);

        AppUtils.setTypefaceForView(getActivity(),timeRemainingView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        markingSchemeView= (TextView) footerView.findViewById(R.id.markingScheme1);
        AppUtils.setTypefaceForView(getActivity(),markingSchemeView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        toppersModeView= (TextView) changeModeLayout.findViewById(R.id.challenge_mode_toppers);
        AppUtils.setTypefaceForView(getActivity(),toppersModeView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        computerModeView= (TextView) changeModeLayout.findViewById(R.id.challenge_mode_computer);
        AppUtils.setTypefaceForView(getActivity(),computerModeView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        modeTitleView= (TextView) changeModeLayout.findViewById(R.id.challenge_mode_title);
        AppUtils.setTypefaceForView(getActivity(),modeTitleView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        waitingTextView= (TextView) footerView.findViewById(R.id.challenge_waiting_text);
        startButtonsLayout= (LinearLayout) footerView.findViewById(R.id.challengeStartButtons);
        AppUtils.setTypefaceForView(getActivity(),waitingTextView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        // The challenge button starts grey and disabled with "Please wait.." until a
        // CHALLENGE_STATUS reply finds the challenge ready.
        challengeButton.setBackgroundResource(R.drawable.grey_round_cornor_btn_states);
        challengeButton.setText("Please wait..");
        challengeButton.setClickable(false);
        challengeButton.setEnabled(false);
        challengeButton.setTextColor(Color.BLACK);

        AppUtils.logMessage(AppUtils.LogLevel.e,"oncreateview","enable= "+challengeButton.isEnabled());

        Bundle bundle=getArguments();
        challengeType= (AppUtils.ChallengeType) bundle.get("challenge_type");
        AppUtils.logMessage(AppUtils.LogLevel.e, "type", "type= "+challengeType);
        testId=bundle.getString("test_id");
        userId=bundle.getString("user_id");
        // NORMAL challenges hide the single start button and show the challengeStartButtons
        // layout; other types show the single start button. The CHLNG_FIRSTSCORE branch applies
        // the same rule again.
        if(challengeType== AppUtils.ChallengeType.NORMAL)
        {
            startButton.setVisibility(View.GONE);
            startButtonsLayout.setVisibility(View.VISIBLE);
        }else
        {
            startButton.setVisibility(View.VISIBLE);
        }
        // An empty user_id argument falls back to the stored "user_id" preference, so later
        // requests always carry an id when one was saved.
        if(userId.equals(""))
        {
            userId= PrefsHelper.getString(getActivity(),"user_id");
        }
        challengeId=bundle.getString("challenge_id");
        takenId=bundle.getString("ttakenId");
       // Runs after the ids are read, because the test JSON request sends testId and userId.
       loadTestJson();
        markingSchemeView.setText("- No mark will be deducted for unanswered questions.");
        startButton.setOnClickListener(this);
        toppersModeView.setOnClickListener(this);
        computerModeView.setOnClickListener(this);
        timeRemainingView.setOnClickListener(this);
        challengeButton.setOnClickListener(this);
        return RootView;
    }

    /**
     * Handles three cases. Online, it requests the test JSON, hides the content and shows loading
     * until LOAD_TEST replies. Offline with sections already loaded, it shows only a snackbar.
     * Offline with nothing loaded, it shows the full-screen network layer, whose try-again and
     * image taps hide it and call this method again.
     */
    void loadTestJson()
    {
        if(isAdded()) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "load test json", "load test json ");
        }
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams=new FormBody.Builder();
            requestParams.add("test_id",testId);
            requestParams.add("isChallenge","true");
            requestParams.add("user_id",userId);
            // The category comes from the stored "main_cat_id" preference.
            requestParams.add("category_id", PrefsHelper.getString(getActivity(),"main_cat_id"));
            AppUtils.logMessage(AppUtils.LogLevel.e,"test Json"," url= " +AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json test_id= "+testId);
            ServiceCallTask job = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity())+ "/app/exam_prep_app_upgraded/exam_prep.php/test_json", requestParams, AppUtils.ApiRequestType.LOAD_TEST, this);
            // The content stays hidden until LOAD_TEST makes it visible again.
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            AppUtils.showLoadingWithTask(getActivity(), "", job, false);
            job.execute();
        } else if(sections.size()>0){
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
        else
        {
            parentLayout.setVisibility(View.GONE);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleView.setText("Oops!");
            messageView.setText("Please check your internet connection.");
            tryAgainView.setText("Try Again");
        }
    }
    @Override
    public void onStatus(int status) {
        // Status 1 (no room for the images) is told by the downloader itself; only 0 is a connection problem.
        if(getActivity()!=null && status==0)
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                AppUtils.showDialog(getActivity(),"","Please check your internet connection.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog that AppUtils holds as its active dialog before
                        // finishing the activity.
                        AppUtils.activeAlertDialog.dismiss();
                        getActivity().finish();

                    }
                }, 1, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
           case R.id.dialog_pos_btn:
               if(exitDialog!=null) {
                   exitDialog.dismiss();
               }
               break;
            case R.id.dialog_neg_btn:
                if(exitDialog!=null) {
                    exitDialog.dismiss();
                }
                getActivity().finish();
                break;
            case R.id.challenge_mode_computer:
                showChallengeModeDialog(1);
                break;
            case R.id.challenge_mode_toppers:
                showChallengeModeDialog(2);
                break;
            // Closes whichever of the leave and mode dialogs exists, because the same cross id is
            // used in the dialog titles.
            case R.id.cross_icon:
                if(exitDialog!=null) {
                    exitDialog.dismiss();
                }
                if(modeDialog!=null) {
                    modeDialog.dismiss();
                }
                break;
            case R.id.close_challenge_mode_dialog:
                if(modeDialog != null){
                    modeDialog.dismiss();
                }
                break;
            // Both start buttons lead to the same difficulty request; what the server starts
            // depends on challengeType, not on which button was tapped.
            case R.id.startbtn:
            case R.id.startchlng:
                fetchDifficultyLevel();
                break;
            case R.id.try_again:
            // Hides the offline layer before retrying; if the device is still offline,
            // loadTestJson shows it again.
            case R.id.no_network:
                networkLayer.setVisibility(View.GONE);
                loadTestJson();
                break;
        }
    }

    @Override
    public void onResult(String response, AppUtils.ApiRequestType type) {
        if (isRemoving()) {
            return;
        }
        try {
            switch (type) {
                case LOAD_TEST:
                    // An empty test JSON reply leaves the screen unusable, so the dialog's only
                    // button finishes the activity.
                    if (response.toString().isEmpty()) {
                        AppUtils.showDialog(getActivity(), "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.activeAlertDialog.dismiss();
                                getActivity().finish();

                            }
                        }, 1, 0);
                    } else {
                        AppUtils.dismissProgress();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "filepath", "filepath= "+response);
                        AppUtils.dismissProgress();
                        parentLayout.setVisibility(View.VISIBLE);
                        AppUtils.logMessage(AppUtils.LogLevel.e,"layer","layer");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            testJson = new JSONObject(response);
                            AppUtils.logMessage(AppUtils.LogLevel.e,"TestInfo","testId=="+testId);
                            // The value is not kept, but a totalsections that is not numeric
                            // throws NumberFormatException here. That goes to the generic catch,
                            // and the rest of the screen is not filled.
                            Integer.parseInt(testJson.getString("totalsections"));
                            // The seconds are passed as text, for example "5400" from a
                            // 5400-second test, and formatted for the total-time view.
                            formattedTotalTime = AppUtils.formatSecondsAsHours(testJson.getLong("total_time_in_sec")+"");
                            testName = testJson.getString("test_name");
                            totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
                            // Stores the raw reply for this user and test. main_cat_id, isMock and
                            // lang come from the host activity's intent extras, and Bundle.getInt
                            // yields 0 for a key that is absent.
                            databaseHelper.insertTestJson(PrefsHelper.getString(getActivity(),"user_id"), getActivity().getIntent().getExtras().getString("main_cat_id"),testId,response.toString(), getActivity().getIntent().getExtras().getInt("isMock"),getActivity().getIntent().getExtras().getInt("lang"), testName, totalQuestions, formattedTotalTime,testJson.getLong("total_time_in_sec"),1,1);
                            testNameView.setText(testName);
                            questionCountView.setText(String.valueOf(totalQuestions) + " questions");
                            totalTimeView.setText(formattedTotalTime);
                            JSONArray sectionJsonArray = testJson.getJSONArray("sections");
                            // Each section's key is numbered from 1, so the first section named
                            // "Reasoning" is shown as "Sec 1: Reasoning". Its question count,
                            // correct mark and incorrect mark go into value, label and hint.
                            for (int i = 0; i < sectionJsonArray.length(); i++) {
                                JSONObject sectionJson = sectionJsonArray.getJSONObject(i);
                                OptionPair section = new OptionPair();
                                section.setKey("Sec " + (i + 1)+": "+sectionJson.getString("name"));
                                section.setValue(sectionJson.getString("questions"));
                                section.setLabel(sectionJson.getString("correct"));
                                section.setHint(sectionJson.getString("incorrect"));
                                sections.add(section);
                            }
                            SectionAdapter sectionAdapter = new SectionAdapter(getActivity(), sections);
                            sectionList.setAdapter(sectionAdapter);
                            imagesLink = testJson.getString("test_images_link");
                            // An empty link means there are no images to cache. Otherwise the file
                            // name is the last path segment, so a link ending in "/set/abc.zip" is
                            // kept as filesDir + "abc.zip".
                            if (!imagesLink.equalsIgnoreCase("")) {
                                String[] separated = imagesLink.split("/");
                                String fileName = separated[separated.length - 1];
                                File imageZipFile = new File(filesDir + fileName);
                                // A zip that is already on disk is extracted at once. A missing
                                // one is downloaded with a progress dialog, and both buttons stay
                                // disabled until onProgress reports 100.
                                if (imageZipFile.exists()) {
                                    ZipExtractor unzip = new ZipExtractor(filesDir + fileName, filesDir);
                                    unzip.extract();
                                } else {
                                    if (!imageZipFile.exists()) {
                                        imageZipFile.getParentFile().mkdirs(); // Create directories
                                    }
                                    FileDownloader fileDownloader = new FileDownloader(getActivity());
                                    fileDownloader.startDownload(imagesLink, imageZipFile);
                                    fileDownloader.setProgressListener(this);
                                    fileDownloader.setStatusListener(this);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setMessage("Caching images");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    challengeButton.setEnabled(false);
                                    startButton.setEnabled(false);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.reportCrashWithParams(getActivity(), type,requestParams, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CHLNG_ALERT:
                    // COMPUTER and TOPPER challenges have no players to watch, so the drawer is
                    // closed on every alert. NORMAL challenges open it once, on the first alert
                    // that finds it closed.
                    if(challengeType== AppUtils.ChallengeType.COMPUTER||challengeType== AppUtils.ChallengeType.TOPPER)
                    {
                        Challenge_Zone_Waiting.drawerLayout.closeDrawer(5);
                    }else {
                        if (!Challenge_Zone_Waiting.drawerLayout.isDrawerOpen(5)&&firstAlert) {
                            Challenge_Zone_Waiting.drawerLayout.openDrawer(5);
                            firstAlert=false;
                        }
                    }
                    // An empty reply shows a snackbar but still posts the next poll, so the alert
                    // chain survives server hiccups.
                    AppUtils.dismissProgress();
                    if(response.toString().isEmpty())
                    {
                        AppUtils.showSuccessSnackbar(parentLayout,"An error occurred! Please try again.");
                        scheduleAlertPoll();
                        return;
                    }
                    try {
                        int mode = 0;
                        long timeLeftSeconds = 0;
                        JSONArray accepters = null;
                        JSONObject accepters_name = null;
                        JSONObject accepters_image = null;
                        String message = "";
                        // A new list is made before parsing, so a reply that fails part-way leaves
                        // the static field with no players rather than the previous ones.
                        challengePlayers = new ArrayList<>();
                        if (TextUtils.isEmpty(response))
                            return;
                        JSONObject json = new JSONObject(response);
                        // A success of 0 ends the alert chain: the server message is shown, its
                        // button finishes the activity, and no next poll is posted.
                        if(json.getInt("success")==0)
                        {
                            AppUtils.showDialog(getActivity(),"",""+ Html.fromHtml(json.getString("message")),new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    getActivity().finish();
                                }
                            },1,0);
                            return;
                        }

                        if (json.has("message")) {
                            message = json.getString("message");
                        }

                        // Read in its own try, so a bad time_left_seconds leaves 0 and the rest of
                        // the reply is still used.
                        try {
                            if (json.has("time_left_seconds")) {
                                timeLeftSeconds = json.getLong("time_left_seconds");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        if (json.has("mode")) {
                            mode = json.getInt("mode");
                        }

                        try {
                            if (json.has("time_left")) {
                                timeLeft = json.getString("time_left");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // The accepters array lists each player's challenger, accepter id and
                        // status. Names and images are looked up by accepter id in the two objects
                        // below.
                        if (json.has("accepters")) {
                            accepters = json.getJSONArray("accepters");

                        }
                        if (json.has("accepters_name")) {
                            accepters_name = json.getJSONObject("accepters_name");

                        }
                        if (json.has("accepters_image")) {
                            accepters_image = json.getJSONObject("accepters_image");
                        }
                        // Reset before counting so the value reflects only this reply.
                        acceptedCount=0;
                        // Only a reply with accepters updates the players, message and timer;
                        // without it the method goes straight to the next poll.
                        if (accepters != null) {
                            String challenger = "";
                            for(int i = 0; i < accepters.length(); i++)
                            {
                                ChallengePlayer player = new ChallengePlayer();
                                JSONObject accepter = accepters.getJSONObject(i);
                                challenger = accepter.getString("challenger");
                                String accepterId = accepter.getString("accepter");
                                // A missing name or image for an accepter id throws JSONException.
                                // That branch sends a crash report and skips the next poll, which
                                // ends the alert chain.
                                String name = accepters_name.getString(accepterId);
                                int status = accepter.getInt("status");
                                String image = accepters_image.getString(accepterId);
                                player.setImageUrl(AppUtils.buildImageUrl(getActivity(),accepterId,image));
                                player.setUserId(accepterId);
                                player.setName(name);
                                player.setChallenger(challenger);
                                player.setStatus(status);
                                // Statuses above 1 count as accepted; for rows with statuses 3, 2
                                // and 1 the count ends at 2.
                                if(status>1)
                                {
                                    acceptedCount++;
                                }
                                // Pending marks appear only in the challenger's own view and never
                                // on the challenger's own row. There, a status of 1 marks the
                                // player as still to accept.
                                if(challenger.trim().equalsIgnoreCase(userId))
                                {
                                    // If Current User is a Challenger
                                    if(challenger.trim().equalsIgnoreCase(accepterId.trim()))
                                    {
                                        player.setAcceptPending(false);
                                    }else {
                                        player.setAcceptPending(status==1);
                                    }
                                }else
                                {
                                    // If current User is not a challenger
                                    player.setAcceptPending(false);
                                }
                                challengePlayers.add(player);
                            }
                            ((Challenge_Zone_Waiting)getActivity()).updateDrawerPlayers(challengePlayers);
                            // Mode 2 means nobody joined: the start buttons are hidden and the
                            // computer and toppers choices are offered. Mode 3 starts the
                            // difficulty request when more than one player accepted and time_left
                            // is "00:00"; otherwise it offers the same choices. Tests whose id
                            // contains "gen" never offer toppers. Mode 1 shows the server's
                            // message, and every other mode hides the choices.
                            switch (mode) {
                                default:
                                    waitingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    changeModeLayout.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    AppUtils.logMessage(AppUtils.LogLevel.e, "mode", "mode= "+mode);
                                    message = "" + Html.fromHtml(json.getString("message"));
                                    waitingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    changeModeLayout.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    message = "No one has joined your challenge.";
                                    startButtonsLayout.setVisibility(View.GONE);
                                    changeModeLayout.setVisibility(View.VISIBLE);
                                    if(testId.contains("gen"))
                                    {
                                        toppersModeView.setVisibility(View.GONE);
                                    }
                                    break;
                                case 3:
                                    waitingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    if (json.has("time_left")) {
                                        timeLeft = json.getString("time_left");
                                    } else {
                                        timeLeft = "00:00";
                                    }
                                    if(acceptedCount>1&&timeLeft.equalsIgnoreCase("00:00"))
                                    {
                                        // API for getting best difficulty level for battle
                                        fetchDifficultyLevel();
                                    }else {
                                        changeModeLayout.setVisibility(View.VISIBLE);
                                        if (testId.contains("gen")) {
                                            toppersModeView.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                            }
                            // The counts leave one player out of both sides. With three accepters
                            // all above status 1, acceptedCount is 3 and the text is "2 out of 2
                            // opponents joined." The host is told it can start; others are told so
                            // only when the challenge button is enabled, and otherwise to wait for
                            // the host. challenger holds the value from the last row read.
                            if (acceptedCount == accepters.length()) {
                                if (challenger.trim().equalsIgnoreCase(userId))
                                    message = (acceptedCount - 1) + " out of " + (accepters.length() - 1) + " opponents joined.\nYou can start now.";
                                else
                                    message = (acceptedCount - 1) + " out of " + (accepters.length() - 1) + " opponents joined.\n" + (challengeButton.isEnabled() ? "You can start now." : "Waiting for host to start.");
                            } else if (!message.contains("No one has joined")) {
                                // When not everyone accepted, the count is put before the server's
                                // message unless mode 2 already chose the "No one has joined"
                                // text. With 2 of 3 accepted this begins "1 out of 2 joined."
                                message = (acceptedCount - 1) + " out of " + (accepters.length() - 1) + " joined.\n" + message;
                            }
                            if (countDownTimer == null) {
                                if (timeLeft != null) {
                                    timeLeft.split(":");
                                }
                                // Counts down from the seconds in this first reply, for example 90
                                // gives 90000 ms, and refreshes the view once a second until it
                                // shows "00:00".
                                countDownTimer = new CountDownTimer(timeLeftSeconds * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        timeRemainingView.setText(AppUtils.formatMillisDuration(millisUntilFinished));
                                    }

                                    @Override
                                    public void onFinish() {
                                        timeRemainingView.setText("00:00");
                                    }
                                }.start();
                            }
                            waitingTextView.setText(Html.fromHtml(message));
                            waitingTextView.setVisibility(View.VISIBLE);
                        }
                        // Posts the next alert poll 5000 ms later; this line is reached for any
                        // reply that parsed without throwing.
                        scheduleAlertPoll();
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(getActivity(), type,requestParams,response,e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // The opponent list reply is parsed as computer opponents or toppers according to
                // the mode chosen when the dialog was built.
                case FETCH_OPPONENT_LIST:
                    if(response.toString().isEmpty())
                    {
                        AppUtils.showSuccessSnackbar(parentLayout,"An error occurred! Please try again.");
                        return;
                    }
                    switch (selectedMode)
                    {
                        case 1:
                            showComputerOpponents(response);
                            break;
                        case 2:
                            showTopperList(response);
                            break;
                    }
                    break;
                // Any non-empty reply counts as success, without being parsed, and relaunches the
                // screen in the chosen mode.
                case UPDATE_CHLNG_MODE:
                    if(response.toString().isEmpty())
                    {
                        AppUtils.showSuccessSnackbar(parentLayout,"An error occurred! Please try again.");
                        return;
                    }
                    switch (selectedMode) {
                        case 1:
                            startChallenge(AppUtils.ChallengeType.COMPUTER);
                            break;
                        case 2:
                            startChallenge(AppUtils.ChallengeType.TOPPER);
                            break;
                        case 3:
                            onModeUpdateComplete();
                            break;
                    }
                    break;
                // Any non-empty reply is taken as the go-ahead and is not parsed. The test view
                // gets the ids as extras, and the test JSON is stored under "Jsonstring".
                // getActivity() is still usable after finish, because finish only schedules the
                // teardown. If anything throws, the catch turns both buttons back to enabled blue
                // "Start" and "Start Challenge" so the user can try again.
                case CHLNG_DIFFICULTY:
                    if(response.toString().isEmpty())
                    {
                        AppUtils.showSuccessSnackbar(parentLayout,"An error occurred! Please try again.");
                        return;
                    }
                    try {
                        // Only the tracked tasks are cancelled here. Posted handler runnables stay
                        // queued until onDetach or onDestroy removes them.
                        if (statusTask != null) {
                            statusTask.cancel(true);
                        }
                        if (difficultyTask != null) {
                            difficultyTask.cancel(true);
                        }
                        if (heartbeatTask != null) {
                            heartbeatTask.cancel(true);
                        }
                        Intent intent = new Intent(getActivity(), Challenge_Test_View.class);
                        intent.putExtra("test_id", testId);
                        intent.putExtra("ideez", ideez);
                        intent.putExtra("challenge_id", challengeId);
                        intent.putExtra("ttakenId", takenId);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);
                        getActivity().finish();
                        PrefsHelper.putString(getActivity(),"Jsonstring","");
                        PrefsHelper.putString(getActivity(),"Jsonstring",testJson.toString());
                        getActivity().finish();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        startButton.setText("Start");
                        challengeButton.setText("Start Challenge");
                        startButton.setEnabled(true);
                        challengeButton.setEnabled(true);
                        AppUtils.logMessage(AppUtils.LogLevel.e,"cz difficulty","enable= "+challengeButton.isEnabled());
                        challengeButton.setClickable(true);
                        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_blue_btn_states));
                        challengeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_blue_btn_states));

                        startButton.setTextColor(Color.WHITE);
                        challengeButton.setTextColor(Color.WHITE);
                    }
                    break;
                // An empty reply shows a snackbar and posts no next beat, so the heartbeat stops
                // until onStart runs again.
                case HEART_BEAT:
                    if(response.toString().isEmpty())
                    {
                        AppUtils.showSuccessSnackbar(parentLayout,"An error occurred! Please try again.");
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        if(json.getInt("success")==0)
                        {
                            AppUtils.showDialog(getActivity(),"",""+ Html.fromHtml(json.getString("message")),new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    getActivity().finish();
                                }
                            },1,0);
                            return;
                        }
                        scheduleHeartbeat();
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(getActivity(), type,requestParams,response,e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // An empty reply polls again in 3000 ms. For TOPPER, any status that is not 0 and
                // is below 2 keeps polling, and a status of 1 or a negative one waits. For other
                // types, the status must be 0 or at least 2 and more than one player must have
                // accepted. For example, status 2 with only one accepted keeps polling. When
                // ready, both buttons turn blue and enabled, and the next poll sends
                // set=firstscore.
                case CHALLENGE_STATUS:
                    try {
                        if (response.toString().isEmpty()) {
                            scheduleStatusPoll(false);
                            return;
                        }
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 0) {
                            AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                            return;
                        }
                        int chlng_status = json.getInt("challenge_status");
                        if (challengeType == AppUtils.ChallengeType.TOPPER) {
                            if (chlng_status != 0 && chlng_status < 2) {
                                scheduleStatusPoll(false);
                            } else {
                                challengeButton.setEnabled(true);
                                AppUtils.logMessage(AppUtils.LogLevel.e, "cz status","enable= "+challengeButton.isEnabled());
                                challengeButton.setClickable(true);
                                startButton.setEnabled(true);
                                scheduleStatusPoll(true);
                                startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_states));
                                challengeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_states));
                                startButton.setTextColor(Color.WHITE);
                                challengeButton.setPadding(10,10,10,10);
                                challengeButton.setTextColor(Color.WHITE);
                                challengeButton.setText("Start Challenge");
                            }
                        } else {
                            AppUtils.logMessage(AppUtils.LogLevel.e, "startChallenge ", "else chlng_status " + chlng_status);
                            if ((chlng_status == 0 || chlng_status >= 2) && acceptedCount > 1) {
                                challengeButton.setEnabled(true);
                                AppUtils.logMessage(AppUtils.LogLevel.e, "cz status","enable= "+challengeButton.isEnabled());
                                challengeButton.setClickable(true);
                                startButton.setEnabled(true);
                                scheduleStatusPoll(true);
                                startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_states));
                                challengeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn_states));
                                startButton.setTextColor(Color.WHITE);
                                challengeButton.setPadding(10,10,10,10);
                                challengeButton.setTextColor(Color.WHITE);
                                challengeButton.setText("Start Challenge");
                            } else {
                                scheduleStatusPoll(false);
                            }
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Unlike the other branches, this report does not include requestParams.
                        AppUtils.reportCrash(getActivity(), type,response,e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // An empty reply ends the status chain. A successful one restores the start
                // buttons for the challenge type and polls get=status again, so once a challenge
                // is ready, status and firstscore requests alternate every 3000 ms.
                case CHLNG_FIRSTSCORE:
                    try {
                        if (response.toString().isEmpty()) {
                            return;
                        }
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 0) {
                            AppUtils.showDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.activeAlertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1, 0);
                            return;
                        }
                        if (challengeType == AppUtils.ChallengeType.NORMAL) {
                            startButton.setVisibility(View.GONE);
                            startButtonsLayout.setVisibility(View.VISIBLE);
                        } else {
                            startButton.setVisibility(View.VISIBLE);
                        }
                        scheduleStatusPoll(false);
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(getActivity(), type,requestParams,response,e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(final int progress) {
        progressDialog.setProgress(progress);
        if(isRemoving()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == 100) {
                    progressDialog.dismiss();
                    AppUtils.dismissProgress();
                    parentLayout.setVisibility(View.VISIBLE);
                    if (!imagesLink.equalsIgnoreCase("")) {
                        String[] separated = imagesLink.split("/");
                        String fileName = separated[separated.length - 1];
                        File imageZipFile = new File(filesDir + fileName);
                        if (imageZipFile.exists()) {
                            ZipExtractor unzip = new ZipExtractor(filesDir + fileName, filesDir);
                            unzip.extract();
                            startButton.setEnabled(true);
                            challengeButton.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        if (difficultyTask != null) {
            difficultyTask.cancel(true);
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel(true);
        }
        if (handler != null) {
            if (heartbeatRunnable != null) {
                handler.removeCallbacks(heartbeatRunnable);
            }
            if (alertRunnable != null) {
                handler.removeCallbacks(alertRunnable);
            }
            if (statusRunnable != null) {
                handler.removeCallbacks(statusRunnable);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        if (difficultyTask != null) {
            difficultyTask.cancel(true);
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel(true);
        }
        if (handler != null) {
            if (heartbeatRunnable != null) {
                handler.removeCallbacks(heartbeatRunnable);
            }
            if (alertRunnable != null) {
                handler.removeCallbacks(alertRunnable);
            }
            if (statusRunnable != null) {
                handler.removeCallbacks(statusRunnable);
            }
        }
        // Only this method cancels the countdown timer. onDetach clears tasks and callbacks but leaves
        // the timer running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    /**
     * Cancels the status, alert and heartbeat tasks and removes their runnables. The difficulty
     * task is left running, so a start request made before the fragment stops can still deliver
     * its reply.
     */
    private void stopPolling() {
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        if (alertTask != null) {
            alertTask.cancel(true);
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel(true);
        }
        if (handler != null) {
            if (heartbeatRunnable != null) {
                handler.removeCallbacks(heartbeatRunnable);
            }
            if (alertRunnable != null) {
                handler.removeCallbacks(alertRunnable);
            }
            if (statusRunnable != null) {
                handler.removeCallbacks(statusRunnable);
            }
        }
    }

    @Override
    public void onStart() {
        // onStart follows onCreateView, so the handler, ids and challengeType are set before these
        // requests go out.
        super.onStart();
        // The receiver is registered in onResume and unregistered in onPause.
        // Each call restarts three chains: the heartbeat, the challenge status (set=firstscore
        // first for COMPUTER, get=status otherwise) and the waiting alerts.
        sendHeartbeat();
        AppUtils.logMessage(AppUtils.LogLevel.e, "type", "type= "+challengeType);
        if (challengeType == AppUtils.ChallengeType.COMPUTER) {
            fetchChallengeStatus(true);
        } else {
            fetchChallengeStatus(false);
            AppUtils.logMessage(AppUtils.LogLevel.e, "getChallengeStatus ", "here ");
        }
        fetchWaitingStatus();
    }

    /**
     * Shows a one-button dialog when a broadcast with the connection action arrives, unless one is
     * already showing. Its OK button hides the content, shows the offline layer and finishes the
     * activity; back or an outside tap only closes it.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                try{
                    if(internetDialog != null && internetDialog.isShowing()){
                        return;
                    }
                }catch (Exception e){e.printStackTrace();}
                // The dialog is inflated from the app's dialog_view layout so it matches the other
                // dialogs; only the message and the OK button stay visible.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                View dialogViewTitle = dialogView.findViewById(R.id.dialog_view_title);
                CustomTextviews dialogTitle = (CustomTextviews) dialogViewTitle.findViewById(R.id.dialog_title_text);
                CustomTextviews dialogCrossBtn = (CustomTextviews) dialogViewTitle.findViewById(R.id.cross_icon);
                dialogTitle.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD,0);
                TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
                Button dialogPosBtn = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
                Button dialogNegBtn = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
                AppUtils.setTypefaceForView(getActivity(), dialogMessage, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
                AppUtils.setTypefaceForView(getActivity(), dialogPosBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI,0);
                AppUtils.setTypefaceForView(getActivity(), dialogNegBtn, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI,0);
                dialogCrossBtn.setFont(AppUtils.FontType.ICON_FONT,0);
                dialogTitle.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD,0);
                // Title and cross are hidden, and the negative button below too, leaving only OK
                // as the way to act on the message.
                dialogCrossBtn.setVisibility(View.GONE);
                dialogViewTitle.setVisibility(View.GONE);
                dialogMessage.setText("Please check your internet connection.");
                dialogPosBtn.setText("OK");
                dialogNegBtn.setVisibility(View.GONE);
                builder.setView(dialogView);
                internetDialog = builder.create();
                // Cancelling by touch or back closes the dialog without finishing, unlike the OK
                // button.
                internetDialog.setCanceledOnTouchOutside(true);
                internetDialog.setCancelable(true);
                dialogPosBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internetDialog.dismiss();
                        AppUtils.dismissProgress();
                        parentLayout.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        getActivity().finish();
                    }
                });

                if (!internetDialog.isShowing()) {
                    internetDialog.show();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "shown", "dialog");
                }
            }
        }
    };

}
