/*
 * Shows a list of topper challenges fetched from a server and lets the user start a challenge
 * against one of them. onCreate binds the views and calls loadToppers, which posts the stored user
 * and category ids through a ServiceCallTask; the reply comes back to onResult as
 * FETCH_TOPPER_LIST, is parsed into MenuEntry objects in toppers and bound to a TopperAdapter.
 * Tapping a row runs onItemClick, which posts that entry's ids as START_CHALLENGE; on success
 * onResult saves the challenge ids in preferences and opens Challenge_Zone_Waiting. The state
 * field tells networkReceiver, registered only between onResume and onPause, which request is in
 * flight. requestParams and fetchTask are shared by both requests, and each new request overwrites
 * them.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.TopperAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.MenuEntry;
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
 * Both request types report back through the single onResult callback, which branches on the
 * ApiRequestType passed in.
 */
public class BeatToppers extends AppCompatActivity implements ResultCallback, TopperAdapter.OnItemClickListener, View.OnClickListener {

    RelativeLayout commonListLayout;
    CustomTextviews noItemText;
    TextView noItemTextNew;
    ServiceCallTask fetchTask;
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Created in onCreate before the first load, so the size checks elsewhere never see null.
     * Whether it is empty decides between the full-screen offline layer and a snackbar.
     */
    List<MenuEntry> toppers;
    ImageView noNetworkImage,networkImage;
    /**
     * Also passed to reportCrashWithParams, so a crash report carries whichever request was built
     * last.
     */
    FormBody.Builder requestParams;
    View networkLayer;
    TextView tryAgainButton;
    TextView titleView, messageView;

    // 1 while the topper list is loading, 2 while a challenge is being started
    private int state = 0;

    /**
     * Offline, the result depends on the list: with entries already shown it keeps them and shows
     * a snackbar; with none it shows the network layer, whose try-again button calls this method
     * again through onClick.
     */
    public void loadToppers() {
        if(ConnectivityChecker.getInstance(BeatToppers.this).isNetworkAvailable()){
        // Set before the task starts so that an offline broadcast during the fetch is handled by
        // the state 1 branch of networkReceiver.
        state = 1;
        requestParams = new FormBody.Builder();
        requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
        requestParams.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
        fetchTask = new ServiceCallTask(this, AppUtils.getServicesDomain(BeatToppers.this) + "/app/exam_prep_app_upgraded/exam_prep.php/beat_toppers", requestParams, AppUtils.ApiRequestType.FETCH_TOPPER_LIST, this);
        noNetworkImage.setVisibility(View.GONE);
        networkLayer.setVisibility(View.GONE);
        noItemTextNew.setVisibility(View.GONE);
        commonListLayout.setVisibility(View.GONE);
        // The loader is shown before execute() so it is up for the whole request; onResult or
        // networkReceiver dismisses it.
        AppUtils.showLoadingWithTask(this, "", fetchTask, false);
        fetchTask.execute();
    }else {
            if(toppers.size()>0){
                AppUtils.showNoInternetSnackbar(commonListLayout);
            } else {
            // Reset to 0 so networkReceiver ignores broadcasts while no request is running.
            state = 0;
            commonListLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleView.setText("Oops!");
            messageView.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
            noItemText.setVisibility(View.GONE);
            noItemTextNew.setVisibility(View.GONE);
        }}

    }

    @Override
    public void onItemClick(View view, final int pos) {
        requestParams = new FormBody.Builder();
        MenuEntry menu = toppers.get(pos);
        requestParams.add("chlzid", menu.getThumbnail());
        requestParams.add("topper_cz_id", menu.getBadge());
        requestParams.add("tid", menu.getKind());
        requestParams.add("pid", menu.getSubtitle());
        requestParams.add("pf", "mobile");
        requestParams.add("userid", PrefsHelper.getString(this, "user_id"));
        requestParams.add("beat", "1");
        if(ConnectivityChecker.getInstance(BeatToppers.this).isNetworkAvailable()){
        state = 2;
        fetchTask = new ServiceCallTask(BeatToppers.this, AppUtils.getServicesDomain(BeatToppers.this) + "/app/exam_prep_app_upgraded/exam_prep.php/top_scorer", requestParams, AppUtils.ApiRequestType.START_CHALLENGE, this);
        fetchTask.execute();
        // The list is hidden while the challenge starts; the START_CHALLENGE branch of onResult
        // makes it visible again.
        AppUtils.showLoadingSimple(BeatToppers.this, "Please Wait...", false);
        commonListLayout.setVisibility(View.GONE);
    }else {
            AppUtils.showNoInternetSnackbar(commonListLayout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same slide transition as the home action in onOptionsItemSelected.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the try-again button registers this listener, so other ids fall through with no
        // action.
        if (v.getId() == tryAgainButton.getId()) {
            loadToppers();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        commonListLayout = (RelativeLayout) findViewById(R.id.common_list_class);
        // Must exist before loadToppers runs at the end of onCreate, because its offline branch
        // reads the list size.
        toppers = new ArrayList<>();
        noItemTextNew = (TextView) findViewById(R.id.no_item_text_new);
        noItemText = (CustomTextviews) findViewById(R.id.no_item_text);
        noItemText.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        recyclerView = (RecyclerView) findViewById(R.id.common_list);
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setTitle("Beat Toppers");
        toolbar.setTitleTextColor(ContextCompat.getColor(BeatToppers.this, R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        // These views are looked up inside networkLayer, so ids such as title and message resolve
        // within that layer rather than the whole screen.
        networkImage = (ImageView)networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        titleView = networkLayer.findViewById(R.id.title);
        messageView = networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        AppUtils.setTypefaceForView(BeatToppers.this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        toolbar.setTitleTextColor(ContextCompat.getColor(BeatToppers.this, R.color.title_color));
        // Called last because it touches every view found above.
        loadToppers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(BeatToppers.this, NewDashboard.class);
                // With CLEAR_TOP, if NewDashboard is already in the task, the activities above it,
                // this one included, are finished instead of stacking a new dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the IntentFilter registered in onResume, or the
            // receiver never fires.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // State 1 means the list fetch is running. With nothing listed yet, the progress
                // is dismissed and the offline layer replaces the list; otherwise only a snackbar
                // appears.
                if (state == 1) {
                    if (toppers.size() <= 0) {
                        AppUtils.dismissProgress();
                        commonListLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        titleView.setText("Oops!");
                        messageView.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");
                        noItemText.setVisibility(View.GONE);
                        noItemTextNew.setVisibility(View.GONE);
                    } else {
                        AppUtils.showNoInternetSnackbar(commonListLayout);
                    }
                } else if (state == 2) {
                    // State 2 means a challenge start is running. With an empty list this branch
                    // shows the offline layer and dismisses progress; with entries it shows only
                    // the snackbar.
                    if (toppers.size() <= 0) {
                        commonListLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        titleView.setText("Oops!");
                        messageView.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");
                        AppUtils.dismissProgress();
                    } else {
                        AppUtils.showNoInternetSnackbar(commonListLayout);
                    }
                }
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // hence the catch. This pairs with the registration in onResume.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the receiver is active only
        // while the screen is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // An empty reply counts as failure for either request: the list layout is shown with the
        // generic error text.
        if (result.toString().isEmpty()) {
            commonListLayout.setVisibility(View.VISIBLE);
            AppUtils.dismissProgress();
            noItemTextNew.setText("An error occurred! Please try again.");
            noItemTextNew.setVisibility(View.VISIBLE);
        } else {
            switch (requestType) {
                case FETCH_TOPPER_LIST:
                    commonListLayout.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();
                    try {
                        JSONObject totdObject = new JSONObject(result);
                        // success 0 means the server sent a message instead of data.
                        // FROM_HTML_MODE_LEGACY needs API 24 (N), so older devices use the
                        // one-argument form. Concatenating with "" turns the Spanned into a plain
                        // String and drops its styling.
                        if (totdObject.getInt("success") == 0) {
                            noItemTextNew.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                noItemTextNew.setText("" + Html.fromHtml(totdObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                noItemTextNew.setText("" + Html.fromHtml(totdObject.getString("message")));
                            }
                        } else {
                            // Cleared before refilling so that repeated loads, such as after try
                            // again, do not duplicate rows.
                            toppers.clear();
                            // Entries come from the "upcoming" array. Any missing key makes
                            // getString or getInt throw JSONException, which ends the loop; rows
                            // added before it stay in toppers, but no adapter is set.
                            JSONArray userArray = totdObject.getJSONArray("upcoming");
                            for (int i = 0; i < userArray.length(); i++) {
                                MenuEntry newTest = new MenuEntry();
                                JSONObject object = userArray.getJSONObject(i);
                                newTest.setCode(object.getString("test_name"));
                                newTest.setTitle(object.getString("topper_name"));
                                newTest.setThumbnail(object.getString("accepters"));
                                newTest.setBadge(object.getString("challengeId"));
                                newTest.setPosition(object.getInt("opponents"));
                                newTest.setKind(object.getString("test_id"));
                                newTest.setLink(object.getString("topper_image"));
                                newTest.setFooter(object.getString("topper_id"));
                                newTest.setSubtitle(object.getString("whichCat"));
                                AppUtils.logMessage(AppUtils.LogLevel.e, "dtata", "score= " + object.getInt("score"));
                                // The integer score is kept as a string in the color field, for
                                // example 87 becomes "87".
                                newTest.setColor("" + object.getInt("score"));
                                toppers.add(newTest);
                            }
                            // A successful reply with an empty array shows the server message in
                            // noItemText instead of binding an adapter.
                            if (toppers.size() <= 0) {
                                noItemText.setText(totdObject.getString("message"));
                                noItemText.setVisibility(View.VISIBLE);
                            } else {
                            TopperAdapter confirmAdapter = new TopperAdapter(BeatToppers.this, toppers);
                            confirmAdapter.setOnItemClickListener(BeatToppers.this);
                            recyclerView.setAdapter(confirmAdapter);
                                // Each load builds a new adapter and a new layout manager rather
                                // than updating the existing ones.
                                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only JSON errors are reported with the request parameters and raw reply;
                        // other exceptions are just printed before the same error text is shown.
                        AppUtils.reportCrashWithParams(this,requestType,requestParams,result,e);
                        commonListLayout.setVisibility(View.GONE);
                        noItemTextNew.setVisibility(View.VISIBLE);
                        noItemTextNew.setText("An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        commonListLayout.setVisibility(View.GONE);
                        noItemTextNew.setVisibility(View.VISIBLE);
                        noItemTextNew.setText("An error occurred! Please try again.");
                    }
                    break;
                case START_CHALLENGE:
                    AppUtils.dismissProgress();
                    commonListLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject startChallengeObject = new JSONObject(result);
                        // success is checked first; handle is read only when success is non-zero,
                        // and handle 0 gives a dialog saying the test needs a desktop sign-in.
                        if (startChallengeObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                AppUtils.showDialogWithFlags(BeatToppers.this, "","" + Html.fromHtml(startChallengeObject.getString("message"), Html.FROM_HTML_MODE_LEGACY),1,0);
                            } else {
                                AppUtils.showDialogWithFlags(BeatToppers.this, "","" + Html.fromHtml(startChallengeObject.getString("message")),1,0);
                            }
                        }else if (startChallengeObject.getInt("handle") == 0) {
                            AppUtils.showDialogWithFlags(BeatToppers.this, "Information","To attempt this test, Please sign in Desktop",1,0);
                        } else {
                            // test_taken and challenge_id are saved in preferences and also passed
                            // as extras to the waiting screen.
                            PrefsHelper.putString(BeatToppers.this, "test_taken", startChallengeObject.getString("test_taken"));
                            PrefsHelper.putString(BeatToppers.this, "challenge_id", startChallengeObject.getString("challenge_id"));
                            Intent in = new Intent(BeatToppers.this, Challenge_Zone_Waiting.class);
                            in.putExtra("test_id", startChallengeObject.getString("test_id"));
                            in.putExtra("challenge_type", AppUtils.ChallengeType.TOPPER);
                            in.putExtra("challenge_flag", true);
                            in.putExtra("challenge_id", startChallengeObject.getString("challenge_id"));
                            in.putExtra("ttakenId", startChallengeObject.getString("test_taken"));
                            in.putExtra("isMock", startChallengeObject.getInt("isMock"));
                            // The language extra is always 0, and user_id comes from preferences,
                            // the same value sent with the request.
                            in.putExtra("lang", 0);
                            in.putExtra("user_id", PrefsHelper.getString(this, "user_id"));
                            in.putExtra("cat_id", startChallengeObject.getString("cat_id"));
                            startActivity(in);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this,requestType,requestParams,result,e);
                        AppUtils.showDialogWithFlags(BeatToppers.this, "","An error occurred! Please try again.",1,0);
                    } catch (Exception e) {
                        // Non-JSON exceptions are only printed: no dialog appears, and the list
                        // was already made visible above.
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}
