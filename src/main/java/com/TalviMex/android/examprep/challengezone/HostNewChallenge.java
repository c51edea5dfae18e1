/*
 * Lists the current user's earlier hosted challenges and turns a chosen one into a new challenge.
 * Every server call goes through ServiceCallTask, and every reply comes back to onResult, which
 * dispatches on the request type. The fields carry state from one step to the next: category and
 * test ids, the online-opponent list, the two mode flags and the last request form. A replay runs
 * play_again, then a choice dialog, then either score_cards (to gather online previous opponents)
 * or Create_SimilarTest directly. A similar test is generated through quick_generate, whose reply
 * either sends invitations and opens the waiting screen or opens opponent selection. A broadcast
 * receiver, registered in onResume and removed in onPause, reacts to lost connectivity.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.HostChallengeAdapter2;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.model.ChallengeHistoryItem;
import com.TalviMex.android.examprep.model.ContactInfo;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own result callback, list-item listener and click listener, so onResult, onItemClick
 * and onClick all run on this instance and share its fields.
 */
public class HostNewChallenge extends AppCompatActivity implements ResultCallback,HostChallengeAdapter2.OnItemClickListener,View.OnClickListener {

    View networkLayer;
    ImageView networkImage;
    TextView errorTitle,errorMessage,tryAgainButton,noItemMessage;
    LinearLayout splitter;
    TextView cat1Text,cat2Text,cat1NameText,cat2NameText;
    LinearLayout cat1Layout,cat2Layout;
    TextView selectCatsText;
    /**
     * Category of the challenge picked in the dialog. It is sent as cids to quick_generate, as
     * WhichCategory to Create_SimilarTest and as cat_id to the waiting screen, and stays empty
     * until a dialog button is pressed.
     */
    String categoryId = "";
    /**
     * Comma-separated user ids of previous opponents who are online, rebuilt from empty on each
     * score_cards reply. For online opponents 7 and 9 it holds "7,9".
     */
    String acceptors = "";
    RelativeLayout parentLayout;
    CustomTextviews emptyText;
    /**
     * playWithCategory decides what a score_cards reply does: generate a similar test (false) or
     * open ExamLevels with the stored opponents (true). inviteOpponents decides what a
     * quick_generate reply does: send invitations (true) or open Choose_Opponents (false).
     */
    boolean playWithCategory = true,inviteOpponents = false;
    /**
     * Only history loads are kept here, so loadChallengeHistory can refuse to start a second load
     * while one is still running.
     */
    ServiceCallTask loadTask;
    /**
     * Backing list for the adapter. History replies append to it, and the dialog buttons read the
     * row at selectedIndex from it.
     */
    List<ChallengeHistoryItem> challenges;
    HostChallengeAdapter2 adapter;
    ImageView noNetworkImage;
    ChallengeHistoryItem challengeItem;
    /**
     * userId and mainCatId are filled from preferences in initTestSetup. mainCatId is read there
     * only while still empty, and becomes the pid sent with invitations.
     */
    private String userId = "",mainCatId = "",testName;
    /**
     * Test id of the chosen history row, sent as testids to Create_SimilarTest.
     */
    String testIds;
    private boolean testNameSet = false;
    /**
     * Set to true by fetchScoreCard and never set back to false in this class. After a score-card
     * request, the later GEN_SIMILAR and TEST_GEN_SERVICE handlers therefore skip their guarded
     * dismissProgress calls, and sendChallengeInvitation shows no new loader.
     */
    Boolean progressDismissed = false;
    /**
     * Records which request was started last: 1 history, 2 play again, 3 score cards, 4 similar
     * test. Only connectionReceiver reads it, and only to check for 1.
     */
    int requestState = 0;
    /**
     * Form of the most recent request, rebuilt by every request method. onResult passes it to
     * crash reports, so it describes whichever request was started last, which need not be the one
     * being answered.
     */
    FormBody.Builder requestForm;
    /**
     * Row whose play-again button was tapped; showChooseDialog copies it so its buttons keep
     * acting on that row.
     */
    int selectedIndex = 0;
    RecyclerView hostList;
    CustomTextviews gameIcon;
    /**
     * Set from test_type in the play_again reply and forwarded to the waiting screen.
     */
    AppUtils.ChallengeType challengeType;
    /**
     * The choice dialog, kept so that fetchScoreCard, the DOST button and the close icon can
     * dismiss it.
     */
    AlertDialog dialog;
    private RecyclerView commonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the layout, hides the category prompt and splitter until history arrives, shows
        // the recycler list instead of the shared common list, and starts the first history load.
        // The connection receiver is registered later, in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_new_challenge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.host_challenge_header);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // support action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Host Challenge");
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        selectCatsText = (TextView)findViewById(R.id.select_cats);
        selectCatsText.setVisibility(View.GONE);
        cat1Text = (TextView)findViewById(R.id.cat1);
        cat2Text = (TextView)findViewById(R.id.cat2);
        cat1Layout = (LinearLayout)findViewById(R.id.cat1_layout);
        cat2Layout = (LinearLayout)findViewById(R.id.cat2_layout);
        cat1NameText = (TextView)findViewById(R.id.cat1Name);
        cat2NameText = (TextView)findViewById(R.id.cat2Name);
        parentLayout = (RelativeLayout)findViewById(R.id.parent);
        noItemMessage = (TextView)findViewById(R.id.no_item2);
        noNetworkImage = (ImageView)findViewById(R.id.no_network_new);
        networkLayer = findViewById(R.id.network_layer2);
        networkImage = (ImageView)networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView)networkLayer.findViewById(R.id.try_again);
        errorTitle = (TextView)networkLayer.findViewById(R.id.title);
        errorMessage = (TextView)networkLayer.findViewById(R.id.message);
        // The Try Again button on the error layer reloads the history through onClick.
        tryAgainButton.setOnClickListener(this);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        splitter = (LinearLayout)findViewById(R.id.splitter);
        splitter.setVisibility(View.GONE);
        View hostList_listView = findViewById(R.id.host_challenge_list);
        commonList = (RecyclerView)hostList_listView.findViewById(R.id.common_list);
        hostList = (RecyclerView) hostList_listView.findViewById(R.id.hostcz_recyclert);
        hostList.setVisibility(View.VISIBLE);
        commonList.setVisibility(View.GONE);
        emptyText = (CustomTextviews)hostList_listView.findViewById(R.id.no_item_text);
        hostList.setScrollbarFadingEnabled(false);
        hostList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        hostList_listView.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        emptyText.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        // The list must exist before loadChallengeHistory runs, because its offline path reads
        // challenges.size().
        challenges = new ArrayList<>();
        gameIcon = (CustomTextviews)findViewById(R.id.game_icon);
        gameIcon.setCustomFont(AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        loadChallengeHistory();
        cat1Layout.setOnClickListener(this);
        cat2Layout.setOnClickListener(this);
    }

    /**
     * Reacts to the broadcast whose action is the literal message text, the same string onResume
     * registers. If the last request was a history load and nothing is listed yet, it swaps the
     * content for the full-screen error layer. Otherwise a snackbar is enough, because the
     * existing rows stay visible.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (requestState == 1) {
                    if (challenges.size() > 0) {
                        AppUtils.showNoInternetSnackbar(parentLayout);
                    } else {
                        parentLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        errorTitle.setText("Oops!");
                        errorMessage.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");
                        emptyText.setVisibility(View.GONE);
                        noItemMessage.setVisibility(View.GONE);
                        AppUtils.dismissProgress();
                    }
                } else {
                    // For any other pending request, the content is shown again and the loader
                    // closed, so the user is not stuck behind a spinner.
                    parentLayout.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();
                    AppUtils.showNoInternetSnackbar(parentLayout);
                }
            }
        }
    };

    /**
     * Asks the test generator to build a test from categoryId for userId. userId must already be
     * set, which initTestSetup does just before calling this. The reply arrives as
     * TEST_GEN_SERVICE, and an exception while building the request is only printed.
     */
    protected void quickGenerateTest() {

        try {
            String URL = AppUtils.getWwwDomain(this) + "/app/utils/mobapp_tg.php";

            requestForm = new FormBody.Builder();
            requestForm.add("action", "quick_generate");
            requestForm.add("userid", "" + userId);
            requestForm.add("cids", categoryId);
            requestForm.add("newApi", "1");
            requestForm.add("app_flag", String.valueOf(0));
            requestForm.add("app_flag_final", String.valueOf(3));
            requestForm.add("ischallenge", "true");

            AppUtils.logMessage(AppUtils.LogLevel.e, "action", "quick_generate");
            AppUtils.logMessage(AppUtils.LogLevel.e, "userid", "" + userId);
            AppUtils.logMessage(AppUtils.LogLevel.e, "cids", categoryId);
            AppUtils.logMessage(AppUtils.LogLevel.e, "newApi", "1");
            AppUtils.logMessage(AppUtils.LogLevel.e, "app_flag", String.valueOf(0));
            AppUtils.logMessage(AppUtils.LogLevel.e, "app_flag_final", String.valueOf(3));

            ServiceCallTask task = new ServiceCallTask(this, URL, requestForm, AppUtils.ApiRequestType.TEST_GEN_SERVICE, this);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new test like testIds in categoryId. It is reached from the DOST button and from
     * a score-card reply when playWithCategory is false. Offline it only shows a snackbar, and the
     * flags keep the values the caller set.
     */
    protected void createSimilarTest() {

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

            requestState = 4;

            requestForm = new FormBody.Builder();
            requestForm.add("testids", testIds);
            requestForm.add("userid", PrefsHelper.getString(this, "user_id"));
            requestForm.add("mode", "app");
            requestForm.add("WhichCategory", categoryId);
            requestForm.add("ischallenge", "true");

            String serviceURL = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/Create_SimilarTest";
            ServiceCallTask task = new ServiceCallTask(this, serviceURL, requestForm, AppUtils.ApiRequestType.GEN_SIMILAR, this);
            // The loader is tied to the task; GEN_SIMILAR closes it unless a score-card request
            // set progressDismissed earlier.
            AppUtils.showLoadingWithTask(this, "Please wait...", task, false);
            task.execute();
        } else
            AppUtils.showNoInternetSnackbar(parentLayout);

    }

    @Override
    public void onItemClick(View view, int pos, int id) {
        switch (id) {

            case 2: //play again
                selectedIndex = pos;
                playAgain(challenges.get(pos).getPlayAgainChallengeId());
                break;
        }
    }

    void showChooseDialog(boolean show_all_options){

        // Copied into a final local so the button listeners act on the row that was tapped, even
        // if selectedIndex changes before a button is pressed.
        final int index = selectedIndex;

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_host_challenge, parentLayout, false);
            LinearLayout dialog_parent = (LinearLayout) dialogView.findViewById(R.id.dialog_parent);
            View title_view = dialogView.findViewById(R.id.dialog_title);

            LinearLayout row1Layout = (LinearLayout) dialogView.findViewById(R.id.row1);
            LinearLayout row2Layout = (LinearLayout) dialogView.findViewById(R.id.row2);

            // With show_all_options false, which follows an unsuccessful play_again reply, the
            // layouts row1 and row2 are hidden. Which buttons remain is decided by the layout.
            if (!show_all_options) {
                row1Layout.setVisibility(View.GONE);
                row2Layout.setVisibility(View.GONE);
            }

            CustomTextviews close_icon = (CustomTextviews) title_view.findViewById(R.id.cross_icon);
            close_icon.setTypeface(AppUtils.loadTypeface(this, AppUtils.FontType.ICON_FONT));
            CustomTextviews titleText = (CustomTextviews) title_view.findViewById(R.id.dialog_title_text);
            titleText.setText("Choose to play");
            TextView sost_button = (TextView) dialogView.findViewById(R.id.SOST);
            TextView sodt_button = (TextView) dialogView.findViewById(R.id.SODT);
            TextView dost_button = (TextView) dialogView.findViewById(R.id.DOST);

            TextView topic_icon = (CustomTextviews) dialogView.findViewById(R.id.topic_icon);
            TextView opponent_icon = (CustomTextviews) dialogView.findViewById(R.id.opponent_icon);
            topic_icon.setTypeface(AppUtils.loadTypeface(this, AppUtils.FontType.EXAMPREP));
            opponent_icon.setTypeface(AppUtils.loadTypeface(this, AppUtils.FontType.EXAMPREP));

            close_icon.setOnClickListener(this);
            // Saves challenge_id and test_taken in preferences before the request. Clearing
            // playWithCategory makes the score-card reply go on to generate a similar test.
            // Setting inviteOpponents makes that test go straight to the online opponents.
            sost_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteOpponents = true;
                    playWithCategory = false;
                    categoryId = challenges.get(index).getCategoryId();
                    testIds = challenges.get(index).getTestId();

                    PrefsHelper.putString(HostNewChallenge.this, "challenge_id", challenges.get(index).getChallengeId());
                    PrefsHelper.putString(HostNewChallenge.this, "test_taken", challenges.get(index).getTestTakenId());
                    fetchScoreCard(challenges.get(index).getUrl(), challenges.get(index).getTestId(), challenges.get(index).getChallengeId(), challenges.get(index).getTestTakenId());
                }
            });
            // Keeps playWithCategory set, so the score-card reply opens ExamLevels with the stored
            // opponents instead of generating a test here. It also stores the row's category as
            // main_cat_id, which the next history load sends as category_id. inviteOpponents is
            // not touched and keeps its previous value.
            sodt_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playWithCategory = true;
                    categoryId = challenges.get(index).getCategoryId();
                    testIds = challenges.get(index).getTestId();
                    PrefsHelper.putString(HostNewChallenge.this, "main_cat_id", categoryId);
                    PrefsHelper.putString(HostNewChallenge.this, "challenge_id", challenges.get(index).getChallengeId());
                    PrefsHelper.putString(HostNewChallenge.this, "test_taken", challenges.get(index).getTestTakenId());
                    fetchScoreCard(challenges.get(index).getUrl(), challenges.get(index).getTestId(), challenges.get(index).getChallengeId(), challenges.get(index).getTestTakenId());
                }
            });
            // Similar test without the score-card step. inviteOpponents is cleared, so the
            // generated test opens Choose_Opponents.
            dost_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    inviteOpponents = false;
                    categoryId = challenges.get(index).getCategoryId();
                    testIds = challenges.get(index).getTestId();
                    createSimilarTest();

                }
            });

            builder.setView(dialogView);
            // The dialog is stored in the field before showing, so the other handlers can dismiss
            // it.
            dialog = builder.create();
            dialog.show();
    }

    /**
     * Asks the server whether the tapped challenge can be replayed. The PLAY_AGAIN reply opens the
     * choice dialog either way, with all options only on success.
     */
    void playAgain(String challenge_id){

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

            requestState = 2;

            requestForm = new FormBody.Builder();
            requestForm.add("chlng_id", challenge_id);
            requestForm.add("ischallenge", "true");

            String serviceURL = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/play_again";
            ServiceCallTask task = new ServiceCallTask(this, serviceURL, requestForm, AppUtils.ApiRequestType.PLAY_AGAIN, this);
            AppUtils.showLoadingWithTask(this, "", task, false);
            task.execute();
        } else
            AppUtils.showNoInternetSnackbar(parentLayout);

    }

    /**
     * Loads the history for the stored user and main category. Online, it sets requestState to 1,
     * shows the content and hides every error view before sending. Offline, a filled list stays
     * with a snackbar, while an empty one is replaced by the error layer whose Try Again button
     * calls this method again.
     */
    public void loadChallengeHistory(){

        // return the call if the task is already running.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            return;

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

            requestState = 1;
            requestForm = new FormBody.Builder();
            requestForm.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestForm.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
            requestForm.add("ischallenge", "true");

            String serviceURL = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history";
            loadTask = new ServiceCallTask(this, serviceURL, requestForm, AppUtils.ApiRequestType.HOST_NEW_CHALLENGE, this);
            AppUtils.showLoadingWithTask(this, "Loading...", loadTask, false);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            noItemMessage.setVisibility(View.GONE);
            loadTask.execute();

        } else {
            if (challenges.size()>0)
                AppUtils.showNoInternetSnackbar(parentLayout);
            else {
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                errorTitle.setText("Oops!");
                errorMessage.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
                emptyText.setVisibility(View.GONE);
                noItemMessage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the user and category values that quickGenerateTest and sendChallengeInvitation read,
     * shows a loader, then starts generation. Only a successful GEN_SIMILAR reply calls it.
     */
    private void initTestSetup(){

        userId  =  PrefsHelper.getString(this, "user_id");
        if (TextUtils.isEmpty(mainCatId))
            mainCatId = PrefsHelper.getString(this, "main_cat_id");

        boolean testNameWasSet = testNameSet;
        AppUtils.showLoadingSimple(this, "", false);
        // A missing name becomes "Test_" followed by the month name, day and 12-hour time.
        if (TextUtils.isEmpty(testName))
            testName = "Test_" + DateFormat.format("MMMM,dd hh:mm", new Date()).toString();

        quickGenerateTest();

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the slide-right animation then replaces
        // the default transition.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    /**
     * Posts the invitation for newTestId to the encoded opponent list. A test id containing "gen"
     * is sent with an empty pid, any other with mainCatId. The form is built before the
     * connectivity check, so offline it still replaces requestForm even though nothing is sent.
     */
    private void sendChallengeInvitation(String serviceUrls, String accepters, String newTestId) {

        requestForm = new FormBody.Builder();
        requestForm.add("direct_challenge", "1");
        requestForm.add("invited_users", accepters);
        requestForm.add("btn_pressed", "0");
        requestForm.add("test_id", newTestId);
        if (!newTestId.contains("gen")) {
            requestForm.add("pid", mainCatId);
        } else {
            requestForm.add("pid", "");
        }
        requestForm.add("directlink", "1");
        requestForm.add("pf", "mobile");
        requestForm.add("user_id", userId);
        requestForm.add("ischallenge", "true");

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            ServiceCallTask task = new ServiceCallTask(this, serviceUrls, requestForm, AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, this);
            // The loader is shown only if no score-card request has run; on the SOST path
            // progressDismissed is already true, so none appears here.
            if (!progressDismissed)
                AppUtils.showLoadingWithTask(this, "", task, false);
            task.execute();
        } else
            AppUtils.showNoInternetSnackbar(parentLayout);

    }

    /**
     * Fetches the result board of an earlier challenge to find out which previous opponents are
     * online now. Offline it shows a toast and leaves the choice dialog open.
     */
    public void fetchScoreCard(String url,String testId,String challengeId,String testtakenId){

        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

           if (dialog!=null)dialog.dismiss();
            // From here on progressDismissed stays true, which changes how every later reply
            // handles the loader.
            progressDismissed = true;
            requestState = 3;

            requestForm = new FormBody.Builder();
            requestForm.add("userid", PrefsHelper.getString(this, "user_id"));
            requestForm.add("testid", testId);
            requestForm.add("chlng_id", challengeId);
            requestForm.add("testtaken_id", testtakenId);
            requestForm.add("ischallenge", "true");


            String serviceURL = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/score_cards";
            ServiceCallTask task = new ServiceCallTask(this, serviceURL, requestForm, AppUtils.ApiRequestType.FETCH_SCORE_CARD, this);
            AppUtils.showLoadingWithTask(this, "", task, false);
            task.execute();

        } else {
            AppUtils.showToast(this, "Please check your internet connection.");
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()){
            case R.id.cat1_layout:
                intent = new Intent(HostNewChallenge.this,ExamLevels.class);
                break;
            case R.id.cat2_layout:
                intent = new Intent(HostNewChallenge.this,ExamLevels.class);
                break;
            case R.id.try_again:
                loadChallengeHistory();
                return;

            case R.id.cross_icon:
                dialog.dismiss();
                return;

            default:
                return;
        }
        startActivity(intent.putExtra("ischallenge",true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // to keep onPause from crashing.
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the home item from menuwithhome to the toolbar.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens the dashboard with CLEAR_TOP, so activities above an existing
        // dashboard instance are removed. The up arrow behaves like back. Both cases still fall
        // through to the superclass result.
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; the matching unregister is in onPause.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        // Refreshes the first category tile from preferences on every resume, so a category picked
        // in ExamLevels shows on return: the first character of its name as a badge and the full
        // name beside it.
        if (!PrefsHelper.getString(this,"cat1_id").equals("")){
            cat1Text.setBackgroundResource(R.drawable.book);
            cat1Text.setText(PrefsHelper.getString(this,"cat1_name").charAt(0)+"");
            cat1NameText.setText(PrefsHelper.getString(this,"cat1_name"));
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {

        if (!result.toString().isEmpty()) {

            switch (type) {
                case GEN_SIMILAR: // it will be followed by TEST_GEN_SERVICE

                     if (!progressDismissed) AppUtils.dismissProgress();

                     try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any success value above zero counts here, while every other handler
                            // requires exactly 1. testNameSet is cleared so initTestSetup treats
                            // the name as unset.
                            if (jsonObject.getInt("success") > 0){
                                testNameSet = false;
                                initTestSetup();

                            }
                            else {
                                AppUtils.dismissProgress();
                                // The two-argument Html.fromHtml needs API 24 (N); older devices
                                // use the single-argument form. The same split recurs in every
                                // branch below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    AppUtils.showDialogWithFlags(this,"","" + Html.fromHtml(jsonObject.getString("msg"),Html.FROM_HTML_MODE_LEGACY),1,0);
                                else
                                AppUtils.showDialogWithFlags(this,"","" + Html.fromHtml(jsonObject.getString("msg")),1,0);
                            }
                        } catch (JSONException e) {
                            AppUtils.dismissProgress();
                            AppUtils.reportCrashWithParams(this, type, requestForm, result, e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            AppUtils.dismissProgress();
                            e.printStackTrace();
                        }

                    break;

                case TEST_GEN_SERVICE:

                    // The content is made visible first, since the connection receiver or an error
                    // path may have hidden it.
                    parentLayout.setVisibility(View.VISIBLE);
                    if (!progressDismissed) AppUtils.dismissProgress();

                    try {
                        if (result.toString().isEmpty()) {
                            AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                        } else {

                            JSONObject jsonObject = new JSONObject(result);
                            String msg;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The message is lowercased only to compare it with "success"; the
                                // dialog shows the original HTML text.
                                msg = AppUtils.toLowerCaseEn(Html.fromHtml(jsonObject.getString("message"),Html.FROM_HTML_MODE_LEGACY) + "");

                            }
                            else msg = AppUtils.toLowerCaseEn(Html.fromHtml(jsonObject.getString("message")) + "");
                            if (!progressDismissed) AppUtils.dismissProgress();
                                // Any other non-empty message is shown, but handling continues to
                                // the invite or opponent step below. That step still reads
                                // newtestid, so a reply without it ends in the JSONException
                                // handler.
                                if (!msg.isEmpty() && !msg.equalsIgnoreCase("success")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        AppUtils.showDialogWithFlags(this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1,0);
                                    else
                                        AppUtils.showDialogWithFlags(this, "", "" + Html.fromHtml(jsonObject.getString("message")), 1,0);
                                }

                                // inviteOpponents is true only on the SOST path, where score_cards
                                // already collected the opponents, so the new test goes straight
                                // to them. The id list is Base64 encoded with DEFAULT flags, which
                                // end the text with a newline.
                                if (inviteOpponents){

                                    AppUtils.logMessage(AppUtils.LogLevel.e, "sendinvi", "accepters= " + acceptors+" encoded= "+Base64.encodeToString(acceptors.getBytes(), Base64.DEFAULT));

                                    sendChallengeInvitation(AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_challenge_invitation",
                                            Base64.encodeToString(acceptors.getBytes(), Base64.DEFAULT),jsonObject.getString("newtestid"));
                                }else{

                                        AppUtils.dismissProgress();
                                        int count = 1;

                                        PrefsHelper.putInt(this, "counter_flag", count);

                                        try {
                                            // CLEAR_TOP plus finish removes this screen, so going
                                            // back from opponent selection does not return here.
                                            Intent i = new Intent(this, Choose_Opponents.class);
                                            i.putExtra("test_id", jsonObject.getString("newtestid"));

                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppUtils.dismissProgress();
                                            AppUtils.reportCrashWithParams(this, type, requestForm, result, e);
                                        }

                                }

                        }

                    }
                    catch (JSONException e) {
                        AppUtils.dismissProgress();
                        AppUtils.reportCrashWithParams(this, type, requestForm, result, e);
                    } catch (Exception e) {
                        AppUtils.dismissProgress();
                    }
                    break;

                case FETCH_SCORE_CARD:

                    // Both the stored and the in-memory lists are cleared first, so a failed or
                    // empty reply leaves no opponents from an earlier challenge.
                    PrefsHelper.putString(this, "acceptors","");
                    acceptors = "";
                    try {
                        ArrayList<ContactInfo> contacts = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {

                            JSONArray accepters = jsonObject.getJSONArray("accepters");
                            // Example: with accepters 7 (online), 8 (offline) and 9 (online), and
                            // current user 5, acceptors ends as "7,9". If 7 were the current user
                            // it would be just "9", because a comma is added only once the list is
                            // non-empty.
                            for (int index = 0; index < accepters.length(); index++){

                                JSONObject accepter = (JSONObject)accepters.get(index);
                                // Score-card stats go into unrelated ContactInfo fields: accuracy
                                // in middle name, attempt in email, correct in city, rank in last
                                // name, image in fax, name in first name and score in phone.
                                ContactInfo contactInfo = new ContactInfo();

                                String rank = accepter.getString("rank");

                                contactInfo.setMiddleName(accepter.getString("accuracy"));
                                contactInfo.setEmail(accepter.getString("attempt"));
                                contactInfo.setCity(accepter.getString("correct"));
                                contactInfo.setLastName(rank);
                                contactInfo.setFax(accepter.getString("image"));
                                contactInfo.setFirstName(accepter.getString("name"));
                                contactInfo.setPhone(accepter.getString("score"));

                                contacts.add(contactInfo);
                                // comma-separated ids of online opponents other than the current user
                                if (acceptors.isEmpty()) {
                                    if (accepter.getInt("online_status") == 1 &&
                                            !PrefsHelper.getString(this, "user_id").equalsIgnoreCase(accepter.getString("userid")))

                                        acceptors += accepter.getString("userid");

                                }else {
                                    if (accepter.getInt("online_status") == 1 &&
                                            !PrefsHelper.getString(this, "user_id").equalsIgnoreCase(accepter.getString("userid")))
                                        acceptors += (","+ accepter.getString("userid"));
                                }
                            }

                            AppUtils.logMessage(AppUtils.LogLevel.e, "accepters", "accepters= " + acceptors);

                            // With at least one online opponent, the SOST path (playWithCategory
                            // false) generates a similar test now. The SODT path stores the list
                            // in preferences and lets the user pick a category in ExamLevels.
                            if (!acceptors.equals("")) {
                                if (!playWithCategory) {
                                    createSimilarTest();
                                } else {
                                    if (progressDismissed) AppUtils.dismissProgress();
                                    playWithCategory = true;
                                    PrefsHelper.putString(this, "acceptors", acceptors);
                                    startActivity(new Intent(this, ExamLevels.class).putExtra("ischallenge",true));
                                }
                            } else {
                                // With no online opponent, the flow ends with an info dialog and
                                // no test is generated.
                                if (progressDismissed) AppUtils.dismissProgress();
                                AppUtils.showDialogWithFlags(this,"info","No previous opponent  is online",1,0);
                                AppUtils.dismissProgress();
                            }
                        } else {
                            AppUtils.dismissProgress();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                AppUtils.showSuccessSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }
                            else
                                AppUtils.showSuccessSnackbar(parentLayout, ""+Html.fromHtml(jsonObject.getString("message")));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgress();
                        AppUtils.reportCrashWithParams(this, type, requestForm, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.dismissProgress();
                    }
                    break;

                case HOST_NEW_CHALLENGE:
                    // Parsed rows are appended to the existing challenges list, and a fresh
                    // adapter is attached each time. The divider is added only when none exists,
                    // so repeated loads don't stack dividers.
                    AppUtils.dismissProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {

                            emptyText.setVisibility(View.GONE);
                            selectCatsText.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.VISIBLE);

                            hostList.setVisibility(View.VISIBLE);

                            JSONArray jsonArray = jsonObject.getJSONArray("challenge_history");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject object = jsonArray.getJSONObject(index);
                                challengeItem = new ChallengeHistoryItem();
                                challengeItem.setChallengeId(object.getString("challenge_id"));
                                challengeItem.setTestTakenId(object.getString("test_taken_id"));
                                challengeItem.setRank(object.getInt("rank"));
                                challengeItem.setTestId(object.getString("test_id"));
                                challengeItem.setTestName(object.getString("test_name"));
                                challengeItem.setChallengers(object.getString("challengers"));
                                challengeItem.setPlayAgain(object.getInt("play_again"));
                                challengeItem.setCategoryId(object.getString("category_id"));
                                challenges.add(challengeItem);
                            }

                            adapter = new HostChallengeAdapter2(this, challenges);
                            adapter.setListener(this);
                            hostList.setAdapter(adapter);
                            if (hostList.getItemDecorationCount() == 0) {
                                hostList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, true));
                            }

                        } else {
                            // A failure reply shows the server message in the no-item text but
                            // keeps the category prompt visible, so the user can still start from
                            // a category.
                            selectCatsText.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                noItemMessage.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                noItemMessage.setText(Html.fromHtml(jsonObject.getString("message")));
                                noItemMessage.setVisibility(View.VISIBLE);

                            splitter.setVisibility(View.GONE);
                            hostList.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, type, requestForm, result, e);
                        selectCatsText.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        noItemMessage.setVisibility(View.VISIBLE);
                        noItemMessage.setText("An error occurred! Please try again.");
                        hostList.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectCatsText.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        noItemMessage.setVisibility(View.VISIBLE);
                        noItemMessage.setText("An error occurred! Please try again.");
                        hostList.setVisibility(View.GONE);
                    }

                    break;

                case PLAY_AGAIN:
                        AppUtils.dismissProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any test_type other than "topper", compared case-insensitively,
                            // counts as NORMAL. It is read before success, so a reply without
                            // test_type throws and no dialog opens.
                            challengeType = jsonObject.getString("test_type").equalsIgnoreCase("topper") ? AppUtils.ChallengeType.TOPPER : AppUtils.ChallengeType.NORMAL;

                            if (jsonObject.getInt("success") == 1)
                                showChooseDialog(true);
                            else
                                showChooseDialog(false);

                        } catch (JSONException e) {
                            AppUtils.reportCrashWithParams(this, type, requestForm, result, e);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    break;
                case SEND_CHALLENGE_INVITATION: //this will only check if its error. else directly go to waiting for opponents
                    AppUtils.dismissProgress();
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // The waiting screen gets the ids from this reply, plus challengeType from
                        // play_again and categoryId from the dialog. isMock and lang are required;
                        // a missing key lands in the JSONException handler.
                        if (jsonObject.getInt("success") == 1) {
                            String testTakenId = jsonObject.getString("test_taken");
                            String challengeId = jsonObject.getString("challenge_id");
                            String testId   = jsonObject.getString("test_id");
                            int isMock = jsonObject.getInt("isMock");
                            int lang = jsonObject.getInt("lang");

                            Intent i = new Intent(HostNewChallenge.this, Challenge_Zone_Waiting.class);
                            i.putExtra("test_id", testId);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "type", "type= " + challengeType);
                            i.putExtra("challenge_type", challengeType);
                            i.putExtra("challenge_flag",true);
                            i.putExtra("challenge_id", challengeId);
                            i.putExtra("ttakenId", testTakenId);
                            i.putExtra("isMock", isMock);
                            i.putExtra("lang", lang);
                            i.putExtra("user_id", PrefsHelper.getString(HostNewChallenge.this, "user_id"));
                            i.putExtra("cat_id", categoryId);
                            startActivity(i);
                        } else {
                            // A refused invitation replaces the list with the server message in
                            // emptyText.
                            selectCatsText.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                emptyText.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }
                            else
                                emptyText.setText(Html.fromHtml(jsonObject.getString("message")));
                                emptyText.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.GONE);
                            hostList.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        AppUtils.reportCrashWithParams(HostNewChallenge.this, type, requestForm, result, e);
                        selectCatsText.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        hostList.setVisibility(View.GONE);
                    } catch (Exception e) {
                        selectCatsText.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        hostList.setVisibility(View.GONE);
                    }

                    break;
            }
        } else {
            // An empty reply of any type hides the list and prompt and shows the generic error,
            // closing the loader as well.
            selectCatsText.setVisibility(View.GONE);
            splitter.setVisibility(View.GONE);
            hostList.setVisibility(View.GONE);
            noItemMessage.setVisibility(View.VISIBLE);
            noItemMessage.setText("An error occurred! Please try again.");
            AppUtils.dismissProgress();
        }
    }
}
