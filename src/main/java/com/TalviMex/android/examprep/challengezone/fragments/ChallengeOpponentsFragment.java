/*
 * Shows a pageable list of challenge opponents for one of four tabs held in the static currentTab,
 * fetches each page from choose_opponents.php through ServiceCallTask, and sends a challenge to
 * the chosen opponents. Each load method builds form parameters, closes the canLoadMore gate,
 * shows a loading dialog and starts a task. The task reports back to onResult, which routes the
 * reply by ApiRequestType to parseMembersResponse or parseAvatarsResponse; these fill the adapter
 * and, for member lists, reopen the gate. onScroll asks for the next page when the last row is
 * visible, the gate is open and currentPage is below totalPages. Invitations go through
 * submitInvitation and the send methods, whose replies also land in onResult and lead to
 * AppUtils.startChallengeWaiting, while loadState tells the network failure receiver whether a
 * list load (1) or an invitation (2) was under way.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.OpponentListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.model.Opponent;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, click listener and ResultCallback, so list scrolls, button taps
 * and finished ServiceCallTask requests all come back to methods of this one object.
 */
public class ChallengeOpponentsFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener, ResultCallback {

    /**
     * These are static, so their values are shared by every instance and survive a recreated
     * fragment; the load methods write currentTab through this, which still sets the shared value.
     * totalPages starts at 1, so while currentPage is 0 the page test in onScroll passes.
     */
    public static int currentTab, currentPage, totalPages = 1, lastVisibleItem;
    ListView list;
    OpponentListAdapter adapter;
    String userId, testId, categoryId;
    /**
     * inviteTask carries the invitation requests and membersTask the list loads;
     * AppUtils.showLoadingWithTask is always handed membersTask.
     */
    ServiceCallTask inviteTask, membersTask;
    RelativeLayout dataLayout;
    ImageView picImageView, networkImage;
    Button inviteButton;
    View networkLayer;
    TextView textView, msgText, title, retryButton;
    /**
     * Gate for paging and for loadOnlineMembers: each loader clears it before sending, and it is
     * set again after a parsed member page, an offline check, a network failure broadcast or a
     * retry tap. It starts false.
     */
    public boolean canLoadMore = false;
    /**
     * memberListType is resent with later online-member pages, so paging keeps the filter chosen
     * from the menu; selectedOpponents holds the Base64 id list built by the last
     * submitInvitation, which onResult passes on.
     */
    String memberListType = "", searchText = "", selectedOpponents = "";
    /**
     * The most recently built parameter set; onResult hands it to the parsers for crash reports
     * and to startChallengeWaiting, so it matches whichever request was built last, not
     * necessarily the one whose reply arrives.
     */
    FormBody.Builder requestParams;
    /**
     * 0 before any request, 1 once a list request starts, 2 once an invitation request starts; the
     * network failure receiver reads it to decide what to restore.
     */
    int loadState = 0;

    /**
     * Both handled items restart the online-member list with a new filter: they swap in a fresh
     * adapter, empty the shared id and name lists in Choose_Opponents, reset currentPage to 0 and
     * request page 1. The swap and resets happen even when the fragment is not visible; only the
     * request is skipped then. Any other item falls through and is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_all:
                memberListType = "all";
                adapter = new OpponentListAdapter(getActivity(), currentTab);
                list.setAdapter(adapter);
                // submitInvitation reads onlineMemberIds for tab 0, so replacing it here drops any
                // picks made under the previous filter.
                Choose_Opponents.onlineMemberIds = new ArrayList<>();
                Choose_Opponents.onlineMemberNames = new ArrayList<String>();
                currentPage = 0;
                if (!isAdded() || !isVisible()) {
                    return true;
                }
                canLoadMore = false;
                if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    requestParams = new FormBody.Builder();
                    requestParams.add(getString(R.string.member_list_type), "all");
                    requestParams.add(getString(R.string.action), "multiplayer");
                    // The pre-increment turns the reset 0 into 1, so this asks for page 1 and the
                    // currentPage == 1 test below clears the adapter.
                    requestParams.add(getString(R.string.pageNo), "" + ++currentPage);
                    requestParams.add(getString(R.string.uId), userId);
                    requestParams.add(getString(R.string.testId), testId);
                    requestParams.add(getString(R.string.searchtext), searchText);
                    // GET_ALL_ONLINE_MEMBERS makes onResult parse the reply without checking which
                    // tab is current.
                    membersTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.GET_ALL_ONLINE_MEMBERS, this);
                    dataLayout.setVisibility(View.VISIBLE);
                    if (currentPage == 1) {
                        adapter.clear();
                    }
                    AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
                    picImageView.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    membersTask.execute();
                    loadState = 1;
                }
                else {
                    // No request was sent, so the gate is reopened for a later scroll or retry.
                    canLoadMore = true;
                    // If rows are already showing, only a snackbar is shown and the list is
                    // kept.
                    if (adapter.items.size() > 0) {
                        AppUtils.showNoInternetSnackbar(dataLayout);
                    }
                    else {
                        dataLayout.setVisibility(View.GONE);
                        picImageView.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        msgText.setText("Please check your internet connection.");
                        retryButton.setText("Try Again");
                        textView.setVisibility(View.GONE);
                    }
                }
                return true;
            // Same flow as the "all" item with the filter "previous_opponents"; the reply comes
            // back as GET_PREVIOUS_OPPONENTS and is parsed whatever the tab.
            case R.id.action_previous_toppers:
                memberListType = "previous_opponents";
                adapter = new OpponentListAdapter(getActivity(), currentTab);
                list.setAdapter(adapter);
                Choose_Opponents.onlineMemberIds = new ArrayList<>();
                Choose_Opponents.onlineMemberNames = new ArrayList<String>();
                currentPage = 0;
                if (!isAdded() || !isVisible()) {
                    return true;
                }
                canLoadMore = false;
                if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    requestParams = new FormBody.Builder();
                    requestParams.add(getString(R.string.member_list_type), "previous_opponents");
                    requestParams.add(getString(R.string.action), "multiplayer");
                    requestParams.add(getString(R.string.pageNo), "" + ++currentPage);
                    requestParams.add(getString(R.string.uId), userId);
                    requestParams.add(getString(R.string.testId), testId);
                    requestParams.add(getString(R.string.searchtext), searchText);
                    // This task is held only in a local variable, so neither task field refers to
                    // it.
                    AsyncTask<String, Void, String> previousOpponentsTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.GET_PREVIOUS_OPPONENTS, this);
                    dataLayout.setVisibility(View.VISIBLE);
                    if (currentPage == 1) {
                        adapter.clear();
                    }
                    // The loading dialog is bound to the members task field, not to this local task
                    AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
                    picImageView.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    previousOpponentsTask.execute();
                    loadState = 1;
                }
                else {
                    canLoadMore = true;
                    if (adapter.items.size() > 0) {
                        AppUtils.showNoInternetSnackbar(dataLayout);
                    }
                    else {
                        dataLayout.setVisibility(View.GONE);
                        picImageView.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        msgText.setText("Please check your internet connection.");
                        retryButton.setText("Try Again");
                        textView.setVisibility(View.GONE);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Adds no items of its own and only defers to the base class; setHasOptionsMenu in
     * onCreateView is what lets menu callbacks reach this fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the list layout, hides the progress bar, routes the invite button, the retry control
     * and the empty-list text to onClick, and reads the user and category ids from PrefsHelper.
     * The adapter is built for whatever currentTab holds at this moment; loaders and parsers that
     * need another adapter replace it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_list_old, container, false);
        list = (ListView) rootView.findViewById(R.id.dataList);
        textView = (TextView) rootView.findViewById(R.id.no_list_item);
        dataLayout = (RelativeLayout) rootView.findViewById(R.id.dataView);
        AppUtils.setTypefaceForView(getActivity(), textView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        inviteButton = (Button) rootView.findViewById(R.id.sendRequest);
        inviteButton.setText("Invite");
        AppUtils.setTypefaceForView(getActivity(), inviteButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        LayoutInflater.from(getActivity());
        picImageView = (ImageView) rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        retryButton = (TextView) networkLayer.findViewById(R.id.try_again);
        title = (TextView) networkLayer.findViewById(R.id.title);
        msgText = (TextView) networkLayer.findViewById(R.id.message);
        retryButton.setOnClickListener(this);
        AppUtils.setTypefaceForView(getActivity(), retryButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);
        inviteButton.setVisibility(View.VISIBLE);
        // This resource text replaces the literal set a few lines above, so the button shows
        // R.string.invite.
        inviteButton.setText(getActivity().getString(R.string.invite));
        inviteButton.setOnClickListener(this);
        // The empty-list text doubles as a refresh control: error replies write "Tap to refresh"
        // into it and onClick then reloads page 1.
        textView.setOnClickListener(this);
        setHasOptionsMenu(true);
        // Both ids are read once per view creation and reused by every request; an empty or
        // missing preference is sent as whatever PrefsHelper returns.
        categoryId = PrefsHelper.getString(getActivity(), "main_cat_id");
        userId = PrefsHelper.getString(getActivity(), "user_id");
        adapter = new OpponentListAdapter(getActivity(), currentTab);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        return rootView;
    }

    /**
     * Starts the first load for the current tab after resetting the page counter and setting the
     * online filter to "all", passing the testId field as it stands. For tab 0 nothing is
     * requested unless canLoadMore is already true, because loadOnlineMembers returns at once on a
     * closed gate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentPage = 0;
        memberListType = "all";
        if (currentTab == 0) {
            loadOnlineMembers(testId, currentTab);
        }
        else if (currentTab == 1) {
            loadComputerAvatars(testId, currentTab);
        }
        else if (currentTab == 2) {
            loadFriends(testId, currentTab);
        }
        else if (currentTab == 3) {
            loadToppers(testId, currentTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getInstance().logSelectItem("Opponent List");
    }

    /**
     * Requests the next page of members with the stored memberListType. testId and tab are stored
     * first, so even a call that returns early updates them. Unlike the other loaders it does
     * nothing while canLoadMore is false; callers open the gate first, as onClick does, or rely on
     * a previous page having opened it.
     */
    public void loadOnlineMembers(String testId, final int tab) {
        this.testId = testId;
        this.currentTab = tab;
        if (!canLoadMore) {
            return;
        }
        if (!isAdded() || !isVisible()) {
            return;
        }
        // The gate closes only after the visibility check, so a hidden fragment leaves it as it
        // was.
        canLoadMore = false;
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add(getString(R.string.member_list_type), memberListType);
            requestParams.add(getString(R.string.action), "multiplayer");
            // Example: after page 2 is shown currentPage is 2 and this sends page 3; only a page-1
            // request clears the adapter below.
            requestParams.add(getString(R.string.pageNo), "" + ++currentPage);
            requestParams.add(getString(R.string.uId), userId);
            requestParams.add(getString(R.string.testId), testId);
            requestParams.add(getString(R.string.searchtext), searchText);
            membersTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) + "/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.GET_ONLINE_MEMBERS, this);
            dataLayout.setVisibility(View.VISIBLE);
            if (currentPage == 1) {
                adapter.clear();
            }
            AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
            picImageView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            membersTask.execute();
            loadState = 1;
        }
        else {
            // The request was never sent, so the gate is reopened for a later scroll or retry.
            canLoadMore = true;
            if (adapter.items.size() > 0) {
                AppUtils.showNoInternetSnackbar(dataLayout);
            }
            else {
                dataLayout.setVisibility(View.GONE);
                picImageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                msgText.setText("Please check your internet connection.");
                retryButton.setText("Try Again");
            }
        }
    }

    /**
     * Always requests page 1 with action "computer" and an empty list type, and clears the adapter
     * without looking at currentPage. It also clears memberListType, so a later tab-0 page sends
     * an empty filter until the menu or onActivityCreated sets one again.
     */
    public void loadComputerAvatars(String testId, final int tab) {
        this.testId = testId;
        this.currentTab = tab;
        if (!isAdded() || !isVisible()) {
            return;
        }
        memberListType = "";
        canLoadMore = false;
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add(getString(R.string.member_list_type), "");
            requestParams.add(getString(R.string.action), "computer");
            // The page is fixed and currentPage is not advanced here; parseAvatarsResponse later
            // copies the server's page number into it.
            requestParams.add(getString(R.string.pageNo), "1");
            requestParams.add(getString(R.string.uId), userId);
            requestParams.add(getString(R.string.testId), testId);
            requestParams.add(getString(R.string.searchtext), searchText);
            membersTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.TCY_AVTARS, this);
            dataLayout.setVisibility(View.VISIBLE);
            adapter.clear();
            AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
            picImageView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            membersTask.execute();
            loadState = 1;
        }
        else {
            canLoadMore = true;
            if (adapter.items.size() > 0) {
                AppUtils.showNoInternetSnackbar(dataLayout);
            }
            else {
                dataLayout.setVisibility(View.GONE);
                picImageView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                msgText.setText("Please check your internet connection.");
                retryButton.setText("Try Again");
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the next page with list type "friend_list"; the reply comes back as TCY_FRIENDS and
     * is parsed only while currentTab is still 2.
     */
    public void loadFriends(String testId, final int tab) {
        this.testId = testId;
        this.currentTab = tab;
        if (!isAdded() || !isVisible()) {
            return;
        }
        memberListType = "friend_list";
        canLoadMore = false;
        // A new adapter is set for the first page, before the network check. Later pages are
        // appended to it.
        if (currentPage == 0) {
            adapter = new OpponentListAdapter(getActivity(), tab);
            list.setAdapter(adapter);
        }
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add(getString(R.string.member_list_type), "friend_list");
            requestParams.add(getString(R.string.action), "multiplayer");
            requestParams.add(getString(R.string.pageNo), "" + ++currentPage);
            requestParams.add(getString(R.string.uId), userId);
            requestParams.add(getString(R.string.testId), testId);
            requestParams.add(getString(R.string.searchtext), searchText);
            membersTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.TCY_FRIENDS, this);
            dataLayout.setVisibility(View.VISIBLE);
            if (currentPage == 1) {
                adapter.clear();
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                }
            }
            AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
            picImageView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            membersTask.execute();
            loadState = 1;
        }
        else {
            canLoadMore = true;
            if (adapter.items.size() > 0) {
                AppUtils.showNoInternetSnackbar(dataLayout);
            }
            else {
                dataLayout.setVisibility(View.GONE);
                picImageView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                msgText.setText("Please check your internet connection.");
                retryButton.setText("Try Again");
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests the next page with action "toppers" and an empty list type. The adapter is replaced
     * only when the counter reaches 1 after the increment, so page 1 gets a new empty adapter and
     * later pages append to it.
     */
    public void loadToppers(String testId, final int tab) {
        this.testId = testId;
        this.currentTab = tab;
        if (!isAdded() || !isVisible()) {
            return;
        }
        memberListType = "";
        canLoadMore = false;
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add(getString(R.string.member_list_type), "");
            requestParams.add(getString(R.string.action), "toppers");
            requestParams.add(getString(R.string.pageNo), "" + ++currentPage);
            requestParams.add(getString(R.string.uId), userId);
            requestParams.add(getString(R.string.testId), testId);
            requestParams.add(getString(R.string.searchtext), searchText);
            membersTask = new ServiceCallTask(getActivity(), AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/mobAppCZ/choose_opponents.php", requestParams, AppUtils.ApiRequestType.TCY_TOPPERS, this);
            dataLayout.setVisibility(View.VISIBLE);
            if (currentPage == 1) {
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                }
                adapter = new OpponentListAdapter(getActivity(), tab);
                list.setAdapter(adapter);
                adapter.clear();
            }
            AppUtils.showLoadingWithTask(getActivity(), "", membersTask, false);
            picImageView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            membersTask.execute();
            loadState = 1;
        }
        else {
            canLoadMore = true;
            if (adapter.items.size() > 0) {
                AppUtils.showNoInternetSnackbar(dataLayout);
            }
            else {
                dataLayout.setVisibility(View.GONE);
                picImageView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                msgText.setText("Please check your internet connection.");
                retryButton.setText("Try Again");
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns one page of a members reply into Opponent rows. The server's total_pages and page
     * number overwrite the counters, so the currentPage < totalPages test in onScroll follows the
     * server. On an "error" status, an empty reply or any exception the gate stays closed, so only
     * a tap on the message, through onClick, starts loading again.
     */
    private void parseMembersResponse(String jsonString, AppUtils.ApiRequestType requestType, FormBody.Builder params) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            // Whitespace-only replies count as empty and are dropped without any message; onResult
            // has already dismissed the loading dialog.
            if (jsonString.trim().length() > 0 && jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String status = jsonObject.getString(getString(R.string.status));
                AppUtils.logMessage(AppUtils.LogLevel.e, "Status= ", "" + status);
                if (status.equalsIgnoreCase("error")) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Status= ", "error " + status);
                    list.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(jsonObject.getString("message"));
                    textView.append("\n Tap to refresh");
                    AppUtils.dismissProgress();
                    return;
                }
                // Example: a reply with total_pages 3 and page 2 sets totalPages to 3 and
                // currentPage to 2; the next scroll to the bottom asks for page 3, and once page 3
                // arrives 3 < 3 fails and paging stops.
                totalPages = jsonObject.getInt(getString(R.string.total_pages));
                currentPage = jsonObject.getInt(getString(R.string.pageNo));
                // A page-1 reply always starts from an empty adapter, whatever the caller cleared
                // before sending.
                if (currentPage == 1) {
                    adapter.clear();
                }
                JSONArray dataArray = jsonObject.getJSONArray(getString(R.string.dataList));
                AppUtils.logMessage(AppUtils.LogLevel.e, "data_list= ", "" + dataArray.length());
                for (int r = 0; r < dataArray.length(); r++) {
                    Opponent item = new Opponent();
                    JSONObject dataObj = dataArray.getJSONObject(r);
                    // The id is trimmed for the comparison, but the id stored in the row below is
                    // the untrimmed value.
                    String objectId = dataObj.getString(getString(R.string.userid)).trim();
                    // The signed-in user is left out of the list
                    if (!objectId.equals(userId)) {
                        item.setUserId(dataObj.getString(getString(R.string.userid)));
                        item.setName(dataObj.getString(getString(R.string.name)));
                        // status must be numeric here; a value that cannot be read as an int
                        // throws JSONException, which reports the reply and shows the error text.
                        item.setStatus(dataObj.getInt(getString(R.string.status)));
                        item.setImageUrl(dataObj.getString("picture"));
                        item.setSelected(false);
                        adapter.addItem(item);
                    }
                }
                list.setVisibility(View.VISIBLE);
                // Only a parsed page reopens the gate that the load method closed.
                canLoadMore = true;
                textView.setVisibility(View.GONE);
            }
            else {
                return;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "Status= ", "" + e.toString());
            AppUtils.reportCrashWithParams(getActivity(), requestType, params, jsonString, e);
            list.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Error occurred. Please try again.");
            textView.append("\nTap to refresh");
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtils.logMessage(AppUtils.LogLevel.e, "Status= ", "" + e.toString());
            list.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Error occurred. Please try again.");
            textView.append("\nTap to refresh");
        }
        // Reached after a parsed page or a caught exception; the early returns skip it.
        AppUtils.dismissProgress();
    }

    // Reacts to the network failure broadcast while loading or inviting
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            // The action string is the same text the filter in onStart registers. Both strings must
            // change together or the broadcast stops arriving.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                // A list load was under way: the gate is reopened so the page can be asked for
                // again. The full-screen notice replaces the list only when no rows are shown;
                // otherwise the rows stay as they are.
                if (loadState == 1) {
                    canLoadMore = true;
                    if (adapter.items.size() <= 0) {
                        dataLayout.setVisibility(View.GONE);
                        AppUtils.dismissProgress();
                        picImageView.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE); networkImage.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        msgText.setText("Please check your internet connection.");
                        retryButton.setText("Try Again");
                        textView.setVisibility(View.GONE);
                    }
                }
                else if (loadState == 2) {
                    inviteButton.setText(getString(R.string.invite));
                    inviteButton.setEnabled(true);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and removed in onPause.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered; the
     * catch keeps that exception from leaving the lifecycle callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(networkReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * lastVisibleItem is one past the last visible position, so it equals totalItemCount only when
     * the final row is on screen. Example: first 10, 8 visible, 18 rows gives 18, and with the
     * gate open and currentPage below totalPages the current tab's loader is called. Each loader
     * closes the gate before sending, so the repeated scroll callbacks while a page is in flight
     * do not send it twice.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        if (lastVisibleItem == totalItemCount && canLoadMore) {
            // An empty list, where 0 + 0 equals 0 rows, would otherwise match the bottom test and
            // start a load.
            if (list.getCount() > 0) {
                if (currentPage < totalPages) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "onScroll ", "current_page " + currentPage + " total_pages " + totalPages);
                    if (currentTab == 0) {
                        loadOnlineMembers(testId, currentTab);
                    }
                    else if (currentTab == 1) {
                        loadComputerAvatars(testId, currentTab);
                    }
                    else if (currentTab == 2) {
                        loadFriends(testId, currentTab);
                    }
                    else if (currentTab == 3) {
                        loadToppers(testId, currentTab);
                    }
                }
            }
        }
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array; anything else, including
     * an empty string, gives false. onResult uses it to decide whether to look for a success flag.
     */
    public boolean isValidJson(String str) {
        boolean valid;
        try {
            final JSONObject obj = new JSONObject(str);
            valid = true;
        } catch(JSONException ex) {
            try {
                final JSONArray obj = new JSONArray(str);
                valid = true;
            } catch(JSONException ex1) {
                valid = false;
            }
        }
        return valid;
    }

    ProgressBar progressBar;

    /**
     * Collects the chosen opponent ids for the current tab, checks the count, joins them with
     * commas, Base64-encodes the result into selectedOpponents and hands it to the sender for the
     * tab. The button shows a wait text and is disabled first; the count checks and any exception
     * put the invite text back and re-enable it.
     */
    private void submitInvitation() {
        try {
            inviteButton.setText(getString(R.string.please_wait));
            inviteButton.setEnabled(false);
            selectedOpponents = "";
            AppUtils.logMessage(AppUtils.LogLevel.e, "tab", "= " + currentTab);
            if (currentTab == 1) {
                // For tab 1 the ids come from the list's checked positions rather than from the
                // lists kept in Choose_Opponents.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                AppUtils.logMessage(AppUtils.LogLevel.e, "submitSelection ", "checked " + checked);
                if (checked.size() <= 0) {
                    AppUtils.showDialogWithFlags(getActivity(), "", "Please select at least one opponent", 1, 0);
                    inviteButton.setText(getString(R.string.invite));
                    inviteButton.setEnabled(true);
                    return;
                }
                ArrayList<String> selectedUserIds = new ArrayList<String>();
                // Captures all selected ids with a loop
                for (int i = 0; i < checked.size(); i++) {
                    int position = checked.keyAt(i);
                    // Add the user id if it is checked
                    if (checked.valueAt(i))
                        selectedUserIds.add(((Opponent) adapter.getItem(position)).getUserId());
                }
                // Example: checked entries {2: true, 5: false, 7: true} give the ids of rows 2 and
                // 7, and ids 12 and 34 are joined as "12,34" with no trailing comma.
                for (int i = 0; i < selectedUserIds.size(); i++) {
                    if (i == 0) {
                        selectedOpponents += selectedUserIds.get(i);
                    }
                    else {
                        selectedOpponents += "," + selectedUserIds.get(i);
                    }
                }
            }
            else {
                // Tabs 0, 2 and 3 read selections kept in Choose_Opponents: tab 0 onlineMemberIds,
                // tab 2 topperIds and tab 3 friendIds.
                ArrayList<String> opponentIds = null;
                switch (currentTab) {
                    case 0:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "submitSelection Case 0", "here");
                        opponentIds = Choose_Opponents.onlineMemberIds;
                        break;
                    case 2:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "submitSelection Case 2", "here");
                        opponentIds = Choose_Opponents.topperIds;
                        break;
                    case 3:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "submitSelection Case 3", "here");
                        opponentIds = Choose_Opponents.friendIds;
                        break;
                }
                // The checks run in this order: the empty check first, then the limit of one for
                // tab 3, then the general limit of five. Tab 3 with two ids therefore gets the
                // one-opponent message; six ids on tab 0 are stopped by the limit of five.
                if (opponentIds.size() <= 0) {
                    AppUtils.showDialogWithFlags(getActivity(), "Information", "\nPlease select at least one opponent.", 0, 0);
                    inviteButton.setText(getString(R.string.invite));
                    inviteButton.setEnabled(true);
                    return;
                }
                if (opponentIds.size() > 1 && currentTab == 3) {
                    AppUtils.showDialogWithFlags(getActivity(), "Information", "You can select maximum 1 opponents.", 0, 0);
                    inviteButton.setText(getString(R.string.invite));
                    inviteButton.setEnabled(true);
                    return;
                }
                if (opponentIds.size() > 5) {
                    AppUtils.showDialogWithFlags(getActivity(), "Information", "You can select maximum 5 opponents.", 0, 0);
                    inviteButton.setText(getString(R.string.invite));
                    inviteButton.setEnabled(true);
                    return;
                }
                for (int i = 0; i < opponentIds.size(); i++) {
                    if (i == 0) {
                        selectedOpponents += opponentIds.get(i);
                    }
                    else {
                        selectedOpponents += "," + opponentIds.get(i);
                    }
                }
            }
            // With DEFAULT flags Android's Base64 ends the encoded text with a line break.
            // Example: "12,34" encodes to "MTIsMzQ=" followed by that break.
            selectedOpponents = Base64.encodeToString(selectedOpponents.getBytes("UTF-8"), Base64.DEFAULT);
            String serviceUrl = null;
            // An empty testId stops here with a dialog and nothing is sent.
            if (testId.equals("")) {
                AppUtils.showDialogWithFlags(getActivity(), "", "Invalid Test Id", 0, 0);
                return;
            }
            AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION ", "current_tab " + currentTab);
            // Tabs 0 and 2 post to sendChallenge.php and tab 3 to top_scorer.php; tab 1 sends
            // nothing here, since its challenges start from a row tap set up in
            // parseAvatarsResponse.
            switch (currentTab) {
                case 0:
                    AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION Case 0", "here");
                    serviceUrl = AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/sendChallenge.php";
                    sendDirectChallenge(serviceUrl, selectedOpponents);
                    break;
                case 2:
                    AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION Case 2", "here");
                    serviceUrl = AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/sendChallenge.php";
                    sendDirectChallenge(serviceUrl, selectedOpponents);
                    break;
                case 3:
                    serviceUrl = AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/top_scorer.php";
                    AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION ", "userIds " + selectedOpponents);
                    sendTopperChallenge(serviceUrl, selectedOpponents);
                    break;
                case 1 :
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            inviteButton.setText(getString(R.string.invite));
            inviteButton.setEnabled(true);
        }
    }

    /**
     * The invite button submits the current selection; the retry control and the empty-list text
     * both reload page 1 of the current tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sendRequest:
                submitInvitation();
                break;
            case R.id.try_again:
            case R.id.no_list_item:
                // Retry resets the counter so the loader asks for page 1 and clears the list, and
                // re-arms the gate that an error reply leaves closed.
                currentPage = 0;
                canLoadMore = true;
                if (currentTab == 0) {
                    loadOnlineMembers(testId, currentTab);
                }
                else if (currentTab == 1) {
                    loadComputerAvatars(testId, currentTab);
                }
                else if (currentTab == 2) {
                    loadFriends(testId, currentTab);
                }
                else if (currentTab == 3) {
                    loadToppers(testId, currentTab);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the tab-1 list from one reply. It always installs a new adapter, so each reply
     * replaces the rows, and it sets the list to no choice mode with a row click that challenges
     * that avatar at once. The invite button is hidden and the gate is left closed, so this tab
     * never pages.
     */
    public void parseAvatarsResponse(String jsonString, AppUtils.ApiRequestType requestType, FormBody.Builder params) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Unlike parseMembersResponse, this error path does not dismiss the loading dialog
            // itself; onResult dismissed it before calling here.
            if (jsonObject.getString(getString(R.string.status)).equalsIgnoreCase("error")) {
                list.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(jsonObject.getString("message"));
                textView.append("\nTap to refresh");
                return;
            }
            totalPages = jsonObject.getInt(getString(R.string.total_pages));
            currentPage = jsonObject.getInt(getString(R.string.pageNo));
            JSONArray dataArray = jsonObject.getJSONArray(getString(R.string.dataList));
            adapter = new OpponentListAdapter(getActivity(), currentTab);
            list.setAdapter(adapter);
            for (int r = 0; r < dataArray.length(); r++) {
                Opponent item = new Opponent();
                JSONObject dataObj = dataArray.getJSONObject(r);
                item.setUserId(dataObj.getString(getString(R.string.userid)));
                item.setName(dataObj.getString(getString(R.string.name)));
                item.setImageUrl(dataObj.getString("image"));
                // success and level are read as strings and parsed here; text that is not a number
                // throws NumberFormatException, which the general catch turns into the error
                // message.
                item.setSuccess(Double.parseDouble(dataObj.getString("success")));
                item.setSelected(false);
                item.setLevel(Integer.parseInt(dataObj.getString("level")));
                adapter.addItem(item);
            }
            list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list is hidden and a loading dialog is shown before the request is sent.
                    dataLayout.setVisibility(View.GONE);
                    AppUtils.showLoadingSimple(getActivity(), "", false);
                    String serviceUrl = AppUtils.getServicesDomain(getActivity()) +"/challenge-zone/sendChallengecom.php";
                    // The user id and level come from the adapter held at the time of the tap.
                    sendComChallenge(serviceUrl, ((Opponent) adapter.getItem(position)).getUserId(), "" + ((Opponent) adapter.getItem(position)).getLevel());
                }
            });
            list.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            canLoadMore = false;
        }
        catch (JSONException e) {
            e.printStackTrace();
            AppUtils.reportCrashWithParams(getActivity(), requestType, params, jsonString, e);
            list.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Error occurred. Please try again.");
            textView.append("\nTap to refresh");
        }
        catch (Exception e) {
            e.printStackTrace();
            list.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("Error occurred. Please try again.");
            textView.append("\nTap to refresh");
        }
    }

    /**
     * Posts a direct challenge for tabs 0 and 2 with the encoded ids in "ideez", and sets
     * loadState to 2 so a network failure broadcast restores the button. Offline, nothing is sent
     * and the button is restored at once. The reply arrives in onResult as
     * SEND_CHALLENGE_INVITATION.
     */
    private void sendDirectChallenge(String serverUrl, String friendUserId) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        // Replacing requestParams means onResult passes these invitation parameters, not the last
        // list request, to startChallengeWaiting.
        requestParams = new FormBody.Builder();
        requestParams.add("direct_challenge", "1");
        requestParams.add("ideez", friendUserId);
        requestParams.add("btn_pressed", "0");
        requestParams.add("tid", testId);
        requestParams.add("pid", categoryId);
        requestParams.add("directlink", "1");
        requestParams.add("pf", "mobile");
        requestParams.add("userid", userId);
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            inviteTask = new ServiceCallTask(getActivity(), serverUrl, requestParams, AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, this);
            inviteTask.execute();
            loadState = 2;
        }
        else {
            inviteButton.setText(getString(R.string.invite));
            inviteButton.setEnabled(true);
            AppUtils.showNoInternetSnackbar(dataLayout);
        }
    }

    /**
     * Same flow for tab 3 with a smaller parameter set; the encoded ids go in "challangeuid" and
     * the reply is again SEND_CHALLENGE_INVITATION.
     */
    private void sendTopperChallenge(String serverUrl, String friendsId) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        requestParams = new FormBody.Builder();
        requestParams.add("tid", testId);
        requestParams.add("pid", categoryId);
        requestParams.add("challangeuid", friendsId);
        requestParams.add("pf", "mobile");
        requestParams.add("userid", userId);
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            inviteTask = new ServiceCallTask(getActivity(), serverUrl, requestParams, AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, this);
            inviteTask.execute();
            loadState = 2;
        }
        else {
            inviteButton.setText(getString(R.string.invite));
            inviteButton.setEnabled(true);
            AppUtils.showNoInternetSnackbar(dataLayout);
        }
    }

    /**
     * Posts a computer challenge for the avatar tab; the parameters carry the test id, the row's
     * level, the category id, the platform and the signed-in user id. loadState 2 lets a network
     * failure broadcast restore the invite button.
     */
    private void sendComChallenge(String serverUrl, String friendUserId, String level) {
        if (!isAdded() || !isVisible()) {
            return;
        }
        requestParams = new FormBody.Builder();
        requestParams.add("tidChallCom", testId);
        requestParams.add("level", level);
        requestParams.add("pid", categoryId);
        requestParams.add("pf", "mobile");
        requestParams.add("userid", userId);
        if (ConnectivityChecker.getInstance(getActivity()).isNetworkAvailable()) {
            inviteTask = new ServiceCallTask(getActivity(), serverUrl, requestParams, AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, this);
            inviteTask.execute();
            loadState = 2;
        }
        else {
            // The tap hid the list and showed a loading dialog; both are undone.
            dataLayout.setVisibility(View.VISIBLE);
            AppUtils.dismissProgress();
            inviteButton.setText(getString(R.string.invite));
            inviteButton.setEnabled(true);
            AppUtils.showNoInternetSnackbar(dataLayout);
        }
    }

    /**
     * Single entry point for every ServiceCallTask this fragment starts: it dismisses the loading
     * dialog first, then routes by request type. List replies for tabs 0 to 3 are parsed only if
     * currentTab still matches, so a late reply for a tab the user has left is dropped; the two
     * menu filter types are parsed whatever the tab.
     */
    @Override
    public void onResult(String resultString, AppUtils.ApiRequestType apiRequestType) {
        AppUtils.dismissProgress();
        switch (apiRequestType) {
            case GET_ONLINE_MEMBERS:
                try {
                    if (currentTab == 0) {
                        parseMembersResponse(resultString, apiRequestType, requestParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_ALL_ONLINE_MEMBERS:
                try {
                    parseMembersResponse(resultString, apiRequestType, requestParams);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_PREVIOUS_OPPONENTS:
                try {
                    parseMembersResponse(resultString, apiRequestType, requestParams);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TCY_AVTARS:
                try {
                    if (currentTab == 1) {
                        parseAvatarsResponse(resultString, apiRequestType, requestParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TCY_FRIENDS:
                try {
                    if (currentTab == 2) {
                        parseMembersResponse(resultString, apiRequestType, requestParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TCY_TOPPERS:
                try {
                    if (currentTab == 3) {
                        parseMembersResponse(resultString, apiRequestType, requestParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An invitation reply stops here only when it is valid JSON with success equal to 0;
            // any other reply, including non-JSON text or a missing success field, goes on to the
            // waiting screen.
            case SEND_CHALLENGE_INVITATION:
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dataLayout.setVisibility(View.VISIBLE);
                AppUtils.dismissProgress();
                AppUtils.logMessage(AppUtils.LogLevel.e, "Here ", " come = " + resultString);
                if (isValidJson(resultString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        if (jsonObject.has("success")) {
                            int success = jsonObject.getInt("success");
                            // Example: a reply of {"success":0,"message":"Busy"} shows "Busy" as a
                            // warning and re-enables the button, while {"success":1} falls through
                            // to the switch below.
                            if (success == 0) {
                                inviteButton.setText(getString(R.string.invite));
                                inviteButton.setEnabled(true);
                                AppUtils.showWarningSnackbar(dataLayout, jsonObject.getString("message"));
                                return;
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(getActivity(), apiRequestType, requestParams, resultString, e);
                    }
                    catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Here ", " come Exception = " + e.toString());
                    }

                }
                AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION result ", "current_tab " + currentTab);
                // The challenge type follows the tab: NORMAL for 0 and 2, COMPUTER for 1, TOPPER
                // for 3. The reply text, selectedOpponents and the last requestParams are handed
                // on as they are.
                switch (currentTab) {
                    case 0:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION case 0 ", "current_tab " + currentTab);
                        AppUtils.startChallengeWaiting(getActivity(), resultString, userId, testId, selectedOpponents, AppUtils.ChallengeType.NORMAL, requestParams);
                        break;
                    case 1:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION case 1 ", "current_tab " + currentTab);
                        AppUtils.startChallengeWaiting(getActivity(), resultString, userId, testId, selectedOpponents, AppUtils.ChallengeType.COMPUTER, requestParams);
                        break;
                    case 2:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION case 2 ", "current_tab " + currentTab);
                        AppUtils.startChallengeWaiting(getActivity(), resultString, userId, testId, selectedOpponents, AppUtils.ChallengeType.NORMAL, requestParams);
                        break;
                    case 3:
                        AppUtils.logMessage(AppUtils.LogLevel.e, "SEND_CHALLENGE_INVITATION case 3 ", "current_tab " + currentTab);
                        AppUtils.startChallengeWaiting(getActivity(), resultString, userId, testId, selectedOpponents, AppUtils.ChallengeType.TOPPER, requestParams);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
