/*
 * Shows a list of general-knowledge update stories, either for one calendar date (intent extra
 * "function" 1) or for one heading (function 2), fetched from the gk-updates endpoint on the app's
 * web domain. A load method builds the request parameters, shows a progress dialog and runs a
 * VolleyRequestTask. The task calls back into onResult, which hands the JSON to parseResponse.
 * That method flattens headings and their stories into one list for CategoryAdapter. The previous
 * and next buttons and the date picker change selectedDate and call loadDate again. A broadcast
 * receiver, registered in onResume and removed in onPause, reacts to connectivity-loss broadcasts.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.CategoryAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.model.GkHead;
import com.TalviMex.android.examprep.model.Subject;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.VolleyRequestTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.android.volley.Cache;

import java.io.UnsupportedEncodingException;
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

/**
 * Acts as its own request callback (onResult), as the click listener for the retry, previous, next
 * and date-label views, and as the row listener for the adapter, so every flow comes back through
 * this activity.
 */
public class GkUpdatesDatewise extends AppCompatActivity
        implements ResultCallback, View.OnClickListener, CategoryAdapter.OnItemClickListener {

    CustomTextviews noItemTextView;
    Calendar calendar;
    TextView titleText, messageText;
    /**
     * Flattened rows shared by reference with the adapter: heading rows followed by their stories.
     * Its size decides between a snackbar (data already shown) and the full-screen network layer,
     * and onItemClick indexes it by adapter position.
     */
    List<Subject> updates = new ArrayList<>();
    TextView retryButton, noItemText, currentDateText;
    ImageButton nextDateButton, prevDateButton;
    /**
     * Non-empty only when the screen was opened date-wise from the intent, which is how the retry
     * button tells the two modes apart.
     */
    String dateParam = "";
    /**
     * 1 means date-wise and 2 means heading-wise; it is read from the "function" extra in
     * onCreate.
     */
    int functionType;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    View listLayout;
    ImageView noNetworkImage;
    LinearLayout parentLayout;
    ImageView networkImage;
    View networkLayer;
    VolleyRequestTask apiTask;
    RelativeLayout examAlertFooter;
    /**
     * Rebuilt on every load and kept in a field so that reportCrashMap can include the parameters
     * of the last request next to the bad response.
     */
    Map<String, String> requestParams;
    String headId = "";
    /**
     * Acts only on broadcasts whose action equals the filter string registered in onResume. With
     * rows on screen it shows a snackbar and keeps the list. Otherwise it hides the content and
     * shows the network layer with whatever title and message were last set on it.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (updates.size() > 0) AppUtils.showNoInternetSnackbar(parentLayout);
                else {
                    AppUtils.dismissProgress();
                    parentLayout.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Date currently shown, normally in yyyy-MM-dd form; the previous and next handlers parse it
     * with that pattern before stepping a day.
     */
    String selectedDate;

    /**
     * Loads stories for dateVal (yyyy-MM-dd). It first sets the arrow buttons' enabled state and
     * icons, then the readable date label, then starts the request or falls back to an offline
     * message.
     */
    private void loadDate(String dateVal) {
        examAlertFooter.setVisibility(View.VISIBLE);
        requestParams = new HashMap<>();
        requestParams.put("action", "dateWise");
        String url = AppUtils.getWwwDomain(this) + "/app/utils/gk-updates.php";
        requestParams.put("date", dateVal);
        // 2014-10-25 is the earliest date, the same minimum the date picker uses. On that day only
        // the next arrow works, so prev from 2014-10-26 lands here and disables itself.
        if (AppUtils.parseDateToMillis(dateVal) == AppUtils.parseDateToMillis("2014-10-25")) {
            prevDateButton.setEnabled(false);
            nextDateButton.setEnabled(true);
            prevDateButton.setImageResource(R.drawable.gk_left_disabled);
            nextDateButton.setImageResource(R.drawable.gk_right);
        } else if (AppUtils.parseDateToMillis(dateVal) == AppUtils.parseDateToMillis(AppUtils.getCurrentDate())) {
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

        // Converts the request date into the label text, for example "2015-03-07" becomes "Mar 07,
        // 2015"; if parsing fails, the label keeps its previous text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dateVal);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
            String formatted_date = sdf2.format(date);
            AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formatted_date);
            currentDateText.setText(formatted_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Online path: content is hidden behind a progress dialog until onResult dismisses it and
        // makes the parent layout visible again.
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            apiTask = new VolleyRequestTask(this, requestParams, 1, url, AppUtils.ApiRequestType.GK_UPDATES, this);
            AppUtils.showLoadingSimple(this, "Please wait...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            apiTask.execute();
        } else {
            // Offline with rows already loaded, it only warns and leaves the old list in place.
            // Unlike loadHeading, it has no cache fallback.
            if (updates.size() > 0) AppUtils.showNoInternetSnackbar(parentLayout);
            else {
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);

                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                retryButton.setText("Try Again");
            }
        }

    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        AppUtils.dismissProgress();
        parentLayout.setVisibility(View.VISIBLE);
        networkLayer.setVisibility(View.GONE);
        if (result.toString().isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            retryButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
        } else {
            // Only GK_UPDATES responses are parsed; any other request type is ignored after the
            // progress dialog closes.
            switch (requestType) {
                case GK_UPDATES:
                    parseResponse(result, requestType);
                    break;
            }
        }
    }

    /**
     * Expects {"success":int, "message":html} on failure, or a top-level "gk_updates" array of
     * headings, each with id, title and its own "gk_updates" array of stories (id, title, date).
     * Two headings with 3 and 1 stories give 6 rows: H1, a, b, c, H2, d.
     */
    private void parseResponse(String result, AppUtils.ApiRequestType requestType) {

        if (result == "problem") {
            AppUtils.logMessage(AppUtils.LogLevel.e, "return", " return");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            // Cleared before either branch, so a response with success 0 leaves the list empty and
            // shows only the dialog.
            updates.clear();
            if (jsonObj.getInt("success") == 0) {
                String msgStr;
                // The message may hold HTML; it is reduced to plain text, using the flagged
                // fromHtml overload from API 24 and the older overload below that.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    msgStr = "" + Html.fromHtml(jsonObj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                else
                    msgStr = "" + Html.fromHtml(jsonObj.getString("message"));
                AppUtils.showSimpleDialog(this, "Information",
                        msgStr);

                updates.clear();
            } else {
                int i;

                updates.clear();

                // Headings and their stories share the key "gk_updates", one level apart.
                JSONArray itemsArray = jsonObj.getJSONArray("gk_updates");
                for (i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObj = itemsArray.getJSONObject(i);
                    GkHead dataItem = new GkHead();
                    dataItem.setId(itemObj.getString("id"));
                    dataItem.setTitle(itemObj.getString("title"));

                    // Heading rows are Subjects that carry only a GkHead; story rows instead carry
                    // their heading's title in headTitle. The adapter can tell the two kinds apart
                    // this way.
                    Subject sub = new Subject();
                    sub.setHead(dataItem);

                    updates.add(sub);
                    JSONArray newsArray = itemObj.getJSONArray("gk_updates");
                    for (int j = 0; j < newsArray.length(); j++) {
                        JSONObject newItem = newsArray.getJSONObject(j);
                        Subject gkItem = new Subject();
                        gkItem.setHeadTitle(itemObj.getString("title"));
                        gkItem.setId(newItem.getString("id"));
                        gkItem.setTitle(newItem.getString("title"));
                        gkItem.setDate(newItem.getString("date"));

                        updates.add(gkItem);
                    }
                }

                // A fresh adapter in mode 2 is built for each response over the same updates list,
                // and the layout manager is set again each time.
                adapter = new CategoryAdapter(this, updates, 2);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));

                // The divider is added only once, so repeated loads do not stack extra lines
                // between rows.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration
                            (new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
            }
        } catch (JSONException e) {
            // Malformed JSON is reported together with the request parameters and raw text, and
            // the screen is left as it was.
            AppUtils.reportCrashMap(this, requestType, requestParams, result, e);
        } catch (Exception e) {
            // Any other failure while parsing or binding switches to the "Something went wrong"
            // layer with a Retry button.
            e.printStackTrace();
            parentLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Something went wrong");
            messageText.setText("Please try again.");
            retryButton.setText("Retry");
            if (noItemText != null && noItemText.getVisibility() == View.VISIBLE) {
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("An error occurred! Please try again.");
            }
        }
    }

    /**
     * Loads the stories under one heading. When offline, it parses a cached response instead of
     * failing at once.
     */
    public void loadHeading(String headId) {
        requestParams = new HashMap<>();
        requestParams.put("action", "headingWise");
        requestParams.put("headId", headId);
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            String url = AppUtils.getWwwDomain(this) + "/app/utils/gk-updates.php";
            apiTask = new VolleyRequestTask(this, requestParams, 1, url, AppUtils.ApiRequestType.GK_UPDATES, this);
            AppUtils.showLoadingSimple(this, "", false);
            apiTask.execute();
        } else {
            // offline: fall back to the cached response for this request
            Cache.Entry entry = TCY.getInstance().getRequestQueue()
                    .getCache().get(VolleyRequestTask.appendParams(AppUtils.getWwwDomain(this) +
                            "/app/utils/gk-updates.php", requestParams));

            if (entry != null) {

                AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "not null");
                try {
                    // The cached bytes are decoded as UTF-8 and go through the same parseResponse
                    // as a live result, but without onResult, so no progress dialog is involved.
                    String data = new String(entry.data, "UTF-8");
                    parseResponse(data, AppUtils.ApiRequestType.GK_UPDATES);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // No cache entry: the choice between snackbar and full-screen message is the same
                // as in loadDate.
                AppUtils.logMessage(AppUtils.LogLevel.e, "entry", "null");
                //no network
                if (updates.size() > 0)
                    AppUtils.showNoInternetSnackbar(parentLayout);
                else {
                    parentLayout.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);

                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    retryButton.setText("Try Again");
                    if (noItemText != null && noItemText.getVisibility() == View.VISIBLE)
                        noItemText.setVisibility(View.GONE);
                }
            }


        }
    }

    @Override
    public void onItemClick(View v, int position, int type) {
        Intent gi = new Intent(this, GkDailyPost.class);
        gi.putExtra("postId", updates.get(position).getId());
        gi.putExtra("date", updates.get(position).getDate());
        gi.putExtra("title", updates.get(position).getTitle());
        startActivity(gi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_sorted);

        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("GK Updates - Top Stories");

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        listLayout = findViewById(R.id.gk_list);
        listLayout.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        nextDateButton = (ImageButton) findViewById(R.id.next_date);
        prevDateButton = (ImageButton) findViewById(R.id.prev_date);
        currentDateText = (TextView) findViewById(R.id.current_date);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer2);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        retryButton = (TextView) networkLayer.findViewById(R.id.try_again);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);


        retryButton.setOnClickListener(this);
        AppUtils.setTypefaceForView(this, retryButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        // Initial label value that is logged here; date-wise screens replace it below with the
        // intent's date.
        selectedDate = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE);

        AppUtils.logMessage(AppUtils.LogLevel.e, "selected_date", "date= " + selectedDate);
        AppUtils.setTypefaceForView(this, currentDateText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        examAlertFooter = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        noItemText = (TextView) findViewById(R.id.no_item_text_new);
        recyclerView = (RecyclerView) listLayout.findViewById(R.id.common_list);
        noItemTextView = (CustomTextviews) listLayout.findViewById(R.id.no_item_text);
        noItemTextView.setVisibility(View.GONE);

        // getExtras() must be non-null; any "function" value other than 1 or 2 starts no load.
        functionType = getIntent().getExtras().getInt("function");
        if (functionType == 1) {
            dateParam = getIntent().getExtras().getString("date");
            selectedDate = dateParam;
            // The "date" extra is yyyy-MM-dd. The month is reduced by one because Calendar months
            // start at zero, so "2016-01-05" sets MONTH to 0.
            String[] dateParts = dateParam.split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
            loadDate(dateParam);
        } else if (functionType == 2) {
            headId = getIntent().getExtras().getString("headid");
            loadHeading(headId);
            // The footer is hidden for headings; loadDate sets it visible again whenever a date
            // load runs.
            examAlertFooter.setVisibility(View.GONE);
        }

        // The date controls get their listeners after the first load has started, and in both
        // modes.
        nextDateButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String dateVal;

        switch (v.getId()) {
            case R.id.try_again:
                // Retry repeats the kind of request this screen was opened with. dateParam is only
                // set from the intent extra, and a date-wise screen reloads the currently selected date.
                if (dateParam.length() > 0) loadDate(selectedDate);
                else if (headId.length() > 0) loadHeading(headId);
                return;
            case R.id.next_date:
                // Steps one calendar day forward from selectedDate, so month and year ends roll
                // over: 2016-02-28 becomes 2016-02-29, shown as "Feb 29, 2016".
                dateVal = selectedDate;
                AppUtils.logMessage(AppUtils.LogLevel.e, "date is", "date= " + dateVal);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(dateVal));
                } catch (ParseException e) {
                    // If selectedDate does not parse, the calendar keeps its earlier time and the
                    // step is taken from there.
                    e.printStackTrace();
                }
                calendar.add(Calendar.DATE, 1);
                dateVal = sdf.format(calendar.getTime());
                selectedDate = dateVal;
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf2.parse(dateVal);
                    sdf2 = new SimpleDateFormat("MMM dd, yyyy");
                    String formatted_date = sdf2.format(date);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formatted_date);
                    currentDateText.setText(formatted_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.prev_date:

                dateVal = selectedDate;
                AppUtils.logMessage(AppUtils.LogLevel.e, "date", "date1= " + dateVal);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(dateVal));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Steps one day back with the same parsing, for example 2016-03-01 becomes
                // 2016-02-29.
                calendar.add(Calendar.DATE, -1);
                dateVal = sdf.format(calendar.getTime());
                selectedDate = dateVal;
                sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf2.parse(dateVal);
                    sdf2 = new SimpleDateFormat("MMM dd, yyyy");
                    String formatted_date = sdf2.format(date);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "formatted_date", "date= " + formatted_date);
                    currentDateText.setText(formatted_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.current_date:
                // The picker's own listener calls loadDate, so this case returns instead of
                // falling through to it.
                showDatePicker();
                return;
            default:
                return;
        }

        // Reached only from next or previous, with dateVal already stepped and stored in
        // selectedDate.
        loadDate(dateVal);

    }

    @SuppressLint("NewApi")
    public void showDatePicker() {
        DatePickerDialog objDatePicker;

        objDatePicker = new DatePickerDialog(GkUpdatesDatewise.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "cal", "year=" + " " + year + " month=" + " " + month + " day=" + " " + day);
                // The picker's month is zero-based, and month and day are padded to two digits, so
                // year 2015, month 2, day 7 becomes "2015-03-07".
                int month1 = month + 1;
                String month2 = "" + month1;
                if (month2.length() != 2) {
                    month2 = "0" + month2;
                }

                String day1 = "" + day;

                if (day1.length() != 2) {
                    day1 = "0" + day1;
                }
                String selected_date = year + "-" + month2 + "-" + day1;
                // This rejects dates after today even though the picker's maximum date already
                // limits the choice.
                if (AppUtils.parseDateToMillis(selected_date) > AppUtils.getCurrentDateMillis()) {
                    AppUtils.showSimpleDialog(GkUpdatesDatewise.this, "", "Please select a date less than or equal to " + new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    return;
                }
                AppUtils.logMessage(AppUtils.LogLevel.e, "Date dialog", selected_date);

                selectedDate = selected_date;
                AppUtils.logMessage(AppUtils.LogLevel.e, "gk updates", "selected date= " + selectedDate);
                loadDate(selected_date);
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // The same earliest date that disables the previous arrow in loadDate.
        objDatePicker.getDatePicker().setMinDate(AppUtils.parseDateToMillis("2014-10-25"));
        objDatePicker.getDatePicker().setMaxDate(new Date().getTime());
        objDatePicker.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Returns to the dashboard with CLEAR_TOP, so that an existing dashboard instance is
            // reused and the activities above it are closed.
            case R.id.action_home:
                Intent i = new Intent(GkUpdatesDatewise.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // The toolbar's up arrow acts like the back key, including its slide animation.
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it finishes the activity and plays the left-to-right
        // slide.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is guarded and the error is only logged.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver listens only while the screen is
        // in the foreground.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

}
