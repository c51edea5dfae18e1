/*
 * Shows a paged list of tests that match a search keyword, fetched from a remote search service
 * and sortable by rating, attempts, latest or name. onResume registers a network-failure receiver
 * and calls applySort. That clears the list and calls loadTests for page 1, which builds the form
 * request and starts the async ServiceCallTask when connected. The task reports back through
 * onResult, which parses the JSON, appends BookRecord items to testItems and rebinds the
 * RecyclerView. Scrolling to the end asks for the next page, with hasMore blocking duplicate
 * requests. A new query or a sort choice restarts at page 1, and offline and error states swap the
 * list for a shared network layer whose button calls reload.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.SearchTestAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.BookRecord;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SearchTests extends AppCompatActivity implements ResultCallback, SearchView.OnQueryTextListener,
		View.OnClickListener {

	RecyclerView recyclerView;
	SearchView searchView;
	LinearLayoutManager layoutManager;
	ServiceCallTask apiTask;
	String keyword;
	TextView titleText, noItemText, noSearchItem;
	ProgressBar progressBar;
	ImageView noNetworkImage;
	View footerView;
	SearchTestAdapter adapter;
	Toolbar toolbar;
	/**
	 * mainCatId is filled from preferences the first time loadTests finds it unset, then reused
	 * for later requests.
	 */
	String userId, mainCatId;
	FormBody.Builder requestParams;
	ArrayList<BookRecord> testItems = new ArrayList<>();
	/**
	 * Both page numbers are overwritten from the server's current_page and totalPages in onResult;
	 * currentPage starts at 1 before any response.
	 */
	int currentPage = 1, totalPages;
	AlertDialog sortDialog;
	TextView errorTitle, errorMessage, tryAgainText;
	ImageView networkImage, nameTick, attemptTick;
	View networkLayer;
	/**
	 * Set only by applySort. onResume always calls applySort before the first request, so they
	 * hold a value before loadTests and the sort dialog read them.
	 */
	String sortFilter, sortOrder;
	RelativeLayout nameLayer, latestLayer, rateLayer, attemptLayer;
	TextView ratingLabel, latestLabel, nameLabel, attemptsLabel;
	ImageView rateTick, latestTick;
	/**
	 * sortIndex remembers the last applySort choice so onResume reapplies it. The other three are
	 * scratch values from the latest downward scroll event.
	 */
	int sortIndex = 0, visibleCount = 0, totalCount = 0, pastVisibleItems = 0;
	/**
	 * hasMore gates pagination and is cleared while a page request is pending. saveBack picks the
	 * back-navigation path and becomes false only when the launch intent carries isAppinBg with
	 * save_back false or absent.
	 */
	boolean hasMore = true, saveBack = true;
	AnimationDrawable loadingAnimation = null;
	/**
	 * Static so it can anchor the no-internet snackbar and parent the inflated sort dialog layout.
	 */
	public static RelativeLayout pageLayout;
	DatabaseHelper dbHelper;

	/**
	 * Used by the Try Again button: drops all items and requests page 1 with the current sort and
	 * keyword.
	 */
	public void reload() {
		testItems.clear();
		loadTests(1, sortFilter, sortOrder, keyword);

	}

	/**
	 * Attached to the RecyclerView in onResult, after the first page has been bound.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Upward and horizontal scrolls are ignored, so only moving down the list can trigger
			// the next page.
			if (dy > 0){

				visibleCount = layoutManager.getChildCount();
				totalCount = layoutManager.getItemCount();
				pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

				// Triggers when the last visible row reaches the end. For example, 5 rows shown
				// with the first at position 15 and 20 items total gives 5 + 15 >= 20.
				if ( hasMore && (visibleCount + pastVisibleItems) >= totalCount )
				{
					// Cleared before the next page is requested so further scroll events cannot
					// start duplicate loads. onResult, or an offline or failed attempt, sets it
					// back to true, so on the last page it stays false.
					hasMore = false;
					AppUtils.logMessage(AppUtils.LogLevel.e,"...","Last Item Wow !");
					//Do pagination.. i.e. fetch new data
					if ( currentPage != totalPages ){
						// The next page is requested. onResult later sets currentPage from the
						// server's current_page.
						loadTests(currentPage + 1,sortFilter,sortOrder,keyword);
					}

				}


			}
		}
	};

	/**
	 * Builds the POST form for one page of results and runs it asynchronously when online.
	 * Otherwise it shows the offline state: a snackbar over existing items, or the full network
	 * layer when the list is empty.
	 */
	public void loadTests(int page, String filter, String order, String keyword) {
		userId = PrefsHelper.getString(this, "user_id");

		// A fresh builder per call, so parameters from an earlier page or sort never carry into
		// this request.
		requestParams = new FormBody.Builder();
		if (userId != "" || userId != null || userId.length() > 0) {
			requestParams.add("user_id", userId);
		}

		requestParams.add("filter", filter);
		requestParams.add("list_order", order);
		requestParams.add("keyword", keyword);
		if (mainCatId == "" || mainCatId == null) {
			mainCatId = PrefsHelper.getString(this, "main_cat_id");

		}
		requestParams.add("cid", mainCatId);
		// The page number is sent as its decimal string, e.g. page 2 becomes "2".
		requestParams.add("pg", page + "");

		try {
			if (ConnectivityChecker.getInstance(this)
					.checkConnectivity(this)) {

				apiTask = new ServiceCallTask(
						this,
						AppUtils.getServicesDomain(this)
								+ "/app/exam_prep_app_upgraded/exam_prep.php/search_test",
						requestParams, AppUtils.ApiRequestType.SEARCH_TEST,
						this);
				// The loading indicator is tied to apiTask before it starts. onResult dismisses it
				// when the response arrives.
				AppUtils.showLoadingWithTask(this, "Loding...", apiTask, false);

				// Runs in the background. The response comes back through onResult with the
				// SEARCH_TEST request type, since this activity is passed as the callback.
				apiTask.execute();
				noNetworkImage.setVisibility(View.GONE);
				networkLayer.setVisibility(View.GONE);
				noItemText.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				if (currentPage == 1) {
				}

			} else {
				// Offline with items already on screen: the list stays, and hasMore is re-enabled
				// so a later scroll can try the same page again.
				if (testItems.size() > 0) {
					hasMore = true;
					AppUtils.showNoInternetSnackbar(pageLayout);
				}else{
					noNetworkImage.setVisibility(View.GONE);
					networkLayer.setVisibility(View.VISIBLE);
					networkImage
							.setImageResource(com.TCY.android.R.drawable.nonetwork_img);
					errorTitle.setText("Oops!");
					errorMessage
							.setText("Please check your internet connection.");
					tryAgainText.setText("Try Again");
					recyclerView.setVisibility(View.GONE);
					titleText.setVisibility(View.GONE);
					noItemText.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			// Any exception here is only logged, so the screen keeps whatever state it had.
			e.printStackTrace();
		}
	}

	/**
	 * Apply the selected sort and reload the first page
	 * 
	 * @param sortOption
	 *            , selected sort option
	 * */
	public void applySort(int sortOption) {
		// Clear old items
		testItems.clear();
		// Maps the dialog's option index to the request's filter and order. For example, 3 gives
		// name ascending, while 0 and any unknown index give rating descending.
		switch (sortOption) {
		case 0:
			sortIndex = 0;
			sortFilter = "rating";
			sortOrder = "desc";
			break;

		case 1:
			sortIndex = 1;
			sortFilter = "attempts";
			sortOrder = "desc";
			break;
		case 2:
			sortIndex = 2;
			sortFilter = "latest";
			sortOrder = "desc";
			break;
		case 3:
			sortIndex = 3;
			sortFilter = "name";
			sortOrder = "asc";
			break;

		default:
			sortIndex = 0;
			sortFilter = "rating";
			sortOrder = "desc";
			break;
		}
		// Cancels an earlier request still held in apiTask before page 1 is asked for with the new
		// sort.
		if (apiTask != null) {
			apiTask.cancel(true);
		}
		loadTests(1, sortFilter, sortOrder, keyword);

	}

	@Override
	public void onBackPressed() {
		// An expanded search box is cleared and collapsed first, but navigation below still runs
		// in the same press.
		if (!searchView.isIconified() ) {
			searchView.setQuery("",false);
			searchView.clearFocus();
			searchView.setIconified(true);
		}

		// Without a saved back stack, the dashboard is started with CLEAR_TOP and this activity
		// finishes, instead of a normal back.
		if (!saveBack){
			Intent i = new Intent(this, NewDashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}else{
			// If the adapter reports a download in progress, its zip file is deleted after the
			// normal back handling.
			if (adapter != null && SearchTestAdapter.downloadInProgress) {
				super.onBackPressed();
				adapter.deleteZipFile();
			}else{
				super.onBackPressed();
			}
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}


	}

	@Override
	public void onClick(View view) {
		// Each sort row bolds its own label, shows only its own tick, resets the other labels to
		// the regular font, closes the dialog and applies its index. Name maps to 3, latest to 2,
		// attempts to 1 and rating to 0, matching applySort.
		switch (view.getId()) {
		case com.TCY.android.R.id.name_layer:
			nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			nameTick.setVisibility(View.VISIBLE);
			rateTick.setVisibility(View.GONE);
			latestTick.setVisibility(View.GONE);
			attemptTick.setVisibility(View.GONE);

			AppUtils.setTypefaceForView(this, ratingLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, latestLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, attemptsLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

			sortDialog.dismiss();
			applySort(3);
			break;

		case com.TCY.android.R.id.latest_layer:
			latestLabel.setTypeface(Typeface.DEFAULT_BOLD);
			latestTick.setVisibility(View.VISIBLE);
			nameTick.setVisibility(View.GONE);
			rateTick.setVisibility(View.GONE);
			attemptTick.setVisibility(View.GONE);

			AppUtils.setTypefaceForView(this, ratingLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, nameLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, attemptsLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

			sortDialog.dismiss();
			applySort(2);
			break;

		case com.TCY.android.R.id.attempt_layer:
			attemptsLabel.setTypeface(Typeface.DEFAULT_BOLD);
			attemptTick.setVisibility(View.VISIBLE);
			nameTick.setVisibility(View.GONE);
			latestTick.setVisibility(View.GONE);
			rateTick.setVisibility(View.GONE);

			AppUtils.setTypefaceForView(this, ratingLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, nameLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, latestLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

			sortDialog.dismiss();
			applySort(1);
			break;

		case com.TCY.android.R.id.rate_layer:
			ratingLabel.setTypeface(Typeface.DEFAULT_BOLD);
			rateTick.setVisibility(View.VISIBLE);
			nameTick.setVisibility(View.GONE);
			latestTick.setVisibility(View.GONE);
			attemptTick.setVisibility(View.GONE);

			AppUtils.setTypefaceForView(this, nameLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, latestLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
			AppUtils.setTypefaceForView(this, attemptsLabel,
					AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

			sortDialog.dismiss();
			applySort(0);
			break;
		// The Try Again button of the network layer, whose text is also set to Retry after an
		// empty response.
		case R.id.try_again:
			reload();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.TCY.android.R.layout.search_tests);
		// save_back is read only when isAppinBg is present, and defaults to false if that extra is
		// missing.
		if(getIntent().hasExtra("isAppinBg")){
			saveBack = getIntent().getExtras().getBoolean("save_back",false);
		}

		toolbar = (Toolbar) findViewById(R.id.search_toolbar);
		setSupportActionBar(toolbar);
		dbHelper = AppUtils.getDatabase(this);

		pageLayout 		= (RelativeLayout) findViewById(R.id.search_test_page);
		recyclerView 	= (RecyclerView) findViewById(com.TCY.android.R.id.search_list);
		progressBar 	= (ProgressBar) findViewById(com.TCY.android.R.id.search_progress);
		noSearchItem 	= (TextView) findViewById(com.TCY.android.R.id.no_search_item);
		// Inflated with no parent. It is never added to the list here, only hidden when a result
		// arrives.
		footerView 		= getLayoutInflater().inflate(R.layout.load_more_footer,null);
		// The launching intent must carry extras with the search keyword under "key". It is used
		// for the title and every request until a new query is submitted.
		keyword 		= getIntent().getExtras().getString("key");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Search");

		titleText = (TextView) findViewById(R.id.titleName);
		titleText.setText("Search for : " + keyword);
		toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
		noItemText = (TextView) findViewById(com.TCY.android.R.id.no_item_text);
		noNetworkImage = (ImageView) findViewById(com.TCY.android.R.id.no_network);
		networkLayer = findViewById(R.id.network_layer);

		networkImage = (ImageView) networkLayer.findViewById(R.id.image);
		tryAgainText = (TextView) networkLayer.findViewById(R.id.try_again);
		AppUtils.setTypefaceForView(this, tryAgainText,
				AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
		errorTitle = (TextView) networkLayer.findViewById(R.id.title);
		errorMessage = (TextView) networkLayer.findViewById(R.id.message);

		tryAgainText.setOnClickListener(this);
		// Created here but attached to the RecyclerView only in onResult. The scroll listener
		// reads it to compute positions.
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_test_menus, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Restyles the internal views of the appcompat SearchView through its own view ids: text
		// colours, hint, plate background and icons.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(ContextCompat.getColor(this,R.color.white));
		searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
		searchEditText.setHint("Search..");
		View searchplate = (View)searchView.findViewById(R.id.search_plate);
		searchplate.setBackgroundResource(R.drawable.search_edittext);

		ImageView searchIcon = (ImageView)	searchView.findViewById(R.id.search_button);
		searchIcon.setImageResource(R.drawable.searchicon);
		ImageView searchCloseIcon = (ImageView)	searchView.findViewById(R.id.search_close_btn);
		searchCloseIcon.setImageResource(R.drawable.search_close_icon);

		ImageView searchMagIcon = (ImageView)	searchView.findViewById(R.id.search_mag_icon);
		searchMagIcon.setImageResource(R.drawable.searchicon);

		// A large max width lets the expanded search field fill the toolbar instead of its default
		// width.
		searchView.setMaxWidth(10000);
		// Submitted queries go to onQueryTextSubmit. Text changes are accepted but do nothing.
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				return false;
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass call is made first, and its return value is ignored.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case com.TCY.android.R.id.action_sortby:

			// The sort dialog is rebuilt on every tap, rebinding the label, tick and row fields
			// that onClick later reads.
			AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(
					com.TCY.android.R.layout.search_test_sorting, pageLayout,
					false);
			View titleBar = view.findViewById(com.TCY.android.R.id.title);
			TextView sortTitle = (TextView) titleBar
					.findViewById(R.id.dialog_title_text);
			sortTitle.setText("SORT BY");

			CustomTextviews closeButton = (CustomTextviews) titleBar
					.findViewById(com.TCY.android.R.id.cross_icon);
			AppUtils.setTypefaceForView(this, closeButton,
					AppUtils.ViewType.CUSTOMTEXTVIEW,
					AppUtils.FontType.ICON_FONT, 0);

			nameLayer = (RelativeLayout) view.findViewById(R.id.name_layer);
			latestLayer = (RelativeLayout) view.findViewById(R.id.latest_layer);
			rateLayer = (RelativeLayout) view.findViewById(R.id.rate_layer);
			attemptLayer = (RelativeLayout) view
					.findViewById(R.id.attempt_layer);

			nameLabel = (TextView) view.findViewById(R.id.name);
			attemptsLabel = (TextView) view.findViewById(R.id.attempts);
			ratingLabel = (TextView) view.findViewById(R.id.rating);
			latestLabel = (TextView) view.findViewById(R.id.latest);

			nameTick = (ImageView) view.findViewById(R.id.name_tick);
			rateTick = (ImageView) view.findViewById(R.id.rate_tick);
			latestTick = (ImageView) view.findViewById(R.id.latest_tick);
			attemptTick = (ImageView) view.findViewById(R.id.attempt_tick);

			nameLayer.setOnClickListener(SearchTests.this);
			latestLayer.setOnClickListener(SearchTests.this);
			attemptLayer.setOnClickListener(SearchTests.this);
			rateLayer.setOnClickListener(SearchTests.this);

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sortDialog.dismiss();
				}
			});

			// Pre-marks the sort currently in effect. An unknown filter marks rating, matching
			// applySort's default.
			switch (sortFilter) {
			case "rating":

				ratingLabel.setTypeface(Typeface.DEFAULT_BOLD);
				rateTick.setVisibility(View.VISIBLE);
				break;
			case "name":

				nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
				nameTick.setVisibility(View.VISIBLE);
				break;
			case "latest":

				latestLabel.setTypeface(Typeface.DEFAULT_BOLD);
				latestTick.setVisibility(View.VISIBLE);
				break;
			case "attempts":

				attemptsLabel.setTypeface(Typeface.DEFAULT_BOLD);
				attemptTick.setVisibility(View.VISIBLE);
				break;

			default:
				ratingLabel.setTypeface(Typeface.DEFAULT_BOLD);
				rateTick.setVisibility(View.VISIBLE);
				break;
			}

			sortBuilder.setView(view);
			sortDialog = sortBuilder.create();
			AppUtils.logMessage(AppUtils.LogLevel.e,"searchTest ", "here " );

			// The dialog opens only when no adapter download is running. Otherwise the user is
			// asked to wait.
			try{
				if (!SearchTestAdapter.downloadInProgress){
					AppUtils.logMessage(AppUtils.LogLevel.e,"searchTest ", "here if " );
					sortDialog.show();
				}else {
					AppUtils.showToast(this,"Please wait....");
				}

			}catch(Exception e){

			}
			// Returns without the slide transition applied at the end of the method.
			return false;
		case com.TCY.android.R.id.action_home:
			// As in onBackPressed, a running download's zip file is deleted before going to the
			// dashboard.
			if (adapter != null && SearchTestAdapter.downloadInProgress) {
				super.onBackPressed();
				adapter.deleteZipFile();
			}
			Intent i = new Intent(this, NewDashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;

		default:

			return false;
		}

		// Reached only by the up button and the home action. The sort action and unknown items
		// return earlier.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		return false;
	}

	/**
	 * Registered in onResume and unregistered in onPause, so failure broadcasts are handled only
	 * while this screen is in the foreground.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string is the same one used in the IntentFilter in onResume.
			if (intent.getAction().equalsIgnoreCase(
					"Please check your internet connection.")) {
				// Uses the adapter's static test list to choose between a snackbar over existing
				// results and the full-screen offline layer.
				if ( adapter != null && SearchTestAdapter.testList.size() > 0 ){
					if (loadingAnimation != null) {
						loadingAnimation.stop();
					}
					AppUtils.dismissProgress();
					// Re-enabled so the page that failed can be requested again by the next scroll
					// to the end.
					hasMore = true;
					AppUtils.showNoInternetSnackbar(pageLayout);
				}else {
					AppUtils.dismissProgress();
					recyclerView.setVisibility(View.GONE);
					noNetworkImage.setVisibility(View.GONE);
					networkLayer.setVisibility(View.VISIBLE);
					networkImage
							.setImageResource(com.TCY.android.R.drawable.nonetwork_img);
					errorTitle.setText("Oops!");
					errorMessage
							.setText("Please check your internet connection.");
					tryAgainText.setText("Try Again");
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering can throw if the receiver is not registered. That case is caught and
			// logged.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onQueryTextChange(String arg0) {

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		keyword = query;
		// A blank or whitespace-only query shows a prompt and keeps the current results.
		if (keyword.trim().length() == 0) {
			AppUtils.showSimpleDialog(this, "", getString(com.TCY.android.R.string.write_keyword));
		} else {
			// Collapses the search box, then restarts from page 1 with the trimmed query. The
			// keyword field keeps the untrimmed text that later pages and reloads send.
			searchView.setQuery("",false);
			searchView.setIconified(true);
			titleText.setText("Search for : " + keyword.toString().trim());
			testItems.clear();
			loadTests(1, sortFilter, sortOrder, keyword.toString().trim());
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver(networkReceiver, new IntentFilter(
				"Please check your internet connection."));
		// Every resume, including the first after onCreate, clears the list and reloads page 1
		// with the remembered sort.
		applySort(sortIndex);
	}

	/**
	 * Handles the search response. An empty body shows a retry screen, success 0 shows the
	 * server's message, and otherwise the page's tests are mapped into BookRecord items and
	 * appended.
	 */
	@Override
	public void onResult(String result, AppUtils.ApiRequestType requestType) {

		// Results arriving while the activity is finishing are dropped without touching views.
		if (isFinishing()) {
			return;
		}

		AppUtils.dismissProgress();
		// An empty response body is treated as a failed call and shows the network layer with a
		// Retry button.
		if (result.toString().isEmpty()) {

			recyclerView.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			noItemText.setVisibility(View.GONE);

			networkLayer.setVisibility(View.VISIBLE);
			networkImage.setImageResource(com.TCY.android.R.drawable.nonetwork_img);
			tryAgainText.setText("Retry");
			errorMessage.setText("Please try again.");
			errorTitle.setText("Something went wrong");

		} else {
			switch (requestType) {
				case SEARCH_TEST:
					titleText.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					try {
						JSONObject response = new JSONObject(result);
						// The server reports no results with success 0, and its message is
						// rendered from HTML into the empty-state text.
						if (response.getInt("success") == 0) {

							recyclerView.setVisibility(View.GONE);
							titleText.setVisibility(View.GONE);
							noItemText.setVisibility(View.VISIBLE);
							// The two-argument Html.fromHtml exists from API 24 (N). Older devices
							// use the deprecated one-argument form.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								noItemText.setText(""
										+ Html.fromHtml(response.getString("message"),
										0));
							} else {
								noItemText.setText(""
										+ Html.fromHtml(response.getString("message")));
							}
							return;
						} else {
							// Both values arrive as strings and are parsed. A non-numeric value
							// throws and ends in the generic error state below.
							currentPage = Integer.parseInt(response.getString("current_page"));
							totalPages = Integer.parseInt(response.getString("totalPages"));

							JSONArray testLists = response.getJSONArray("test_list");
							recyclerView.setVisibility(View.VISIBLE);
							// Each test object's keys are stored in BookRecord's general-purpose
							// fields, so the adapter must read them from those same fields.
							for (int i = 0; i < testLists.length(); i++) {
								BookRecord model = new BookRecord();
								JSONObject product = testLists.getJSONObject(i);
								model.setSummary(product.getString("rating").toString());
								model.setTitle(product.getString("testName").toString());
								model.setUrl(product.getString("testId").toString());
								model.setCode(product.getString("comments").toString());
								model.setAuthor(product.getString("totalQues")
										+ " ques");
								// totalTime is in seconds and is scaled to milliseconds before
								// formatting. For example, "1800" becomes 1,800,000 ms.
								model.setPublisher(AppUtils.formatMillisDuration(Long.parseLong(product
										.getString("totalTime")) * 1000));//totalTime
								model.setSubtitle(product.getString("totalAttempts"));
								model.setWidth(product.getInt("is_attempt"));
								model.setCategory(product.getString("ttaken"));
								model.setHeight(product.getInt("handle"));
								model.setImageUrl(product.getString("lock_type"));
								model.setLocation(product.getString("date"));
								model.setQuantity(product.getInt("play_as_challange"));
								model.setRating(product.getInt("section_cnt"));
								if (product.has("challenge_id")){
									model.setNotes(product.getString("challenge_id"));
								}
								model.setKeywords("Take Test");

								// An attempted test is published and disabled. An unattempted one
								// is published only if test_json has a row for this test and user,
								// and is disabled otherwise.
								if (product.getInt("is_attempt") == 1) {

									model.setPublished(true);
									model.setEnabled(false);
								} else {

									model.setPublished(false);

									// quotes are doubled so the values stay inside their SQL literals
									int countRows = dbHelper.countRows("test_json","test_id = '" + product.getString("testId").replace("'", "''") + "' AND user_id = '" + String.valueOf(PrefsHelper.getString(this,"user_id")).replace("'", "''") + "'");
									if ( countRows > 0 ){
										model.setPublished(true);
									}else{
										model.setEnabled(false);
									}
								}

								testItems.add(model);
							}


							// A new adapter is created over the whole accumulated list on every
							// page, so earlier pages stay in the list.
							adapter = new SearchTestAdapter(this, testItems);
							recyclerView.setAdapter(adapter);
							// The divider is added only once, so repeated pages do not stack extra
							// dividers.
							if (recyclerView.getItemDecorationCount() == 0) {
								recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
							}
							recyclerView.setLayoutManager(layoutManager);
							recyclerView.addOnScrollListener(scrollListener);
							recyclerView.setVisibility(View.VISIBLE);
							// Reopens pagination that the scroll listener closed before requesting
							// this page.
							hasMore = true;
							// Scrolls to the first row of the newest page when each page holds 20
							// items. For example, page 3 gives position 40 and page 1 gives 0.
							recyclerView.scrollToPosition((currentPage * 20) -20);
							noSearchItem.setVisibility(View.GONE);
							// Leaves the switch before the error handling below, which runs only
							// when parsing failed.
							break;

						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						// JSON failures are reported along with the request parameters and the raw
						// response.
						AppUtils.reportCrashWithParams(this, requestType, requestParams, result, ex);
					}catch (Exception e){
						e.printStackTrace();
					}
					// Reached only after an exception above. It replaces the list with a generic
					// error message.
					recyclerView.setVisibility(View.GONE);
					titleText.setVisibility(View.GONE);
					noItemText.setVisibility(View.VISIBLE);
					noItemText.setText("An error occurred! Please try again.");
					break;
				default:
					break;
			}
		}
	}
}
