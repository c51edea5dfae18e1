/*
 * Lists remedial tests in tabs by category: loadCategories posts an action and the user_id to the
 * remedial service, and onResult passes the reply to parseCategories. parseCategories fills
 * categories with name and id pairs, then rebuilds the pager with one RemedialFragment per
 * category. Tests are fetched for the first tab in setupPager and for each tab in onPageSelected.
 * Tapping the no-network icon retries loadCategories. onRestart fetches the current tab again when
 * the shared flag AppConstants.isSignupEnabled is true, and clears the flag first.
 */
package com.TalviMex.android.examprep.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.adapters.ChallengeTabAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.fragments.RemedialFragment;
import com.TalviMex.android.examprep.model.KeyValuePair;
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

public class RemedialTabList extends AppCompatActivity implements ResultCallback, ViewPager.OnPageChangeListener, View.OnClickListener {

    ChallengeTabAdapter pagerAdapter;
    /**
     * The last position reported to onPageSelected, which onRestart uses; it is 0 until a page is
     * selected.
     */
    private int currentTab;
    /**
     * Each pair holds category_name as the key, used as the tab title, and category_id as the
     * value; both are passed to fetchTests.
     */
    List<KeyValuePair> categories;
    ViewPager viewPager;
    TabLayout tabLayout;
    RelativeLayout contentLayout;
    ImageView noNetworkIcon;
    ServiceCallTask loadTask;
    TextView noItemText;

    private void parseCategories(final String response, AppUtils.ApiRequestType requestType) {
        // Clearing first keeps a reload from appending duplicate tabs; the pager is rebuilt from
        // this list after parsing, even when parsing fails.
        categories.clear();
        try {
            final JSONObject json = new JSONObject(response);
            // Any success value other than 0 counts as success; the tab strip is shown only when
            // there are two or more categories.
            if (!(json.getInt("success") == 0)) {
                final JSONArray data = json.getJSONArray("data");
                tabLayout.setVisibility(data.length() > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    KeyValuePair pair = new KeyValuePair();
                    pair.setKey(object.getString("category_name"));
                    pair.setValue(object.getString("category_id"));
                    categories.add(pair);
                }
            } else {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(json.getString("message"));
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            AppUtils.reportCrash(RemedialTabList.this, requestType, response, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("An error occurred! Please try again.");
        } catch (final Exception e) {
            e.printStackTrace();
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("An error occurred! Please try again.");
        }
        // Runs after both catch blocks, so a failed parse rebuilds the pager with an empty list
        // and fetches no tests.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(final ViewPager pager) {
        pagerAdapter = new ChallengeTabAdapter(getSupportFragmentManager());
        // A new adapter is created each time, so no fragments from an earlier load carry over.
        for (int i = 0; i < categories.size(); i++)
            pagerAdapter.addFragment(new RemedialFragment(), categories.get(i).getKey());
        // With a single category the tab is fixed and its indicator is hidden.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        pager.setAdapter(pagerAdapter);
        // The first tab is fetched here because onPageSelected() only fetches for the position it is called
        // with.
        if (pagerAdapter.getCount() > 0) {
            ((RemedialFragment) pagerAdapter.getItem(0)).fetchTests(this, categories.get(0).getKey(), categories.get(0).getValue());
        }
    }

    /**
     * When offline with categories already loaded, they stay on screen and a snackbar is shown;
     * with none loaded, the content is hidden and the tappable no-network icon is shown.
     */
    public void loadCategories() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_tab_list");
        params.add("user_id", PrefsHelper.getString(this, "user_id"));
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            loadTask = new ServiceCallTask(RemedialTabList.this,
                    AppUtils.getWwwDomain(this) +
                            "/app/common_services/remedial_test_services.php",
                    params, AppUtils.ApiRequestType.REMEDIAL_TAB_LIST,
                    RemedialTabList.this);
            AppUtils.showLoadingWithTask(RemedialTabList.this,
                    "Loading...", loadTask, false);
            loadTask.execute();
        } else {
            AppUtils.dismissProgress();
            if (categories.size() > 0)
                AppUtils.showNoInternetSnackbar(contentLayout);
            else {
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // With no categories there is no page to fetch for; otherwise the fragment's page is reset
        // to 0 before its tests are fetched.
        if (!(categories.size() == 0)) {
            ((RemedialFragment) pagerAdapter.getItem(position)).setCurrentPage(0);
            ((RemedialFragment) pagerAdapter.getItem(position)).fetchTests(this, categories.get(position).getKey(), categories.get(position).getValue());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        loadCategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared at creation so a value left true earlier does not trigger a fetch on the first
        // onRestart.
        AppConstants.isSignupEnabled = false;
        setContentView(R.layout.remedial_tab_list);
        contentLayout = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(RemedialTabList.this, R.color.title_color));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(RemedialTabList.this, R.color.title_color));
        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitle("Remedial Tests");
        noItemText = findViewById(R.id.no_item_text);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        categories = new ArrayList<>();
        tabLayout = findViewById(R.id.test_tab_layout);
        tabLayout.setVisibility(View.GONE);
        viewPager = findViewById(R.id.test_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        setTitle("Remedial Tests");
        loadCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "RTL", "onRestart " + AppConstants.isSignupEnabled);
        // The flag is reset before fetching so each true value causes one reload; the bounds
        // checks skip the fetch when no pager or category exists for currentTab.
        if (AppConstants.isSignupEnabled) {
            AppConstants.isSignupEnabled = false;
            // Reload the current tab when there is one
            if (pagerAdapter != null && pagerAdapter.getCount() >= 1
                    && categories != null && categories.size() >= 1
                    && currentTab < categories.size()) {
                ((RemedialFragment) pagerAdapter.getItem(currentTab)).setCurrentPage(0);
                ((RemedialFragment) pagerAdapter.getItem(currentTab)).fetchTests(this, categories.get(currentTab).getKey(), categories.get(currentTab).getValue());
            }
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResult(String response, AppUtils.ApiRequestType requestType) {
        contentLayout.setVisibility(View.VISIBLE);
        AppUtils.dismissProgress();
        // An empty reply hides the content and shows a generic error; otherwise only
        // REMEDIAL_TAB_LIST replies are handled.
        if (response.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("An error occurred! Please try again.");
        } else {
            switch (requestType) {
                case REMEDIAL_TAB_LIST:
                    parseCategories(response, requestType);
                    break;
            }
        }
    }
}
