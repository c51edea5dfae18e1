/*
 * Lists the sub-categories of one exam level as ViewPager tabs, each holding an
 * ExamLevelProductsFragment, and lets the user search tests. onCreate reads exam_level_id and the
 * stored main_cat_id, wires the views and calls loadSubCategories, which posts the user, category,
 * level and challenge flag to the sub_cats endpoint through a ServiceCallTask. onResult sends
 * GET_SUBCATS responses to showSubCategories, which refills subCategories and rebuilds the pager
 * in setupPager. The first tab's products are fetched there, and any tab selected later is fetched
 * in onPageSelected. The size of subCategories is shared state: it decides how a lost connection
 * is shown and whether page selection fetches anything. A submitted search opens SearchTests.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.ResultTabAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.fragments.ExamLevelProductsFragment;
import com.TalviMex.android.examprep.model.SubCategory;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.material.tabs.TabLayout;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubCategories extends AppCompatActivity implements ResultCallback, SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Only assigned in onCreateOptionsMenu. onBackPressed and onQueryTextSubmit
     * dereference it, so they depend on the menu having been created.
     */
    public SearchView searchView;
    /**
     * categoryId is taken from the "main_cat_id" preference, and examLevelId from the
     * "exam_level_id" extra. searchQuery holds the last submitted query.
     */
    String examLevelId, searchQuery, categoryId;
    TextView noItemText, messageText, titleText;
    View networkLayer;
    ImageView noNetworkImage, networkImage;
    TextView tryAgainButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Created in onCreate before the first load. Index i matches tab i; the receiver,
     * loadSubCategories and onPageSelected all read its size.
     */
    List<SubCategory> subCategories;
    FormBody.Builder requestParams;
    ResultTabAdapter pagerAdapter;
    RelativeLayout subCategoryContainer;
    ServiceCallTask subCategoryTask;
    /**
     * Stays true unless the intent carries extra_data with app_in_bg false. In that case Back,
     * once the search view is iconified, opens the dashboard and finishes instead of popping.
     */
    boolean appInBackground = true;

    /**
     * Set only when the ischallenge extra is true. onQueryTextSubmit forwards it to SearchTests.
     */
    boolean isChallenge;

    /**
     * Acts only while no sub-categories are loaded, by swapping in the error layer. When tabs
     * exist it does nothing, whereas loadSubCategories shows a snackbar in that situation.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                if (subCategories.size() <= 0) {
                    AppUtils.dismissProgress();
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                    noNetworkImage.setVisibility(View.GONE);
                }
            }

        }
    };

    private void showSubCategories(final String result, AppUtils.ApiRequestType apirequestType) {
        if (result == "problem") {
            AppUtils.logMessage(AppUtils.LogLevel.e,"return"," return");
            return;
        }
        // The list is cleared before parsing, so a reload replaces entries instead of appending.
        // If parsing fails partway, the entries added before the failure stay. For example, an
        // array of three where the third lacks "id" leaves two entries and shows the error layer,
        // and the pager is still built with two tabs.
        subCategories.clear();
        try {
            JSONObject mainObject = new JSONObject(result);
            int success = mainObject.getInt("success");
            // success == 0 hides the tab container and shows the server's "message". The list
            // stays empty, so the pager below gets no tabs. Any other success value is read as a
            // list under "sub_categories".
            if (success == 0) {
                subCategoryContainer.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(mainObject.getString("message"));
            }
            else {
                JSONArray subCategoryArray = mainObject.getJSONArray("sub_categories");
                for (int i = 0; i < subCategoryArray.length(); i++) {
                    JSONObject jsonobject = subCategoryArray.getJSONObject(i);
                    SubCategory subCategory = new SubCategory();
                    subCategory.setName(jsonobject.getString("name"));
                    subCategory.setId(jsonobject.getInt("id"));

                    subCategories.add(subCategory);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
            AppUtils.reportCrashWithParams(this,apirequestType,requestParams,result,je);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
        }

        catch (Exception e) {
            e.printStackTrace();
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
        }
        // Runs after every outcome, including parse errors, so the pager always reflects whatever
        // the list now holds.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A new adapter is made on each call. Fragment index i always matches subCategories index i,
     * and onPageSelected(int) relies on that. With exactly one tab, the tab mode is set to fixed.
     */
    private void setupPager(ViewPager viewPager) {

        pagerAdapter = new ResultTabAdapter(getSupportFragmentManager());
        for (int i = 0; i < subCategories.size(); i++) {
            pagerAdapter.addFragment(new ExamLevelProductsFragment(), subCategories.get(i).getName());
        }
        if(pagerAdapter.getCount() == 1){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter.getCount() > 0) {

            // The first tab's products are fetched here directly. onPageSelected(int) fetches for whatever
            // index it receives and is not called from this method.
            ExamLevelProductsFragment products = (ExamLevelProductsFragment) pagerAdapter.getItem(0);
            // The numeric id is turned into a string by concatenation, so id 12 is sent as "12".
            products.fetchProducts(this, subCategories.get(0).getId() + "", categoryId, examLevelId, getIntent().getExtras().getBoolean("ischallenge"));
        }
    }

    /**
     * The intent must have extras: the challenge flag is read from them on every call and sent as
     * the text "true" or "false". A fresh form body is built each time, so a retry resends the
     * current values.
     */
    public void loadSubCategories() {
        requestParams = new FormBody.Builder();
        requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
        requestParams.add("category_id", categoryId);
        requestParams.add("exam_level_id", examLevelId);
        requestParams.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");

        AppUtils.logMessage(AppUtils.LogLevel.e,"category_id",categoryId);
        AppUtils.logMessage(AppUtils.LogLevel.e,"exam_level_id",examLevelId);
        AppUtils.logMessage(AppUtils.LogLevel.e,"iscallenge",getIntent().getExtras().getBoolean("ischallenge") + "");

        if (ConnectivityChecker.getInstance(ExamLevelSubCategories.this).isNetworkAvailable()) {

            subCategoryContainer.setVisibility(View.VISIBLE);
            noNetworkImage.setVisibility(View.GONE);

            networkLayer.setVisibility(View.GONE);
            AppUtils.showLoadingSimple(ExamLevelSubCategories.this, null, false);
            subCategoryTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this)+"/app/exam_prep_app_upgraded/exam_prep.php/sub_cats", requestParams, AppUtils.ApiRequestType.GET_SUBCATS, this);
            subCategoryTask.execute();
        } else {
            // Offline with tabs already shown keeps them and only shows a snackbar. Offline with
            // nothing loaded hides the container and the empty-state text and shows the error
            // layer.
            if (subCategories.size() > 0) {
                AppUtils.showNoInternetSnackbar(subCategoryContainer);
            } else {
                subCategoryContainer.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);

                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
                noNetworkImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Fetches products each time a page is selected, so returning to a tab fetches it again. The
     * size check keeps an empty list from being indexed.
     */
    @Override
    public void onPageSelected(int i) {
        if (subCategories.size() != 0) {
            ExamLevelProductsFragment products = (ExamLevelProductsFragment) pagerAdapter.getItem(i);
            products.fetchProducts(this, subCategories.get(i).getId() + "", categoryId, examLevelId, getIntent().getExtras().getBoolean("ischallenge"));
        }

    }

    @Override
    public void onBackPressed() {
        // While searchView.isIconified() is false, Back only clears the query, drops focus and iconifies the
        // search view. Leaving the screen takes a second Back.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {
            // Same rule as in ExamAlerts: the app_in_bg extra being false means no task is
            // underneath, so the dashboard is started with the back stack cleared.
            if (!appInBackground) {
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    /**
     * Only the Try Again button is given this listener, so any click reloads the sub-categories.
     */
    @Override
    public void onClick(View v) {
        loadSubCategories();
    }

    /**
     * appInBackground and the notification preparation run before extra_data is parsed as JSON. If
     * that JSON is malformed, those two effects remain, the category preferences stay unchanged,
     * and the exception is only logged.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            if (getIntent().getExtras().getString("extra_data") != null) {
                appInBackground = getIntent().getExtras().getBoolean("app_in_bg");
                if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                    FcmMessageHandler.prepare();
                }
                JSONObject data = new JSONObject(getIntent().getExtras().getString("extra_data"));
                PrefsHelper.putString(this, "main_cat_id", data.getString("pref_id"));
                PrefsHelper.putString(this, "main_cat_name", data.getString("pref_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.exam_level_ids_secondlevel);
        subCategoryContainer = (RelativeLayout) findViewById(R.id.subcategory_class);
        Toolbar tool = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(tool);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tool.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        tool.setTitle(getIntent().getExtras().getString("exam_level_name"));
        examLevelId = getIntent().getExtras().getString("exam_level_id");
        // Read after the try block, so a launch that carries extra_data uses the pref_id just
        // stored.
        categoryId = PrefsHelper.getString(this, "main_cat_id");
        noItemText = (TextView) findViewById(R.id.no_item_text);
        networkLayer = findViewById(R.id.network_layer);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);

        subCategories = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.test_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so fragments that already
        // fetched keep their views while the user swipes nearby.
        viewPager.setOffscreenPageLimit(3);
        // When ischallenge is true the title becomes "Challenge Zone"; otherwise it is the
        // exam_level_name extra.
        setTitle((getIntent().getExtras().getBoolean("ischallenge") ? "Challenge Zone" : getIntent().getExtras().getString("exam_level_name")));
        if (getIntent().getExtras().getBoolean("ischallenge")) {
            isChallenge=true;
        }
        // Must come last, because it uses subCategories and every view found above.
        loadSubCategories();
    }


    /**
     * Assigns searchView, which onBackPressed and onQueryTextSubmit rely on. It then restyles the
     * SearchView's internal text field, plate and icons by their ids. A max width of 10000 lets
     * the expanded field span the toolbar, and returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);
        searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search for Tests..");
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.search_close_icon);
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        closeIcon.setImageResource(R.drawable.searchicon);
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            case R.id.action_home:
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception re) {
            re.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the SearchView's default handling; nothing filters
        // live.
        return false;
    }

    /**
     * A blank query, for example "   " trimmed to length 0, shows a dialog and returns true with
     * no navigation. Otherwise the search view is collapsed first, so coming back finds it
     * iconified. SearchTests then gets the query as "key" and the challenge flag.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        if(searchQuery.trim().length()==0){
            AppUtils.showSimpleDialog(ExamLevelSubCategories.this,"",getString(R.string.write_keyword));
        }else {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }

            Intent intent = new Intent(ExamLevelSubCategories.this, SearchTests.class);
            intent.putExtra("key", searchQuery);
            if (isChallenge) {
                intent.putExtra("ischallenge", true);
            } else {
                intent.putExtra("ischallenge", false);
            }
            startActivity(intent);
        }

        return true;
    }

    @Override
    protected void onRestart() {
        // The flag is cleared before reloading, so one setting causes exactly one reload when the
        // user returns to this screen. The reload runs before super.onRestart.
        if (AppConstants.isDebugMode) {
            AppConstants.isDebugMode = false;
            loadSubCategories();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //registering broadcast receiver
        IntentFilter filter = new IntentFilter("Please check your internet connection.");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onResult(String response, AppUtils.ApiRequestType apirequestType) {
        // An empty response swaps the container for a retry error layer. A non-empty one is
        // handled only for GET_SUBCATS: the error layer is hidden and the data is parsed.
        AppUtils.dismissProgress();
        subCategoryContainer.setVisibility(View.VISIBLE);
        if (response.toString().isEmpty()) {
            subCategoryContainer.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
        } else {
            switch (apirequestType) {

                case GET_SUBCATS:
                    networkLayer.setVisibility(View.GONE);
                    showSubCategories(response, apirequestType);
                    break;
                default:
                    break;
            }
        }
    }
}
