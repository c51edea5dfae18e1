/*
 * Shows general-knowledge updates for one day at a time, fetching each day's list from the server
 * and letting the user step back and forward by day or pick a date. Every fetch goes through
 * loadUpdatesForDate, which records selectedDate, sets the arrow buttons, shows a loading dialog
 * and starts a VolleyRequestTask. The task reports back through onResult, and handleResponse
 * flattens the JSON into a single list of header rows, each followed by its topic rows, for
 * CategoryAdapter. The items list is shared by the adapter, the row-click handler and the network
 * receiver. The firstLoad flag lets an empty first day fall back to yesterday once.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import com.TalviMex.android.examprep.adapters.CategoryAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.model.GkHead;
import com.TalviMex.android.examprep.model.Subject;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.VolleyRequestTask;
import com.TalviMex.android.examprep.util.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GkUpdates extends AppCompatActivity implements ResultCallback, View.OnClickListener, CategoryAdapter.OnItemClickListener {
    VolleyRequestTask updateTask;
    RecyclerView recyclerList;
    /**
     * Reused by the previous and next arrows: each click first resets it from selectedDate and
     * then moves it by one day.
     */
    Calendar calendar;
    TextView currentDateText, dateText;
    RelativeLayout footerLayout;
    ImageButton nextDateButton, prevDateButton;
    View listView, errorLayer;
    LinearLayout contentLayout;
    ImageView errorImage, noNetworkImage;
    TextView errorTitle, errorMessage, tryAgainButton, noItemText;
    CustomTextviews noItemCustomText;
    /**
     * Last requested date as yyyy-MM-dd. The arrow handlers parse it, so anything stored here must
     * keep that pattern.
     */
    String selectedDate;
    /**
     * Rebuilt for each request and kept afterwards so that a JSON failure can be reported together
     * with the parameters that caused it.
     */
    Map<String, String> requestParams;
    CategoryAdapter adapter;
    /**
     * Flat rows for the adapter: a header Subject holding only a GkHead, then one Subject for each
     * of that header's topics. Row positions from onItemClick index into this list.
     */
    List<Subject> items = new ArrayList<Subject>();
    /**
     * True while the first day of a load is pending. handleResponse reads it to decide whether an
     * empty day retries with yesterday.
     */
    Boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        contentLayout = (LinearLayout) findViewById(R.id.parent);
        dateText = (TextView) findViewById(R.id.date_txt);
        dateText.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String strDate = sdf.format(new Date());
        // Shows the device's date until a successful response replaces it with the date of a
        // returned topic.
        dateText.setText("Date : " + strDate);
        listView = (View) findViewById(R.id.gk_list);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        errorLayer = (View) findViewById(R.id.network_layer2);
        errorImage = (ImageView) errorLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) errorLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(GkUpdates.this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        errorTitle = (TextView) errorLayer.findViewById(R.id.title);
        errorMessage = (TextView) errorLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        nextDateButton = (ImageButton) findViewById(R.id.next_date);
        prevDateButton = (ImageButton) findViewById(R.id.prev_date);
        currentDateText = (TextView) findViewById(R.id.current_date);
        AppUtils.setTypefaceForView(GkUpdates.this, currentDateText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        calendar.add(Calendar.DATE, 0);
        footerLayout = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        footerLayout.setVisibility(View.GONE);
        noItemText = (TextView) findViewById(R.id.no_item_text_new);
        listView.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        recyclerList = (RecyclerView) listView.findViewById(R.id.common_list);
        noItemCustomText = (CustomTextviews) listView.findViewById(R.id.no_item_text);
        noItemCustomText.setVisibility(View.GONE);
        nextDateButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        // items is still empty here, so this always starts the first request for today.
        loadTodayUpdates();
    }

    /**
     * Formats the device date minus one day as yyyy-MM-dd. Calendar.add rolls over month and year
     * boundaries, so on the 1st of a month it returns the last day of the previous month.
     */
    private String getYesterdayDate() {
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return df.format(cal.getTime());
    }

    /**
     * Expects date as yyyy-MM-dd, because both the button-state checks and the display parse it
     * with that pattern.
     */
    private void loadUpdatesForDate(String date) {
        requestParams = new HashMap<String, String>();
        footerLayout.setVisibility(View.VISIBLE);
        requestParams.put("action", "dateWise");
        requestParams.put("date", date);
        // Stored before the network check, so the arrows still step from this date even when no
        // request is sent.
        selectedDate = date;
        // At the fixed earliest date, the same one the picker uses as its minimum, only "next"
        // stays usable. At AppUtils.getCurrentDate() only "previous" does.
        if (AppUtils.parseDateToMillis(date) == AppUtils
                .parseDateToMillis("2014-10-25")) {
            prevDateButton.setEnabled(false);
            nextDateButton.setEnabled(true);
            prevDateButton.setImageResource(R.drawable.gk_left_disabled);
            nextDateButton.setImageResource(R.drawable.gk_right);
        } else if (AppUtils.parseDateToMillis(date) == AppUtils
                .parseDateToMillis(AppUtils.getCurrentDate())) {
            prevDateButton.setEnabled(true);
            nextDateButton.setEnabled(false);
            prevDateButton.setImageResource(R.drawable.gk_left);
            nextDateButton.setImageResource(R.drawable.gk_right_disabled);
        } else {
            nextDateButton.setEnabled(true);
            prevDateButton.setEnabled(true);
            nextDateButton.setImageResource(R.drawable.gk_right);
            prevDateButton.setImageResource(R.drawable.gk_left);
        }
        // Reformats yyyy-MM-dd into the "MMM dd, yyyy" label. If parsing fails, the old label
        // stays and the request below still goes out.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(date);
            sdf.applyPattern("MMM dd, yyyy");
            String formated_date = sdf.format(d);
            AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formated_date);
            currentDateText.setText(formated_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With no network, no request is made and the error layer replaces the content. Try Again
        // then goes through loadTodayUpdates.
        if (ConnectivityChecker.getInstance(GkUpdates.this)
                .isNetworkAvailable()) {
            updateTask = new VolleyRequestTask(GkUpdates.this,
                    requestParams, 1, AppUtils.getWwwDomain(GkUpdates.this)
                    + "/app/utils/gk-updates.php", AppUtils.ApiRequestType.GK_UPDATES, GkUpdates.this);
            // Not cancelable. The dialog is dismissed in onResult, in handleResponse, or by the
            // network receiver when the list is empty.
            AppUtils.showLoadingSimple(GkUpdates.this, "Please wait...", false);
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            errorLayer.setVisibility(View.GONE);
            updateTask.execute();
        } else {
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            errorLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            errorTitle.setText("Oops!");
            errorMessage.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
        }
    }

    @Override
    public void onClick(View v) {
        String nextDate;
        switch (v.getId()) {
            // Moves one day back from selectedDate. If selectedDate fails to parse, the calendar
            // keeps its previous time and steps from there.
            case R.id.prev_date:
                String date = selectedDate;
                AppUtils.logMessage(AppUtils.LogLevel.e, "date is", "date1= " + date);
                SimpleDateFormat sdfPreviousDate = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdfPreviousDate.parse(date));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "in date parsing 2");
                }
                // Calendar.add handles month and year boundaries, so a day-1 date moves to the
                // last day of the previous month.
                calendar.add(Calendar.DATE, -1);
                nextDate = sdfPreviousDate.format(calendar.getTime());
                selectedDate = nextDate;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = sdf.parse(nextDate);
                    sdf.applyPattern("MMM dd, yyyy");
                    String formated_date = sdf.format(d);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formated_date);
                    currentDateText.setText(formated_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Also resets the arrow states, so stepping onto the earliest allowed date
                // disables the previous arrow.
                loadUpdatesForDate(nextDate);
                break;
            // Both the date label in the bar and the date text above the list open the same
            // picker.
            case R.id.current_date:
            case R.id.date_txt:
                showDatePicker();
                break;
            // Mirrors the previous-day case, one day forward. On reaching the current date,
            // loadUpdatesForDate disables the next arrow.
            case R.id.next_date:
                String dateStr = selectedDate;
                AppUtils.logMessage(AppUtils.LogLevel.e, "date is", "date= " + dateStr);
                SimpleDateFormat sdfNextDate = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdfNextDate.parse(dateStr));
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "in date parsing 1");
                }
                calendar.add(Calendar.DATE, 1);
                nextDate = sdfNextDate.format(calendar.getTime());
                selectedDate = nextDate;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = sdf.parse(nextDate);
                    sdf.applyPattern("MMM dd, yyyy");
                    String formated_date = sdf.format(d);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formated_date);
                    currentDateText.setText(formated_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadUpdatesForDate(nextDate);
                break;
            // Refetches today, not selectedDate, and only when no rows are loaded; with items
            // present the click does nothing.
            case R.id.try_again:
                loadTodayUpdates();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_calendar:
                showDatePicker();
                break;
            // The toolbar up arrow behaves like Back and uses the same slide animation.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing dashboard in the
                // task, so the dashboard is not stacked a second time.
                intent = new Intent(GkUpdates.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
        // Every branch falls through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public void showDatePicker() {
        // The picker opens on the device's today, not on selectedDate.
        DatePickerDialog datePicker = new DatePickerDialog(GkUpdates.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        int monthNew;
                        monthNew = month;
                        int dayNew = day;
                        String daystr = "" + dayNew;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "cal", "year= " + year + " month= " + month + " day= " + day);
                        // DatePicker months are 0-based, so 1 is added. The month and day are then
                        // zero-padded to two digits: month 2 and day 5 become "-03-05", matching
                        // yyyy-MM-dd.
                        monthNew = monthNew + 1;
                        String monthStr = monthNew + "";
                        if (monthStr.length() != 2) {
                            monthStr = "0" + monthStr;
                        }
                        if (daystr.length() != 2) {
                            daystr = "0" + daystr;
                        }
                        String date1 = year + "-" + monthStr
                                + "-" + daystr;
                        // Rejects any date later than AppUtils.getCurrentDateMillis and shows a
                        // dialog naming that limit. No request is sent, and selectedDate is left
                        // unchanged.
                        if (AppUtils.parseDateToMillis(date1) > AppUtils.getCurrentDateMillis()) {
                            AppUtils.showSimpleDialog(GkUpdates.this, "", "Please select a date - on or before "
                                    + new SimpleDateFormat("MMM dd, yyyy").format(new Date(AppUtils.getCurrentDateMillis())));
                            return;
                        }
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Date dialog", date1);
                        selectedDate = date1;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "gk updates", "selected date= " + selectedDate);
                        loadUpdatesForDate(date1);
                    }
                }, Calendar.getInstance().get(
                Calendar.YEAR), Calendar.getInstance().get(
                Calendar.MONTH), Calendar.getInstance().get(
                Calendar.DAY_OF_MONTH));
        // The lower bound is the same fixed earliest date that disables the previous arrow, and
        // the upper bound is the current moment. Both keep the picker inside the range the arrows
        // allow.
        datePicker.getDatePicker().setMinDate(
        		AppUtils.parseDateToMillis("2014-10-25"));
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    private void handleResponse(String receivedText, AppUtils.ApiRequestType requestType) {
        if (receivedText == "problem")
            AppUtils.logMessage(AppUtils.LogLevel.e, "return", " return");
        else {
            try {
                // Expects an object with an int "success". On 0 it carries an HTML "message".
                // Otherwise it carries a "gk_updates" array of headers, each with id, title and
                // its own "gk_updates" array of topics holding id, title and date.
                JSONObject jsonObject = new JSONObject(receivedText);
                // Cleared before branching, so a yesterday fallback or an empty day never shows
                // the previous rows.
                items.clear();
                if (jsonObject.getInt("success") == 0) {
                    // Nothing for the first requested date: retry once with yesterday
                    if (firstLoad) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "getYesterdayDate", getYesterdayDate());
                        firstLoad = false;
                        loadUpdatesForDate(getYesterdayDate());
                    } else {
                        // Second empty result, or an empty day after firstLoad was cleared: the
                        // server's message replaces the list and the date text is hidden.
                        contentLayout.setVisibility(View.VISIBLE);
                        AppUtils.dismissProgress();

                        errorLayer.setVisibility(View.GONE);
                        noItemText.setVisibility(View.VISIBLE);
                        // Html.FROM_HTML_MODE_LEGACY needs API 24. Older devices use the
                        // single-argument overload. Concatenating with "" turns the Spanned into a
                        // plain String, so any markup styling is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            noItemText.setText(""
                                    + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            noItemText.setText(""
                                    + Html.fromHtml(jsonObject.getString("message")));
                        }
                        dateText.setVisibility(View.GONE);

                        items.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                    }
                } else {
                    // A day with updates ends the first load, so only that load falls back to
                    // yesterday.
                    firstLoad = false;
                    contentLayout.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();

                    errorLayer.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);


                    items.clear();
                    // For each header, adds its header row, then one row per topic. For example,
                    // headers with 3 and 2 topics give 7 rows: header at 0, topics at 1–3, header
                    // at 4, topics at 5–6.
                    JSONArray jsonArray = jsonObject.getJSONArray("gk_updates");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj2 = jsonArray.getJSONObject(i);
                        GkHead gkH = new GkHead();
                        gkH.setId(obj2.getString("id"));
                        gkH.setTitle(obj2.getString("title"));
                        Subject subjects = new Subject();
                        subjects.setHead(gkH);
                        items.add(subjects);
                        JSONArray array5 = obj2.getJSONArray("gk_updates");
                        for (int j = 0; j < array5.length(); j++) {
                            JSONObject topicObj = array5.getJSONObject(j);

                            Subject subject = new Subject();
                            // Each topic row carries its header's title as well as its own id,
                            // title and date, which GkDailyPost receives on click.
                            subject.setHeadTitle(obj2.getString("title"));
                            subject.setPostId(topicObj.getString("id"));
                            subject.setTitle(topicObj.getString("title"));
                            subject.setDate(topicObj.getString("date"));

                            // Set from the first topic of each header, so when there are several
                            // headers the last header's first topic decides the shown date.
                            if (j == 0) {
                                AppUtils.logMessage(AppUtils.LogLevel.e, "val", "Date : " + topicObj.getString("date"));
                                dateText.setText("Date : " + topicObj.getString("date"));
                            }

                            items.add(subject);

                        }
                    }
                    // A new adapter is built over the same items list on every successful load.
                    // The activity is registered as its click listener.
                    adapter = new CategoryAdapter(GkUpdates.this, items, 1);
                    adapter.setListener(this);
                    recyclerList.setAdapter(adapter);
                    recyclerList.setVisibility(View.VISIBLE);
                    errorLayer.setVisibility(View.GONE);
                    noItemText.setVisibility(View.GONE);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(GkUpdates.this);
                    recyclerList.setLayoutManager(layoutManager);
                    // Guarded so that repeated loads on the same RecyclerView do not stack one
                    // divider decoration per request.
                    if (recyclerList.getItemDecorationCount() == 0) {
                        recyclerList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only reported through reportCrashMap with the request
                // parameters. The loading dialog was already dismissed in onResult, and the views
                // stay as they were.
                AppUtils.reportCrashMap(this, requestType, requestParams, receivedText, e);
            } catch (Exception e1) {
                e1.printStackTrace();
                contentLayout.setVisibility(View.GONE);

                errorLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                tryAgainButton.setText("Retry");
                errorMessage.setText("Please try again.");
                errorTitle.setText("Something went wrong");

            }
        }
    }

    @Override
    public void onItemClick(View view, int position, int val) {
        // A val of 1 opens GkUpdatesDatewise with the header id of the clicked row. A val of 2
        // opens GkDailyPost with that row's post id, date and title. Both read items at the
        // adapter position, so items must stay in step with the adapter.
        if (val == 1) {
            String headID = items.get(position).getHead().getId();

            Intent intent = new Intent(
                    GkUpdates.this,
                    GkUpdatesDatewise.class);
            intent.putExtra("function", 2);
            intent.putExtra("headid", items.get(position).getHead().getId());
            startActivity(intent);
            Log.e("Head ID", headID + " Possition " + position);
        } else if (val == 2) {
            Intent j = new Intent(GkUpdates.this,
                    GkDailyPost.class);
            j.putExtra("postId", items.get(position).getPostId());
            j.putExtra("date", items.get(position).getDate());
            j.putExtra("title", items.get(position).getTitle());
            startActivity(j);
        }
    }

    /**
     * Listens for a broadcast whose action string is the connection message itself; onResume
     * registers the filter with the same text. If rows are already shown, only a snackbar appears.
     * Otherwise the error layer replaces the list.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (items.size() > 0) {
                    AppUtils.showNoInternetSnackbar(contentLayout);
                } else {
                    AppUtils.dismissProgress();
                    recyclerList.setVisibility(View.GONE);
                    noItemCustomText.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    errorLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    errorTitle.setText("Oops!");
                    errorMessage.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                    noItemText.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is registered in onResume. unregisterReceiver throws
            // IllegalArgumentException when the receiver is not registered, so the call is
            // wrapped.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after super, and the slide animation is then applied to the closing
        // transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so broadcasts arrive only while the
        // activity is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter(
                "Please check your internet connection."));
    }

    /**
     * Runs only while the list is empty. It resets firstLoad, so an empty today falls back to
     * yesterday once before the server's message is shown.
     */
    public void loadTodayUpdates() {
        if (items.size() == 0) {
            firstLoad = true;
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            loadUpdatesForDate(currentDate);
        }
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // Dismissed here for every response. handleResponse dismisses it again on its success and
        // empty paths.
        AppUtils.dismissProgress();
        contentLayout.setVisibility(View.VISIBLE);
        // An empty body clears any rows already shown and shows the "Something went wrong" layer,
        // whose Retry button then calls loadTodayUpdates.
        if (result.toString().isEmpty()) {
            if (items.size() > 0) {
                recyclerList.setVisibility(View.GONE);
                items.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            contentLayout.setVisibility(View.VISIBLE);
            errorLayer.setVisibility(View.VISIBLE);
            errorImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            errorMessage.setText("Please try again.");
            errorTitle.setText("Something went wrong");
        } else {
            // Only GK_UPDATES responses are parsed. Any other request type is ignored, apart from
            // the dialog dismissal and the content shown above.
            switch (requestType) {
                case GK_UPDATES:
                    handleResponse(result.toString(), requestType);
                    break;
            }
        }
    }
}
