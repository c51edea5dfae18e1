/*
 * Shows the signed-in user's past tests as a paged list and as an accuracy line chart in a
 * WebView, with a filter dialog for test type, category, subcategory and date range. onCreate
 * reads main_cat_id from preferences and calls loadHistory, which posts the page number and
 * current filter values through a ServiceCallTask; every response comes back to onResult, which
 * branches on the ApiRequestType tag. A TESTHISTORY page appends TestConfig rows to historyItems
 * and the adapter and extends the chartData string, which loadChartHtml wraps into an HTML page.
 * Scrolling to the end of the list asks for the next page. The filter toolbar action snapshots the
 * filter fields, fetches or replays the category list (OPEN_TESTS) to build the dialog, and then
 * Apply reloads from page 1 while Cancel restores the snapshot.
 */
package com.TalviMex.android.examprep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.TestHistoryAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.TestConfig;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to represent the test history
 */
public class TestHistory extends AppCompatActivity implements ResultCallback,
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Error-panel views taken from the network layer in onCreate; they are static, so each new
     * instance's onCreate rebinds them to its own layout.
     */
    public static TextView tryAgainView;
    public static TextView errorTitleView;
    public static TextView errorMessageView;
    /**
     * Read in onResume: when true, the list and the WebView cache are cleared and history reloads
     * from page 1 with empty category and dates, then the flag is set back to false.
     */
    public static boolean isAnalysisUpdate = false;
    /**
     * Root container of the list and chart; hidden during a first-page load or a full-page error,
     * and also the anchor for snackbars.
     */
    public static LinearLayout testHistoryPage;
    TextView messageText, noHistoryText;
    /**
     * Holds the form of the most recent request, built by loadHistory or loadUserCategories;
     * onResult passes it to crash reports, so it reflects whichever request was built last, not
     * necessarily the one that failed.
     */
    FormBody.Builder params;
    Toolbar toolbar;
    ProgressBar progress;
    LinearLayoutManager mLayoutManager;
    TestHistoryAdapter historyAdapter;
    /**
     * Layout metrics refreshed on each downward scroll and compared to decide whether the end of
     * the list is in view.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Rows gathered across all received pages; its size decides whether a new page's chart rows
     * need a leading comma and whether offline errors show a snackbar (rows exist) or the
     * full-page error panel (none).
     */
    public static ArrayList<TestConfig> historyItems;
    RecyclerView historyRecyclerView;
    /**
     * Gate for paging: the scroll listener clears it when it fires, and only a parsed TESTHISTORY
     * page sets it back to true, so one end-of-list reach produces at most one request.
     */
    boolean loading = true;
    /**
     * Task of the latest history request, handed to the loading dialog together with the task
     * itself.
     */
    ServiceCallTask currentTask;
    /**
     * Category id sent with history requests; set from main_cat_id at start, from the category
     * spinner, from an activity result, or restored by Cancel.
     */
    String selectedCategoryId = "";
    WebView historyChartView;
    /**
     * chartData is the comma-separated list of JavaScript array rows fed to the chart and grows
     * with each page; rows holds only the rows built from the page being parsed.
     */
    String rows = "", chartData = "";
    /**
     * loadHistory pre-increments this before sending, so 0 means the next request asks for page 1;
     * onResult then overwrites it with the server's current_page.
     */
    int pageNumber = 0;
    /**
     * Page count reported by the server; when pageNumber equals it the scroll listener requests
     * nothing more.
     */
    int totalPages = 1;
    int itemCount = 0;
    int selectedCategoryPosition = 0;
    int selectedSubCategoryPosition = 0;
    Spinner categorySpinner, subCategorySpinner;
    /**
     * categoryIds, courseNames and courseDetails are parallel arrays indexed by category spinner
     * position, filled from one OPEN_TESTS response; each courseDetails entry is the JSON text of
     * that course's subcategory array.
     */
    String[] categoryIds, subCategoryIds;
    public static ImageView noNetworkIcon;
    public static ImageView errorImage;
    public static View networkLayer;
    /**
     * courseNames labels the category spinner and subCategoryNames the subcategory spinner;
     * subCategoryNames and subCategoryIds share indexes.
     */
    String[] courseNames, subCategoryNames;
    String[] courseDetails;
    String selectedCourseDetail;
    String selectedSubCategoryId = "";
    /**
     * Dates are kept as yyyy-MM-dd strings from the date picker; an empty string is sent when no
     * date was chosen.
     */
    String userId,fromDate = "" ,toDate = "";
    TextView fromDateText, toDateText;
    /**
     * Test type code matching the filter buttons in onClick: 0 all, 1 normal, 2 remedial, 3
     * generated, 4 challenge zone.
     */
    int testType = 0;
    DatePicker datePicker;
    AlertDialog datePickerDialog, filterDialog;
    Button allButton, normalButton, generatedButton, remedialButton, cancelButton, applyButton,
            challengeZoneButton;
    /**
     * Set to true by Apply and by onRestart; loadChartHtml reads it to decide whether a leading
     * comma may be stripped.
     */
    private boolean isFilterApplied = false;
    /**
     * Last successful OPEN_TESTS response; the filter action replays it through onResult instead
     * of asking the server again, and it is emptied before each parse so an unsuccessful response
     * is not kept.
     */
    private String openTestsJson = "";
    /**
     * Snapshot of the filter state taken when the filter action is chosen; Cancel copies these
     * back so edits made in the dialog are dropped.
     */
    private int savedTestType = 0, savedCategoryPosition = 0, savedSubCategoryPosition = 0;
    private String savedCategoryId = "", savedSubCategoryId = "", savedFromDate = "", savedToDate = "";
    RelativeLayout subscribedLayout;
    Button subscribeButton;
    /**
     * Maps a Calendar.DAY_OF_WEEK constant to an English day name, returning an empty string for
     * any other value; its result is used only in log messages from the date picker.
     */
    private String getDayName(int day){
        String day1 = "";
        switch(day) {
            case (Calendar.SUNDAY):
                day1 = "Sunday";
                break;
            case (Calendar.MONDAY):
                day1 = "Monday";
                break;
            case (Calendar.TUESDAY):
                day1 = "Tuesday";
                break;
            case (Calendar.WEDNESDAY):
                day1 = "Wednesday";
                break;
            case (Calendar.THURSDAY):
                day1 = "Thursday";
                break;
            case (Calendar.FRIDAY):
                day1 = "Friday";
                break;
            case (Calendar.SATURDAY):
                day1 = "Saturday";
                break;
        }
        return day1;
    }
    /**
     * Receives the connectivity broadcast and shows the no network state.
     *
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // With rows already shown, the list stays visible and only a snackbar appears; with no
            // rows, the page is hidden and the error panel offers Try Again, whose click reloads
            // from page 1.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (historyItems.size() > 0) {
                    testHistoryPage.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();
                    AppUtils.showNoInternetSnackbar(testHistoryPage);
                } else {
                    testHistoryPage.setVisibility(View.GONE);
                    AppUtils.dismissProgress();
                    noNetworkIcon.setVisibility(View.GONE);

                    subscribedLayout.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    errorTitleView.setText("Oops!");
                    errorMessageView.setText("Please check your internet connection.");
                    tryAgainView.setText("Try Again");
                }
            }
        }
    };
    /**
     * Implements endless paging: on each downward scroll it checks whether the last item is in
     * view and, if so, requests the next page with the current filters.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Upward scrolls (dy <= 0) and layout passes with no movement never trigger a load.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                AppUtils.logMessage(AppUtils.LogLevel.e, "data", "visible= "
                        + visibleItemCount + " total= " + totalItemCount
                        + " past= " + pastVisiblesItems);

                // Loads the next page once the end of the list is reached.
                if (loading && ((visibleItemCount + pastVisiblesItems) >= totalItemCount)) {
                    // Clearing the gate before the request stops the many scroll events that
                    // follow from sending duplicate requests; onResult re-arms it once the page is
                    // parsed. Example: 5 visible items, first visible at 15 and 20 total gives 5 +
                    // 15 >= 20, so one request for page 2 goes out.
                    loading = false;
                    AppUtils.logMessage(AppUtils.LogLevel.e, "...", "Last Item Wow !");
                    // pageNumber has been replaced by the server's current_page, so equality means
                    // the last page is already shown; loading stays false and nothing more is
                    // requested until a later page arrives.
                    if(pageNumber == totalPages){

                    }else{
                        loadHistory(selectedCategoryId,testType,fromDate,toDate);
                    }
                }
            }
        }
    };
    int loaded = 0;

    /**
     * Sends one test_history request for page pageNumber + 1 with the given category, type and
     * dates plus the current subcategory field; the response returns through onResult as
     * TESTHISTORY. Callers that want a fresh list set pageNumber to 0 first. Offline, it shows a
     * snackbar if rows exist or the error panel otherwise, and any exception is printed and
     * swallowed.
     */
    private void loadHistory(String cat_id,int testType,String frmdate,String todate) {
        try {
            if (ConnectivityChecker.getInstance(this).checkConnectivity(this)) {

                userId = PrefsHelper.getString(TestHistory.this, "user_id");

                params = new FormBody.Builder();
                if (userId != "" || userId != null || userId.length() > 0) {
                    params.add("user_id", userId);
                }

                // The counter moves before the response arrives; from 0 the request asks for page
                // "1". onResult later replaces the value with the page the server reports.
                params.add("current_page", "" + ++pageNumber);
                params.add("category_id", cat_id);
                // The subcategory comes from the field, not a parameter, so even onResume's reload
                // with an empty category still sends the current subcategory id.
                params.add("sub_cat_id", selectedSubCategoryId);
                params.add("test_type", testType + "");
                params.add("from_date", frmdate);
                params.add("to_date", todate);

                AppUtils.logMessage(AppUtils.LogLevel.e, "click", "function called");

                currentTask = new ServiceCallTask(this, (AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_history"), params, AppUtils.ApiRequestType.TESTHISTORY, this);
                // The loading dialog is tied to the task, and onResult closes it with
                // dismissProgress on each branch that parses a response.
                AppUtils.showLoadingWithTask(this, "", currentTask, false);
                currentTask.execute();
                AppUtils.logMessage(AppUtils.LogLevel.e, "currentPage", "" + pageNumber);
                noNetworkIcon.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                subscribedLayout.setVisibility(View.GONE);
                // pageNumber was just incremented, so 1 means a fresh load; only then is the whole
                // page hidden, letting later pages load below rows already shown.
                if (pageNumber == 1) {
                    testHistoryPage.setVisibility(View.GONE);
                }
            } else {
                if (historyItems.size() > 0) {
                    AppUtils.showNoInternetSnackbar(testHistoryPage);
                } else {
                    testHistoryPage.setVisibility(View.GONE);
                    noNetworkIcon.setVisibility(View.GONE);
                    subscribedLayout.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    errorTitleView.setText("Oops!");
                    errorMessageView.setText("Please check your internet connection.");
                    tryAgainView.setText("Try Again");
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives all five test-type buttons the analysis_option_selected background and blue text; each
     * caller then restyles the one chosen button with a white-on-filled look.
     */
    private void resetTestTypeButtons() {

        allButton.setBackgroundResource(R.drawable.analysis_option_selected);
        generatedButton.setBackgroundResource(R.drawable.analysis_option_selected);
        normalButton.setBackgroundResource(R.drawable.analysis_option_selected);
        remedialButton.setBackgroundResource(R.drawable.analysis_option_selected);
        challengeZoneButton.setBackgroundResource(R.drawable.analysis_option_selected);
        allButton.setTextColor(Color.parseColor("#0086c5"));
        generatedButton.setTextColor(Color.parseColor("#0086c5"));
        normalButton.setTextColor(Color.parseColor("#0086c5"));
        remedialButton.setTextColor(Color.parseColor("#0086c5"));
        challengeZoneButton.setTextColor(Color.parseColor("#0086c5"));
    }


    /**
     * Parses one course's subcategory JSON array into the parallel id and name arrays, then
     * rebuilds the subcategory spinner; if the text is not a JSON array, the old arrays stay and
     * the spinner is not rebuilt.
     */
    private void parseSubCategories(final String sub_cat_data) {
        try {
            JSONArray subcat_array = new JSONArray(sub_cat_data);
            subCategoryIds = new String[subcat_array.length()];
            subCategoryNames = new String[subcat_array.length()];

            for (int i = 0; i < subcat_array.length(); i++) {
                JSONObject subcat_obj = subcat_array.getJSONObject(i);
                subCategoryIds[i] = subcat_obj.getString("course_sub_id");
                subCategoryNames[i] = subcat_obj.getString("course_sub_name");
            }
            populateSubCategorySpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebinds the subcategory spinner to subCategoryNames and reselects the stored position;
     * onItemSelected resets that position to 0 when the category changes, so the index refers to
     * the new list.
     */
    private void populateSubCategorySpinner() {


        final ArrayAdapter<String> subcat_dataAdapter = new ArrayAdapter<String>(TestHistory.this,
                R.layout.simple_spinner_filter_item, subCategoryNames);
        subcat_dataAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        // Selections on this spinner reach onItemSelected, which records the chosen subcategory id
        // and position used by the next request.
        subCategorySpinner.setOnItemSelectedListener(TestHistory.this);
        subCategorySpinner.setAdapter(subcat_dataAdapter);

        subCategorySpinner.setSelection(selectedSubCategoryPosition);
    }

    /**
     * Fills the category spinner from courseNames, then fixes it at index 1 and disables it, so
     * the user cannot change the category here; the resulting selection goes through
     * onItemSelected, which enables the subcategory spinner because the position is not 0 and
     * loads its subcategories.
     */
    private void populateCategorySpinner() {
        final ArrayAdapter<String> cat_dataAdapter = new ArrayAdapter<String>(TestHistory.this,
                R.layout.simple_spinner_filter_item, courseNames);
        cat_dataAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        categorySpinner.setOnItemSelectedListener(TestHistory.this);

        categorySpinner.setAdapter(cat_dataAdapter);
        categorySpinner.setEnabled(false);
        categorySpinner.setSelection(1);


    }

    /**
     * Fetches the user's categories with their subcategories (show_sub_cat is "1") for the current
     * category; the request is tagged OPEN_TESTS, so onResult builds and shows the filter dialog
     * from the response. It replaces the shared params field with its own form.
     */
    public void loadUserCategories() {
        final ConnectivityChecker connectivityChecker = ConnectivityChecker
                .getInstance(this);

        if (connectivityChecker.isNetworkAvailable()) {
            params = new FormBody.Builder();
            params.add("show_sub_cat", "1");
            params.add("category_id", selectedCategoryId);
            params.add("user_id", PrefsHelper.getString(this, "user_id"));

            String url = AppUtils.getWwwDomain(this) + "/app/common_services/module_userdetails_services.php/user_categories";

            // The task lives only in this local variable and is not stored in currentTask.
            final ServiceCallTask currentTaskk = new ServiceCallTask(this, url, params, AppUtils.ApiRequestType.OPEN_TESTS, this);
            AppUtils.showLoadingWithTask(this, "Loading..", currentTaskk, false);
            currentTaskk.execute();
        } else {
            AppUtils.showSuccessSnackbar(testHistoryPage, "Please check your internet connection.");
        }
    }

    public void loadChartHtml(String s) {

        AppUtils.logMessage(AppUtils.LogLevel.e, "TH", "loadHtml isFilterApplied=" + isFilterApplied + " data=" + s);
        // isFilterApplied stays true once set, so every later redraw strips a leading comma when
        // chartData starts with one.
        if (isFilterApplied && !TextUtils.isEmpty(s) && s.startsWith(",")) {
            // Drops the leading comma in s. After Apply or onRestart, historyItems
            // still holds the old rows when the new page 1 arrives, so onResult starts chartData
            // with ",". Without this strip, the array literal below would get a hole between the
            // header row and the first data row.
            s = s.replaceFirst(",", "");
        }
        AppUtils.logMessage(AppUtils.LogLevel.e, "TH", "loadHtml data=" + s);

        // s is inserted verbatim after the header row of the data table, so it must be zero or
        // more rows of the form [index, percent, tooltip] joined by commas, as onResult builds
        // them. Example: s = [1,75.0,"A"],[2,80.0,"B"] gives two points at x = 1 and 2. The page
        // loads its chart and jQuery scripts from the network, and its ready handler draws two
        // extra circles over each point, a filled one of the same radius and a white one of radius
        // 3, then enlarges and moves the title text.
        String html = "\n" +
                "\n" +
                "\n" +
                "<html>\n" +
                "\n" +
                " <head>\n" +
                "\n" +
                "   <style>\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip {background: #F5A623\n" +
                "\n" +
                "none repeat scroll 0 0; padding: 10px; height: auto !important; width: auto !important;} \n" +
                "\n" +
                "    .gmthn ul.google-visualization-tooltip-item-list {margin:0 !important;}\n" +
                "\n" +
                "    .gmthn li.google-visualization-tooltip-item {margin:0 !important; padding:0 !important;}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip span {color:#fff !important; /*display: table-cell; vertical-align: middle;*/}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip i {display: none; background: rgba(0, 0, 0, 0) url(\"/Analyse/images/yellow-arrow.png\") no-repeat scroll 0 0; height: 10px; left: 20px; margin: 22px 7px; position: absolute; top: 42px; width: 15px;}   </style>\n" +
                "\n" +
                "   <script type=\"text/javascript\" src=\"https://code.jquery.com/jquery-1.11.3.min.js\"></script>\n" +
                "\n" +
                "   <script src=\"https://www.charts.example/setRecord/loader.js\"></script>\n" +
                "\n" +
                "   <script>\n" +
                "\n" +
                "       google.charts.load('43', {packages: ['corechart']});\n" +
                "\n" +
                "       google.charts.setOnLoadCallback(drawChart);\n" +
                "\n" +
                "       function drawChart () {" +
                "    var ylbl = 'Accuracy';\n" +
                "\n" +
                " ;" +
                "    var chartTitle = \"Your Accuracy in the tests taken\";\n" +
                "\n" +
                "var data = google.visualization.arrayToDataTable([[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}],"
                + s + "]); " +
                "var options = {\n" +
                "\n" +
                "        title: chartTitle,\n" +
                "\n" +
                "        titleTextStyle:{color: '#444'},\n" +
                "\n" +
                "        hAxis: {\n" +
                "\n" +
                "          title: 'Tests',\n" +
                "\n" +
                "          gridlines: {\n" +
                "\n" +
                "            color: 'transparent'\n" +
                "\n" +
                "          }\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        vAxis: {\n" +
                "\n" +
                "          title: ylbl\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        //height:450,\n" +
                "\n" +
                "        //width:'100%',\n" +
                "\n" +
                "        //curveType: 'function',\n" +
                "\n" +
                "        tooltip: {isHtml: true},\n" +
                "\n" +
                "        legend: 'none',\n" +
                "\n" +
                "        lineWidth: 11,\n" +
                "\n" +
                "        colors: ['#FFDE00'],\n" +
                "\n" +
                "        pointSize: 17,\n" +
                "\n" +
                "        pointShape: 'circle'" +
                "      }" +
                "  \n" +
                "\n" +
                "          var chart = new google.visualization.LineChart(document.getElementById('chart_div'));" +
                "    google.visualization.events.addListener(chart, 'ready', function(){ \n" +
                "\n" +
                "      $('circle').each(function() {\n" +
                "\n" +
                "        var $c = $(this);" +
                "        var circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\",$c.attr('r'));\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"#F5A623\");\n" +
                "\n" +
                "        //circles.setAttribute(\"stroke\",'white');          \n" +
                "\n" +
                "        //circles.setAttribute(\"stroke-width\",'3');          \n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "        circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\", \"3\");\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"white\");\n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "      });" +
                "      $(\"text:contains(\" + chartTitle + \")\").attr({'x':parseInt($(\"text:contains(\" + chartTitle + \")\").attr('x'))+200, 'y':'15'}).css({'font-size':'17px', 'font-weight':'normal'});" +
                "    });" +
                "    chart.draw(data, options);" +
                "  }\n" +
                "\n" +
                "   </script>\n" +
                "\n" +
                "   \n" +
                "\n" +
                " </head>\n" +
                "\n" +
                " <body>\n" +
                "\n" +
                "  <div id=\"graphPanel\" style=\"width:100%;\">\n" +
                "\n" +
                "    <div class=\"gmthn\" id=\"chart_div\" style=\"width:100%;\"></div>\n" +
                "\n" +
                "    <div id=\"range_filter_div\" style=\"width:100%;\"></div>       \n" +
                "\n" +
                "  </div>    \n" +
                "\n" +
                " </body>\n" +
                "\n" +
                "</html>\n" +
                "\n" +
                "\n";
        AppUtils.logMessage(AppUtils.LogLevel.e, "TH", "html data=" + html);
        // Loading with an empty base URL and an appended line break; the WebViewClient's
        // onPageFinished hides the progress bar that onResult showed before this call.
        historyChartView.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }

    /**
     * Replays the current filter values onto a freshly built dialog. performClick goes through
     * onClick, which restyles the matching button and sets testType to the same code again. A
     * testType of 0 and a category position of 0 are skipped, leaving the dialog's defaults for
     * those controls.
     */
    public void applySavedFilters() {

        if (testType > 0) {
            switch (testType) {
                case 1:
                    normalButton.performClick();
                    break;
                case 2:
                    remedialButton.performClick();
                    break;
                case 3:
                    generatedButton.performClick();
                    break;
                case 4:
                    challengeZoneButton.performClick();
                    break;
                default:
                    allButton.performClick();
                    break;
            }
        }
        if (selectedCategoryPosition > 0) {
            categorySpinner.setSelection(selectedCategoryPosition);
        }
        if (!TextUtils.isEmpty(fromDate))
            fromDateText.setText(fromDate);
        if (!TextUtils.isEmpty(toDate))
            toDateText.setText(toDate);
    }

    /**
     * Opens a DatePicker dialog limited to dates between 2005-01-01 and today (on SDK 11 and up);
     * Submit writes a yyyy-MM-dd string into toDate or fromDate and into the matching text view,
     * depending on isToDate.
     */
    @SuppressLint("NewApi")
    public void showDatePicker(final boolean isToDate) {

        datePicker = new DatePicker(this);

        datePickerDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar).create();
        datePickerDialog.setView(datePicker);
        if (AppUtils.getSdkVersion() >= 11) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(AppUtils.parseDateToMillis("2005-01-01"));
            datePicker.setMaxDate(AppUtils.getCurrentDateMillis());
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // DatePicker months are zero-based, hence the +1; month and day are then
                // zero-padded to two digits, so month index 2 becomes "03" and day 5 becomes "05".
                String strMonth = ((datePicker.getMonth() + 1) + "");

                if (strMonth.length() != 2) {
                    strMonth = "0" + strMonth;
                }

                String strDay = (datePicker.getDayOfMonth() + "");

                if (strDay.length() != 2) {
                    strDay = "0" + strDay;
                }

                String date = datePicker.getYear() + "-" + strMonth + "-" + strDay;
                dialog.dismiss();

                // A date after the current time is refused with a dialog, and fromDate and toDate
                // keep their old values.
                if ( AppUtils.parseDateToMillis(date) > AppUtils.getCurrentDateMillis() ){
                    AppUtils.showSimpleDialog(TestHistory.this,"","Please select a date less than or equal to "+AppUtils.getCurrentDateMillis());
                } else {

                    AppUtils.logMessage(AppUtils.LogLevel.e, "Date dialog", date);
                    // The chosen date is parsed back only to log its weekday through getDayName;
                    // the value shown and sent is the formatted string itself.
                    Date date1 = null;
                    if (isToDate) {
                        toDate = date;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "todate", "date= " + toDate);
                        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            date1 = output.parse(toDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date1);
                        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "day of week", "day = " + dayOfTheWeek + " day = " + getDayName(dayOfTheWeek));
                        toDateText.setText(toDate);
                    } else {
                        fromDate = date;
                        AppUtils.logMessage(AppUtils.LogLevel.e, "fromdate", "date= " + fromDate);

                        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            date1 = output.parse(fromDate);
                            AppUtils.logMessage(AppUtils.LogLevel.e, "date", "date= " + date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date1);
                        int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "day of week", "day = " + dayOfTheWeek + " day = " + getDayName(dayOfTheWeek));
                        fromDateText.setText(fromDate);
                    }
                }

            }
        });
        datePickerDialog.show();
    }
    /**
     * Inflates the filter layout at no less than 90% of the visible window frame (a frame 1080
     * wide gives a minimum width of 972) and rebinds the spinner, date and button fields to its
     * views, so each call replaces the previous dialog's references. The dialog cannot be
     * cancelled, so only Apply or Cancel in onClick close it. onResult calls this before
     * populateCategorySpinner and applySavedFilters, which both rely on these fields.
     */
    public void showFilterDialog(){

        AlertDialog.Builder builder=new AlertDialog.Builder(TestHistory.this);
        View view1= LayoutInflater.from(this).inflate(R.layout.test_history_filter_dialog, null);
        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        view1.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
        view1.setMinimumHeight((int)(displayRectangle.height() * 0.9f));
        categorySpinner = view1.findViewById(R.id.category);
        subCategorySpinner = view1.findViewById(R.id.category2);
        fromDateText = view1.findViewById(R.id.from_date);
        toDateText = view1.findViewById(R.id.to_date);
        allButton = view1.findViewById(R.id.all);
        normalButton = view1.findViewById(R.id.normal);
        generatedButton = view1.findViewById(R.id.generated);
        remedialButton = view1.findViewById(R.id.remedial);
        challengeZoneButton = view1.findViewById(R.id.challangeZone);
        applyButton = view1.findViewById(R.id.apply);
        cancelButton = view1.findViewById(R.id.cancel);
        RelativeLayout span = view1.findViewById(R.id.parent);
        builder.setCancelable(false);
        builder.setView(view1);
        filterDialog = builder.create();

        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        allButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        generatedButton.setOnClickListener(this);
        remedialButton.setOnClickListener(this);
        challengeZoneButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        try {
            if (filterDialog != null && !filterDialog.isShowing())
                filterDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * For request code 1 with RESULT_OK and extras, takes type, category and dates from the
     * returned extras, clears historyItems and reloads from page 1; because the list is empty, the
     * first page's chart rows get no leading comma.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    testType = data.getExtras().getInt("test_type");
                    selectedCategoryId = data.getExtras().getString("category_id");
                    fromDate = data.getExtras().getString("from_date");
                    toDate = data.getExtras().getString("to_date");
                    pageNumber = 0;

                    historyItems.clear();
                    loadHistory(selectedCategoryId,testType,fromDate,toDate);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    /**
     * Routes every click of this screen and of the filter dialog. Test-type buttons only store the
     * code and restyle; nothing reloads until Apply. try_again resets to page 1, while no_network
     * keeps the page counter and continues from the next page.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.try_again:
                pageNumber = 0;
                loadHistory(selectedCategoryId,testType,fromDate,toDate);
                break;
            case R.id.no_network:
                if(ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    loadHistory(selectedCategoryId, testType, fromDate, toDate);
                } else {
                    AppUtils.showSuccessSnackbar(testHistoryPage, getString(R.string.error_connectivity_details));
                }
                break;
            case R.id.generated:
                resetTestTypeButtons();
                testType = 3;
                generatedButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generatedButton.setTextColor(Color.WHITE);
                break;
            case R.id.remedial:
                resetTestTypeButtons();
                testType = 2;
                remedialButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedialButton.setTextColor(Color.WHITE);
                break;
            case R.id.challangeZone:
                resetTestTypeButtons();
                testType = 4;
                challengeZoneButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challengeZoneButton.setTextColor(Color.WHITE);
                break;
            case R.id.normal:
                resetTestTypeButtons();
                testType = 1;
                normalButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normalButton.setTextColor(Color.WHITE);
                break;
            case R.id.all:
                resetTestTypeButtons();
                testType = 0;
                allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                allButton.setTextColor(Color.WHITE);
                break;
            case R.id.to_date:
                showDatePicker(true);
                break;
            case R.id.from_date:
                showDatePicker(false);
                break;
            // Cancel restores the snapshot taken by the filter action, yet always highlights the
            // All button whatever type was restored; the next opening rebuilds the dialog anyway.
            case R.id.cancel:
                testType = savedTestType;
                selectedCategoryId = savedCategoryId;
                selectedSubCategoryId = savedSubCategoryId;
                selectedCategoryPosition = savedCategoryPosition;
                selectedSubCategoryPosition = savedSubCategoryPosition;
                fromDate = savedFromDate;
                toDate = savedToDate;
                resetTestTypeButtons();
                allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                allButton.setTextColor(Color.WHITE);
                if (filterDialog != null && filterDialog.isShowing())
                    filterDialog.dismiss();
                break;
            case R.id.apply:
                AppUtils.logMessage(AppUtils.LogLevel.e, "dates", "from= " + fromDate + " to= " + toDate);
                // Dates must be given as a pair; one without the other only shows a toast and
                // keeps the dialog open.
                if ((!fromDate.equals("")) && toDate.equals(""))
                    AppUtils.showToast(TestHistory.this, "Please select End date");
                else if (fromDate.equals("") && (!toDate.equals("")))
                    AppUtils.showToast(TestHistory.this, "Please select Start date");
                else {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "test_type", "testtype= " + testType + " id= " + selectedCategoryId);
                    AppUtils.logMessage(AppUtils.LogLevel.e, "from_date", "l= " + fromDate.length());
                    Date fromdate = null, todate = null;
                    try {
                        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        // With both dates empty, parsing throws at the first call and both stay
                        // null, so the order check is skipped and the request goes out with empty
                        // dates.
                        fromdate = sourceFormat.parse(fromDate);
                        todate = sourceFormat.parse(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (fromdate != null && todate != null) {
                        // Example: a from date later than the to date makes compareTo positive, so
                        // the toast shows and the method returns with the dialog still open.
                        if (fromdate.compareTo(todate) > 0) {
                            AppUtils.showToast(TestHistory.this, "Can't select End date less than Start date.");
                            return;
                        }
                    }
                    if (filterDialog != null && filterDialog.isShowing())
                        filterDialog.dismiss();
                    // historyItems is not cleared here, so the new first page arrives while old
                    // rows are still counted; onResult then starts chartData with a comma that
                    // loadChartHtml removes because this flag is now true.
                    isFilterApplied = true;
                    pageNumber = 0;
                    loadHistory(selectedCategoryId, testType, fromDate, toDate);
                }
                break;
        }
    }

    /**
     * Binds the layout, assigns the static error-panel views and toolbar, enables JavaScript in
     * the chart WebView, and starts the first history request with main_cat_id before the adapter
     * and scroll listener are attached to the RecyclerView.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history);

        testHistoryPage = (LinearLayout) findViewById(R.id.test_history_page);
        subscribedLayout = findViewById(R.id.subscribed);
        messageText = findViewById(R.id.text_msg);
        subscribeButton = findViewById(R.id.subscribe_btn);
        LinearLayout bottom_loading_container = (LinearLayout) findViewById(R.id.bottom_loading_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Test History");

        AppUtils.dismissAlertDialog();
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        errorImage = networkLayer.findViewById(R.id.image);
        tryAgainView = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainView, AppUtils.ViewType.TEXTVIEW,
                AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        errorTitleView = networkLayer.findViewById(R.id.title);
        errorMessageView = networkLayer.findViewById(R.id.message);
        tryAgainView.setOnClickListener(this);
        progress = findViewById(R.id.progress_web_testhistory);
        String[] from = new String[]{"cityName"};
        int[] to = new int[]{android.R.id.text1};
        new androidx.cursoradapter.widget.SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to, 2);
        mLayoutManager = new LinearLayoutManager(this);

        getSupportActionBar().setHomeButtonEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        historyItems = new ArrayList<TestConfig>();
        noHistoryText = findViewById(R.id.no_history_txt);
        historyRecyclerView = findViewById(R.id.test_history);

        String mainCatId = "";

        historyChartView = findViewById(R.id.testhistory_chart);
        // JavaScript must be on, since the chart page draws everything through script.
        historyChartView.getSettings().setJavaScriptEnabled(true);
        historyChartView.getSettings().setBuiltInZoomControls(true);
        historyChartView.getSettings().setSupportZoom(true);
        historyChartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each chart load is preceded by showing the progress bar in onResult; this is
                // where it is hidden again.
                progress.setVisibility(View.GONE);
            }
        });

        mainCatId = PrefsHelper.getString(this, "main_cat_id");
        selectedCategoryId = mainCatId;
        // selectedCategoryId is set just above so that later page requests from the scroll
        // listener use the same category as this first call.
        loadHistory(mainCatId,testType,fromDate,toDate);
        final androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        historyAdapter = new TestHistoryAdapter(this
        );
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLayoutManager(mLayoutManager);
        historyRecyclerView.addOnScrollListener(mScrollListener);

    }

    /**
     * Inflates the toolbar menu with the filter and home actions.
     *
     * @param menu the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_with_filter_and_home, menu);

        return true;
    }

    /**
     * For the category spinner, records the id and course detail at the chosen index, resets the
     * subcategory only when the position actually changed, enables the subcategory spinner for
     * every position except 0, and rebuilds it from that course's subcategories. For the
     * subcategory spinner, records the chosen id and position.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.category) {
            selectedCategoryId = categoryIds[position];
            selectedCourseDetail = courseDetails[position];
            if (selectedCategoryPosition != position) {
                selectedSubCategoryPosition = 0;
                selectedSubCategoryId = "";
            }
            selectedCategoryPosition = position;
            AppUtils.logMessage(AppUtils.LogLevel.e, "onItemSelected1", "selected_cat_id=" + selectedCategoryId + " course_det=" + selectedCourseDetail);
            // Position 0 leaves the subcategory spinner disabled, though its list is still rebuilt
            // just below.
            subCategorySpinner.setEnabled(position != 0);
            parseSubCategories(selectedCourseDetail);
        } else if (spinner.getId() == R.id.category2) {
            selectedSubCategoryId = subCategoryIds[position];
            selectedSubCategoryPosition = position;
            AppUtils.logMessage(AppUtils.LogLevel.e, "onItemSelected2", "selected_sub_cat_id=" + selectedSubCategoryId + " selected_sub_cat_pos=" + selectedSubCategoryPosition);
        }

    }


    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }


    /**
     * This method is used to handle the button clicks on toolbar.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                finish();
                Intent homeIntent = new Intent(this, NewDashboard.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_filter:
                savedTestType = testType;
                savedCategoryId = selectedCategoryId;
                savedSubCategoryId = selectedSubCategoryId;
                savedCategoryPosition = selectedCategoryPosition;
                savedSubCategoryPosition = selectedSubCategoryPosition;
                savedFromDate = fromDate;
                savedToDate = toDate;
                // The category is reset to main_cat_id before the dialog is built; the category
                // spinner's selection then replaces it, and Cancel brings back the saved value.
                selectedCategoryId = PrefsHelper.getString(this, "main_cat_id");
                AppUtils.logMessage(AppUtils.LogLevel.e, "click","click" + selectedCategoryId);
                if (!TextUtils.isEmpty(openTestsJson)) {
                    onResult(openTestsJson, AppUtils.ApiRequestType.OPEN_TESTS);
                } else {
                    loadUserCategories();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistering fails when the receiver was not registered; the exception is printed and
     * ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        return false;
    }

    /**
     * Each return to this screen reloads the history from page 1 with the current filters;
     * isFilterApplied is set so the comma that onResult puts before the first new rows (old rows
     * are still counted) gets stripped.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        isFilterApplied = true;
        pageNumber = 0;
        loadHistory(selectedCategoryId, testType, fromDate, toDate);
    }

    /**
     * When isAnalysisUpdate is set, clears the rows and the WebView cache and reloads page 1 with
     * empty category and dates while keeping testType. It then registers the connectivity receiver
     * and hides the keyboard after a 1000 ms delay.
     */
    @Override
    public void onResume() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "testHistory ","isAnalysisUpdate " + isAnalysisUpdate);
        if(isAnalysisUpdate){
            if(historyChartView!=null){
                if (historyItems!=null) {
                    historyItems.clear();
                }
                historyChartView.clearCache(true);
            }
            isAnalysisUpdate = false;
            pageNumber = 0;
            loadHistory("", testType, "", "");
        }
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter("Please check your internet connection."));
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                AppUtils.hideKeyboard(TestHistory.this);
            }
        }, 1000);

    }

    /**
     * Dispatches service responses by ApiRequestType. OPEN_TESTS builds the filter dialog from the
     * category list, and TESTHISTORY turns one page of history into list rows and chart rows;
     * other types only stop the loading indicator or do nothing.
     */
    @Override
    public void onResult(final String result, final AppUtils.ApiRequestType apiRequestType) {

        switch (apiRequestType) {
            case MAIN_CAT_LIST:

                testHistoryPage.setVisibility(View.VISIBLE);

                AppUtils.dismissProgress();
                break;
            case OPEN_TESTS:
               AppUtils.dismissProgress();
                try {
                    openTestsJson = "";
                    JSONObject resJson = new JSONObject(result);
                    if (resJson.getInt("success") == 1) {
                        openTestsJson = result;
                        // The course arrays are rebuilt with one entry per course, in response
                        // order, so spinner positions match array indexes.
                        JSONArray categories = resJson.getJSONArray("courses");
                        courseNames = new String[categories.length()];
                        categoryIds = new String[categories.length()];
                        courseDetails = new String[categories.length()];
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject obj = categories.getJSONObject(i);
                            categoryIds[i] = obj.getString("course_id");
                            courseNames[i] = obj.getString("course_name");
                            courseDetails[i] = obj.getJSONArray("course_detail").toString();
                        }
                        // Order matters: showFilterDialog binds the spinner and button fields that
                        // populateCategorySpinner and applySavedFilters then use.
                        showFilterDialog();
                        populateCategorySpinner();
                        applySavedFilters();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.logMessage(AppUtils.LogLevel.e, "err", "e=" + e);
                    AppUtils.reportCrashWithParams(this, apiRequestType, params, result, e);
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "err", "e=" + e);
                    e.printStackTrace();
                }
                break;
            case TESTHISTORY:

                // An empty response shows the error panel with a Retry label; its click is handled
                // as try_again, which reloads from page 1.
                if (result.toString().isEmpty()) {
                    AppUtils.showSuccessSnackbar(testHistoryPage, "An error occurred! Please try again.");
                    noHistoryText.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    historyChartView.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.nonetwork_img);
                    tryAgainView.setText("Retry");
                    errorMessageView.setText("Please try again.");
                    errorTitleView.setText("Something went wrong");
                    AppUtils.dismissProgress();
                } else {
                    JSONObject testHistoryObject;
                    try {
                        testHistoryObject = new JSONObject(result);


                        // A success value of 0 means no history to show: the server's HTML message
                        // is displayed with a Tests button that opens ExamLevels with ischallenge
                        // false, and the list, chart and error panel are hidden.
                        if (testHistoryObject.getInt("success") == 0) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                messageText.setText(Html.fromHtml(testHistoryObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                messageText.setText(Html.fromHtml(testHistoryObject.getString("message")));
                            }
                            AppUtils.dismissProgress();
                            subscribedLayout.setVisibility(View.VISIBLE);
                            subscribeButton.setText("Tests");
                            subscribeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    final Intent i = new Intent(TestHistory.this, ExamLevels.class);
                                    i.putExtra("ischallenge", false);
                                    startActivity(i);
                                }
                            });
                            noHistoryText.setVisibility(View.GONE);
                            historyRecyclerView.setVisibility(View.GONE);
                            progress.setVisibility(View.GONE);
                            historyChartView.setVisibility(View.GONE);
                            networkLayer.setVisibility(View.GONE);
                        } else {
                            AppUtils.dismissProgress();
                            // pageNumber here is still the number incremented by loadHistory,
                            // because it is only replaced by current_page a few lines below.
                            if (pageNumber == 1) {
                                testHistoryPage.setVisibility(View.VISIBLE);
                                noNetworkIcon.setVisibility(View.GONE);
                                networkLayer.setVisibility(View.GONE);
                            }
                            noHistoryText.setVisibility(View.GONE);
                            networkLayer.setVisibility(View.GONE);
                            historyRecyclerView.setVisibility(View.VISIBLE);
                            historyChartView.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.VISIBLE);
                            totalPages = testHistoryObject.getInt("total_pages");
                            pageNumber = testHistoryObject.getInt("current_page");
                            // A first page clears the adapter's static item list and the chart
                            // text, but not historyItems, so after Apply or onRestart the old rows
                            // are still counted below.
                            if (pageNumber == 1) {
                                TestHistoryAdapter.items.clear();
                                chartData = "";
                            }
                            final JSONArray jTestHistoryArray = testHistoryObject.getJSONArray("test_history");
                            // Chart x values continue from the rows already held. Example: after a
                            // reload with 20 old rows, itemCount starts at 20, chartData becomes
                            // "," and the new rows are numbered 21, 22 and so on.
                            itemCount = historyItems.size();
                            if (itemCount != 0) {
                                chartData += ",";
                            }
                            rows = "";
                            // Each element becomes a TestConfig whose setters receive the server
                            // fields as mapped here, and a chart row of [index, percent, tooltip]
                            // such as [21,72.5,"..."].
                            for (int i = 0; i < jTestHistoryArray.length(); i++) {
                                ++itemCount;
                                final TestConfig historyObject = new TestConfig();

                                final JSONObject testHistObject = jTestHistoryArray.getJSONObject(i);
                                historyObject.setSubject(testHistObject.getString("test_name"));
                                historyObject.setChapter(testHistObject.getString("added_date"));
                                historyObject.setAuthor(testHistObject.getString("testid"));
                                historyObject.setDifficulty(testHistObject.getString("ttakenid"));
                                historyObject.setWidth(testHistObject.getInt("tot_attempt"));
                                historyObject.setTag(testHistObject.getString("percentage"));
                                historyObject.setDescription(testHistObject.getString("category_id"));
                                historyObject.setLabel(testHistObject.getString("category_name"));
                                historyObject.setLanguage(testHistObject.getString("link"));
                                historyObject.setComment(testHistObject.getString("analysis_link"));
                                historyObject.setNote(testHistObject.getString("test_type"));
                                historyObject.setMaxScore(testHistObject.getInt("is_header"));
                                historyObject.setDuration(testHistObject.getInt("take_similar"));
                                historyObject.setWeight(testHistObject.getInt("handle"));
                                historyObject.setColumns(testHistObject.getInt("isMock"));
                                historyObject.setRows(testHistObject.getInt("lang"));
                                historyObject.setMinScore(testHistObject.getInt("section_cnt"));
                                historyObject.setActive(false);
                                // The percent sign is stripped before parsing, so "72.5%" becomes
                                // 72.5; a value that is not a number throws, and the second catch
                                // below only prints it.
                                final float perc = Float.parseFloat(testHistObject.getString("percentage").replace("%", ""));
                                historyObject.setTopic(testHistObject.getString("score"));
                                ++loaded;
                                // graph_data has its <br> tags replaced with newlines and is
                                // quoted with JSONObject.quote, which makes it a valid string
                                // literal inside the script's array.
                                rows += "[" + itemCount + "," + perc + "," + JSONObject.quote(testHistObject.getString("graph_data").replace("<br>", "\n")) + "]";
                                // Rows within a page are joined by commas with none after the
                                // last; the comma between pages is the one added to chartData
                                // before this loop.
                                if (i < jTestHistoryArray.length() - 1) {
                                    rows += ",";
                                }
                                historyItems.add(historyObject);
                                historyAdapter.addItem(historyObject);
                            }
                            chartData += rows;
                            progress.setVisibility(View.VISIBLE);
                            loadChartHtml(chartData);
                            historyRecyclerView.setVisibility(View.VISIBLE);
                            // Re-arms the scroll listener now that the page is shown.
                            loading = true;
                            // Assumes 20 rows per page and scrolls to the first row of the page
                            // just received; page 3 goes to position 40.
                            historyRecyclerView.scrollToPosition(pageNumber * 20 - 20);

                            historyChartView.setDrawingCacheEnabled(true);
                            historyChartView.setDrawingCacheBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgress();
                        testHistoryPage.setVisibility(View.VISIBLE);
                        AppUtils.reportCrashWithParams(this, apiRequestType, params, result, e);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

    }
}
