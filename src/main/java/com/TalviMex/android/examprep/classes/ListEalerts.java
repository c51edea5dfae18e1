/*
 * Lists exam alerts by requesting pages from the list_notification endpoint through
 * VolleyRequestTask, and shows either a flat, paged list of alerts or an expandable list of
 * categories and subcategories. onCreate binds the views and reads the category from the intent
 * extras. loadAlerts and onChildClick build the request parameters and either run the network task
 * or, when offline, replay the cached Volley response for the same URL and parameters. Results
 * reach onResult and then handleResponse, which uses isFlatList to choose parseAlerts or
 * parseCategories. currentPage and hasMorePages are shared with onScroll, which asks for the next
 * page when the list is scrolled to its end.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.ExpandableTopicAdapter;
import com.TalviMex.android.examprep.adapters.MenuAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.VolleyRequestTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.ApiRequestType;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListEalerts extends AppCompatActivity implements
        AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener,
        AbsListView.OnScrollListener,
		ResultCallback,View.OnClickListener {
	CustomTextviews headingText;
	private ExpandableListView topicList;
    /**
     * Static, so the last selected category is shared by every instance of this activity;
     * setCategory and onChildClick write it.
     */
    public static String selectedCatId;
    public static String selectedCatName;
    /**
     * listAlertIds, listAlerts and listDisplayAlerts are filled together in parseAlerts, so index
     * i in each refers to the same alert; onItemClick relies on this.
     */
    private ArrayList<String> listAlertIds;
    private ArrayList<String> listAlerts;
	private ArrayList<String> listDisplayAlerts;
    private ExpandableTopicAdapter categoryAdapter;
    private ArrayList<String> categoryNames;
    /**
     * Outer index is the category, middle index is the subcategory, and each innermost list holds
     * exactly one value added by parseCategories.
     */
    private List<ArrayList<ArrayList<String>>> subcatNames;
    private List<ArrayList<ArrayList<String>>> subcatIds;
    private ListView alertList;
    String tcatId = "";
    String tcatName = "";
    /**
     * When true, loadAlerts skips setCategory, so categoryId keeps whatever value it already had.
     */
    boolean allCatsFlag = false;
    private String logUrl="";
    TextView noAlertMessage;
    ProgressBar loadingProgress;
    Map<String, String> requestParams;
    VolleyRequestTask requestTask;
    MenuAdapter alertAdapter;
	RelativeLayout parentLayout;
	ImageView noNetworkImage;
	TextView noItemText;
	TextView errorMessage;
	TextView errorTitle;
	TextView tryAgainButton;
	View networkLayer;
	ImageView networkImage;
	String categoryId;
	String pageText;
	/**
	 * Guards onScroll: loadAlerts clears it before a request, and it is set again once a response
	 * is handled or an offline cache miss is rolled back.
	 */
	boolean hasMorePages = true;
	/**
	 * Count of the last page requested or received. loadAlerts increments it before each request,
	 * and parseAlerts overwrites it with the server's current_page.
	 */
	int currentPage = 0;
	int totalPages = 1;
	ArrayList<String> categoryIds=new ArrayList<>();
    /**
     * Checks whether the response describes a flat list of alerts.
     *
     * @param response
     * @return False if the response's list type is expandable, else true.
     */
    private boolean isFlatList(String response){
        // Returns false only when listType is present and equals "expandable" in any case. A
        // missing key gives true, and so does a parse failure, after the error message is shown.
        try{
            JSONObject json=new JSONObject(response);
            if(json.has("listType")){
                if(json.getString("listType").equalsIgnoreCase("expandable")){
                    return false;
                }
                else{
                    return true;
                }
            }
        }
        catch (Exception e){
            showError("Something went wrong!Tap to retry");
            e.printStackTrace();
        }

        return true;
    }
	/**
	 * Loads list of exam alerts available within selected category.
	 * @param page : Fetches alerts from the page.
	 */
	private void loadAlerts(int page){
		// Cleared first so that onScroll callbacks made while this request is in flight do not
		// start a second load.
		hasMorePages = false;
		if(!allCatsFlag){
			setCategory(selectedCatId,selectedCatName,page);
		}
		else{
			// With all categories, only the page text changes; categoryId keeps its previous
			// value.
			pageText = page+"";
		}
		requestParams = new HashMap<>();
		requestParams.put("id","1");
		requestParams.put("category_id",categoryId);

		// Throws if the stored page is not a number.
		Integer.parseInt(pageText);
		// Pre-increment, so a currentPage of 0 sends current_page "1". The page argument only
		// reaches pageText; the value sent always comes from currentPage.
		requestParams.put("current_page",""+ ++currentPage);

		if(ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
			requestTask = new VolleyRequestTask(this, requestParams, 1,
					AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification",
					ApiRequestType.GET_EXAM_ALERTS, this);
			AppUtils.showLoadingSimple(this, "", false);
			// Only the first page hides the lists. Later pages are appended while the existing
			// rows stay on screen.
			if (currentPage == 1) {
				parentLayout.setVisibility(View.GONE);
				alertList.setVisibility(View.GONE);
				topicList.setVisibility(View.GONE);
			}
			headingText.setVisibility(View.VISIBLE);
			noNetworkImage.setVisibility(View.GONE);
			networkLayer.setVisibility(View.GONE);
			requestTask.execute();
		}
		else{
			com.android.volley.Cache.Entry response;

			// The cache key is the same URL with the same parameters appended, so the lookup finds
			// a response stored by an earlier online request for this page.
			response = TCY.getInstance().getRequestQueue().getCache().get(
					VolleyRequestTask.appendParams(AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", requestParams));
			if(response != null) {
				AppUtils.logMessage(AppUtils.LogLevel.e,"entry", "not null");

				try {
					handleResponse(new String(response.data, "UTF-8"), ApiRequestType.GET_EXAM_ALERTS);
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else{
				AppUtils.logMessage(AppUtils.LogLevel.e,"entry", "null");
				// Undoes the increment above, so the next attempt asks for the same page again and
				// paging is re-enabled.
				currentPage--;
				hasMorePages = true;
				// If alerts are already shown, the list is kept and a snackbar appears. Otherwise
				// the full-screen no-network layer with its Try Again button replaces the content.
				if(listAlerts.size()>0){
					AppUtils.dismissProgress();
					AppUtils.showNoInternetSnackbar(parentLayout);
				}
				else {
					AppUtils.dismissProgress();
					parentLayout.setVisibility(View.GONE);
					noNetworkImage.setVisibility(View.GONE);
					networkLayer.setVisibility(View.VISIBLE);
					networkImage.setImageResource(R.drawable.nonetwork_img);
					errorTitle.setText("Oops!");
					errorMessage.setText("Please check your internet connection.");
					tryAgainButton.setText("Try Again");
					headingText.setVisibility(View.GONE);
					noItemText.setVisibility(View.GONE);
				}
			}
		}
	}

    private void parseCategories(String response){

		// All four lists are cleared first, so that parsing a second response does not append
		// duplicate groups.
		categoryNames.clear();
		categoryIds.clear();
		subcatIds.clear();
		subcatNames.clear();


        try {
            JSONObject json = new JSONObject(response);
            JSONArray result = json.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
				JSONObject category = result.getJSONObject(i);
				// The lists were just cleared, so add(i, ...) appends in order and keeps category
				// ids, names and subcategory lists aligned by index.
				categoryIds.add(i,category.getString("id"));
				categoryNames.add(i,category.getString("parCatName"));
				JSONArray subcats = category.getJSONArray("subcats");

				subcatNames.add(new ArrayList<ArrayList<String>>());
				subcatIds.add(new ArrayList<ArrayList<String>>());
				 if(subcats!=null){
					for (int j = 0; j < subcats.length(); j++) {
						JSONObject subcat = subcats.getJSONObject(j);
						// Each subcategory gets its own one-element list. The name and cid for
						// group i, child j are therefore at get(i).get(j).get(0).
						subcatNames.get(i).add(new ArrayList<String>());
						subcatIds.get(i).add(new ArrayList<String>());
						subcatNames.get(i).get(j).add(subcat.getString("name"));
						subcatIds.get(i).get(j).add(subcat.getString("cid"));
					}
				}
				else{
					 Log.e("Subcats null in id", category.getString("id"));
					 Log.e("Subcats null in param", category.getString("parCatName"));
					 Log.e("Subcats", subcats.toString());
				 }

            }

            // A new adapter is built on every parse, and topicList is rebound to it along with the
            // expand and child-click listeners.
            categoryAdapter = new ExpandableTopicAdapter(this, categoryNames, subcatNames, subcatIds, true);
            topicList.setAdapter(categoryAdapter);
            topicList.setIndicatorBounds(0, 0);
            topicList.setOnGroupExpandListener(this);
            topicList.setOnChildClickListener(this);

        }
        catch (JSONException e) {
            showError("No data found");
            e.printStackTrace();
			AppUtils.reportCrashMap(this, ApiRequestType.GET_EXAM_ALERTS, requestParams, response, e);
        }

        catch (Exception e) {
            showError("No data found");
            e.printStackTrace();
        }
    }

    private void parseAlerts(String response){
        try {
            JSONObject json = new JSONObject(response);
            JSONArray result = json.getJSONArray("alerts");
			// The server's page number replaces the local counter. For example, a reply with
			// current_page "2" makes the next scroll request page 3.
			currentPage=Integer.parseInt(json.getString("current_page"));
			totalPages = json.getInt("total_pages");
            for (int i = 0; i < result.length(); i++) {
                JSONObject alert = result.getJSONObject(i);
                listAlertIds.add(alert.getString("rid"));
                listAlerts.add(alert.getString("title"));
				listDisplayAlerts.add(alert.getString("title"));
            }

			// Page 1 creates the adapter over listAlerts. Later pages only notify it, because
			// parseAlerts has already appended their rows to that same list.
			if(currentPage==1) {
				alertAdapter = new MenuAdapter(this, null, listAlerts, 0, Color.BLACK);
				alertList.setAdapter(alertAdapter);
			}
			else{
				alertAdapter.notifyDataSetChanged();
			}
			// Once the last page is reached, the scroll listener is removed, so onScroll can no
			// longer start further loads.
			if(currentPage>=totalPages){
				alertList.setOnScrollListener(null);
			}
			if(currentPage==totalPages){
				AppUtils.dismissProgress();
			}
        }
        catch (JSONException e) {
			showError(getString(R.string.tap_to_retry));
			AppUtils.reportCrashMap(this, ApiRequestType.GET_EXAM_ALERTS, requestParams, response, e);
            e.printStackTrace();
        }
        catch (Exception e) {
			showError(getString(R.string.tap_to_retry));
            e.printStackTrace();
        }
		// Runs after both a successful parse and the catch blocks, and leaves the alert list
		// visible in place of the category list.
		topicList.setVisibility(View.GONE);
		alertList.setVisibility(View.VISIBLE);
    }
     
    private void handleResponse(String response, ApiRequestType requestType){
		if(response=="problem"){
			AppUtils.logMessage(AppUtils.LogLevel.e,"return"," return" );
			return;
		}
        // The response is examined before the progress dialog is dismissed. If it cannot be
        // parsed, it is treated as a flat list and goes to parseAlerts.
        boolean eAlertFlag=isFlatList(response);
		AppUtils.dismissProgress();
        AppUtils.logMessage(AppUtils.LogLevel.e,"eAlertFlag ",""+eAlertFlag);
        if(!eAlertFlag){
            topicList.setVisibility(View.VISIBLE);
            parseCategories(response);
        }
        else{
            alertList.setVisibility(View.VISIBLE);
            parseAlerts(response);
        }
			// Paging is re-enabled after every handled response. parseAlerts will already have
			// removed the scroll listener once the last page was reached.
			hasMorePages = true;
    }

	/**
	 * Writes the static selection fields as well as categoryId and pageText, which are later read
	 * when the request parameters are built.
	 */
	public void setCategory(String categoryId, String categoryName, int page){
		this.selectedCatId = categoryId;
		this.selectedCatName=categoryName;
		this.categoryId = categoryId;
		this.pageText = page+"";
	}

	/**
	 * Hides both lists and the heading, and shows the message in noItemText in their place.
	 */
	public void showError(String errorMessage) {
		alertList.setVisibility(View.GONE);
		topicList.setVisibility(View.GONE);
		noItemText.setVisibility(View.VISIBLE);
		noItemText.setText(errorMessage);
		headingText.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_home:
				// CLEAR_TOP with NEW_TASK returns to an existing dashboard instance and finishes
				// the activities above it in the stack.
				Intent intent = new Intent(this, NewDashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public	void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, finish closes this screen and the slide animation is
		// applied to the transition.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == tryAgainButton.getId()){
			// Resetting to 0 makes loadAlerts request page 1, which again hides the lists until
			// the first page arrives.
			currentPage = 0;
			loadAlerts(Integer.parseInt(pageText));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_alerts);

		//Creating custom action bar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.list_alert_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);											//set back button
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		getSupportActionBar().setTitle(getString(R.string.exam_alert));

		parentLayout = (RelativeLayout)findViewById(R.id.parent);
		noNetworkImage = (ImageView) findViewById(R.id.no_network);
		networkLayer = findViewById(R.id.network_layer);
		networkImage = (ImageView)networkLayer.findViewById(R.id.image);
		tryAgainButton = (TextView)networkLayer.findViewById(R.id.try_again);
		AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,
				Typeface.BOLD);
		errorTitle = (TextView)networkLayer.findViewById(R.id.title);
		errorMessage = (TextView)networkLayer.findViewById(R.id.message);
		tryAgainButton.setOnClickListener(this);

		noItemText = (TextView) findViewById(R.id.no_item_text);
		noItemText.setVisibility(View.GONE);
		headingText = (CustomTextviews)findViewById(R.id.textheading);
		headingText.setText(PrefsHelper.getString(this, "main_cat_name"));


        Bundle bundle = this.getIntent().getExtras();

		// The extras may be absent. In that case allCatsFlag stays false and the category falls
		// back to empty strings.
		if (bundle != null) {
			allCatsFlag = bundle.getBoolean("all_cat_flag", false);
		}

		if (!allCatsFlag) {
			tcatId = bundle != null && bundle.containsKey("cat_id") ? bundle.getString("cat_id") : tcatId;
			tcatName = bundle != null && bundle.containsKey("cat_name") ? bundle.getString("cat_name") : tcatName;
			// currentPage is still 0 here, so pageText starts as "0".
			setCategory(tcatId ,tcatName,currentPage);
		}
		listAlertIds = new ArrayList<String>();
		listAlerts = new ArrayList<>();
		listDisplayAlerts = new ArrayList<>();
		subcatIds = new ArrayList<>();
		subcatNames = new ArrayList<>();
		loadingProgress = (ProgressBar) findViewById(R.id.loading_ealerts);
		loadingProgress.setVisibility(View.GONE);
		alertList = (ListView)findViewById(android.R.id.list);
		noAlertMessage = (TextView) findViewById(R.id.no_alert_message);
		AppUtils.setTypefaceForView(this, noAlertMessage, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,
				Typeface.NORMAL);
		categoryNames = new ArrayList<String>();
		topicList = (ExpandableListView) findViewById(R.id.examalertscats);
		this.setTitle(tcatName);
		// The loading dialog shown here is dismissed by handleResponse, onResult or the offline
		// paths of loadAlerts.
		AppUtils.showLoadingSimple(this, "", false);
		alertList.setOnItemClickListener(this);
		// With an empty list, onScroll sees 0 + 0 == 0 while hasMorePages is true, which calls
		// loadAlerts and fetches the first page.
		alertList.setOnScrollListener(this);
		noAlertMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts paging from the beginning, so the request asks for page 1.
				currentPage = 0;
				loadAlerts(currentPage);
			}
		});
	}

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 MenuInflater inflator = getMenuInflater();
		 inflator.inflate(R.menu.menuwithhome, menu);
		 return super.onCreateOptionsMenu(menu);
	}

	/**
     * Collapses all categories other than expanded categories.
     */
    @Override
    public void onGroupExpand(int index) {
        try {
            // Collapses every other group, so at most one category is expanded at a time. Any
            // failure, such as a missing adapter, shows a toast instead.
            int count = categoryAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                if (i != index) {
                    topicList.collapseGroup(i);
                }
            }
        }
        catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.no_subcat_found));
        }
    }

    /**
     * Fetches selected category id and category Name.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, final int childPosition,
                                long id) {
        try {
            selectedCatId = categoryAdapter.getTestId(groupPosition, childPosition);
            selectedCatName = categoryAdapter.getChildName(groupPosition, childPosition);
			// Unlike loadAlerts, this request sends pageText unchanged, taken from currentPage at
			// the time of the click, and does not increment currentPage.
			setCategory(selectedCatId, selectedCatName, currentPage);

			requestParams = new HashMap<>();
			requestParams.put("id", "1");
			requestParams.put("category_id", categoryId);
			requestParams.put("current_page", pageText );
            AppUtils.logMessage(AppUtils.LogLevel.e, "Url ", "onChildClick " + logUrl);
            if(ConnectivityChecker.getInstance(this).isNetworkAvailable()){
                requestTask = new VolleyRequestTask(this, requestParams, 1,
                        AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification",
                        ApiRequestType.GET_EXAM_ALERTS, this);
                AppUtils.logMessage(AppUtils.LogLevel.e,"here"," i am");
                // parent is the ExpandableListView that was clicked, so it is hidden along with
                // both lists until the response arrives.
                parent.setVisibility(View.GONE);
                topicList.setVisibility(View.GONE);
                alertList.setVisibility(View.GONE);
                   AppUtils.showLoadingSimple(this, "", false);
                requestTask.execute();
            }
            else{
                AppUtils.logMessage(AppUtils.LogLevel.e,"onChildClick","noNetwork");
				com.android.volley.Cache.Entry response = TCY.getInstance().getRequestQueue().getCache().get(
                        VolleyRequestTask.appendParams(AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", requestParams));
                if(response != null) {
                    AppUtils.logMessage(AppUtils.LogLevel.e,"entry", "not null");
					try {
						handleResponse(new String(response.data, "UTF-8"), ApiRequestType.GET_EXAM_ALERTS);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
                else{
                    AppUtils.logMessage(AppUtils.LogLevel.e,"entry", "null");
                    // With no cache entry, only a snackbar is shown and the category list stays on
                    // screen.
                    AppUtils.showNoInternetSnackbar(parent);

                }

            }

            // Returning true marks the child click as handled. The catch branch returns false
            // after showing a toast.
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.no_exam_alert));
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ConnectivityChecker.getInstance(this).checkConnectivity(this)) {
            Intent intent = new Intent(this, ExamAlerts.class);
            // position indexes both parallel lists, which parseAlerts keeps the same length.
            intent.putExtra("rid", listAlertIds.get(position));
			intent.putExtra("title", listDisplayAlerts.get(position));
            startActivity(intent);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        }
        else {
			AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The receiver is registered in onResume. An unregister that fails, for example when
			// it was never registered, is caught and only printed.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The receiver listens for the same action string that onReceive checks.
		registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers when the last visible row is the last row. For example, with first 10 and
		// visible 5, a total of 15 loads the next page.
		if(firstVisibleItem + visibleItemCount == totalItemCount && hasMorePages){
			loadAlerts(currentPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Method called when result for the performed task is available.
	 * @param response : Response text from the specified url.
	 * @param requestType : Request type identifier of the successful task.
	 */
	@Override
	public void onResult(String response, ApiRequestType requestType) {
		// The parent layout is revealed and the dialog dismissed only when the first page's
		// response arrives.
		if(currentPage == 1){
			parentLayout.setVisibility(View.VISIBLE);
			AppUtils.dismissProgress();
		}
		// An empty response shows an error text in place of the list and is not passed to
		// handleResponse.
		if(response.toString().isEmpty()){
			parentLayout.setVisibility(View.VISIBLE);
			noItemText.setVisibility(View.VISIBLE);
			noItemText.setText("An error occurred! Please try again.");
			headingText.setVisibility(View.GONE);
		}
		else{
				handleResponse(response, requestType);
		}
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored.
			if(!intent.getAction().equalsIgnoreCase("Please check your internet connection.")) return;
			int listSize = listAlerts.size();

				AppUtils.dismissProgress();
				// The same split as in the offline branch of loadAlerts: with rows loaded, only a
				// snackbar appears; with an empty list, the no-network layer is shown.
				if(listSize>0){
					AppUtils.showNoInternetSnackbar(parentLayout);
				}
				else {
					parentLayout.setVisibility(View.GONE);
					noNetworkImage.setVisibility(View.GONE);
					networkLayer.setVisibility(View.VISIBLE);
					networkImage.setImageResource(R.drawable.nonetwork_img);
					errorTitle.setText("Oops!");
					errorMessage.setText("Please check your internet connection.");
					tryAgainButton.setText("Try Again");
					headingText.setVisibility(View.GONE);
					noItemText.setVisibility(View.GONE);
				}

			topicList.getVisibility();
		}
	};




}
