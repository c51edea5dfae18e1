/*
 * Shows the user's notifications as a paged list fetched from the server, and turns a tapped
 * notification into a dialog and then into a screen launch. loadNotifications posts the user id
 * and the next page number through ServiceCallTask, and the response comes back to onResult, which
 * appends parsed items to the adapter; onScroll asks for the following page once the last row is
 * visible and the previous request has finished. Tapping an unread row fetches its detail first,
 * while a read row reuses the JSON cached on its item. Either way showNotificationDialog displays
 * it, and its OK button hands the JSON to performNotificationAction, which picks the target
 * activity from notification_type. currentPage, totalPages and canLoadMore are shared by the
 * loader, the scroll listener and the result handler, and title and message are shared by the
 * dialog and the action.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.adapters.NotificationsAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.NotificationItem;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, scroll and network-result listener, so every request started
 * here reports back to onResult, where the request type tells list pages apart from
 * single-notification details.
 */
public class NotificationsNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback,
        AbsListView.OnScrollListener{

    ListView listView;
    Toolbar toolbar;
    NotificationsAdapter adapter;
    TextView emptyText;
    /**
     * Kept as a field rather than a local so that onResult can pass the parameters of the last
     * request to reportCrashWithParams when a response fails to parse.
     */
    private FormBody.Builder requestParams;
    private ImageView noNetworkIcon;
    View footerView;

    /**
     * Guards against overlapping page requests: loadNotifications clears it before executing, and
     * only a successful list response sets it back to true.
     */
    boolean canLoadMore = true;
    /**
     * The first visible row at the moment the bottom was reached, restored with setSelection after
     * the next page is appended so the list stays where the user was.
     */
    int savedScrollPosition;
    /**
     * 0 means no page requested yet; loadNotifications pre-increments it before sending, and
     * onResult overwrites it with the page number the server reports.
     */
    int currentPage = 0;
    /**
     * Stays 0 until the first successful response, so onScroll cannot request a second page before
     * the server has reported how many exist.
     */
    int totalPages = 0;

    /**
     * Filled by showNotificationDialog and read later by performNotificationAction for the
     * header_text, title and message extras, so the dialog must be shown before its action runs.
     */
    String title, message;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.notification_new);

        getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        toolbar = findViewById(R.id.common_header);
        footerView = findViewById(R.id.footer_notification);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setTitle("Notifications");
        PrefsHelper.getInt(NotificationsNew.this, "user_type");
        AppUtils.getDatabase(NotificationsNew.this);
        PrefsHelper.getString(NotificationsNew.this, "user_id");
        emptyText = findViewById(R.id.no_itm_txt);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        // The item-click listener is attached only in onResult after a page loads, so taps on the
        // list before then are not handled.
        listView = findViewById(R.id.common_list);
        adapter = new NotificationsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Starts with page 1, because currentPage is still 0 here.
        loadNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also ends at the dashboard
        // rather than only closing this screen.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a custom two-button dialog from the notification JSON; OK dismisses it and runs the
     * notification's action, while cancel only dismisses.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showNotificationDialog(final JSONObject notification){
        // Clears every notification the app has posted in the status bar once the user opens one
        // here.
        AppUtils.cancelAllNotifications(this);
        final AlertDialog.Builder messageBox = new AlertDialog.Builder(this);
        LayoutInflater adbInflater = LayoutInflater.from(this);
        View alertDialogView = adbInflater.inflate(R.layout.alert_dialog, null);
        TextView dlgTitle = alertDialogView.findViewById(R.id.dialog_title_text);
        TextView dlgMsg = alertDialogView.findViewById(R.id.dialog_message);
        Button okButton = alertDialogView.findViewById(R.id.dialog_pos_btn);
        Button cancelButton = alertDialogView.findViewById(R.id.dialog_neg_btn);
        try {
            // If either key is missing, the catch below leaves both fields as empty strings and
            // the dialog views keep the text from the inflated layout, because setText runs only
            // after both reads succeed.
            title = notification.getString("title");
            message = notification.getString("message");
            dlgTitle.setText(title);
            dlgMsg.setText(message);
        } catch (JSONException e) {
            title = "";
            message = "";
        }
        okButton.setText("OK");

        messageBox.setView(alertDialogView);
        final AlertDialog alertDialog = messageBox.create();

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        };
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                performNotificationAction(notification);
            }
        };
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);
        alertDialog.show();
    }

    /**
     * Requests the next page of notifications. Example: with currentPage at 2, the form sends
     * current_page=3, and the spinner and the list stay in place while it loads.
     */
    public void loadNotifications(){
        ConnectivityChecker checker = ConnectivityChecker.getInstance(NotificationsNew.this);
        if (checker.isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(NotificationsNew.this, "user_id"));
            // The pre-increment advances the counter before the request is sent. If the request
            // then fails, showPageLoadError steps it back so the same page can be asked for again.
            requestParams.add("current_page", "" + ++currentPage);
            // The first page hides the list entirely while loading, but later pages keep the
            // already-loaded rows visible (state 1).
            if (currentPage == 1) {
                showState(0);
            }else{
                showState(1);
            }
            ServiceCallTask notificationTask = new ServiceCallTask(NotificationsNew.this,
                    AppUtils.getWwwDomain(NotificationsNew.this)+"/app/common_services/module_notification_services.php/get_all_notification",
                    requestParams, AppUtils.ApiRequestType.GET_ALL_NOTIFICATION, NotificationsNew.this);
            AppUtils.showLoadingWithTask(NotificationsNew.this, "", notificationTask, false);
            // Cleared before execute so that onScroll, which keeps firing while the last row is on
            // screen, does not start a second request for the same page.
            canLoadMore = false;
            notificationTask.execute();
        }else{
            // Offline: the counter is left untouched and the retry icon is shown; its click
            // handler calls this method again.
            showState(3);
        }
    }

    /**
     * Fetches one notification's full data with read_status=1. The response is handled in onResult
     * under GET_NOTIFICATION_DETAIL, which shows the dialog and marks the row as read in the
     * adapter.
     */
    public void loadNotificationDetail(String notificationId){
        ConnectivityChecker checker = ConnectivityChecker.getInstance(this);
        if (checker.isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(NotificationsNew.this, "user_id"));
            requestParams.add("notification_id", notificationId);
            requestParams.add("read_status", "1");
            ServiceCallTask notificationTask = new ServiceCallTask(NotificationsNew.this,
                    AppUtils.getWwwDomain(NotificationsNew.this)+"/app/common_services/module_notification_services.php/get_notification_detail",
                    requestParams, AppUtils.ApiRequestType.GET_NOTIFICATION_DETAIL, NotificationsNew.this);
            AppUtils.showLoadingWithTask(NotificationsNew.this, "", notificationTask, false);
            notificationTask.execute();
        } else {
            AppUtils.showToast(this, "Oops!");
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "Notifications", "Item Clicked");
        NotificationItem notificationItem = (NotificationItem) adapter.getItem(position);
        // A read status of "0" means unread, so the server is asked for the detail. Any other
        // value is treated as read, and the JSON saved on the item by parseNotification is shown
        // directly without a request.
        if(notificationItem.getReadStatus().equalsIgnoreCase("0")){
            loadNotificationDetail(notificationItem.getNotificationId());
        }else {
            try {
                showNotificationDialog(new JSONObject(notificationItem.getJson()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the fields of one list entry into a NotificationItem. The raw JSON is stored first so
     * the dialog can be rebuilt from it later. A missing key stops the copying at that point, and
     * the partly filled item is still returned.
     */
    private NotificationItem parseNotification(JSONObject notificationObj){
        NotificationItem notificationItem = new NotificationItem();
        try {
            notificationItem.setJson(notificationObj.toString());
            notificationItem.setTitle(notificationObj.getString("title"));
            notificationItem.setMessage(notificationObj.getString("message"));
            notificationItem.setNotificationId(notificationObj.getString("notification_id"));
            notificationItem.setReadStatus(notificationObj.getString("read_status"));
            notificationItem.setNotificationType(notificationObj.getString("notification_type"));
            notificationItem.setCurDate(notificationObj.getString("curDate"));
            // The display date is derived from curDate, so it is only set when every earlier key
            // was present.
            notificationItem.setFormattedDate(AppUtils.formatDateTimeToDisplayDate(notificationItem.getCurDate()));
        } catch(JSONException e){
            AppUtils.logMessage(AppUtils.LogLevel.e, "NotificationNew", "set JSONException e="+e.toString());
        }catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "NotificationNew", "set Exception e="+e.toString());
        }
        return notificationItem;
    }

    /**
     * Switches the screen between loading (0), list (1), empty or error text (2) and offline retry
     * icon (3); any other value changes nothing.
     */
    public void showState(int state){
        switch (state) {
            case 0:
                // Hide both emptyText and listView when loading
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                break;
            case 1:
                // Show listView when data loaded
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                break;
            case 2:
                // Show emptyText when data empty
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Show retry layout icon when network not available
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
        // Hide retry layout when other states are active
        noNetworkIcon.setVisibility(View.GONE);
    }

    /**
     * Handles a failed list response. Example: if page 3 fails, currentPage drops back to 2 and
     * canLoadMore is restored, so the next scroll to the bottom requests page 3 again with the
     * loaded rows still shown. If page 1 fails, there is nothing to keep, so the error text
     * replaces the list.
     */
    private void showPageLoadError() {
        if (currentPage > 1) {
            currentPage--;
            canLoadMore = true;
            showState(1);
        } else {
            emptyText.setText("An error occurred! Please try again.");
            showState(2);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; the dashboard is then started with CLEAR_TOP, so any
        // activities above an existing dashboard in the task are closed, and it slides in from the
        // left.
        super.onBackPressed();
        Intent backIntent = new Intent(this, NewDashboard.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Chooses the destination activity from notification_type and fills its extras from the
     * more_info object. more_info is read as a string and parsed again, so it must hold JSON text.
     * Any exception, such as a missing key or a non-numeric value, is caught by the outer handler
     * and logged, and no activity is started.
     */
    private void performNotificationAction(JSONObject notification) {
        try {
            // An empty type string is treated as "0", which opens the dashboard. Example: ""
            // becomes 0, while "3" becomes 3 and opens ExamLevels.
            int notification_type = Integer.parseInt(TextUtils.isEmpty(notification.getString("notification_type")) ?
                    "0" : notification.getString("notification_type"));
            JSONObject more_info = new JSONObject(notification.getString("more_info"));
            // Collects a per-type selection of more_info values, sent to the target as the
            // extra_data string.
            JSONObject GAExtraData = new JSONObject();
            Intent intent;
            switch (notification_type) {
                case 0:
                    intent = new Intent(NotificationsNew.this, NewDashboard.class);
                    break;
                case 1:
                    intent = new Intent(NotificationsNew.this, WebLink_new.class);
                    intent.putExtra("link", more_info.getString("link"));
                    intent.putExtra("header_text", title);
                    // is_header is optional for this type and defaults to 0, while link is
                    // required.
                    intent.putExtra("is_header", more_info.has("is_header") ? more_info.getInt("is_header") : 0);
                    GAExtraData.put("link", more_info.getString("link"));
                    GAExtraData.put("header_text", title);
                    AppUtils.logMessage(AppUtils.LogLevel.e,"weblink","link= " + more_info.getString("link") + " title= " + title);
                    break;
                case 2:
                    // Opens the link outside the app with whatever activity handles ACTION_VIEW
                    // for that URI.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(more_info.getString("link")));
                    break;
                case 3:
                    intent = new Intent(NotificationsNew.this, ExamLevels.class);
                    // ischallenge arrives as a numeric string, and only "0" means false. Example:
                    // "2" gives true, and a non-numeric value throws NumberFormatException into
                    // the outer catch.
                    if (Integer.parseInt(more_info.getString("ischallenge")) == 0) {
                        intent.putExtra("ischallenge", false);
                    } else {
                        intent.putExtra("ischallenge", true);
                    }
                    intent.putExtra("pref_id", more_info.getString("pref_id"));
                    intent.putExtra("pref_name", more_info.getString("pref_name"));
                    GAExtraData.put("pref_id", more_info.getString("pref_id"));
                    GAExtraData.put("pref_name", more_info.getString("pref_name"));
                    AppUtils.logMessage(AppUtils.LogLevel.e,"examlevels", "ischallenge= " + Integer.parseInt(more_info.getString("ischallenge"))+
                            " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name"));
                    break;
                case 4:
                    intent = new Intent(NotificationsNew.this, ExamLevelSubCategories.class);
                    intent.putExtra("ischallenge", (Integer.parseInt(more_info.getString("ischallenge")) != 0));
                    intent.putExtra("exam_level_name", more_info.getString("exam_level_name"));
                    intent.putExtra("exam_level_id", more_info.getString("exam_level_id"));
                    // This type adds pref_id and pref_name to extra_data, not the exam level
                    // values, so all four keys must be present in more_info.
                    GAExtraData.put("pref_id", more_info.getString("pref_id"));
                    GAExtraData.put("pref_name", more_info.getString("pref_name"));
                    AppUtils.logMessage(AppUtils.LogLevel.e,"ExamLevelSubCategories", "isChallenge= " + Integer.parseInt(more_info.getString("ischallenge"))+
                            " exam_level_name= " + more_info.getString("exam_level_name") + " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name"));
                    break;
                case 5:
                    intent = new Intent(NotificationsNew.this, ExamAlerts.class);
                    intent.putExtra("ischallenge", (Integer.parseInt(more_info.getString("ischallenge")) != 0));
                    intent.putExtra("rid", more_info.getString("rid"));
                    GAExtraData.put("pref_id", more_info.getString("pref_id"));
                    GAExtraData.put("pref_name", more_info.getString("pref_name"));
                    GAExtraData.put("title", more_info.getString("title_text"));
                    AppUtils.logMessage(AppUtils.LogLevel.e,"ExamAlerts", "ischallenge= " + Integer.parseInt(more_info.getString("ischallenge"))+
                            " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name") + " title= " + more_info.getString("title_text") + " rid= " + more_info.getString("rid"));
                    break;
                case 9:
                    intent = new Intent(NotificationsNew.this, Feedback.class);
                    break;
                case 10:
                    intent = new Intent(NotificationsNew.this, NewDashboard.class);
                    // The keys differ in case between the extra_data names and the more_info
                    // names, for example testId is read from testid.
                    GAExtraData.put("testId", more_info.getString("testid"));
                    GAExtraData.put("challengeId", more_info.getString("challengeId"));
                    GAExtraData.put("pid", more_info.getString("pid"));
                    break;
                case 11:
                    intent = new Intent(NotificationsNew.this, NewDashboard.class);
                    break;
                case 13:
                    intent = new Intent(NotificationsNew.this, ReferToFriend.class);
                    intent.putExtra("first_time", true);
                    intent.putExtra("refer_image", more_info.getString("refer_image"));
                    break;
                case 14:
                    intent = new Intent(NotificationsNew.this, GkUpdates.class);
                    intent.putExtra("ischallenge", (Integer.parseInt(more_info.getString("ischallenge")) != 0));
                    GAExtraData.put("pref_id", more_info.getString("pref_id"));
                    GAExtraData.put("pref_name", more_info.getString("pref_name"));
                    break;
                case 15:
                    // Test result: open the analysis or the test info in-app, otherwise the analysis link
                    intent = null;
                    try {
                        // A handle of "1" stays in the app. A nonzero ttakenid opens the analysis
                        // of a test already taken, and "0" opens the test's info screen instead.
                        // Any other handle opens analysis_link in WebLink_new. A failure inside
                        // this block is logged here and does not reach the outer catch.
                        if (more_info.getString("handle").equalsIgnoreCase("1")) {
                            int lang = Integer.parseInt(more_info.getString("lang"));
                            int isMock = Integer.parseInt(more_info.getString("isMock"));
                            String catName;
                            if (!more_info.getString("ttakenid").equalsIgnoreCase("0")) {
                                intent = new Intent(NotificationsNew.this, GeneralAnalysis.class);
                                intent.putExtra("ttakenId", more_info.getString("ttakenid"));
                                intent.putExtra("test_id", more_info.getString("testid"));
                                intent.putExtra("lang", lang);
                                intent.putExtra("isMock", isMock);
                                intent.putExtra("test_name", more_info.getString("s_name"));
                                intent.putExtra("main_cat_id", more_info.getString("category_id"));
                                intent.putExtra("no_entry_in_database", true);
                                catName = more_info.getString("cat_name");
                            } else {
                                intent = new Intent(NotificationsNew.this, TestInfo.class);
                                intent.putExtra("test_id", more_info.getString("testid"));
                                intent.putExtra("lang", lang);
                                intent.putExtra("isMock", isMock);
                                intent.putExtra("module", false);
                                intent.putExtra("main_cat_id", more_info.getString("category_id"));
                                intent.putExtra("no_entry_in_database", true);
                                catName = more_info.getString("cat_name");
                            }
                            intent.putExtra("main_cat_name", catName);
                        } else {
                            int isHeader = Integer.parseInt(more_info.getString("is_header"));
                            intent = new Intent(NotificationsNew.this, WebLink_new.class);
                            intent.putExtra("is_header", isHeader);
                            intent.putExtra("link", more_info.getString("analysis_link"));
                            intent.putExtra("header_text", more_info.getString("test_name"));
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "NotificationNew", "Exception e=" + e.toString());
                    }
                    break;
                case 16:
                    intent = new Intent(NotificationsNew.this, RemedialTabList.class);
                    break;
                case 17:
                    intent = new Intent(NotificationsNew.this, WebLink_new.class);
                    // Reads link through get and a cast rather than getString, so a non-string
                    // link value fails the cast and ends in the outer catch.
                    intent.putExtra("link", (String)more_info.get("link"));
                    intent.putExtra("header_text", title);
                    intent.putExtra("get_auto_login", 1);
                    break;

                default:
                    intent = null;
                    break;
            }

            // These extras are added to whichever intent the switch chose, so every destination
            // can tell that it was opened from this screen and whether the app was in the
            // background.
            intent.putExtra("came_from_notifications", 1);
            // app_in_bg is the inverse of the foreground check made by FcmMessageHandler at the
            // moment of launch.
            intent.putExtra("app_in_bg", !FcmMessageHandler.isAppInForeground(NotificationsNew.this));
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("type", notification_type);
            intent.putExtra("extra_data", GAExtraData.toString());
            startActivity(intent);
        } catch (Exception e){
            AppUtils.logMessage(AppUtils.LogLevel.e,"NotificationNew", "performNotificationAction error= " + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();

        if (i == R.id.no_network) {
            ConnectivityChecker checker = ConnectivityChecker.getInstance(NotificationsNew.this);
            if (checker.isNetworkAvailable()) {
                // loadNotifications did not advance currentPage when the network was missing, so
                // this requests the page that could not be loaded.
                loadNotifications();
            } else {
                AppUtils.showToast(NotificationsNew.this, "Oops!");
            }
        }
    }

    /**
     * Scrolling is handled entirely in onScroll, which reports positions rather than state
     * changes.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppUtils.logMessage(AppUtils.LogLevel.e,"in onScroll",currentPage+" "+totalPages);
        // This equality also holds for an empty list (0 + 0 == 0), but canLoadMore is false during
        // the first load and totalPages is still 0, so no extra request goes out.
        if((visibleItemCount + firstVisibleItem) == totalItemCount){
            savedScrollPosition = firstVisibleItem;
            if(canLoadMore){
                if(totalPages > currentPage)
                    loadNotifications();
            }
        }
    }

    /**
     * Receives every response from the tasks started here. The progress dialog is dismissed first
     * so it closes on every path, including empty and failed responses.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        if (!result.isEmpty()) {
            switch (requestType) {
                case GET_ALL_NOTIFICATION:
                    try {
                        JSONObject resultJObj = new JSONObject(result);
                        int success = resultJObj.getInt("success");
                        if (success == 1) {
                            showState(1);
                            // The server's current_page replaces the local counter, so the paging
                            // state follows what was actually returned.
                            currentPage = Integer.parseInt(resultJObj.getString("current_page"));
                            totalPages = resultJObj.getInt("total_page");
                            // Page 1 replaces the adapter contents instead of appending to them,
                            // so a reload does not duplicate rows.
                            if(currentPage == 1){
                                adapter.clearNotifications();
                            }
                            JSONArray notificationArray = resultJObj.getJSONArray("data");
                            for(int i=0; i<notificationArray.length(); i++){
                                JSONObject notificationObject = notificationArray.getJSONObject(i);
                                NotificationItem notificationItem = parseNotification(notificationObject);
                                if(notificationItem != null){
                                    adapter.addNotification(notificationItem);
                                }
                            }
                            listView.setOnItemClickListener(this);
                            // While currentPage is at or below totalPages, paging stays enabled.
                            // onScroll still stops at the last page because it also requires
                            // totalPages > currentPage. If currentPage is above totalPages, the
                            // scroll listener is removed altogether.
                            if(currentPage<=totalPages){
                                listView.setSelection(savedScrollPosition);
                                canLoadMore = true;
                            }else{
                                canLoadMore = false;
                                listView.setOnScrollListener(null);
                            }
                            AppUtils.logMessage(AppUtils.LogLevel.e, "Notifications", "Adapter Set");
                            Intent intent = getIntent();
                            // A notification_id extra asks for one notification to be opened when
                            // the screen appears. It is removed before the detail request so that
                            // later page loads, which pass through here again, do not reopen it.
                            if (intent.hasExtra("notification_id")) {
                                String notificationId = intent.getStringExtra("notification_id");
                                intent.removeExtra("notification_id");
                                loadNotificationDetail(notificationId);
                            }

                        } else {
                            // A response with success other than 1 replaces the list with the
                            // empty message, even for pages after the first.
                            emptyText.setText("Sorry, no notifications as of now.");
                            showState(2);
                        }
                    } catch (JSONException e) {
                        AppUtils.reportCrashWithParams(NotificationsNew.this, requestType, requestParams, result, e);
                        showPageLoadError();
                    } catch (Exception e) {
                        showPageLoadError();
                        e.printStackTrace();
                    }
                    break;
                case GET_NOTIFICATION_DETAIL:
                    try {
                        JSONObject resultJObj = new JSONObject(result);
                        int success = resultJObj.getInt("success");
                        if (success == 1) {
                            // data is read as a string and parsed again into its own object before
                            // being shown.
                            JSONObject notificationData = new JSONObject(resultJObj.getString("data"));
                            // Show Notification Dialog with detail
                            showNotificationDialog(notificationData);
                            // Set readStatus to true in listItem for selected notification
                            if(notificationData.has("notification_id"))
                                adapter.markAsRead(notificationData.getString("notification_id"));
                         }else {
                            AppUtils.showToast(NotificationsNew.this, "Oops!");
                        }
                    } catch (JSONException e) {
                        AppUtils.reportCrashWithParams(NotificationsNew.this, requestType, requestParams, result, e);
                    } catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "NotificationNew", "GET_NOTIFICATION_DETAIL e="+e.toString());
                    }
                    break;
            }
        } else {
            // An empty response is treated as an error for both request types, so a failed detail
            // request also replaces the list with the error text.
            emptyText.setText("An error occurred! Please try again.");
            showState(2);
        }
    }
}
